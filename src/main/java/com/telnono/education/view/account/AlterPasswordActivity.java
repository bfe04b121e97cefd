/*
 * Lets a signed-in user change their password. onCreate inflates the layout, binds the widgets and
 * makes this activity the click listener. Tapping confirm reads and trims the three fields,
 * updateModle checks them, and updatePassword sends the old and new password with the stored uid
 * through TopHttpRequest. One progress dialog is shown when the request starts and dismissed on
 * either outcome. Success closes the screen, while failure shows the server's message and leaves
 * the typed text in place.
 */
package com.telnono.education.view.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.bean.LoginInfoDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.BaseActivity;

/**
 * <修改密码>
 */

public class AlterPasswordActivity extends BaseActivity {
	private TextView mBack; // 返回按钮
	private Button mOk; // 确认修改密码按钮
	private EditText mOld, mNew, mAffirm; // 旧密码，新密码，确认密码
	private ProgressDialog mDialog; // 加载进度条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_update_password_main);
		// initView has to run before setListener, because setListener attaches listeners to the
		// widgets that initView looks up.
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBack = (TextView) findViewById(R.id.btn_update_password_back);
		mOk = (Button) findViewById(R.id.update_password_ok);
		mOld = (EditText) findViewById(R.id.update_password_old_edit);
		mNew = (EditText) findViewById(R.id.update_password_new_edit);
		mAffirm = (EditText) findViewById(R.id.update_password_affirm_edit);
		mDialog=new ProgressDialog(this);
		mDialog.setMessage("加载中");
	}

	/**
	 * 设置事件监听
	 */

	private void setListener() {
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
		case R.id.btn_update_password_back:
			finish();
			break;
		case R.id.update_password_ok:
			// Trimming means surrounding spaces never count as part of a password, so " abc " and
			// "abc" are treated the same.
			String newPD = mNew.getText().toString().trim();
			String oldPD = mOld.getText().toString().trim();
			String affirmPD = mAffirm.getText().toString().trim();
			this.updateModle(newPD, oldPD, affirmPD);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断用户输入的密码信息是否有效
	 * 
	 * @param newPD
	 * @param oldPD
	 * @param affirmPD
	 */
	private void updateModle(String newPD, String oldPD, String affirmPD) {
		// The checks run in a fixed order and stop at the first problem: empty new password, empty
		// old password, empty confirmation, then mismatch. Only one toast appears per tap.
		if (newPD == null || "".equals(newPD)) {
			Toast.makeText(getApplicationContext(), "新密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else if (oldPD == null || "".equals(oldPD)) {
			Toast.makeText(getApplicationContext(), "原始密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else if (affirmPD == null || "".equals(affirmPD)) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!newPD.equals(affirmPD)) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致",
						Toast.LENGTH_LONG).show();
			} else {
				updatePassword(oldPD, newPD);
			}
		}
	}

	/**
	 * 修改密码
	 * @param oldPD
	 * @param newPD
	 */

	private void updatePassword(String oldPD, String newPD) {
		// This is the same profile-update call the profile screen uses. The four empty strings
		// fill the photo, nickname, age and location slots, and only the password pair carries
		// values here.
		TopHttpRequest.TopNewsUserUpdate(this, oldPD, newPD, "", "", "", "",
				SPUserInfoUtil.getUid(this),
				new TopHttpRequest.OnRequestListener<LoginInfoDto>() {

					@Override
					public void onSuccess(int statusCode, LoginInfoDto result) {
						mDialog.dismiss();
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
						finish();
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
