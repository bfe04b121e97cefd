/*
 * Shows a full-width popup with four mutually exclusive choice buttons and a confirm button, and
 * reports the chosen number (1 to 4) to the onClickFontListener passed in. The constructor
 * inflates the layout, wires every button and the outside-touch handler, and configures the
 * window. onClick then records the choice in mFont and restyles the four buttons. Only the confirm
 * button calls the listener, with whatever mFont holds at that moment, and then dismisses. Closing
 * the popup by touching above the panel reports nothing.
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
import android.widget.PopupWindow;

import com.telnono.education.R;

/**
 * Implements OnClickListener itself so that one onClick handles all four choice buttons, while the
 * confirm button gets its own anonymous listener.
 */
public class CustomFontsPOP extends PopupWindow implements
		android.view.View.OnClickListener {
	
	private View mMenuView;
	private onClickFontListener onClick;
	/**
	 * Kept only to reach resources for the button colours in onClick.
	 */
	private Activity activity;
	public CustomFontsPOP(Activity context, onClickFontListener onclick) {
		super(context);
		this.activity = context;
		this.onClick=onclick;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout root's own params are ignored and the width
		// and height set on the popup below decide its size.
		mMenuView = inflater.inflate(R.layout.top_font_pop_mian, null);
		ok = (Button) mMenuView
				.findViewById(R.id.pop_font_main_ok_btn);
		font1=(Button) mMenuView
				.findViewById(R.id.pop_font_main_btn1);
		font2=(Button) mMenuView
				.findViewById(R.id.pop_font_main_btn2);
		font3=(Button) mMenuView
				.findViewById(R.id.pop_font_main_btn3);
		font4=(Button) mMenuView
				.findViewById(R.id.pop_font_main_btn4);
		font1.setOnClickListener(this);
		font2.setOnClickListener(this);
		font3.setOnClickListener(this);
		font4.setOnClickListener(this);
		// The listener passed to the constructor must be non-null, since it is called without a
		// check; if no choice was tapped it receives the default 2.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					onClick.onClickFont(mFont);// 返回数据
					dismiss();
			}
		});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Dismisses on a finger lift above the top edge of the pop_main_linear panel, and that
			// id must exist in this layout. y is relative to mMenuView, the same frame getTop
			// uses: with the panel's top at 400 px, a lift at y 250 closes the popup and one at y
			// 500 does not. Returning true consumes every touch that reaches mMenuView, including
			// those below that line.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_main_linear)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
    /**
     * Field initializers run after super(context) and before the rest of the constructor body, so
     * these nulls never overwrite the buttons assigned there.
     */
    private Button ok = null;  
    private Button font1 = null;
    private Button font2 = null;  
    private Button font3 = null;  
    private Button font4 = null;
    /**
     * Choice sent by the confirm button; it starts at 2, so confirming without tapping a choice
     * reports 2.
     */
    private int mFont=2;

    public interface onClickFontListener{
    	public void onClickFont(int f);
    }
    
	@Override
	public void onClick(View v) {
		// Each case gives the tapped button the color_top_2A90D7 background with white text and
		// resets the other three to the inverse, so after any tap exactly one button looks
		// selected. mFont takes the button's position; for example, tapping pop_font_main_btn3
		// sets it to 3.
		switch (v.getId()) {
		case R.id.pop_font_main_btn1:
			mFont=1;
			font1.setBackgroundColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font1.setTextColor(activity.getResources().getColor(R.color.white));
			font2.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font2.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font3.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font3.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font4.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font4.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));

			break;
			
		case R.id.pop_font_main_btn2:
			font2.setBackgroundColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font2.setTextColor(activity.getResources().getColor(R.color.white));
			font1.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font1.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font3.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font3.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font4.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font4.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			mFont=2;
			break;
			
		case R.id.pop_font_main_btn3:
			mFont=3;
			font3.setBackgroundColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font3.setTextColor(activity.getResources().getColor(R.color.white));
			font2.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font2.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font1.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font1.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font4.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font4.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			break;
		case R.id.pop_font_main_btn4:
			mFont=4;
			font4.setBackgroundColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font4.setTextColor(activity.getResources().getColor(R.color.white));
			font2.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font2.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font3.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font3.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));
			font1.setBackgroundColor(activity.getResources().getColor(R.color.white));
			font1.setTextColor(activity.getResources().getColor(R.color.color_top_2A90D7));

			break;

		// Clicks from any other view leave mFont and the styling unchanged.
		default:
			break;
		}
		
	}

}
