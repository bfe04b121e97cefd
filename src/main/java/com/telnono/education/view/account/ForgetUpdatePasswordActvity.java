/*
 * Second step of password recovery: takes the phone and SMS code passed on by ForgetActivity and
 * asks for the new password twice. It sends all three through topForgetPassword while a progress
 * dialog covers the request. On success the returned uid, password and phone are stored in
 * SPUserInfoUtil, MainActivity opens and this screen closes. On failure the server's message is
 * shown and the user can try again.
 */
package com.telnono.education.view.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.MainActivity;
import com.telnono.education.R;
import com.telnono.education.bean.LoginInfoDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.BaseActivity;

/**
 * @ClassName: ForgetUpdatePasswordActvity
 * @Description: 找回密码
 */
public class ForgetUpdatePasswordActvity extends BaseActivity {

	private TextView mBack;
	private EditText mPassword, mConfirmPassword;
	private Button mOk;
	/**
	 * Set only from the launching Intent and never changed here.
	 */
	private String mPhone, mCode;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_forget_password_main);
		// Expects the launching Intent to carry the phone and code extras that ForgetActivity puts
		// under its CODE_PHONE and CODE_PHONE_CODE keys.
		this.initData();
		this.initView();
		this.setListeners();
	}

	private void initData() {
		mPhone = getIntent().getExtras().getString(ForgetActivity.CODE_PHONE);
		mCode = getIntent().getExtras().getString(ForgetActivity.CODE_PHONE_CODE);
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.btn_forget_password_back);
		mPassword = (EditText) findViewById(R.id.forget_new_password_edit);
		mConfirmPassword = (EditText) findViewById(R.id.forget_new_password_c_edit);
		mOk = (Button) findViewById(R.id.btn_forget_ok);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("加载中,请耐心等待");
	}

	protected void setListeners() {
		mBack.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	/**
	 * onClick 回调接口
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_forget_password_back:
			finish();
			break;
		case R.id.btn_forget_ok:
			String password = mPassword.getText().toString().trim();
			String confirmPassword = mConfirmPassword.getText().toString().trim();
			registerModle(password, confirmPassword);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断用户输入的密码信息是否有效
	 * 
	 * @param password
	 * @param confirmPassword
	 */
	private void registerModle(String password, String confirmPassword) {
		// Checks run in the order empty password, empty confirmation, then mismatch. The values
		// are trimmed, so input of only spaces counts as empty.
		if (password == null || "".equals(password)) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else if (confirmPassword == null || "".equals(confirmPassword)) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!password.equals(confirmPassword)) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致",
						Toast.LENGTH_LONG).show();
			} else {
				this.topForgetPassword(password);
			}
		}
	}

	private void topForgetPassword(String password) {
		// The code verified on the previous screen is sent again here, along with the phone and
		// the new password.
		TopHttpRequest.topForgetPassword(getApplicationContext(), mPhone,
				password, mCode, new TopHttpRequest.OnRequestListener<LoginInfoDto>() {

					@Override
					public void onSuccess(int statusCode, LoginInfoDto result) {
						mDialog.dismiss();
						// The uid becomes text through string concatenation. All three stored
						// values come from the server's reply, so the saved user details match the
						// account that was reset.
						SPUserInfoUtil.setUid(ForgetUpdatePasswordActvity.this, result.getUid() + "");
						SPUserInfoUtil.setPassword(getApplicationContext(), result.getPassword());
						SPUserInfoUtil.setPhone(getApplicationContext(), result.getPhone());
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
						startActivity(new Intent()
								.setClass(ForgetUpdatePasswordActvity.this,
										MainActivity.class));
						ForgetUpdatePasswordActvity.this.finish();
						
					}

					@Override
					public void onStart() {
						mDialog.show();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mDialog.dismiss();
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
					}
				});

	}
}
