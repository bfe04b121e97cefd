/*
 * Builds the app's left sliding drawer and handles its taps. It attaches a SlidingMenu to the
 * given activity, binds the drawer's views, and fills in the user's name and avatar from stored
 * user info. Taps lead to the profile, favorites, password change, cache cleaning and the push
 * toggle. initSlidingMenu is the entry point and must run before any tap can arrive, because it
 * creates the menu and sets every view field. Every logged-in check in the click handler depends
 * on mUid, which initData fills from stored user info.
 */
package com.telnono.education.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telnono.education.R;
import com.telnono.education.tool.DataCleanManager;
import com.telnono.education.tool.Options;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.AlterPasswordActivity;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.account.TopUserInfoActivity;
import com.telnono.education.view.collect.CollectActivity;
import com.telnono.education.widgets.CircularImage;

import java.io.File;

public class DrawerView implements View.OnClickListener {
	private final Activity activity;
	private TextView mName,mCleanText;
	private LinearLayout mLogin;
	private RelativeLayout mFavorite,mClean,mPassword;
	private Switch mSwitch;
	/**
	 * Stored user id; in every check in this class, a non-null, non-empty value means logged in.
	 */
	private String mUid;
	private CircularImage mImage;
	protected ImageLoader imageLoader;
    DisplayImageOptions options;
    private LinearLayout mPhone;
    SlidingMenu slidingMenu;
	/**
	 * Only stores the activity; every view field stays null until initSlidingMenu runs.
	 */
	public DrawerView(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * 初始化布局
	 */
    public SlidingMenu initSlidingMenu() {
        this.slidingMenu = new SlidingMenu(activity);
        this.slidingMenu.setMode( SlidingMenu.LEFT); 
        this.slidingMenu.setTouchModeAbove( SlidingMenu.SLIDING_WINDOW);
        this.slidingMenu.setShadowWidthRes(R.dimen.top_shadow_width);
        this.slidingMenu.setShadowDrawable(R.drawable.top_shadow);
        this.slidingMenu.setBehindOffsetRes(R.dimen.top_slidingmenu_offset);
        this.slidingMenu.setFadeDegree(0.35F);
        // SLIDING_CONTENT wraps only the activity's content view, so the title bar stays in place
        // while the drawer slides.
        this.slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        this.slidingMenu.setMenu(R.layout.top_left_drawer_fragment);
        this.slidingMenu.setSecondaryShadowDrawable(R.drawable.top_shadowright);
        this.slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
               
            }
          });
        this.slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
          public void onClosed() {
          
          }
        });
        // initView must run after setMenu because it looks up views inside the menu layout.
        // initData must follow initView because it writes into mName and mImage.
        initView();
        initData();
        return this.slidingMenu;
    
    }
    
    /**
     * 根据登录状态显示用户信息
     */
	private void initData() {
		String nickName=SPUserInfoUtil.getNickName(activity);
		mUid = SPUserInfoUtil.getUid(activity);
		String photo = SPUserInfoUtil.getPhoto(activity);
		// Does nothing when logged out, so the layout's default name and icon remain. When logged
		// in, the nickname is shown, and the stored phone number is used if the nickname is empty.
		if (mUid != null && !"".equals(mUid)) {
			if (nickName!=null && !"".equals(nickName)) {
				mName.setText(nickName);
			}else {
				mName.setText(SPUserInfoUtil.getPhone(activity));
			}
			// Without a stored photo URL, the icon keeps its layout default.
			if (photo != null && !"".equals(photo)) {
				this.imageLoader.displayImage(photo, mImage,options);
			}
		}
	}
	
	
	
	private void initView() {
		this.imageLoader = ImageLoader.getInstance();
        this.options =   com.telnono.education.tool.Options.getListOptions();
		// These lookups go through slidingMenu because setMenu placed the drawer layout inside it.
		mLogin = (LinearLayout) this.slidingMenu.findViewById(R.id.top_left_drawer_login_layout);
		mName = (TextView) this.slidingMenu.findViewById(R.id.top_left_drawer_name_text);
		mImage = (CircularImage) this.slidingMenu.findViewById(R.id.top_left_drawer_icon_imageview);
		mLogin.setOnClickListener(this);
		mFavorite = (RelativeLayout) this.slidingMenu.findViewById(R.id.top_left_drawer_favorite_btn);
		mFavorite.setOnClickListener(this);
		mClean = (RelativeLayout) this.slidingMenu.findViewById(R.id.top_left_drawer_clean_btn);
		mClean.setOnClickListener(this);
		mCleanText = (TextView) this.slidingMenu.findViewById(R.id.top_left_darwer_clean_text);
		mPassword = (RelativeLayout) this.slidingMenu.findViewById(R.id.top_left_drawer_password_btn);
		mPassword.setOnClickListener(this);
		mSwitch = (Switch) this.slidingMenu.findViewById(R.id.top_left_drawer_push_btn);
		mPhone=(LinearLayout)this.slidingMenu.findViewById(R.id.night_mode_phone);
		// The phone row is hidden, so its call listener below fires only if something makes the
		// row visible again.
		mPhone.setVisibility(View.GONE);
		mPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly, without a dialer step, and needs the
				// CALL_PHONE permission; the number comes from a string resource.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + activity.getString(R.string.left_drawer_item_str8)));
				activity.startActivity(intent);
			}
		});
		// This listener is registered before the initial setChecked below, so that call can fire
		// it. The Switch starts unchecked, so setChecked(false) changes nothing. But
		// setChecked(true) fires with true, which rewrites the stored state as on and calls
		// resumePush.
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//开
					SPUserInfoUtil.setPushState(activity, "");
					JPushInterface.resumePush(activity);
				}else {
					//关
					SPUserInfoUtil.setPushState(activity, SPUserInfoUtil.CODE_PUSH_OFF);
					JPushInterface.stopPush(activity);

				}
				
			}
		});
		
		// The switch's starting position follows JPush's own stopped flag, not the stored push
		// state.
		if (JPushInterface.isPushStopped(activity)) {
			mSwitch.setChecked(false);
		}else {
			mSwitch.setChecked(true);

		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_drawer_login_layout:
			// mUid is read only once, in initData when the menu is built. A login made later is
			// not seen here until the menu is rebuilt.
			if (mUid != null && !"".equals(mUid)) {
				activity.startActivity(new Intent(activity,TopUserInfoActivity.class));
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else {
				activity.startActivity(new Intent(activity,LoginActivity.class));
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;
		case R.id.top_left_drawer_favorite_btn:
			if (mUid != null && !"".equals(mUid)) {
				activity.startActivity(new Intent(activity,CollectActivity.class));
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else {
				activity.startActivity(new Intent(activity,LoginActivity.class));
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			break;
		case R.id.top_left_drawer_clean_btn:
			// The toast below is shown without checking the result of cleanCustomCache.
			File mFile = StorageUtils.getOwnCacheDirectory(activity, "Topeducationnews/Cache");

			DataCleanManager.cleanCustomCache(mFile.toString());
			Toast.makeText(activity, "清除缓存成功", Toast.LENGTH_LONG).show();
			break;
		// Unlike profile and favorites, a logged-out tap here shows a toast instead of opening
		// LoginActivity.
		case R.id.top_left_drawer_password_btn:
			if (mUid != null && !"".equals(mUid)) {
				activity.startActivity(new Intent(activity,AlterPasswordActivity.class));
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}else {
				Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		// The phone row has its own listener, so only the four views registered to this handler in
		// initView arrive here.
		default:
			break;
		}
	}
	
	
}
