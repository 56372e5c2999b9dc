/*
 * Main screen that places an InfoPanel and a BabyPageController inside a SlidingPanelLayout, with
 * the list panel shown as content first. While the screen is resumed, it runs the Bluetooth
 * helper, keeps the screen-off timeout at one minute or more, and listens to BabyDataManager;
 * onPause undoes all three. Data change notices are debounced through DesktopHandler. The Back key
 * closes the info content, pops a fragment or asks whether to exit. Bluetooth setup may detour
 * through the system enable request and continue in onActivityResult.
 */
package com.obremex.babysprout.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.bt.BluetoothHelper;
import com.obremex.babysprout.info.InfoPanel;
import com.obremex.babysprout.chart.BabyPageController;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataChangeListener;
import com.obremex.babysprout.growth2.GrowthReference;
import com.obremex.babysprout.update.UpdateManager;
import com.obremex.babysprout.ui.base.SlideCallback;
import com.obremex.babysprout.ui.base.SlidingPanelLayout;

public class DesktopActivity extends FragmentActivity implements DataChangeListener, SlideCallback {
	/** 蓝牙设置对象  **/
	private BluetoothHelper bluetoothHelper = null;
	
	/**
	 * Timeout read in onResume and written back in onPause; it is 0 when the setting could not be
	 * read.
	 */
	private int savedScreenTimeout;
	private DesktopHandler timerHandler;
	View listView;
	InfoPanel infoPanel;
	BabyPageController listPanel;
	SlidingPanelLayout container;

	/**
	 * Any exception while writing the system setting is only printed, so the timeout may stay
	 * unchanged.
	 */
	private void setScreenOffTimeout(int value) {
		try {
			Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the BluetoothHelper only when the device has BLE, runs API 18 or later and has
	 * Bluetooth on. If Bluetooth is off, the enable request with code 2 is launched, and
	 * onActivityResult calls this method again when the user approves.
	 */
	@SuppressLint("NewApi")
	private void checkBluetooth() {
		if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "您的手机（硬件/软件）不支持蓝牙4.0标准", Toast.LENGTH_LONG).show();
		}
		// 先检查手机安卓系统，i.e. >= 4.3 才能使用蓝牙
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Toast.makeText(this, "您手机的安卓版本低于4.3，因此无法通过蓝牙获取到秤中的数据", Toast.LENGTH_LONG).show();
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
			final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			// Checks if Bluetooth is supported on the device.
	        if (bluetoothAdapter == null) {
	            return;
	        }
	        // 如果没打开蓝牙，跳转到手机打开蓝牙页面
	        if (!bluetoothAdapter.isEnabled()) {
	            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableBtIntent, 2);
	        } else {
	        	bluetoothHelper = new BluetoothHelper(this, bluetoothAdapter);
	        }
		}
	}

	/**
	 * Returns 0 when the setting cannot be read, which onResume then raises to 60000.
	 */
	private int getScreenOffTimeout() {
		int value = 0;
		try {
			value = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception ignored) {
		}
		return value;
	}

	private void initHelpers() {
		listPanel.setListener(this);
		infoPanel.setListener(new DesktopDataListener(this));
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_message);
		builder.setPositiveButton(R.string.OK, new ExitConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new DialogCancelListener(this));
		builder.create().show();
	}

	/**
	 * Debounces notices: pending messages of the same kind are dropped first, so a burst yields
	 * one message a second after the last call; e.g. calls at 0, 300 and 600 ms deliver a single
	 * message near 1600 ms.
	 */
	@Override
	public void onDataChanged(int what) {
		timerHandler.removeMessages(what);
		timerHandler.sendEmptyMessageDelayed(what, 1000L);
	}
	
	/**
	 * Opens the container only when it reports state 0; any other state is left alone.
	 */
	@Override
	public void onComplete() {
		if (container.getScreenState() == 0)
			container.open();
	}

	public BabyPageController getPageController() {
		return listPanel;
	}

	/**
	 * Handle result code in onActivityResult.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
		final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 is the Bluetooth enable prompt; on RESULT_OK the check reruns and can now
		// build the helper. Request 1 refreshes the info panel whatever the result.
		switch (requestCode) {
		case 2: // 请求打开蓝牙
			if (resultCode == Activity.RESULT_OK) checkBluetooth();
			break;
		case 1:
			infoPanel.refresh();
			break;
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new SlidingPanelLayout(this);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setLayoutParams(layoutParams);
		
		infoPanel = new InfoPanel(this, this);
		listPanel = new BabyPageController(this, this, container);
		
		container.addView(infoPanel.getView(), layoutParams);
		container.addView(listPanel.getView(), layoutParams);
		listView = listPanel.getView();
		container.replaceContent(listView);
		setContentView(container);
		
		initHelpers();
		// Must exist before onResume registers this activity with BabyDataManager, because
		// onDataChanged posts to it.
		timerHandler = new DesktopHandler(this);
		SyncManager.getInstance().requestSync();
		new UpdateManager(this).checkUpdate();
		
		GrowthReference.getInstance();
		// Runs last in onCreate; a helper it creates is started by onResume, which follows
		// onCreate.
		checkBluetooth();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. In state 1 the list becomes the content again. With an empty
		// fragment back stack an exit dialog appears. Otherwise the baby_pager fragment is removed
		// and the stack popped. Other keys get the default handling.
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (container.getScreenState() == 1) {
				container.replaceContent(listView);
			}
			else if (getFragmentManager().getBackStackEntryCount() == 0)
				this.showExitDialog();
			else {
				
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentById(R.id.baby_pager);
				if (prev != null)
					transaction.remove(prev);
				getFragmentManager().popBackStack();
				transaction.commit();
			}
		}
		else
			processed = super.onKeyDown(keyCode, event);
		return processed;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 判断是否安卓4.3或以上版本，不是就不支持（会报错）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothHelper != null)
			bluetoothHelper.stop();
		// Puts back the timeout saved in onResume, so the one-minute minimum holds only while this
		// screen is in front.
		setScreenOffTimeout(savedScreenTimeout);
		BabyDataManager.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否安卓4.3或以上版本，不是就不支持（会报错）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothHelper != null)
			bluetoothHelper.start();
		savedScreenTimeout = getScreenOffTimeout();
		// Short timeouts are raised to one minute: a saved 30000 becomes 60000, while 120000 is
		// left as is.
		if (savedScreenTimeout < 60000) setScreenOffTimeout(60000);
		BabyDataManager.addListener(this);
	}
}
