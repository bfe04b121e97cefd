/*
 * Registers a new account from a phone number, SMS code and password, then caches the returned
 * uid, location, phone and age and opens CompleteUserInfoActivity. The send-code button asks for
 * an SMS through getMessage and at once starts MyCount, a 60-second countdown that disables the
 * button and shows the seconds left. A failed SMS request stops the countdown early and restores
 * the button. The agreement checkbox drives both mIsChecked and the enabled state of the register
 * button, and onClick checks mIsChecked again before calling registerModle. onCreate must create
 * mCount, because the click handler, the SMS callbacks and onDestroy all use it.
 */
package com.telnono.education.view.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.bean.LoginInfoDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.BaseActivity;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

	private TextView mBack;//返回按钮
	private Button  mCode;//验证码
	private Button mRegister;//立即注册按钮
	private TextView mRegisterLogin;//已有账号登录
	private EditText mPhone;//手机号
	private EditText mPhoneCode;//验证码
	private EditText mPassWord;//密码
	private TextView mProtocol;//注册协议
	private CheckBox mCheckBox;//注册协议选择按钮
	/**
	 * Starts true, so registration is allowed until the agreement box is unchecked; the checkbox's
	 * own starting state comes from the layout.
	 */
	private boolean mIsChecked = true;
	private ProgressDialog mDialog;
	
	/**
	 * Created at the end of onCreate and cancelled in onDestroy.
	 */
	private MyCount mCount;
	protected void findViews() {
		mBack = (TextView)findViewById(R.id.btn_register_back);
		mCode = (Button)findViewById(R.id.btn_register_code);
		mRegister = (Button)findViewById(R.id.btn_register_reg);
		mRegisterLogin = (TextView)findViewById(R.id.btn_register_login);
		mPhone = (EditText)findViewById(R.id.register_phone_edit);
		mPhoneCode = (EditText)findViewById(R.id.register_code_edit);
		mPassWord = (EditText)findViewById(R.id.register_password_edit);
		mProtocol = (TextView)findViewById(R.id.btn_register_protocol);
		mCheckBox = (CheckBox)findViewById(R.id.btn_register_checkbox);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("加载中");
	}

	protected void setListeners() {
		mBack.setOnClickListener(this);
		mCode.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mRegisterLogin.setOnClickListener(this);
		mProtocol.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(listener);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_register_back://返回按钮
			finish();
			break;
		case R.id.btn_register_code://发送验证码
			String phone = mPhone.getText().toString().trim();
			// trim never returns null, so only the empty check matters. The countdown starts as
			// soon as the request is sent, not when the server answers, which blocks repeated
			// presses while waiting.
			if(phone != null && !"".equals(phone)){
				getMessage(phone);
				mCount.startCount();
			}else{
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.btn_register_reg://注册按钮
			String number = mPhone.getText().toString().trim();
			String code = mPhoneCode.getText().toString().trim();
			String password = mPassWord.getText().toString().trim();
			// Repeats the agreement check, so registration is refused even if the button was
			// reached while enabled.
			if (mIsChecked) {
				registerModle(number,code,password);
			} else {
				Toast.makeText(this, "请勾选注册协议", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_register_protocol://注册协议
			startActivity(new Intent().setClass(this, ProtocolActivity.class));
			break;
			
		case R.id.btn_register_login://已有账号登录
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_register_main);
		findViews();
		setListeners();
		// 60000 ms in total, ticking every 1000 ms: about 60 onTick calls, then onFinish.
		mCount = new MyCount(60000, 1000);
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops the timer; otherwise it would keep calling onTick and onFinish on mCode
		// after the screen is gone.
		mCount.cancel();
		super.onDestroy();
	}
	/**
	 * 注册逻辑
	 * @param phone
	 * @param code
	 * @param password
	 */
	private void registerModle(String phone,String code,String password){
		// Checks run in order phone, code, password, and only the first failure is reported; the
		// request is never sent with an empty field.
		if(phone == null || "".equals(phone)){
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(code == null || "".equals(code)){
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(password == null || "".equals(password)){
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		TopHttpRequest.accountRegister(getApplicationContext(), phone, code, password, new TopHttpRequest.OnRequestListener<LoginInfoDto>() {
			
			@Override
			public void onSuccess(int statusCode, LoginInfoDto result) {
				mDialog.dismiss();
				SPUserInfoUtil.setUid(RegisterActivity.this, result.getUid()+"");
				SPUserInfoUtil.setLocation(RegisterActivity.this, result.getLocation());
				SPUserInfoUtil.setPhone(RegisterActivity.this, result.getPhone());
				SPUserInfoUtil.setAge(RegisterActivity.this, result.getAge()+"");
				// Registration leads to CompleteUserInfoActivity rather than MainActivity; no
				// nickname or photo is stored at this point. The toast uses the application
				// context, so it still shows after finish.
				startActivity(new Intent().setClass(RegisterActivity.this, CompleteUserInfoActivity.class));
				finish();
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
				
			}
			
			@Override
			public void onStart() {
				mDialog.show();
			}
			@Override
			public void onFailed(int statusCode, String content) {
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(),content, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 获取验证码
	 * @param phone
	 */
	private void getMessage(String phone) {
		// Repeats onClick's check but only logs, so the user sees nothing from this branch.
		if (phone == null || "".equals(phone)) {
			Log.e("register", "phone is null");
			return;
		}
		TopHttpRequest.phoneSendSMS(getApplicationContext(), phone, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(int statusCode, String result) {
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFailed(int statusCode, String content) {
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
				// cancel stops the pending ticks but does not call onFinish, so onFinish is called
				// by hand to re-enable the button and reset its label.
				mCount.cancel();
				mCount.onFinish();
			}
		});
	}
	CheckBox.OnCheckedChangeListener listener = new CheckBox.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mIsChecked = isChecked;
			// Keeps the register button's enabled state in step with the checkbox, so an unchecked
			// agreement disables it.
			if (mIsChecked) {
				mRegister.setEnabled(true);
			} else {
				mRegister.setEnabled(false);
			}
		}
	};
	//计时器
	class MyCount extends CountDownTimer  
    {    
        public MyCount(long millisInFuture, long countDownInterval) 
        {    
           // Both values are milliseconds; onCreate passes 60000 and 1000.
           super(millisInFuture, countDownInterval);    
        }  
       
        @Override    
        public void onFinish() 
        {    
              // Runs when the count ends or when called by hand after a failed SMS request; it
              // restores the button for another request.
              mCode.setEnabled(true);    
              mCode.setText(R.string.top_register_str9);
        }    
       
        @Override    
        public void onTick(long millisUntilFinished) 
        {    
        	// Integer division drops the fraction, so 59999 ms left shows "重新获取 59 秒".
        	mCode.setText("重新获取 "+millisUntilFinished/1000+" 秒");    
        }
        public void startCount() {
        	// Starts the timer through the outer mCount field rather than this, so it relies on
        	// being called on mCount itself, as onClick does. The button is disabled until
        	// onFinish runs.
        	mCount.start();
        	mCode.setEnabled(false); 
		}
    } 
}
