/*
 * Shows one channel's news in a pull-to-refresh list. onCreate reads the channel name, id and
 * search flag from the arguments. onCreateView builds the list, adds the search header when asked,
 * and binds an adapter to newsList. Becoming visible, pulling down and scrolling to the end all
 * call getNewList, which requests a page from TopHttpRequest.TopNewsList. On success it either
 * appends the page or replaces the list and shows an update banner, while mLoading keeps requests
 * from overlapping and mPageNo tracks the offset for the next load.
 */
package com.telnono.education.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.adapter.TopNewsAdapter;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.config.TopConstant;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.NetWorkUtils;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.tool.TopLog;
import com.telnono.education.view.news.TopNewsSearchActivity;
import com.telnono.education.widgets.pullrefresh.PullToRefreshBase;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Description: 资讯列表fragment
 *
 */
public class TopNewsFragment extends Fragment implements TopNewsAdapter.OnOKClickListener {


	private static final String TAG = "NewsFragment";

	/**
	 * Items asked for per request; a load-more result shorter than this stops further scroll
	 * loading.
	 */
	private static final int PAGE_SIZE = 10;
	public static final int SET_NEWSLIST = 0;
	/**
	 * Set in onStart and cleared on success or failure; while it is set, getNewList returns
	 * without sending anything.
	 */
	private boolean mLoading;


	private Activity activity;
	/**
	 * Label format of month-day and 24-hour time, shown as the last-updated text of the pull
	 * header.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 下拉刷新控件
	private PullToRefreshListView mPullListView = null;
	private View headview = null;
	// 频道的索引
	int channel_id;
	// 频道的中文名称
	private String channelName;
	private static final String CHANNEL_IMAGE = "图片";
	private static final String CHANNEL_COMMEND = "推荐";
	TopNewsAdapter mAdapter;
	private ListView mListView;
	// 帖子列表

	ArrayList<NewslistDto> newsList = null;
	// 页码相关
	private int mPageNo = 0;

	private String mUid = null;
	private RelativeLayout notify_view;
	private TextView notify_view_text;
	TextView detail_loading;
	private int searchid=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments(); // 得到activity传进来的bundle对象
		channelName = bundle != null ? bundle.getString(TopConstant.ITEM_NAME) : "";
		channel_id = bundle != null ? bundle.getInt(TopConstant.ITEM_ID, 0) : 0;
		// getInt without a default gives 0 when the bundle lacks the key, so such a bundle still
		// shows the search header; only a missing bundle yields -1.
		searchid= bundle!=null?bundle.getInt(TopConstant.NEWS_SEARCH) : -1;
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	/**
	 * Bound to the looper of the thread that builds the fragment, so messages posted from worker
	 * threads start the load on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				// Type 2 makes a success replace newsList, and action "0" with an empty id asks
				// for the first page.
				getNewList(0, PAGE_SIZE, 2, true,"0","");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Both branches post the same load from a background thread, so the request starts on the
		// main thread through the handler. The first page replaces the list, so paging restarts.
		if (isVisibleToUser) {
			mPageNo = 0;
			if(newsList!=null && newsList.size()!=0){
				Log.e("----------", "null");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();
			}else{
				Log.e("----------", "no null");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.top_news_fragment, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.top_news_main_pullToRefreshListView);
		detail_loading = (TextView) view.findViewById(R.id.detail_loading);
		
		// 通知view
		notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
		notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
		// The uid is read once per view build and sent with every request from this fragment.
		mUid=SPUserInfoUtil.getUid(activity);
		inintListView();
		if (searchid==0) {
			initSearch();
		}
		initData();
		return view;
	}
	private void initData(){
		// A new list and adapter are made each time the view is built, and the adapter is given
		// newsList, so later clear and addAll calls show after notifyDataSetChanged.
		newsList = new ArrayList<NewslistDto>();
		mAdapter = new TopNewsAdapter(activity, newsList);
		mListView.setAdapter(mAdapter);
	}
	
	public void initSearch() {
		// Any header from an earlier call is removed before a new one is inflated, so repeated
		// calls leave a single search header.
		mListView.removeHeaderView(headview);
	headview = LayoutInflater.from(activity).inflate(R.layout.top_main_list_head, null);
	LinearLayout searchHeader = (LinearLayout) headview.findViewById(R.id.top_list_item_search);
	searchHeader.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(activity,TopNewsSearchActivity.class);
			startActivity(intent);
		}
	});
	
	mListView.addHeaderView(headview);
}
	/**
	 * Action "1" takes the count from the stored list size, while other actions use number. The
	 * banner appears after 1 second and hides 2 seconds later. The text comes from the activity,
	 * since the fragment may be detached by then.
	 */
	private void initNotify(final int number , final String action) {
		// 延迟
		Handler handler = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				if (action.equals("1")) {
					String listSize = SPUserInfoUtil.getListSize(activity);
					// A missing or empty stored size shows no banner at all.
					if(listSize==null||("").equals(listSize)){
						return;
					}
					int num = Integer.parseInt(listSize);
					if (num != 0) {
						notify_view_text.setText(String.format(activity.getString(R.string.ss_pattern_update), num));
					} else {
						notify_view_text.setText("暂无更新");
					}
				}else {
					if (number != 0) {
						notify_view_text.setText(String.format(activity.getString(R.string.ss_pattern_update), number));
					} else {
						notify_view_text.setText("暂无更新");
					}
				}
				notify_view.setVisibility(View.VISIBLE);
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					public void run() {
						notify_view.setVisibility(View.GONE);
					}
				};
				handler.postDelayed(run, 2000);// 延迟2秒，
			}
		};
		handler.postDelayed(run, 1000);// 延迟1秒，
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + channel_id);
		// Dropped with the view; initData makes a new adapter when the view is built again.
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + channel_id);
	}

	private void inintListView() {
		// More items load when the list is scrolled to its end, not by a pull-up gesture, while a
		// pull-down refreshes.
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Without a network the spinner is stopped at once, so the header does not
					// stay in its refreshing state.
					if(!NetWorkUtils.isNetworkConnected(activity)){
						Toast.makeText(activity, "没有网络", Toast.LENGTH_SHORT).show();
						mPullListView.onPullDownRefreshComplete();
						return;
					}
					if (newsList != null && newsList.size() > 0) {
						// Refresh sends action "1" with the id of the first shown item, or an
						// empty id when the list is empty. The offset resets to 0 and becomes 10
						// once the reply succeeds.
						getNewList(0, PAGE_SIZE, 2, false, "1", newsList.get(0).getId()+"");
						mPageNo = 0;
					} else {
						getNewList(0, PAGE_SIZE, 2, false,"1", "");
						mPageNo = 0;
					}
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(!NetWorkUtils.isNetworkConnected(activity)){
						Toast.makeText(activity, "没有网络", Toast.LENGTH_SHORT).show();
						mPullListView.onPullUpRefreshComplete();
						return;
					}
					// Type 1 makes a success append, and the current offset goes out as page_no,
					// e.g. 10 after the first page.
					getNewList(mPageNo, PAGE_SIZE, 1, false, "2","");
				}
		});
		setLastUpdateTime();

		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		// 分割线
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_fecc2c)));
		mListView.setDividerHeight(1);

		mListView.setVerticalScrollBarEnabled(true);
	}

	private void setLastUpdateTime() {
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Type 1 appends the result. Any other type clears newsList first and shows the banner, whose
	 * text depends on action.
	 */
	private void getNewList(final int page_no, final int size, final int type , boolean refresh , final String action,String newsid) {
		// A call made while a request is in flight is dropped, not queued, so a refresh during a
		// load-more does nothing.
		if (mLoading) {
			TopLog.e("request news List ing");
			return;
		}
		TopHttpRequest.TopNewsList(activity, channel_id, page_no,size ,action,newsid,mUid,new TopHttpRequest.OnRequestListener<ArrayList<NewslistDto>>() {
			@Override
			public void onStart() {
				mLoading = true;
			}

			@Override
			public void onSuccess(int statusCode, ArrayList<NewslistDto> result) {
				mLoading = false;
				try {
					mListView.setVisibility(View.VISIBLE);
					//上拉加载成功
					 if (type == 1) {
						// A short page, such as 7 of 10, means the end is reached, so scroll
						// loading is switched off.
						if (result.size() < PAGE_SIZE) {
							mPullListView.setHasMoreData(false);
						}
					} 
					//下拉刷新成功
					else {
						detail_loading.setVisibility(View.GONE);
						// The old items stay on screen until the reply arrives, and only then is
						// the list cleared.
						newsList.clear();
						initNotify(result.size(),action);
					}
					// Both paths move the offset: after a refresh it is 10, and two load-mores
					// after that leave it at 30.
					mPageNo += PAGE_SIZE;
					newsList.addAll(result);
					mAdapter.notifyDataSetChanged();
					// Both completion calls run whichever gesture started the load.
					mPullListView.onPullUpRefreshComplete();
					mPullListView.onPullDownRefreshComplete();
					
					// An empty result stops scroll loading, even after a refresh.
					if (result.size() == 0) {
						mPullListView.setHasMoreData(false);
					}
				} catch (Exception e) {
					// An exception while updating the views, such as from the adapter set to null
					// in onDestroyView, is only logged.
					TopLog.e(e);
				}
			}
			@Override
			public void onFailed(int statusCode, String content) {
				// A failure only clears the flag and stops both spinners. newsList and mPageNo are
				// unchanged, so the next load asks for the same offset again.
				mLoading = false;
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
		});

	}
	
	@Override
	public void onOKClick(int position, int newsType , String url) {
	
	}
}
