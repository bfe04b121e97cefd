/*
 * Signs a user in with phone and password and, on success, caches the returned profile through
 * SPUserInfoUtil and opens MainActivity. onCreate inflates the layout, then runs findViews before
 * setListeners, because the listeners are attached to the views that findViews looks up. Clicks
 * reach onClick, which trims both fields for the login button and hands them to loginModle. The
 * remember checkbox only updates mIsChecked, and loginModle reads that flag to decide whether the
 * password is written to local storage.
 */
package com.telnono.education.view.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	private TextView mBack;//返回按钮
	private Button mLogin;//登录按钮
	private Button mRegister;//注册按钮
	private TextView mForgetPassword;//忘记密码
	private EditText mPhone;//手机
	private EditText mPassword;//密码
	private CheckBox mRemember;//记住密码选择按钮
	/**
	 * Mirrors the remember-password checkbox; it starts false, so nothing is remembered until the
	 * box reports a change.
	 */
	private boolean mIsChecked = false;
	/**
	 * Built in findViews; the login request callbacks show and dismiss it.
	 */
	private ProgressDialog mDialog;
	
	protected void findViews() {
		mBack = (TextView)findViewById(R.id.btn_login_back);
		mLogin = (Button)findViewById(R.id.btn_login_login);
		mRegister = (Button)findViewById(R.id.btn_login_register);
		mForgetPassword = (TextView)findViewById(R.id.btn_login_forget);
		mPhone = (EditText)findViewById(R.id.login_phone_edit);
		mPassword = (EditText)findViewById(R.id.login_password_edit);
		mRemember = (CheckBox)findViewById(R.id.btn_login_remember);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("加载中,请耐心等待");
	}

	protected void setListeners() {
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mRemember.setOnCheckedChangeListener(checkedListener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_login_main);
		findViews();
		setListeners();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// super.onClick runs before the switch; ids that match no case fall to default and are
		// ignored.
		switch (v.getId()) {
		case R.id.btn_login_back://返回按钮
			finish();
			break;
		case R.id.btn_login_login://登录按钮
			// Both fields are trimmed, so input made only of spaces becomes empty and loginModle
			// rejects it.
			String phone = mPhone.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			loginModle(phone,password);
			break;
		case R.id.btn_login_register://注册按钮
			startActivity(new Intent().setClass(this, RegisterActivity.class));
			break;
		case R.id.btn_login_forget://忘记密码按钮
			startActivity(new Intent().setClass(this, ForgetActivity.class));
			break;

		default:
			break;
		}
	}
	/**
	 * 登录业务逻辑
	 * @param phone
	 * @param password
	 */
	private void loginModle(String phone,String password){
		// Checks run in order and stop at the first failure, so an empty phone is reported even
		// when the password is also empty.
		if(phone == null || "".equals(phone)){
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(password == null || "".equals(password)){
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		// When remembering, the typed phone and password are stored before the request is sent, so
		// they stay stored even if the login then fails.
		if(mIsChecked){//记住密码本地记录
			SPUserInfoUtil.setPassword(getApplicationContext(),password);
			SPUserInfoUtil.setPhone(getApplicationContext(), phone);
		}
		TopHttpRequest.accountOfficialLogin(getApplicationContext(), phone, password, new TopHttpRequest.OnRequestListener<LoginInfoDto>() {
			@Override
			public void onSuccess(int statusCode, LoginInfoDto result) {
				mDialog.dismiss();
				// Age and uid come back as numbers and are joined with "" so they can be stored as
				// strings.
				SPUserInfoUtil.setAge(LoginActivity.this, result.getAge()+"");
				SPUserInfoUtil.setLocation(LoginActivity.this, result.getLocation());
				SPUserInfoUtil.setNickName(LoginActivity.this, result.getNickname());
				SPUserInfoUtil.setPhoto(LoginActivity.this, result.getPhoto());
				SPUserInfoUtil.setUid(LoginActivity.this, result.getUid()+"");
				// On success the stored password is replaced by the one in the server response,
				// and only when remember is on; the phone is always overwritten from the response.
				if(mIsChecked){//记住密码才保存
					SPUserInfoUtil.setPassword(getApplicationContext(),result.getPassword());
				}
				SPUserInfoUtil.setPhone(getApplicationContext(), result.getPhone());
				startActivity(new Intent().setClass(LoginActivity.this, MainActivity.class));
				// Finishing takes the login screen off the back stack, so pressing back in
				// MainActivity does not return here.
				finish();
			}
			@Override
			public void onStart() {
				// The dialog appears when the request starts and is dismissed in both onSuccess
				// and onFailed.
				mDialog.show();
			}
			@Override
			public void onFailed(int statusCode, String content) {
				Toast.makeText(getApplicationContext(),content, Toast.LENGTH_LONG).show();
				mDialog.dismiss();
			}
		});

	}
	//checkBox点击事件
		CheckBox.OnCheckedChangeListener  checkedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only records the state; nothing is saved until the next press of the login
				// button.
				mIsChecked = isChecked;
			}
		};

}
