/*
 * Shows a full-width popup with a text field, a send button and a cancel button, and hands the
 * trimmed text to the onClickEditTextListener given to the constructor. Sending does not close the
 * popup: it calls the listener, then empties the field so the next entry starts blank. Cancel, or
 * a finger lift above the pop_main_linear panel, dismisses without calling the listener.
 */
package com.telnono.education.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.telnono.education.R;

public class CustomPop extends PopupWindow {

	private View mMenuView;
	private onClickEditTextListener onClick;
	private Button btn_send;
	private Button btn_cancel;
	private EditText mEditText;
	
	public CustomPop(Activity context,onClickEditTextListener onclick) {
		super(context);
		this.onClick=onclick;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_main, null);
		btn_send = (Button) mMenuView
				.findViewById(R.id.pop_main_comment_btn);
		btn_cancel = (Button) mMenuView
				.findViewById(R.id.pop_main_cancel_btn);
		mEditText = (EditText) mMenuView
				.findViewById(R.id.pop_main_edittext);
		//取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//销毁弹出框
				dismiss();
			}
		});
		//设置按钮监听
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trimmed text is passed on even when empty, so a blank field reaches the listener
				// as an empty string; the listener must be non-null because it is called without a
				// check.
				String data = mEditText.getText().toString().trim();
					onClick.onClick(data);//返回数据
					//同时清空输入框中的内容
					mEditText.setText("");
			}
		});
			//设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			//设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			//设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);  
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
			//实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			//设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A lift whose y, relative to mMenuView, lies above the panel's top closes the
					// window, for example y 100 against a top of 300. Returning true consumes all
					// touches on mMenuView.
					int height = mMenuView.findViewById(R.id.pop_main_linear).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						}
					}
					return true;
				}
			});
	}


	public interface onClickEditTextListener{
		public void onClick(String str);
	}

}
