/*
 * Shows and edits the cached profile (portrait, nickname, age, location), saves it to the server,
 * and offers logout. initData fills the views from SPUserInfoUtil and records the current date and
 * the uid. A new portrait arrives either through onNewIntent, carrying a path from the photo
 * selector, or through onActivityResult, with a camera path left in MemoryCache. Both paths go to
 * uploadImage, whose UploadPortrait task posts the file and, when the response status is 0, passes
 * the returned URL to setPortrait. setPortrait keeps that URL in mImageUrl for saveData. Tapping
 * the age field posts to a Handler that opens a date picker, and the chosen year becomes the age.
 */
package com.telnono.education.view.account;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.education.MainActivity;
import com.telnono.education.R;
import com.telnono.education.bean.LoginInfoDto;
import com.telnono.education.http.MyHttpClient;
import com.telnono.education.http.TopHttpContants;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.Options;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.BaseActivity;
import com.telnono.education.widgets.CircularImage;
import com.telnono.education.widgets.photo.CameraUploadingPresenter;
import com.telnono.education.widgets.photo.MemoryCache;
import com.telnono.education.widgets.photo.PhotoSelectActivity;
import com.telnono.education.widgets.photo.PhotoViewAlertDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUserInfoActivity extends BaseActivity {
	private TextView mBack;
	private CircularImage mUserIcon;// 头像
	private EditText mName;// 昵称
	private EditText mAge;// 年龄
	private TextView mLoction;// 位置
	private Button mLogout;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced on every setPortrait call.
	 */
	DisplayImageOptions options;

	static final private int DATE_DIALOG_ID = 1;
	static final private int TIME_DIALOG_ID = 3;
	/**
	 * The current year, month and day are read once in initData; they seed the date picker, and
	 * the age is computed against mYear.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * URL of the portrait on screen, taken from storage at start or from a finished upload;
	 * saveData sends it.
	 */
	private String mImageUrl;
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_user_info_main);
		initView();
		setListener();
		// initData runs after initView because it writes into the views that initView looks up.
		initData();
	}

	// 初始化数据
	private void initData() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		String location = SPUserInfoUtil.getLocation(this);
		mUid = SPUserInfoUtil.getUid(this);
		// A blank stored location shows a fixed default city, so saveData's location check passes
		// unless the user clears it.
		if (location != null && !"".equals(location)) {
			mLoction.setText(location);
		} else {
			mLoction.setText("北京");
		}
		String url = SPUserInfoUtil.getPhoto(this);
		setPortrait(url);
		mName.setText(SPUserInfoUtil.getNickName(this));
		mAge.setText(SPUserInfoUtil.getAge(this));
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mAge.setOnClickListener(this);

	}

	// 初始化view对象
	private void initView() {
		mBack = (TextView) findViewById(R.id.top_acomplete_user_info_back);
		mUserIcon = (CircularImage) findViewById(R.id.top_acomplete_user_info_icon);
		mName = (EditText) findViewById(R.id.top_acomplete_user_info_name);
		mAge = (EditText) findViewById(R.id.top_acomplete_user_info_age);
		mLoction = (TextView) findViewById(R.id.top_acomplete_user_info_loction);
		mLogout = (Button) findViewById(R.id.top_acomplete_user_info_finish);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The selected image path is expected in the extras under
		// PhotoSelectActivity.PHOTO_SELECT_HEAD.
		String pathImage = intent.getExtras().getString(PhotoSelectActivity.PHOTO_SELECT_HEAD);
		uploadImage(pathImage);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_acomplete_user_info_back:
			// The back button saves rather than simply leaving; the screen closes only when the
			// update succeeds.
			String name = mName.getText().toString().trim();
			String age = mAge.getText().toString().trim();
			String location = mLoction.getText().toString().trim();
			saveData(name, age, location, mImageUrl);
			break;

		case R.id.top_acomplete_user_info_icon:
			PhotoViewAlertDialog dialog = new PhotoViewAlertDialog(
					TopUserInfoActivity.this);
			dialog.show();
			break;
		case R.id.top_acomplete_user_info_age:
			// The message carries no data; it only triggers the handler, which opens the date
			// dialog.
			dateandtimeHandler.sendMessage(new Message());
			break;
		case R.id.top_acomplete_user_info_finish:
			// Logout overwrites every cached field with "" rather than removing it, then opens
			// MainActivity and closes this screen.
			SPUserInfoUtil.setAge(getApplicationContext(), "");
			SPUserInfoUtil.setLocation(getApplicationContext(), "");
			SPUserInfoUtil.setNickName(getApplicationContext(), "");
			SPUserInfoUtil.setPassword(getApplicationContext(),"");
			SPUserInfoUtil.setPhone(getApplicationContext(), "");
			SPUserInfoUtil.setPhoto(getApplicationContext(), "");
			SPUserInfoUtil.setUid(getApplicationContext(),"");
			startActivity(new Intent().setClass(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param imageUrl
	 */
	private void saveData(String name, String age, String location,
			String imageUrl) {
		// Checks stop at the first empty field, in the order nickname, age, city; nothing is sent
		// until all three are filled.
		if (name == null || "".equals(name)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (age == null || "".equals(age)) {
			Toast.makeText(getApplicationContext(), "年龄不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (location == null || "".equals(location)) {
			Toast.makeText(getApplicationContext(), "城市不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The uid comes from storage, read in initData. imageUrl is mImageUrl, which is still the
		// originally stored URL when no new upload has finished.
		TopHttpRequest.TopNewsUserUpdate(TopUserInfoActivity.this, "", "",
				imageUrl, name, age, location, mUid,
				new TopHttpRequest.OnRequestListener<LoginInfoDto>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, LoginInfoDto result) {
						// Only age, location, nickname and photo are written back from the
						// response; uid and phone are left as stored.
						SPUserInfoUtil.setAge(TopUserInfoActivity.this, result
								.getAge()
								+ "");
						SPUserInfoUtil.setLocation(TopUserInfoActivity.this,
								result.getLocation());
						SPUserInfoUtil.setNickName(TopUserInfoActivity.this,
								result.getNickname());
						SPUserInfoUtil.setPhoto(TopUserInfoActivity.this,
								result.getPhoto());
						startActivity(new Intent().setClass(
								TopUserInfoActivity.this, MainActivity.class));
						finish();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						Toast.makeText(getApplicationContext(), content,
								Toast.LENGTH_LONG).show();
					}
				});

	}

	// 获取用户年龄
	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// showDialog routes through onCreateDialog; the framework keeps the dialog it created,
			// so later taps reuse it with the same starting date.
			showDialog(DATE_DIALOG_ID);

		}
	};

	// 监听事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the year counts: picking a date 25 years back gives 25 whatever the month and
			// day; the current year or a later one gives 0 or less, and the toast leaves the field
			// unchanged.
			int age = mYear - year;
			if (age > 0) {
				mAge.setText("" + age);
			} else {
				Toast.makeText(TopUserInfoActivity.this, "请输入合理时间",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/** 创建日期选择对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		// Ids other than DATE_DIALOG_ID return null.
		return dialog;
	}

	private void uploadImage(String imagePath) {
		Map<String, String> mMap = new HashMap<String, String>();
		// The path travels in the map under "image"; doInBackground reads it back from the same
		// key, sends the whole map too, and posts the file under the field name "image".
		mMap.put("image", imagePath);
		new UploadPortrait().execute(mMap);
	}

	class UploadPortrait extends
			AsyncTask<Map<String, String>, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Map<String, String>... params) {
			JSONObject object = null;
			try {
				// Runs off the UI thread; an IOException leaves object null, which onPostExecute
				// reports as a failed upload.
				object = MyHttpClient.httpPostFile(TopUserInfoActivity.this,
						params[0], params[0].get("image"), TopHttpContants
								.getURL(TopUserInfoActivity.this,
										TopHttpContants.NEWS_UPLOAD_IMAGE),
						"image");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {
					int status = result.getInt("status");
					// Status 0 means success: the "result" field is taken as the new image URL and
					// shown at once, but it reaches the profile only at the next saveData.
					if (status == 0) {
						String info = result.getString("result");
						setPortrait(info);
					} else {
						Toast.makeText(TopUserInfoActivity.this, "上传头像失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A response missing status or result is only logged, so no toast appears in
					// that case.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(TopUserInfoActivity.this, "上传头像失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照返回
		if (requestCode == CameraUploadingPresenter.CAMERA_REQUESRCODE) {
			String image = (String) MemoryCache.get("user_camera_url");
			if (image != null && !"".equals(image)) {
				uploadImage(image);
				// The entry is removed after starting the upload, so a later camera result cannot
				// resend the old path.
				MemoryCache.remove("user_camera_url");
			}
		}
	}

	private void setPortrait(String url) {
		mImageUrl = url;
		// The display options are rebuilt on every call before the loader draws the URL into the
		// circular view.
		options = Options.getCommentOptions();
		imageLoader.displayImage(url, mUserIcon, options);
	}
}
