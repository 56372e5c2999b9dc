/*
 * Screen for adding or editing one weight or height record of the current baby, created through
 * createForAdd or createForModify. onCreate reads those arguments, sets the date and time fields
 * from the record time or from now, and in edit mode splits the stored value into picker parts;
 * onCreateView then inflates the layout and initViews wires the views. The picker dialogs report
 * back through small listener classes that write this fragment's package-visible fields and button
 * text. Tapping the title's right view runs saveData, which checks the time, flags out-of-band
 * values with a confirm dialog, stores the record locally and then starts a create or update
 * request.
 */
package com.obremex.babysprout.chart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.CreateRecord;
import com.obremex.babysprout.api.UpdateRecord;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.RecordStatus;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.base.HeightCallback;
import com.obremex.babysprout.ui.base.HeightPickerDialog;
import com.obremex.babysprout.ui.base.WeightCallback;
import com.obremex.babysprout.ui.base.WeightPickerDialog;

import java.util.Calendar;

public class NewDataFragment extends Fragment implements OnClickListener {
	// 公斤部分和小数部分的十位、百位、千位
	final int FACTOR_KG = 1000;
	final int FACTOR_DEC = 100;

	private View mMainView;
	private RadioButton mWeightButton;
	private RadioButton mHeightButton;

	private TextView mDateText;
	Button mDatePicker;
	private TextView mTimeText;
	Button mTimePicker;
	private TextView mDataText;
	Button mDataPicker;
	private TextView mTitleText;
	private TextView mTitleRightButton;

	private DataType mDataType = DataType.WEIGHT;
	private boolean mModifyMode = false;

	int year, month, day, hour, minute;
	/**
	 * weightRaw is in grams, as kg*1000+dec*100+dec2, and heightRaw is in tenths of a centimetre;
	 * 0 means nothing has been picked yet, and the save button rejects that.
	 */
	int weightRaw, heightRaw;
	/**
	 * Starting values for the pickers in add mode; in edit mode onCreate replaces the parts for
	 * the record's type with those of the stored value.
	 */
	int heightCm = 80;
	int heightDec = 0;
	int weightKg = 20;
	int weightDec = 5;
	int weightDec2 = 0;

	private BabyPageController mTitleBarListener;
	/**
	 * Host activity, set in onCreateView; the listener classes also reach it through this field.
	 */
	DesktopActivity mMainActivity;

	public NewDataFragment() {
		super();
	}

	/**
	 * The arguments carry no record time or value, so onCreate starts from the current time and
	 * the default picker values.
	 */
	public static NewDataFragment createForAdd(int type) {
		NewDataFragment f = new NewDataFragment();

		Bundle bdl = new Bundle();
		bdl.putBoolean("modifyMode", false);
		bdl.putInt("type", type);
		f.setArguments(bdl);

		return f;
	}

	/**
	 * recordTime is in seconds, since onCreate multiplies it by 1000; value is the raw stored
	 * measure for newType, which onCreate splits into picker parts.
	 */
	public static NewDataFragment createForModify(int newType, int recordTime, int value) {
		NewDataFragment f = new NewDataFragment();

		Bundle bdl = new Bundle();
		bdl.putBoolean("modifyMode", true);
		bdl.putInt("type", newType);
		bdl.putInt("recordTime", recordTime);
		bdl.putInt("value", value);
		f.setArguments(bdl);

		return f;
	}

	/**
	 * Warning for a value outside the expected band: OK saves anyway through SaveClickListener,
	 * which calls saveData again with the check skipped; cancel goes to CancelDialogListener.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle("数据异常");
		b.setMessage(message);
		b.setPositiveButton(R.string.OK, new SaveClickListener(this));
		b.setNegativeButton(R.string.cancel, new CancelDialogListener(this));

		AlertDialog dlg = b.create();
		dlg.show();
	}

	/**
	 * Returns true only when the local save succeeds; each rejection shows a toast or the warning
	 * dialog and returns false, so the caller stays on this screen. ignoreCheck skips only the
	 * band check, not the time check.
	 */
	boolean saveData(boolean ignoreCheck) {
		Calendar c = Calendar.getInstance();
		// set leaves the seconds and milliseconds of the current moment in place; the minute
		// rounding below drops them.
		c.set(year, month, day, hour, minute);
		// 记录时间已经过滤了秒数，请按分钟运算
		int recordTime = (int) (c.getTimeInMillis() / 1000);
		// Integer division floors to the whole minute, e.g. 1700000123 becomes 1700000100, so edit
		// mode can look the record up by its minute.
		recordTime = recordTime / 60 * 60;
		// Codes handled here: -1 before birth, 1 in the future, -2 an error; any other value is
		// accepted.
		int status = AgeCalculator.recordTimeStatus(recordTime);
		if (status == -1) {
			Toast.makeText(mMainActivity, "数据时间不能在宝贝出生之前", Toast.LENGTH_LONG).show();
			return false;
		}
		if (status == 1) {
			Toast.makeText(mMainActivity, "数据时间不能是未来时间", Toast.LENGTH_LONG).show();
			return false;
		}
		if (status == -2) {
			Toast.makeText(mMainActivity, "出现了未知错误，请按取消键", Toast.LENGTH_LONG).show();
			return false;
		}
		BabyData record;
		if (mModifyMode == true) {
			// Edit mode loads the stored record for this minute and type instead of building a new
			// one; the date and time buttons are blocked in edit mode, so the time comes from the
			// opened record.
			record = BabyDataManager.getRecordByTime(recordTime, mDataType.getValue());
			if (record == null) {
				Toast.makeText(mMainActivity, "出现了未知错误，请按取消键", Toast.LENGTH_LONG).show();
				return false;
			}
			record.setUpdateTime(-1);
		} else {
			// A new record is marked with isNew 1 and given its time and type; the value is set
			// below for both paths.
			record = new BabyData();
			record.setRecordTime(recordTime);
			record.setType(mDataType.getValue());
			record.setIsNew(1);
		}
		if (mDataType == DataType.WEIGHT)
			record.setXeight(weightRaw);
		else
			record.setXeight(heightRaw);
		// 检查数据规范性，用于提示，但是不能阻止
		if (ignoreCheck == false) {
			// Band codes follow the time check: -1 low, 1 high, -2 error. Low and high open the
			// warning dialog and return false, so saving then happens only if the user confirms.
			status = AgeCalculator.classifyBand(record);
			if (status == -1) {
				showErrorDialog("所添加的数据有些过低了，确定是正确的数据么？");
				return false;
			}
			if (status == 1) {
				showErrorDialog("所添加的数据有些过高了，确定是正确的数据么？");
				return false;
			}
			if (status == -2) {
				Toast.makeText(mMainActivity, "出现了未知错误，请按取消键", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		// The request is built only after a successful local save, and it sends the same raw
		// number that was stored in the record.
		boolean retVal = BabyDataManager.saveRecord(record);
		if (retVal == true) {
			BabyDataInput input = new BabyDataInput();
			// Every field of the request is a string.
			input.babyId = String.valueOf(BabyDataManager.getCurrentBabyId());
			input.recordTime = String.valueOf(recordTime);
			input.type = mDataType.toString();
			if (mDataType == DataType.WEIGHT)
				input.xeight = String.valueOf(weightRaw);
			else
				input.xeight = String.valueOf(heightRaw);
			input.status = RecordStatus.NORMAL.toString();
			input.comment = "";
			// Edit mode sends an update, add mode a create.
			if (mModifyMode)
				new UpdateRecord(false).updateRecord(input).execute();
			else
				new CreateRecord(false).createRecord(input).execute();
		}
		return retVal;
	}

	/**
	 * Must run after mMainActivity and mTitleBarListener are set, since the clicks below reach
	 * both.
	 */
	private void initViews() {
		mTitleText = (TextView) mMainView.findViewById(R.id.tv_top_title);

		// In add mode this title is replaced by the radio click further down.
		if (mModifyMode) {
			if (mDataType == DataType.WEIGHT)
				mTitleText.setText("修改体重");
			else
				mTitleText.setText("修改身高");
		} else {
			if (mDataType == DataType.WEIGHT)
				mTitleText.setText("新建体重");
			else
				mTitleText.setText("新建身高");
		}

		mWeightButton = (RadioButton) mMainView.findViewById(R.id.rb_weight);
		mWeightButton.setOnClickListener(this);
		mHeightButton = (RadioButton) mMainView.findViewById(R.id.rb_height);
		mHeightButton.setOnClickListener(this);

		mDateText = (TextView) mMainView.findViewById(R.id.tv_date);
		mDatePicker = (Button) mMainView.findViewById(R.id.btn_date);
		mDatePicker.setOnClickListener(this);
		// Calendar months start at 0, so the shown month is one higher.
		mDatePicker.setText(new StringBuilder().append(year).append("-").append((month + 1))
			.append("-").append(day));

		mTimeText = (TextView) mMainView.findViewById(R.id.tv_time);
		mTimePicker = (Button) mMainView.findViewById(R.id.btn_time);
		mTimePicker.setOnClickListener(this);
		// Only the minute is padded, e.g. 9 and 5 show as 9:05.
		if (minute < 10)
			mTimePicker.setText(new StringBuilder().append(hour).append(":0").append(minute));
		else
			mTimePicker.setText(new StringBuilder().append(hour).append(":").append(minute));

		mDataText = (TextView) mMainView.findViewById(R.id.tv_data);
		mDataPicker = (Button) mMainView.findViewById(R.id.btn_data);
		mDataPicker.setOnClickListener(this);

		// performClick runs onClick for the matching radio button, which sets labels, icons and
		// mDataType and clears mDataPicker; every view it touches must already be found above.
		if (mDataType == DataType.WEIGHT)
			mWeightButton.performClick();
		else
			mHeightButton.performClick();

		// Disabled after the click, so edit mode cannot switch the type.
		if (mModifyMode == true) {
			mWeightButton.setEnabled(false);
			mHeightButton.setEnabled(false);
		}

		// Filled after the radio click, because that click clears the button text; weight parts 3,
		// 4 and 50 show as 3.450 followed by the kilogram string.
		if (mModifyMode == true) {
			String str = "";
			if (mDataType == DataType.WEIGHT) {
				if (weightDec2 < 10)
					str = new StringBuilder().append(weightKg).append(".").append(weightDec)
						.append("0").append(weightDec2).toString();
				else
					str = new StringBuilder().append(weightKg).append(".").append(weightDec)
						.append(weightDec2).toString();
				str += mMainActivity.getResources().getString(R.string.kilogram);
			} else {
				str = new StringBuilder().append(heightCm).append(".").append(heightDec)
					.toString();
				str += mMainActivity.getResources().getString(R.string.centimeter);
			}
			mDataPicker.setText(str);
		}

		mTitleRightButton = (TextView) mMainView.findViewById(R.id.tv_title_right);
		mTitleRightButton.setOnClickListener(this);

		View titleLeft = mMainView.findViewById(R.id.tv_title_left);
		// The title's left view goes to the page controller; a successful save later clicks it to
		// leave the screen.
		titleLeft.setOnClickListener(mTitleBarListener);
	}

	/**
	 * Opens on the current fields; DateSetListener writes the chosen date back.
	 */
	protected void showDatePicker() {
		OnDateSetListener dateSetListener = new DateSetListener(this);

		DatePickerDialog dpd = new DatePickerDialog(mMainActivity, dateSetListener, year, month,
			day);
		dpd.show();
	}

	/**
	 * Uses 24-hour mode; TimeSetListener writes back hour and minute.
	 */
	protected void showTimePicker() {
		OnTimeSetListener timeSetListener = new TimeSetListener(this);

		TimePickerDialog tpd = new TimePickerDialog(mMainActivity, timeSetListener, hour, minute,
			true);
		tpd.show();
	}

	/**
	 * Starts from the last picked or loaded parts; WeightSetListener rebuilds weightRaw from the
	 * new ones.
	 */
	protected void showWeightPicker() {
		WeightCallback weightSetListener = new WeightSetListener(this);

		WeightPickerDialog wpd = new WeightPickerDialog(
			mMainActivity,
			weightSetListener,
			weightKg,
			weightDec,
			weightDec2);
		wpd.show();
	}

	/**
	 * Starts from the last picked or loaded parts; HeightSetListener rebuilds heightRaw from the
	 * new ones.
	 */
	protected void showHeightPicker() {
		HeightCallback heightSetListener = new HeightSetListener(this);

		HeightPickerDialog hpd = new HeightPickerDialog(
			mMainActivity,
			heightSetListener,
			heightCm,
			heightDec);
		hpd.show();
	}

	@Override
	public void onClick(View v) {
		// Handles every clickable view of this screen; initViews also runs the radio cases.
		switch (v.getId()) {
		case R.id.rb_weight:
			mDataText.setText(R.string.baby_weight);
			// Switching type clears the shown value but not weightRaw or heightRaw, so a value
			// picked earlier for a type still counts when saving.
			mDataPicker.setText("");
			mDataPicker.setHint("点击设置体重");
			if (mModifyMode == false) {
				mTitleText.setText("新增体重");
			}
			// Each icon needs explicit bounds, since setCompoundDrawables draws nothing for a
			// drawable without them.
			Drawable drawable = mMainActivity.getResources().getDrawable(
				R.drawable.bbt_ic_addweight_date);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mDateText.setCompoundDrawables(drawable, null, null, null);
			drawable = mMainActivity.getResources().getDrawable(R.drawable.bbt_ic_addweight_time);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTimeText.setCompoundDrawables(drawable, null, null, null);
			drawable = mMainActivity.getResources().getDrawable(R.drawable.bbt_ic_addweight_data);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mDataText.setCompoundDrawables(drawable, null, null, null);
			mDataType = DataType.WEIGHT;
			break;
		case R.id.rb_height:
			mDataText.setText(R.string.baby_height);
			mDataPicker.setText("");
			mDataPicker.setHint("点击设置身高");
			if (mModifyMode == false) {
				mTitleText.setText("新增身高");
			}
			// drawable is the variable declared in the weight case; all cases share one switch
			// scope.
			drawable = mMainActivity.getResources().getDrawable(R.drawable.bbt_ic_addheight_date);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mDateText.setCompoundDrawables(drawable, null, null, null);
			drawable = mMainActivity.getResources().getDrawable(R.drawable.bbt_ic_addheight_time);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTimeText.setCompoundDrawables(drawable, null, null, null);
			drawable = mMainActivity.getResources().getDrawable(R.drawable.bbt_ic_addheight_data);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mDataText.setCompoundDrawables(drawable, null, null, null);
			mDataType = DataType.HEIGHT;
			break;
		case R.id.btn_date:
			// Edit mode keeps the record's time fixed, since saveData finds the record to change
			// by that time.
			if (mModifyMode == true) {
				Toast.makeText(mMainActivity, R.string.unable_to_modify, Toast.LENGTH_SHORT)
					.show();
				break;
			}
			showDatePicker();
			break;
		case R.id.btn_time:
			if (mModifyMode == true) {
				Toast.makeText(mMainActivity, R.string.unable_to_modify, Toast.LENGTH_SHORT)
					.show();
				break;
			}
			showTimePicker();
			break;
		case R.id.btn_data:
			// The picker follows the current type, which the radio buttons set.
			if (mDataType == DataType.WEIGHT) {
				showWeightPicker();
			} else {
				showHeightPicker();
			}
			break;
		case R.id.tv_title_right:
			// A raw value of 0 means no value was picked for the current type, and the picker hint
			// is shown as the reason.
			if ((weightRaw == 0 && mDataType == DataType.WEIGHT)
				|| (heightRaw == 0 && mDataType == DataType.HEIGHT)) {
				Toast.makeText(mMainActivity, mDataPicker.getHint(), Toast.LENGTH_LONG).show();
				break;
			}
			// On success the activity's back view is clicked to leave; on false the screen stays,
			// perhaps with the warning dialog open.
			if (true == saveData(false))
				mMainActivity.findViewById(R.id.tv_title_left).performClick();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// long, so that recordTime * 1000 below does not overflow int; 1700000100 seconds times
		// 1000 is far past the int range.
		long recordTime = 0;
		int value = 0;
		Bundle bdl = getArguments();
		if (bdl != null) {
			mModifyMode = bdl.getBoolean("modifyMode", false);
			// Any type that is not weight's value becomes height.
			if (bdl.getInt("type", 0) == DataType.WEIGHT.getValue())
				mDataType = DataType.WEIGHT;
			else
				mDataType = DataType.HEIGHT;
			recordTime = bdl.getInt("recordTime", 0);
			value = bdl.getInt("value", 0);
		}

		Calendar calendar = Calendar.getInstance();
		// 0, from createForAdd or missing arguments, keeps the current time.
		if (recordTime != 0)
			calendar.setTimeInMillis(recordTime * 1000);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		if (mModifyMode == true) {
			if (mDataType == DataType.WEIGHT) {
				weightRaw = value;
				// Splits grams into picker parts: 12305 gives kg 12, dec 3 and dec2 5.
				weightKg = weightRaw / FACTOR_KG;
				weightDec = weightRaw / FACTOR_DEC % 10;
				weightDec2 = weightRaw % FACTOR_DEC;
			} else {
				heightRaw = value;
				// Tenths of a centimetre: 805 gives 80 and 5.
				heightCm = heightRaw / 10;
				heightDec = heightRaw % 10;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("NewDataFragment", "NewDataFragment onCreateView");

		// The cast requires the host to be a DesktopActivity; both fields must be set before
		// initViews runs.
		mMainActivity = (DesktopActivity) getActivity();

		mTitleBarListener = mMainActivity.getPageController();

		mMainView = inflater.inflate(R.layout.newdata_fragment, container, false);

		initViews();
		return mMainView;
	}
}
