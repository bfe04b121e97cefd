/*
 * Collects a nickname, age, city and optional portrait, and saves them to the user profile. The
 * age comes from a date picker, reached through a Handler message and showDialog. The portrait
 * path arrives either through onNewIntent from the photo picker or through onActivityResult from
 * the camera. The UploadPortrait AsyncTask uploads it, and the returned URL is kept in mImageUrl.
 * Finishing validates the three text fields and sends them with mImageUrl and the stored uid; on
 * success the returned values are cached in SPUserInfoUtil and MainActivity opens. Skipping opens
 * MainActivity without saving anything.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 完善用户信息
 */
public class CompleteUserInfoActivity extends BaseActivity {
	private TextView mBack, mAge, mLoction;
	private ImageView mUserIcon;
	private Button mOK;
	private EditText mName;
	private LinearLayout mNext;

	// 引用ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Portrait URL returned by a successful upload. It stays null until then, and saveData sends
	 * whatever it holds.
	 */
	private String mImageUrl;
	DisplayImageOptions options; // ImageLoader Options 配置
	/**
	 * Together with mMonth and mDay, this holds today's date from initData and seeds the date
	 * picker. mYear is also the reference year for the age calculation.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Read once in initData and sent with every profile update.
	 */
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_complete_user_info);
		initView();
		setListener();
		// initData writes into mLoction, so it must run after initView.
		initData();
	}

	/**
	 * 初始化时间参数
	 */
	private void initData() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// A stored location wins. If none is stored, the city field falls back to a fixed default,
		// so the city check in saveData normally passes.
		String location = SPUserInfoUtil.getLocation(this);
		mUid = SPUserInfoUtil.getUid(this);
		if (location != null && !"".equals(location)) {
			mLoction.setText(location);
		} else {
			mLoction.setText("北京");
		}
	}

	/**
	 * 设置事件
	 */
	private void setListener() {
		mBack.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mOK.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mAge.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBack = (TextView) findViewById(R.id.top_acomplete_user_info_back);
		mUserIcon = (ImageView) findViewById(R.id.top_acomplete_user_info_icon);
		mName = (EditText) findViewById(R.id.top_acomplete_user_info_name);
		mAge = (TextView) findViewById(R.id.top_acomplete_user_info_age);
		mLoction = (TextView) findViewById(R.id.top_acomplete_user_info_loction);
		mOK = (Button) findViewById(R.id.top_acomplete_user_info_finish);
		mNext = (LinearLayout) findViewById(R.id.top_acomplete_user_info_next);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The photo picker puts the chosen image path in the extras under PHOTO_SELECT_HEAD, and
		// the upload starts right away.
		String pathImage = intent.getExtras().getString(PhotoSelectActivity.PHOTO_SELECT_HEAD);
		uploadImage(pathImage);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_acomplete_user_info_back:
			finish();
			break;
		case R.id.top_acomplete_user_info_icon: {
			PhotoViewAlertDialog dialog = new PhotoViewAlertDialog(this);
			dialog.show();
			break;
		}
		case R.id.top_acomplete_user_info_age:
			// Opens the date picker indirectly. The handler's handleMessage calls
			// showDialog(DATE_DIALOG_ID), which leads to onCreateDialog.
			dateandtimeHandler.sendMessage(new Message());
			break;
		case R.id.top_acomplete_user_info_finish:
			String name = mName.getText().toString().trim();
			// The age is read back from the label text that mDateSetListener writes, so it stays
			// empty until a valid date has been picked.
			String age = mAge.getText().toString().trim();
			String location = mLoction.getText().toString().trim();
			saveData(name, age, location, mImageUrl);
			break;
		case R.id.top_acomplete_user_info_next:
			// 跳过进入主界面
			startActivity(new Intent().setClass(this, MainActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param name
	 * @param age
	 * @param location
	 * @param url
	 */

	private void saveData(String name, String age, String location, String url) {
		// Fields are checked in the order nickname, age, city. The first empty one produces a
		// toast and nothing is sent.
		if (name == null || "".equals(name)) {
			Toast.makeText(getApplicationContext(), "昵称不能为空",
					Toast.LENGTH_LONG).show();
		} else if (age == null || "".equals(age)) {
			Toast.makeText(getApplicationContext(), "年龄不能为空",
					Toast.LENGTH_LONG).show();
		} else if (location == null || "".equals(location)) {
			Toast.makeText(getApplicationContext(), "城市不能为空",
					Toast.LENGTH_LONG).show();
		} else {
			// null is passed for the old and new password, so this update carries only profile
			// fields. url is null if no portrait has been uploaded.
			TopHttpRequest.TopNewsUserUpdate(this, null, null, url, name, age,
					location, mUid,
					new TopHttpRequest.OnRequestListener<LoginInfoDto>() {
						@Override
						public void onSuccess(int statusCode, LoginInfoDto result) {
							Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_LONG).show();
							// Caches the values from the server's reply rather than the typed
							// ones. The numeric age becomes text through string concatenation.
							SPUserInfoUtil.setAge(CompleteUserInfoActivity.this, result.getAge() + "");
							SPUserInfoUtil.setLocation(CompleteUserInfoActivity.this, result.getLocation());
							SPUserInfoUtil.setNickName(CompleteUserInfoActivity.this, result.getNickname());
							SPUserInfoUtil.setPhoto(CompleteUserInfoActivity.this, result.getPhoto());
							startActivity(new Intent().setClass(CompleteUserInfoActivity.this, MainActivity.class));
							finish();
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailed(int statusCode, String content) {
							Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
							
						}
					});
		}
	}

	private static final int DATE_DIALOG_ID = 1; // 日期对话框ID
	private static final int TIME_DIALOG_ID = 3; // 时间对话框ID
	private static final int SHOW_DATAPICK = 0; // 日期对应的值
	private static final int SHOW_TIMEPICK = 2; // 时间对应的值

	/**
	 * 创建对话框
	 */
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID produces a dialog; any other id returns null. With Android's managed
		// dialogs, showDialog keeps the created dialog and reuses it, so the picker starts from
		// the date it was first seeded with.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/**
	 * 选择日期时监听器事件 处理
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Age is a difference of years only. If the picked year is 20 below mYear, the label
			// shows 20 whatever the month and day. A picked year equal to or later than mYear
			// gives 0 or less, which shows a toast instead and leaves the label unchanged.
			int age=mYear - year;
			if (age>0){
				mAge.setText(age + "");
			}else{
				Toast.makeText(CompleteUserInfoActivity.this,"请输入合理时间", Toast.LENGTH_LONG).show();	
			}
		}
	};

	/**
	 * 管理对话框
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; any message opens the date dialog.
			CompleteUserInfoActivity.this
					.showDialog(DATE_DIALOG_ID);
		}
	};

	// 上传图片
	private void uploadImage(String imagePath) {
		// The map carries the local path under "image". doInBackground reads it back and also
		// passes the whole map to the post.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("image", imagePath);
		// 异步加载上传图片
		new UploadPortrait().execute(mMap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 拍照返回
		case CameraUploadingPresenter.CAMERA_REQUESRCODE:
			// The camera's file path arrives through MemoryCache under "user_camera_url", not
			// through the result Intent. It is removed once the upload starts, so a later result
			// cannot upload it again.
			String image = (String) MemoryCache.get("user_camera_url");
			if (image != null && !"".equals(image)) {
				uploadImage(image);
				MemoryCache.remove("user_camera_url");
			}
			break;
		default:
			break;
		}
	}

	class UploadPortrait extends
			AsyncTask<Map<String, String>, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Map<String, String>... params) {
			// On IOException resultJson stays null, which onPostExecute reports as a failed
			// upload.
			JSONObject resultJson = null;
			try {
				// Posts the file at the given path as the "image" field to the NEWS_UPLOAD_IMAGE
				// URL built by TopHttpContants.
				resultJson = MyHttpClient.httpPostFile(
						CompleteUserInfoActivity.this, params[0],
						params[0].get("image"), TopHttpContants.getURL(
								CompleteUserInfoActivity.this,
								TopHttpContants.NEWS_UPLOAD_IMAGE), "image");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				int status;
				try {
					status = result.getInt("status");
					// A status of 0 means success, and "result" then holds the portrait URL. Any
					// other status shows the failure toast. A JSONException only prints the stack
					// trace and shows no toast.
					if (status == 0) {
						String info = result.getString("result");
						setPortrait(info);
					} else {
						Toast.makeText(CompleteUserInfoActivity.this, "上传头像失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(CompleteUserInfoActivity.this, "上传头像失败",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void setPortrait(String url) {
		// The URL is stored first so that saveData sends it with the profile. The ImageLoader then
		// shows it in the icon using the shared list options.
		mImageUrl = url;
		options = Options
				.getListOptions();
		imageLoader.displayImage(url, mUserIcon, options);
	}
}
