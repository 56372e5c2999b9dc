/*
 * Inflates the baby page, puts a BabyFragment into the baby_pager container, and then handles the
 * title buttons of whichever fragment is shown there. The left button either reports completion to
 * the SlideCallback, when the back stack is empty, or steps back one fragment. The right button
 * asks the current fragment for its data type by reflection and swaps in an add-record screen for
 * that type on the back stack.
 */
package com.obremex.babysprout.chart;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.ui.base.SlideCallback;
import com.obremex.babysprout.ui.base.SlidingPanelLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BabyPageController implements View.OnClickListener {

	private View pageView;

	private Activity activity;

	private SlidingPanelLayout container;

	private SlideCallback listener;

	private FragmentManager fragmentManager;

	public BabyPageController(Context context, Activity activity, SlidingPanelLayout container) {
		this.activity = activity;
		this.container = container;
		fragmentManager = activity.getFragmentManager();
		// The view is inflated without being attached, so the caller has to add getView() to the
		// container itself.
		pageView = LayoutInflater.from(context).inflate(R.layout.baby_page, container, false);

		setupViews();

		fragmentManager.beginTransaction().add(R.id.baby_pager, new BabyFragment()).commit();
	}

	private void setupViews() {
	}

	public View getView() {
		return pageView;
	}

	public void setListener(SlideCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		Fragment current;
			switch (v.getId()) {
			case R.id.btn_title_left:
			case R.id.tv_title_left:
				// With an empty back stack there is nothing to pop, so the press closes the page
				// through the listener; if no listener is set, it falls through to the back key.
				if (fragmentManager.getBackStackEntryCount() == 0 && listener != null) {
					listener.onComplete();
					break;
				}
				// go back by simulating a back key press
				new Thread(new BackKeyRunnable(this)).start();
				break;
			case R.id.btn_title_right:
				current = fragmentManager.findFragmentById(R.id.baby_pager);

				int dataType = DataType.WEIGHT.getValue();
				try {
					// getDeclaredMethod sees only methods declared by the fragment's own class, so
					// a fragment without its own getDataType leaves the weight default in place;
					// GrowthChartFragment declares one.
					Method m = current.getClass().getDeclaredMethod(
							"getDataType");
					dataType = (Integer) m.invoke(current);
				} catch (NoSuchMethodException e) {

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				fragmentManager
						.beginTransaction()
						.setCustomAnimations(R.animator.slide_vertical_bottom_in, R.animator.slide_vertical_top_out, R.animator.slide_vertical_top_in, R.animator.slide_vertical_bottom_out)
						.replace(R.id.baby_pager, NewDataFragment.createForAdd(dataType))
						.addToBackStack("null")
						.commit();
				break;
			default:
				break;
			}
	}
}
