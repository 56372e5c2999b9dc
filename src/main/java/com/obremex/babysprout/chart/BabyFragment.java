/*
 * Shows the current baby's page: a summary line, a growth suggestion panel, the avatar, a
 * title-bar logo and an embedded chart list. onCreateView wires the views and click handlers,
 * embeds a new ChartListFragment and creates the UpdateHandler. onResume then registers with
 * BabyDataManager, turns the chart on and refreshes the info, and onPause undoes both. Data-change
 * events are not handled directly but posted to the handler with a one-second delay. When
 * unclaimed records exist, the logo shows a dotted image, and a tap on it swaps in
 * DataListFragment.
 */
package com.obremex.babysprout.chart;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataChangeListener;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.base.AnimationHelper;
import com.obremex.babysprout.ui.base.CircularImage;
import com.obremex.babysprout.util.AvatarStorage;

public class BabyFragment extends Fragment implements OnClickListener,
        DataChangeListener {
    /**
     * Page controller taken from the host activity; it receives clicks on both title-bar side
     * buttons.
     */
    private BabyPageController titleBarListener = null;
    View rootView = null;
    private CircularImage avatar;
    TextView generalInfoView;

    private ChartListFragment chartFragment;
    DesktopActivity activity;
    ImageView logoView;
    private ImageView shareView;
    private ImageView questionMarkView;

    private View suggestionWindow;
    private TextView suggestionText;
    /**
     * Tracks whether the suggestion window is expanded; the question-mark click toggles this flag
     * and the icon together.
     */
    private boolean suggestionShown = false;
    /**
     * Created in onCreateView, which runs before onResume registers this fragment as a listener,
     * so it is set by the time onDataChanged can be called.
     */
    private UpdateHandler handler;

    private void onShare() {
    }

    /**
     * Pulls the summary and suggestion texts from AgeCalculator and reloads the avatar; onResume
     * calls it on every resume.
     */
    public void refreshInfo()
    {

        // 将具体数据更新到基本信息上
        generalInfoView.setText(AgeCalculator.buildSummary());
        // 也更新建议
        suggestionText.setText(AgeCalculator.growthAnalysis());
        // 更新头像
        int currentBabyId = BabyDataManager.getCurrentBabyId();
        // -1 means there is no current baby, so the avatar is left as it is; a null bitmap
        // likewise keeps the previous image.
        if (currentBabyId != -1) {
            Bitmap bitmap = AvatarStorage.loadAvatar(currentBabyId);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onDataChanged(int eventType)
    {
        // Types 1 to 4 are coalesced: a pending message of the same type is dropped first, so a
        // burst of changes within one second yields one delivered message. Any other type is still
        // posted, but earlier copies are not removed.
        if (eventType == 1
                || eventType == 2
                || 
                eventType == 3 || eventType == 4) {
            handler.removeMessages(eventType);// 如果handler中已有重复的消息，移除，重新发送延时消息
        }
        // The message's what is the event type itself, delivered after 1000 ms.
        handler.sendEmptyMessageDelayed(eventType, 1000);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.share:
                this.onShare();
                break;
            case R.id.question_mark:
                // The first tap expands the panel and shows the pressed icon; the next tap
                // collapses it and restores the normal icon.
                if (suggestionShown == false) {
                    AnimationHelper.expand(suggestionWindow);
                    Drawable drawable = this
                            .getActivity()
                            .getResources()
                            .getDrawable(R.drawable.bbt_btn_question_mark_pressed);
                    this.questionMarkView.setImageDrawable(drawable);
                    suggestionShown = true;
                }
                else {
                    AnimationHelper.collapse(suggestionWindow);
                    Drawable drawable = this
                            .getActivity()
                            .getResources()
                            .getDrawable(R.drawable.bbt_btn_question_mark_normal);
                    this.questionMarkView.setImageDrawable(drawable);
                    suggestionShown = false;
                }
                break;
            case R.id.btn_title_logo:
            	//点击logo根据是否有未领取记录   准备切换页面
                if (BabyDataManager.hasUnclaimed()) {
                    // Replaces the pager content with the unclaimed-data list and adds the change
                    // to the back stack, so Back returns here using the reverse slide animations.
                    this.getActivity()
                            .getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.animator.slide_vertical_bottom_in,
                                    R.animator.slide_vertical_top_out,
                                    R.animator.slide_vertical_top_in,
                                    R.animator.slide_vertical_bottom_out)
                            .replace(R.id.baby_pager, new DataListFragment())
                            .addToBackStack("null").commit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("BabyFragment", "BabyFragment onCreateView");
        // The host must be a DesktopActivity, or this cast throws ClassCastException.
        activity = (DesktopActivity) this.getActivity();
        titleBarListener = activity.getPageController();
        rootView = inflater.inflate(R.layout.baby_fragment, container, false);
        // 调整页面：左返回键
        View backButton = rootView.findViewById(R.id.btn_title_left);
        backButton.setOnClickListener(titleBarListener);
        View rightButton = rootView.findViewById(R.id.btn_title_right);
        rightButton.setOnClickListener(titleBarListener);
        logoView = (ImageView) rootView.findViewById(R.id.btn_title_logo);
        logoView.setOnClickListener(this);
        this.questionMarkView = (ImageView) rootView
                .findViewById(R.id.question_mark);
        this.questionMarkView.setVisibility(View.VISIBLE);
        this.questionMarkView.setOnClickListener(this);
        this.shareView = (ImageView) rootView.findViewById(R.id.share);
        this.shareView.setOnClickListener(this);
        avatar = (CircularImage) rootView.findViewById(R.id.baby_avatar);
        this.suggestionWindow = rootView
                .findViewById(R.id.suggestion_window);
        suggestionText = (TextView) rootView.findViewById(R.id.suggestion_txt);
        generalInfoView = (TextView) rootView.findViewById(R.id.general_info);
        // The chart list goes into chart_container of this view through the activity's fragment
        // manager, once per view creation, replacing the one of an earlier view.
        this.chartFragment = new ChartListFragment();
        this.activity
                .getFragmentManager()
                .beginTransaction()
                .replace(R.id.chart_container, this.chartFragment).commit();
        this.handler = new UpdateHandler(this);
        return rootView;
    }

    @Override
    public void onPause() {
        Log.d("BabyFragment", "onPause");
        // The chart and the listener are switched off together, so no change events are handled
        // while the page is hidden.
        this.chartFragment.setActive(false);
        BabyDataManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("BabyFragment", "onResume");
        // The listener is registered before refreshInfo, so changes made after this point still
        // reach the handler.
        BabyDataManager.addListener(this);
        this.chartFragment.setActive(true);
        this.refreshInfo();
        if (BabyDataManager.hasUnclaimed()) {
            // StateListDrawable uses the first state set that matches. The pressed image is
            // therefore added before the empty state set, which matches any state and acts as the
            // fallback.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] { android.R.attr.state_pressed },
                    activity.getResources().getDrawable(
                            R.drawable.bbt_logo_title_dotted_pressed));
            bg.addState(
                    new int[0],
                    activity.getResources().getDrawable(
                            R.drawable.bbt_logo_title_dotted_normal));
            this.logoView.setImageDrawable(bg);
        }
        else {
            this.logoView.setImageResource(R.drawable.bbt_logo_title_normal);
        }
        super.onResume();
    }

}
