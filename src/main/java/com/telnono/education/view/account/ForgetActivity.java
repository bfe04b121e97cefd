/*
 * First step of password recovery: requests an SMS code for a phone number, then checks that code
 * with the server. Tapping the code button sends the SMS request and starts MyCount, a 60-second
 * countdown that disables the button and shows the seconds left. A failed send cancels the
 * countdown and restores the button at once. Tapping next validates both fields and calls
 * getvalidate. On success the phone and code are passed to ForgetUpdatePasswordActvity under
 * CODE_PHONE and CODE_PHONE_CODE, and this screen closes.
 */
package com.telnono.education.view.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.bean.LoginInfoDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.view.BaseActivity;

/**
 * @ClassName: ForgetActivity
 * @Description: 找回密码
 */
public class ForgetActivity extends BaseActivity {

	private TextView mBack;
	private ProgressDialog mDialog;
	private Button mCode, mNext;
	private EditText mPhone, mPhoneCode;
	/**
	 * Extra keys shared with the next screen, which reads CODE_PHONE and CODE_PHONE_CODE back.
	 */
	public static final String CODE_LOGIN_TYPE = "login_type";
	public static final String CODE_PHONE = "phone";
	public static final String CODE_PHONE_CODE = "phone_code";
	/**
	 * Created in onCreate; the click handling and onDestroy both assume it exists.
	 */
	private MyCount mCount;

	protected void findViews() {
		mBack = (TextView) findViewById(R.id.btn_forget_back);
		mCode = (Button) findViewById(R.id.btn_forget_code);
		mNext = (Button) findViewById(R.id.btn_forget_next);
		mPhone = (EditText) findViewById(R.id.forget_phone_edit);
		mPhoneCode = (EditText) findViewById(R.id.forget_code_edit);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("加载中,请耐心等待");
	}

	protected void setListeners() {
		mBack.setOnClickListener(this);
		mCode.setOnClickListener(this);
		mNext.setOnClickListener(this);
	}

	/**
	 * onClick 回调接口
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_forget_back:
			finish();
			break;
		case R.id.btn_forget_code:
			String phone = mPhone.getText().toString().trim();
			if (phone == null || "".equals(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				break;
			}
			this.getMessage(phone);
			// The countdown starts as soon as the request is issued, before any reply, so the
			// button is already disabled while the send is in flight.
			mCount.startCount();
			break;
		case R.id.btn_forget_next:
			String ph = mPhone.getText().toString().trim();
			String code = mPhoneCode.getText().toString().trim();
			this.registerModle(ph, code);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_forget_main);
		findViews();
		setListeners();
		// 60,000 ms in total with a tick every 1,000 ms, which gives about sixty label updates.
		mCount = new MyCount(60 * 1000, 1 * 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep changing the button after the activity
		// is gone.
		mCount.cancel();
		super.onDestroy();
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getMessage(String phone) {
		// The click handler already rejects an empty phone, so this branch only logs.
		if (phone == null || "".equals(phone)) {
			Log.e("register", "phone is null");
		} else {
			TopHttpRequest.phoneSendSMS(getApplicationContext(), phone,
					new TopHttpRequest.OnRequestListener<String>() {

						@Override
						public void onSuccess(int statusCode, String content) {
							Toast.makeText(getApplicationContext(), "发送成功",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailed(int statusCode, String content) {
							Toast.makeText(getApplicationContext(), content,
									Toast.LENGTH_LONG).show();
							// cancel stops the ticking, and calling onFinish directly re-enables
							// the button and restores its label without waiting out the 60
							// seconds.
							mCount.cancel();
							mCount.onFinish();
						}
					});
		}
	}

	/**
	 * 判断用户输入的账号信息是否有效
	 * 
	 * @param phone
	 * @param code
	 */
	private void registerModle(String phone, String code) {
		if (phone == null || "".equals(phone)) {
			Toast.makeText(getApplicationContext(), "手机号不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else if (code == null || "".equals(code)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			this.getValidate(phone, code);
		}
	}

	/**
	 * 短信验证码验证
	 * 
	 * @param phone
	 * @param code
	 */
	private void getValidate(final String phone, final String code) {
		TopHttpRequest.getvalidate(this, phone, code,
				new TopHttpRequest.OnRequestListener<LoginInfoDto>() {

					@Override
					public void onSuccess(int statusCode, LoginInfoDto result) {
						mDialog.dismiss();
						// The verified phone and code are forwarded so that the next screen can
						// send them again with the new password.
						startActivity(new Intent()
								.setClass(ForgetActivity.this,
										ForgetUpdatePasswordActvity.class)
								.putExtra(CODE_PHONE, phone)
								.putExtra(CODE_PHONE_CODE, code));
						ForgetActivity.this.finish();
					}

					@Override
					public void onStart() {
						mDialog.show();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mDialog.dismiss();
						Toast.makeText(getApplicationContext(), content,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mCode.setEnabled(true);
			mCode.setText(R.string.top_register_str9);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, rounded down: 45,500 ms remaining shows 45.
			mCode.setText("重新获取 " + (millisUntilFinished / 1000) + " 秒");
		}

		public void startCount() {
			// The button stays disabled until onFinish runs, either at the end of the count or
			// after a failed send.
			mCount.start();
			mCode.setEnabled(false);
		}
	}
}
