/*
 * Main screen that fetches the channel list from the server, then builds one news page per channel
 * in a ViewPager with a tab strip and attaches a sliding side drawer. If no city has been stored
 * yet, it also starts a Baidu location client whose callback saves the city to preferences. Back
 * closes an open drawer first; otherwise it needs two presses within two seconds to exit. The Menu
 * key is swallowed.
 */
package com.telnono.education;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telnono.education.adapter.NewsFragmentPagerAdapter;
import com.telnono.education.bean.ChannelType;
import com.telnono.education.config.TopConstant;
import com.telnono.education.fragment.TopNewsFragment;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.tool.TopLog;
import com.telnono.education.view.DrawerView;
import com.telnono.education.widgets.CategoryTabStrip;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

/**
 * Host screen. The channel list is fetched from the server first, and the tabs, pages and side
 * drawer are built only after it arrives (with no pages when the request fails).
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,BDLocationListener {

	public static final int CHANNELREQUEST = 1;
	public static final int CHANNELRESULT = 10;
	protected SlidingMenu side_drawer;
	private CategoryTabStrip mTabs;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<ChannelType> userChannelList = new ArrayList<ChannelType>();

	private ImageButton mLeftbtn;

	private LocationClient mLbsClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_main);
		
		UmengUpdateAgent.update(this);
		
		String city = SPUserInfoUtil.getLocation(getApplicationContext());
		// Location runs only when no city is stored, so mLbsClient stays null otherwise and
		// onDestroy skips it.
		if (null == city || "".equals(city)) {
			initLBS(); // 初始化定位
		}
		
		
		// initView and initSlidingMenu run only from the request's callbacks. Until then side_drawer
		// is null, so Back finishes at once and the drawer button does nothing. If the request
		// fails, the message is shown and they are built without channel pages.
		getItemList();
	}

	private void initView() {
		mTabs = (CategoryTabStrip) findViewById(R.id.top_main_category_strip);
		mLeftbtn = (ImageButton) findViewById(R.id.top_main_left_drawer_btn);
		mLeftbtn.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		initColumnData();
		initFragment();
	}

	private void initColumnData() {
	}

	/**
	 * 按栏目数据生成对应的Fragment
	 */
	private void initFragment() {

		// Cleared first so a repeat call rebuilds the pages instead of appending to them; an empty
		// channel list gives a pager with no pages.
		fragments.clear();
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString(TopConstant.ITEM_NAME, userChannelList.get(i).getName());
			data.putInt(TopConstant.ITEM_ID, userChannelList.get(i).getId());
			// TopConstant.NEWS_SEARCH carries the tab index of this page.
			data.putInt(TopConstant.NEWS_SEARCH, i);
			TopNewsFragment newfragment = new TopNewsFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}

		NewsFragmentPagerAdapter adapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(adapter);
		mTabs.setViewPager(mViewPager);

		
	}

	protected void initSlidingMenu() {
		side_drawer = new DrawerView(this).initSlidingMenu();
	}
	
	/**
	 * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (side_drawer != null) {
				if (side_drawer.isMenuShowing() || side_drawer.isSecondaryMenuShowing()) {
					side_drawer.showContent();// 关闭 side_drawer
				} else {
					// Example: a press at 10000 ms with mExitTime 0 gives a gap over 2000, so the
					// toast shows and mExitTime becomes 10000; a press at 11500 (gap 1500)
					// finishes, while one at 12500 (gap 2500) only shows the toast again.
					if ((System.currentTimeMillis() - mExitTime) > 2000) {
						Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();
						mExitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 菜单键直接消费掉
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void getItemList() {

		TopHttpRequest.TopItemList(this, new TopHttpRequest.OnRequestListener<ArrayList<ChannelType>>() {

			@Override
			public void onSuccess(int statusCode, ArrayList<ChannelType> result) {
				// The server's list replaces the field before initView, so initFragment sees these
				// channels.
				userChannelList = result;
				initView();
				initSlidingMenu();
				// Debug logging is switched on only after the channels load successfully, not on
				// failure.
				TopLog.setDebug(true);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int statusCode, String content) {
				Toast.makeText(MainActivity.this, content, Toast.LENGTH_LONG).show();
				initView();
				initSlidingMenu();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.top_main_left_drawer_btn:
			if (side_drawer != null) {
				// Only the primary menu is toggled here, while Back also closes the secondary one.
				if (side_drawer.isMenuShowing()) {
					side_drawer.showContent();// 关闭 side_drawer
				} else {
					side_drawer.showMenu();// 显示 side_drawer
				}
			}
			break;
		}
	}
	/**
	 * 初始化定位服务
	 */
	private void initLBS() {
		mLbsClient = new LocationClient(getApplicationContext());
		mLbsClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 设置返回值坐标类型
		// Address details are requested so the result can carry the city read in
		// onReceiveLocation.
		option.setIsNeedAddress(true);
		
		mLbsClient.setLocOption(option);
		mLbsClient.start();		
	}
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Runs for each location result while the client runs; only a non-null city is saved, and
		// a later result overwrites an earlier one.
		if (null != location.getCity()) {
			String city = location.getCity();
			SPUserInfoUtil.setLocation(MainActivity.this, city);
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the client stops so no callback reaches a destroyed
		// activity.
		if (mLbsClient != null) {
			mLbsClient.unRegisterLocationListener(this);
			mLbsClient.stop();
		}
		super.onDestroy();
	}
}
