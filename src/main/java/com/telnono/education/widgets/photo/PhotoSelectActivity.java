/*
 * Shows the photos of one album, passed in as an intent extra, in a grid with a radio-style mark
 * on the chosen item. A tap is accepted only if ImageUtil.photoCorrectUploading passes, with 150
 * by 150 when PHOTO_SELECT_HEAD is present and 480 by 480 otherwise. An accepted tap records the
 * path and position, enables the complete button and redraws the marks. In head mode the complete
 * button starts the activity named in PHOTO_SELECT_CLASS with the chosen path and finishes this
 * one, and onActivityResult forwards the PHOTO_DISPOSE_CODE result to that same class.
 */
package com.telnono.education.widgets.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;

import java.util.ArrayList;

public class PhotoSelectActivity extends Activity implements View.OnClickListener {
	

	
	
	public static final int PHOTO_DISPOSE_CODE = 9527;
	public static  final String PHOTO_SELECT_CLASS="PHOTO_SELECT_CLASS";
	public static  final String PHOTO_SELECT_HEAD="PHOTO_SELECT_HEAD";
	//**************   UI       **************
	private GridView mResultsGridView;// 本地图片
	private PhotoAibum aibum;
	private Button mCompleteButton;
	private TextView mTitleTextView;
	
	private PhotoAlbumDetailsAdapter adapter;
	private String mPath;
	/**
	 * Target activity resolved from the PHOTO_SELECT_CLASS name; it stays null if no class has
	 * that name.
	 */
	private Class mClass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select);

		findViews();
		setListeners();
		initData();

	
	}

	protected void findViews() {
		mResultsGridView = (GridView) findViewById(R.id.photo_select_gridview);
		mCompleteButton=(Button) findViewById(R.id.photo_select_complete_button);
		mTitleTextView=(TextView) findViewById(R.id.photo_select_title_TextView);
	}

	protected void setListeners() {
		mCompleteButton.setOnClickListener(this);
		// Stays disabled until a tapped photo passes the size check.
		mCompleteButton.setEnabled(false);
		mResultsGridView.setOnItemClickListener(gvItemClickListener);
	
	}
	
	
	private void initData(){
	
		try {
			// Both extras must be present: a missing bundle or a missing class name throws an
			// unchecked exception here, not ClassNotFoundException.
			mClass=Class.forName(getIntent().getExtras().get(PHOTO_SELECT_CLASS).toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		aibum = (PhotoAibum) getIntent().getExtras().get(PhotoAlbumActivity.PHOTO_ALBUM_LIST);
		mTitleTextView.setText(aibum.getName());

		adapter = new PhotoAlbumDetailsAdapter(this, aibum,null);
		mResultsGridView.setAdapter(adapter);
	}
	
	//GridView点击项
		AdapterView.OnItemClickListener gvItemClickListener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A rejected tap returns before any state changes, so an earlier selection and its
				// path are kept.
				if(getIntent().getStringExtra(PHOTO_SELECT_HEAD)!=null){
					if(!ImageUtil.photoCorrectUploading(aibum.getBitList().get(position).getPath(), 150, 150)){
						Toast.makeText(PhotoSelectActivity.this, "图片尺寸太小，请重新选择", Toast.LENGTH_SHORT).show();
						return;
					}					
				}else{
					if(!ImageUtil.photoCorrectUploading(aibum.getBitList().get(position).getPath(), 480, 480)){
						Toast.makeText(PhotoSelectActivity.this, "图片尺寸太小，请重新选择", Toast.LENGTH_SHORT).show();
						return;
					}					
				}

				mPath=aibum.getBitList().get(position).getPath();
				selectedPosition=position;
				mCompleteButton.setEnabled(true);
				// Redraws the visible cells so the old mark is cleared and the new one is set.
				adapter.notifyDataSetChanged();
				
			}
		};

	
	
	
	
	/**
	 * -1 matches no cell, so every mark starts unselected.
	 */
	private int selectedPosition=-1;// 当前点击的照片位置
	class PhotoAlbumDetailsAdapter extends BaseAdapter{
		private Context context;
		private PhotoAibum aibum;
		private ArrayList<PhotoItem> photoList;
		public PhotoAlbumDetailsAdapter(Context context, PhotoAibum aibum,ArrayList<PhotoItem> photoList){
			this.context=context;
			this.aibum=aibum;
			this.photoList = photoList;
		}
		
		@Override
		public int getCount() {
			// photoList is null here, so the album list is used. getView always reads the album list.
			return photoList == null ? aibum.getBitList().size() : photoList.size();
		}

		@Override
		public PhotoItem getItem(int position) {
			return photoList == null ? aibum.getBitList().get(position) : photoList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reassigned on each getView call; it holds the holder of the cell being built at that
		 * moment.
		 */
		private ViewHolder holder;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.photo_album_details_item, null);
				holder = new ViewHolder();
				holder.mImageView=(ImageView) convertView.findViewById(R.id.photo_img_view);
				holder.mSelect=(ImageView) convertView.findViewById(R.id.photo_select);
				// A new cell stores its holder in the view tag, so a recycled cell skips the
				// findViewById lookups.
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			// Requests a 150 by 150 thumbnail. Recycled cells are rebound here, and the manager
			// drops results whose path no longer matches the view's tag.
			PhotoAlbumImageManager.from(context).displayImage(holder.mImageView,
					aibum.getBitList().get(position).getPath(),R.drawable.photo_loading_album,150,150);
			if(selectedPosition==position){
				holder.mSelect.setImageResource(R.drawable.radiobotton_pic_select);
			}else{
				holder.mSelect.setImageResource(R.drawable.radiobotton_pic_nor);
			}
			return convertView;
		}
		
		
	}
	
	
	static class ViewHolder {		
		ImageView mImageView;//照片
		ImageView mSelect;//选中标记
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_select_complete_button://完成
			// Only head mode acts here; in any other mode the button does nothing.
			if(getIntent().getStringExtra(PHOTO_SELECT_HEAD)!=null){//头像
				Intent intent=new Intent();
				// With CLEAR_TOP and SINGLE_TOP, if the target activity is already in the task,
				// the activities above it are closed and that instance receives the intent through
				// onNewIntent instead of being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);				
				intent.putExtra(PHOTO_SELECT_HEAD, mPath);
				intent.setClass(this, mClass);	
				startActivity(intent);
				finish();
			}
			
			break;

		}

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_DISPOSE_CODE:
			if(resultCode== Activity.RESULT_OK){
				 if(data!=null){
					 // The returned intent itself is reused, so every extra it carries reaches
					 // mClass, with the same back-stack flags as in onClick.
					 data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);	
					 data.setClass(PhotoSelectActivity.this, mClass);
					 startActivity(data);
					 finish();
				 }
			}
			break;
		}
	}
	
}
