/*
 * Fills in and submits a baby's profile as a BabyDraft, either for a new baby or, when the intent
 * carries mode=true, for the current one. The avatar comes from a chain of activity results. The
 * camera (code 1) or the gallery (code 2) feeds the system crop screen (code 3), and its bitmap
 * lands in the static avatarBitmap. Birth date, height and weight are chosen in dialog fragments
 * that are handed this activity, and validateInput then reads the fields they leave. Creating
 * waits behind a progress bar for CreateBabyHandler; editing saves locally, sends an update and
 * closes at once.
 */
package com.obremex.babysprout.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.CreateBaby;
import com.obremex.babysprout.api.UpdateBaby;
import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDraft;
import com.obremex.babysprout.db.Gender;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.ui.base.CircularImage;
import com.obremex.babysprout.ui.base.HeightCallback;
import com.obremex.babysprout.ui.base.WeightCallback;
import com.obremex.babysprout.util.AvatarStorage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Calendar;

public class CreateBabyActivity extends Activity implements View.OnClickListener {

	// Log Tag
	private static final String LOG_TAG = "CreateBabyActivity";

	// View
	@ViewInject(R.id.tv_top_title)
	private TextView titleText;

	@ViewInject(R.id.btn_title_left)
	private View leftButton;

	@ViewInject(R.id.btn_title_midleft)
	private View midLeftButton;

	@ViewInject(R.id.btn_title_midright)
	private View midRightButton;

	@ViewInject(R.id.baby_avatar)
	private CircularImage avatarView;

	@ViewInject(R.id.pb_create_baby)
	ProgressBar progressBar;

	@ViewInject(R.id.et_nick)
	private EditText nickEdit;

	@ViewInject(R.id.rg_gender)
	private RadioGroup genderGroup;

	@ViewInject(R.id.baby_avatar_frame)
	private ImageView avatarFrame;

	@ViewInject(R.id.btn_title_right)
	private ImageView rightButton;

	public CreateBabyHandler controller;

	// Pic operation
	private File cameraFile;
	/**
	 * Set only when external storage is mounted. The camera and crop steps both write their
	 * temporary JPEGs to the storage root.
	 */
	private File cropFile;

	private AlertDialog picDialog;

	// Field variable
	int birthYear;
	/**
	 * -1 marks an unset month because Calendar months are 0-based, so 0 is January. Year and day
	 * use 0 as their unset value.
	 */
	int birthMonth = -1;
	int birthDay;

	@ViewInject(R.id.btn_birth)
	Button birthButton;

	// height/weight - cm and gram
	int heightCm;
	/**
	 * Together with heightCm, this holds a height split into whole centimetres and the remaining
	 * millimetre digit.
	 */
	int heightMm;

	/**
	 * A weight in grams is split into kilograms, hundreds of grams and the remaining 0–99 grams,
	 * so 3450 g becomes 3, 4 and 50.
	 */
	int weightKg;
	int weightTenth;
	int weightGram;

	// Fields to commit
	private String nickName = "";
	private String gender = "";
	/**
	 * The birth moment in Unix seconds, as decimal text; it is set only after validateInput
	 * accepts the date.
	 */
	private String birthTime = ""; // Int

	/**
	 * In edit mode these hold the stored height and weight as text. An empty string means not
	 * chosen, which validateInput rejects.
	 */
	String heightText = "";
	String weightText = "";

	private boolean editMode = false;

	/**
	 * The listener and picker fragments get this activity at construction, and the same instances
	 * are shown for every pick.
	 */
	DatePickerDialog.OnDateSetListener birthDateListener = new BabyDateSetListener(this);
	DialogFragment birthDatePicker = new DatePickerFragment(this);

	@ViewInject(R.id.btn_height)
	Button heightButton;

	HeightCallback heightListener = new HeightSetListener(this);
	DialogFragment heightPicker = new HeightPickerFragment(this);

	@ViewInject(R.id.btn_weight)
	Button weightButton;

	WeightCallback weightListener = new WeightSetListener(this);
	DialogFragment weightPicker = new WeightPickerFragment(this);

	/**
	 * Static, so it is shared by all instances of this activity and outlives any one of them.
	 */
	static Bitmap avatarBitmap;

	/**
	 * Asks the system crop screen for a square 250×250 JPEG, with the bitmap itself returned in
	 * the "data" extra that request code 3 reads. When storage is mounted it also names
	 * tmp_cropped.jpg as the output file.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		if (isSdCardMounted()) {
			cropFile = new File(Environment.getExternalStorageDirectory(),
					"tmp_cropped.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		}
		startActivityForResult(intent, 3);
	}

	private void fillForm() {
		if (editMode) {
			titleText.setText("修改宝贝信息");

			Baby baby = BabyDataManager.getCurrentBaby();
			// With no current baby the method returns here, before the avatar frame, back button
			// and title buttons below are set up.
			if (baby == null) {
				return;
			}
			// Avatar
			Bitmap avatar = AvatarStorage.loadAvatar(baby.getId());
			if (avatar != null) {
				avatarView.setImageBitmap(avatar);
			}

			// Nick
			nickEdit.setText(baby.getNickName());

			// Gender
			if (Gender.BOY.getValue() == baby.getGender()) {
				genderGroup.check(R.id.gender_boy);
			} else {
				genderGroup.check(R.id.gender_girl);
			}

			// Birth
			Calendar calendar = Calendar.getInstance();
			// Birth is stored in seconds, so it is scaled to milliseconds. MONTH comes back
			// 0-based, hence the +1 when it is shown.
			calendar.setTimeInMillis(baby.getBirth() * 1000L);
			birthYear = calendar.get(Calendar.YEAR);
			birthMonth = calendar.get(Calendar.MONTH);
			birthDay = calendar.get(Calendar.DAY_OF_MONTH);
			birthButton.setText(new StringBuilder().append(birthYear)
					.append("-").append(birthMonth + 1).append("-")
					.append(birthDay));

			// Weight
			weightText = String.valueOf(baby.getInitWeight());

			weightKg = baby.getInitWeight() / 1000;
			weightTenth = (baby.getInitWeight() / 100) % 10;

			weightGram = baby.getInitWeight() % 100;

			String weightHint = "";
			// Grams below 10 need a padding zero: 3405 g gives 3, 4 and 5 and must read 3.405, not
			// 3.45.
			if (weightGram < 10) {
				weightHint = new StringBuilder().append(weightKg).append(".")
						.append(weightTenth).append("0").append(weightGram)
						.append("公斤").toString();
			} else {
				weightHint = new StringBuilder().append(weightKg).append(".")
						.append(weightTenth).append(weightGram).append("公斤")
						.toString();
			}

			weightButton.setText(weightHint);

			// Height
			heightText = String.valueOf(baby.getInitHeight());
			// Stored height is in millimetres, so 505 gives 50 and 5 and is shown as 50.5厘米.
			heightCm = baby.getInitHeight() / 10;
			heightMm = baby.getInitHeight() % 10;

			heightButton.setText(new StringBuilder().append(heightCm)
					.append(".").append(heightMm).append("厘米"));
		} else {
			// In create mode heightText and weightText stay empty, so the form can't be submitted
			// until they are filled.
			titleText.setText("添加宝贝");

			// Default birth date, height and weight
			final Calendar cal = Calendar.getInstance();
			birthYear = cal.get(Calendar.YEAR);
			birthMonth = cal.get(Calendar.MONTH);
			birthDay = cal.get(Calendar.DAY_OF_MONTH);

			heightCm = 80;
			heightMm = 0;

			weightKg = 10;
			weightTenth = 5;
			weightGram = 0;
		}

		avatarFrame.setOnClickListener(this);

		leftButton.setOnClickListener(this);

		midLeftButton.setVisibility(View.GONE);
		midRightButton.setVisibility(View.GONE);

		// States are matched in insertion order and the empty set matches any state, so the
		// pressed image must be added before the default.
		StateListDrawable sbg = new StateListDrawable();
		sbg.addState(
				new int[] { android.R.attr.state_pressed },
				this.getResources().getDrawable(
						R.drawable.bbt_btn_title_next_pressed));
		sbg.addState(new int[] { },
				this.getResources().getDrawable(
						R.drawable.bbt_btn_title_next_normal));

		rightButton.setImageDrawable(sbg);
	}

	@SuppressLint("InflateParams")
	private void showPicDialog() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		View dlgContents = getLayoutInflater().inflate(
				R.layout.pic_selector_dialog, null);

		dlgContents.findViewById(R.id.btn_from_camera).setOnClickListener(this);
		dlgContents.findViewById(R.id.btn_from_gallery)
				.setOnClickListener(this);

		picDialog = new AlertDialog.Builder(this).setView(dlgContents).show();
		// The width is 80% of the screen, so a 1080 px display gives an 864 px dialog.
		picDialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8),
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only media counts as unavailable.
	 */
	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/* Not-Null Check */
	private boolean validateInput() {
		// Checks the nickname, birth date, height and weight in that order, stopping with one
		// toast at the first problem. Along the way it stores nickName, gender and birthTime for
		// the draft.
		boolean validateResult = true;

		nickName = nickEdit.getText().toString();
		if (nickName.equals("")) {
			validateResult = false;
			Toast.makeText(getApplicationContext(), "请输入宝贝昵称",
					Toast.LENGTH_LONG).show();
			return validateResult;
		} else {
			// Any state other than the boy button being checked, including no choice, is recorded
			// as a girl.
			if (genderGroup.getCheckedRadioButtonId() == R.id.gender_boy) {
				gender = Gender.BOY.toString();
			} else {
				gender = Gender.GIRL.toString();
			}

			if (!(birthYear == 0 || birthMonth == -1 || birthDay == 0 || birthButton
					.getText().equals(""))) {
				Calendar birthDateCal = Calendar.getInstance();
				// Only the date is set, so the current time of day carries over into the
				// timestamp.
				birthDateCal.set(birthYear, birthMonth, birthDay);

				final long birthTimestamp = (birthDateCal.getTimeInMillis() / 1000L);
				final long nowTimestamp = Calendar.getInstance()
						.getTimeInMillis() / 1000L;

				// Tomorrow's date gives a timestamp about 86400 seconds ahead of now and is
				// refused.
				if (birthTimestamp > nowTimestamp) {
					validateResult = false;
					Toast.makeText(getApplicationContext(), "宝贝的生日居然在未来，穿越的么？",
							Toast.LENGTH_LONG).show();
					return validateResult;
				}

				// Ages of 36 months or more, as counted by AgeCalculator.monthsBetween, are
				// refused.
				if (AgeCalculator.monthsBetween(birthTimestamp, nowTimestamp) >= 36) {
					validateResult = false;
					Toast.makeText(
							getApplicationContext(),
							"您的宝宝已经超过三岁啦，软件目前还不适合三岁以上的宝宝，攻城狮正在努力开发新版本，谢谢您的支持",
							Toast.LENGTH_LONG).show();
					return validateResult;
				}

				birthTime = Integer.toString((int) birthTimestamp);
			} else {
				validateResult = false;
				Toast.makeText(getApplicationContext(), "请设定宝贝生日",
						Toast.LENGTH_LONG).show();
				return validateResult;
			}

			// Height
			if (heightText.equals("")) {
				validateResult = false;
				Toast.makeText(getApplicationContext(), "请设定宝贝身高",
						Toast.LENGTH_LONG).show();
				return validateResult;
			}

			// Weight
			if (weightText.equals("")) {
				validateResult = false;
				Toast.makeText(getApplicationContext(), "请设定宝贝体重",
						Toast.LENGTH_LONG).show();
				return validateResult;
			}
		}

		return validateResult;
	}

	/**
	 * Request code 1. Only with mounted storage is the photo sent to tmp_camera.jpg, the file
	 * onActivityResult later hands to cropImage.
	 */
	public void camera(View view) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (isSdCardMounted()) {
			cameraFile = new File(Environment.getExternalStorageDirectory(),
					"tmp_camera.jpg");
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile));
		}
		startActivityForResult(cameraIntent, 1);
	}

	@OnClick({ R.id.btn_create })
	// Method Name for both CreateBaby and UpdateBaby Action
	public void createOrModifyBaby(View view) {
		// Validation must run first, because it is what fills nickName, gender and birthTime.
		if (!validateInput()) {
			return;
		}

		BabyDraft draft = new BabyDraft();

		draft.nickName = nickName;
		draft.birth = birthTime;

		draft.initHeight = heightText;
		draft.initWeight = weightText;

		draft.gender = gender;

		if (editMode) {
			// Editing reuses the current baby's id and passes the draft to
			// BabyDataManager.createBaby. It then saves any cropped avatar under that id, sends
			// UpdateBaby and closes without waiting for the request.
			draft.id = String.valueOf(BabyDataManager.getCurrentBabyId());
			
			BabyDataManager.createBaby(draft);

			if (null != avatarBitmap) {
				AvatarStorage.saveAvatar(avatarBitmap,
						BabyDataManager.getCurrentBabyId());
			}

			new UpdateBaby(false).updateBaby(draft).execute();

			this.finish();
			return;
		} else {
			// Creating keeps the activity open behind a progress bar with touches blocked, and the
			// CreateBaby request is given controller.
			progressBar.setVisibility(View.VISIBLE);
			getWindow().setFlags(
			        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			getWindow().getDecorView().clearFocus();
			
			new CreateBaby(controller).createBaby(draft).execute();
		}

	}

	/**
	 * Request code 2; the URI of the picked image comes back in the result intent's data.
	 */
	public void gallery(View view) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks, photos and crops return here, so no temp file is touched.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 2) {
			if (data != null) {
				cropImage(data.getData());
			}
		} else if (requestCode == 1) {
			// cameraFile is set only when storage was mounted, so the crop is tried only then.
			if (isSdCardMounted()) {
				cropImage(Uri.fromFile(cameraFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 3) {
			if (data != null) {
				// The crop screen was asked for return-data, so the bitmap arrives in the "data"
				// extra.
				avatarBitmap = data.getParcelableExtra("data");
				avatarView.setImageBitmap(avatarBitmap);
			}

			// The temporary files are removed once the bitmap is in memory; any failure here is
			// printed and ignored.
			try {
				// A gallery pick made no camera file.
				if (cameraFile != null) {
					cameraFile.delete();
				}
				cropFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			// In create mode the back button goes to RegisterActivity in a new task instead of
			// just closing.
			if (editMode) {
				this.finish();
			} else {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				this.finish();
			}
			break;
		case R.id.baby_avatar_frame:
			showPicDialog();
			break;
		// The camera and gallery buttons live in picDialog, so it is dismissed before leaving for
		// the other activity.
		case R.id.btn_from_camera:
			picDialog.dismiss();
			camera(v);
			break;
		case R.id.btn_from_gallery:
			picDialog.dismiss();
			gallery(v);
			break;
		default:
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new form starts without a photo; one rebuilt after the camera or crop keeps its own.
		if (savedInstanceState == null) {
			avatarBitmap = null;
		}

		setContentView(R.layout.create_baby);
		ViewUtils.inject(this);

		controller = new CreateBabyHandler(this);
		// Read before fillForm, which branches on it; a missing extra means create mode.
		editMode = this.getIntent().getBooleanExtra("mode", false);

		Log.d(LOG_TAG, "Is it on modification mode? " + editMode);

		fillForm();
	}

	// Birth Date
	@OnClick({ R.id.pointer_birth })
	public void pickBirthDate(View view) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		birthDatePicker.show(ft, "");
	}

	@OnClick({ R.id.pointer_height })
	public void pickHeight(View view) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		heightPicker.show(ft, "");
	}

	@OnClick({ R.id.pointer_weight })
	public void pickWeight(View view) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		weightPicker.show(ft, "");
	}

}
