/*
 * Searches news by the title the user types and shows the matches in a list that loads PAGE_SIZE
 * more items each time the user scrolls to the end. Each search rebuilds the list and adapter and
 * resets mPageNo, the offset of the next page, before sending the first request. A response with
 * status code 1001 swaps the result list for a separate panel with a message built from the title.
 * Both list views share one adapter, so whichever is visible reads the same items.
 */
package com.telnono.education.view.news;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.adapter.TopNewsAdapter;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.NetWorkUtils;
import com.telnono.education.widgets.pullrefresh.PullToRefreshBase;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TopNewsSearchActivity extends Activity implements View.OnClickListener {

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static final int PAGE_SIZE = 10;
	private PullToRefreshListView mPullListView = null;
	private ListView mListView;
	/**
	 * Replaced by initData on every search, so items from an earlier search never mix into a new
	 * one.
	 */
	ArrayList<NewslistDto> newsList = null;
	TopNewsAdapter mAdapter;

	private static final String TAG = "NewsFragment";
	/**
	 * Offset passed as page_no; it grows by PAGE_SIZE after each successful normal load, e.g. 0,
	 * 10, 20.
	 */
	private int mPageNo = 0;
	/**
	 * A next-page request is on its way; scrolling to the end again sends no second one.
	 */
	private boolean mLoading;
	private EditText mEditText;
	private ImageButton mBack;
	private Button mSearch;
	private String mTitle;
	private TextView mNoSearchTV;
	private ListView mNoListView;
	private RelativeLayout mRelative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_news_search_main);
		initView();
		inintListView();
		setListener();
		initData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.top_news_search_back_btn);
		mEditText = (EditText) findViewById(R.id.top_news_search_edittext);
		mSearch = (Button) findViewById(R.id.top_news_search_search_btn);
		mPullListView = (PullToRefreshListView) findViewById(R.id.top_news_search_search_lstview);
		mNoListView = (ListView) findViewById(R.id.top_news_search_no_listview);
		mNoSearchTV = (TextView) findViewById(R.id.top_news_search_no_textview);
		mRelative = (RelativeLayout) findViewById(R.id.top_news_search_no_relative);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);

	}

	private void initData() {
		newsList = new ArrayList<NewslistDto>();
		mAdapter = new TopNewsAdapter(this, newsList);
		mListView.setAdapter(mAdapter);
		// The same adapter feeds the paged list and mNoListView, so whichever is visible shows
		// newsList.
		mNoListView.setAdapter(mAdapter);

	}

	private void inintListView() {
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(false);
		/* 设置刷新监听事件 */
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The footer is reset at once; mLoading keeps a second request from going out
				// while one is pending, and the next page uses mTitle as read at the last
				// search-button press.
				mPullListView.onPullUpRefreshComplete();
				if (!NetWorkUtils.isNetworkConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "没有网络", Toast.LENGTH_SHORT).show();
					mPullListView.onPullUpRefreshComplete();
				} else if (!mLoading) {
					mLoading = true;
					getNewList(mTitle, mPageNo, PAGE_SIZE);
				}
			}
		});

		setLastUpdateTime();

		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_fecc2c)));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(true);// 是否显示ListView的滚动条
		mListView.setVisibility(View.GONE);

	}

	private void setLastUpdateTime() {
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * 获取新闻列表
	 * 
	 * @param title
	 *            标题，
	 * @param page_no
	 * @param size
	 */
	private void getNewList(String title, final int page_no, final int size) {

		TopHttpRequest.TopSearch(this, title, page_no, size,
				new TopHttpRequest.OnRequestListener<ArrayList<NewslistDto>>() {

					public void onStart() {

					}

					public void onSuccess(int statusCode,
							ArrayList<NewslistDto> result) {
						mLoading = false;

						// For status code 1001 the results still go into newsList but are shown in
						// mNoListView inside mRelative, under a message formatted with mTitle;
						// mPageNo is not advanced on this path.
						if (statusCode == 1001) {
							mPullListView.setVisibility(View.GONE);
							mRelative.setVisibility(View.VISIBLE);
							String str = String.format(getResources().getString(R.string.top_search_str2),mTitle);
							mNoSearchTV.setText(str);
							newsList.addAll(result);
							mAdapter.notifyDataSetChanged();
						} else {
							// Otherwise the paged list is shown and the results appended; an empty
							// page turns off further scroll-loading.
							mRelative.setVisibility(View.GONE);
							mPullListView.setVisibility(View.VISIBLE);
							try {
							
								mListView.setVisibility(View.VISIBLE);
								newsList.addAll(result);
								mAdapter.notifyDataSetChanged();
								mPageNo += PAGE_SIZE;
								mPullListView.onPullUpRefreshComplete();

								if (result.size() == 0) {
									mPullListView.setHasMoreData(false);
								}
							} catch (Exception e) {
							}
						}
					}

					public void onFailed(int statusCode, String content) {
						// Clears the loading flag, and mPageNo is unchanged, so the next scroll to
						// the end retries the same offset.
						mLoading = false;
						mPullListView.onPullUpRefreshComplete();
					}
				});
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_news_search_search_btn:
			// Trimmed first, so input made only of spaces counts as empty and is rejected below.
			mTitle = mEditText.getText().toString().trim();
			if (mTitle != null && !"".equals(mTitle)) {
				// A new search starts from offset 0 with a fresh list and adapter, then the soft
				// keyboard is toggled away.
				mPageNo = 0;
				initData();
				getNewList(mTitle, mPageNo, PAGE_SIZE);
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.top_news_search_back_btn:
			finish();
			break;
		}
	}

}
