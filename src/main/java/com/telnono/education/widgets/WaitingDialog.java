/*
 * Wraps ProgressDialog with a fixed loading message, no cancelling on outside touch, and a
 * back-key handler that also navigates back in the host screen. The static helpers accept null and
 * act only when a dialog exists and, for dismissal, is showing.
 */
package com.telnono.education.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

public class WaitingDialog extends ProgressDialog implements DialogInterface.OnKeyListener {

	private Context mContext;
	
	public WaitingDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}
	
	private void init(){
		this.setCanceledOnTouchOutside(false);
		this.setOnKeyListener(this);
		this.setMessage("加载中");
	}
	
	//监听返回键
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			//activity结束
			Activity activity = (Activity)mContext;
			if(activity instanceof  FragmentActivity){
				FragmentActivity fragActivity = (FragmentActivity) activity ;
				FragmentManager fragmentManager = fragActivity
						.getSupportFragmentManager();
				if (fragmentManager.getBackStackEntryCount() == 0) {
					fragActivity.finish();
				} else {
					fragmentManager.popBackStack();
				}
			}else{
				activity.finish();
			}
			return true;
		}
		return false;
	}
	
	public static void showWaitingDialog(WaitingDialog  progress){
		if(null != progress){
			progress.show();
		}
	}
	
	public static void DismissWaitingDialog(WaitingDialog  progress){
		if(null != progress && progress.isShowing()){
			progress.dismiss();
		}
	}
	
	public static void DestroyWaitingDialog(WaitingDialog  progress){
		DismissWaitingDialog(progress);
	}
	
	public interface MyDialogDismissListener{
		public void onTimeOutDismiss();
	}
	
}
