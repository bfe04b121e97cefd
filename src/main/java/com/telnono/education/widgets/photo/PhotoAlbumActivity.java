/*
 * Lists the device's image albums, each with a cover thumbnail, name and photo count, and opens
 * the photo picker for a tapped album. On every resume, initData rebuilds the album list from the
 * MediaStore on the main thread behind a progress dialog, then tells the adapter to redraw.
 * mInstance holds the live activity for the adapter's inflater and image loader. Tapping an album
 * acts only when the starting intent carries PHOTO_ALBUM_SELECT.
 */
package com.telnono.education.widgets.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnono.education.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends Activity {

	public static final String PHOTO_ALBUM_SELECT = "photo_album_select";
	public static final String PHOTO_ALBUM_LIST = "photo_album_list";
	private List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
	/**
	 * Static reference to the current instance; onDestroy clears it only if it still points here,
	 * so a newer instance that has already replaced it is not wiped.
	 */
	public static PhotoAlbumActivity mInstance;
	private ListView mAlbumListView;// listView
	private ProgressDialog mSouDialog;// 加载对话框
	private PhotoAibumAdapter adapter;
	private LinearLayout mNullLinearlayout;
	public static final String PHOTO_ALBUM_CLASS = "photo_album_class";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		findViews();
		setListeners();
		mInstance = this;
		adapter = new PhotoAibumAdapter();
		mAlbumListView.setAdapter(adapter);
	}
	
	
	@Override
	protected void onResume() {
		
		// Runs on each resume, including the first one after onCreate, so albums added while the
		// screen was away appear on return.
		initData();
		super.onResume();
	}



	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	private void initData() {
		showProgressDialog();
		// Replaces the whole list rather than filling it; the adapter still sees the new list
		// because getCount and getView read this field on every call.
		aibumList = getPhotoAlbum();
		if (aibumList != null && aibumList.size() != 0) {
			mNullLinearlayout.setVisibility(View.GONE);
		} else {
			mNullLinearlayout.setVisibility(View.VISIBLE);
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}else{
			onCreate(null);
		}
		mSouDialog.dismiss();
	}

	/**
	 * 找到
	 */
	protected void findViews() {
		mAlbumListView = (ListView) findViewById(R.id.album_listView);
		mNullLinearlayout = (LinearLayout) findViewById(R.id.null_LinearLayout);
	}

	/**
	 * 监听
	 */
	protected void setListeners() {
		mAlbumListView.setOnItemClickListener(aibumClickListener);
	}
	
	/**
	 * The positions in this array are the indexes read in getPhotoAlbum (1 path, 3 id, 4 bucket
	 * id, 5 album name, 6 modified time), so reordering it changes what each getString returns.
	 */
	private static final String[] STORE_IMAGES = {
        MediaStore.Images.Media.DISPLAY_NAME,         //显示的名字
        MediaStore.Images.Media.DATA,                 //数据
        MediaStore.Images.Media.LONGITUDE,            //拍摄时的经度
        MediaStore.Images.Media._ID,                  //图片在数据库中的_id，方便通过id获取图片 
        MediaStore.Images.Media.BUCKET_ID,            //按照它分组查询有多少张照片
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,  //按照它分组，相册名称
        MediaStore.Images.Media.DATE_MODIFIED,        //修改时间
    };
	
	private List<PhotoAibum> getPhotoAlbum() {
		List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
		
		//设置按照添加时间降序    
		String orderBy = MediaStore.Images.Media.DATE_ADDED;
		orderBy += " " + "desc";
		// Rows come newest-added first, which decides both the album order and each album's cover.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), 
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, orderBy);
		
		//取得所有的bucket_id,比如所有包含图片的文件夹name，数量   
		Map<String,PhotoAibum> countMap = new LinkedHashMap<String,PhotoAibum>();
		PhotoAibum pa = null;
		while (cursor.moveToNext()) {
			//数据
			String path = cursor.getString(1);
			//图片在数据库中的_id，方便通过id获取图片 
			String id= cursor.getString(3);
			//按照它分组查询有多少张照片
			String buckeId = cursor.getString(4);
			//按照它分组，相册名称
			String bucketDisplayName = cursor.getString(5);
			//修改时间
			String modifieTime= cursor.getString(6);
			
			// Groups rows by bucket. A bucket's first row creates its album, using that image's id
			// as the cover and a count of 1. Later rows add to the album's list and raise its
			// count, stored as a string, by parsing and re-formatting it. For example,
			// newest-first rows A in bucket X, B in Y and C in X give album X with items A and C
			// and count "2", then album Y with B and count "1".
			if(countMap.containsKey(buckeId)) {
				pa = countMap.get(buckeId);
				pa.setCount(String.valueOf(Integer.parseInt(pa.getCount())+1));
				pa.getBitList().add(new PhotoItem(Integer.parseInt(id),path));
			} else {
				pa = new PhotoAibum();
				pa.setName(bucketDisplayName);
				pa.setBitmap(Integer.parseInt(id));
				pa.setCount("1");
				pa.getBitList().add(new PhotoItem(Integer.parseInt(id),path));
				countMap.put(buckeId, pa);
			}
		}
		cursor.close();
		
		// LinkedHashMap iterates in insertion order, so albums come out ordered by their newest
		// image.
		Iterator<String> it = countMap.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			aibumList.add(countMap.get(key));
		}
		
		return aibumList;
	}

	private void showProgressDialog() {
		mSouDialog = new ProgressDialog(this);
		mSouDialog.setMessage("正在努力获取数据 ");
		mSouDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling with the back key finishes the activity, not only the dialog.
		mSouDialog.setCancelable(true);
		mSouDialog.setCanceledOnTouchOutside(false);
		mSouDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mSouDialog.show();
	}

	OnItemClickListener aibumClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Without PHOTO_ALBUM_SELECT in the starting intent a tap does nothing; the head flag
			// is forwarded only when that extra equals PHOTO_SELECT_HEAD.
			if(getIntent().getStringExtra(PHOTO_ALBUM_SELECT) != null ){
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoSelectActivity.class);
				if(PhotoSelectActivity.PHOTO_SELECT_HEAD.equals(getIntent().getStringExtra(PHOTO_ALBUM_SELECT))){
					intent.putExtra(PhotoSelectActivity.PHOTO_SELECT_HEAD, PhotoSelectActivity.PHOTO_SELECT_HEAD);
				}
				// putExtra needs PhotoAibum to be Serializable, and the starting intent must carry
				// PHOTO_ALBUM_CLASS, or get(...).toString() throws.
				intent.putExtra(PhotoAlbumActivity.PHOTO_ALBUM_LIST, aibumList.get(position));
				intent.putExtra(PhotoSelectActivity.PHOTO_SELECT_CLASS, getIntent().getExtras().get(PhotoAlbumActivity.PHOTO_ALBUM_CLASS).toString());
				startActivity(intent);
			}
		}
	};

	class PhotoAibumAdapter extends BaseAdapter {
		/**
		 * A single field reassigned on every getView call, so it only ever holds the row currently
		 * being bound.
		 */
		private ViewHolder holder;

		public PhotoAibumAdapter() {
		}

		@Override
		public int getCount() {
			return aibumList.size();
		}

		@Override
		public Object getItem(int position) {
			return aibumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mInstance).inflate(
						R.layout.photo_album_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.photo_album_item_image);
				holder.tv = (TextView) convertView
						.findViewById(R.id.photo_album_item_name);
				holder.num = (TextView) convertView
						.findViewById(R.id.photo_album_item_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every album is created with one item, so index 0 always exists and is its newest
			// image; its path is handed to displayImage along with top_user_icon and 150, 150.
			PhotoAlbumImageManager
					.from(mInstance)
					.displayImage(
							holder.iv,
							aibumList.get(position).getBitList().get(0)
									.getPath(),
							R.drawable.top_user_icon,
							150, 150);

			holder.tv.setText(aibumList.get(position).getName());
			// The count string gets the suffix 张, giving for example "3张".
			holder.num.setText(aibumList.get(position).getCount() + "张");
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
		TextView num;
	}

}
