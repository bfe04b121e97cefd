/*
 * Builds a two-item chooser once and shows it on demand. The first item opens the camera through
 * CameraUploadingPresenter. The second starts PhotoAlbumActivity in head-selection mode and passes
 * the caller's class name so the chosen photo can return to it. Both items need ImageUtil.ExistSd
 * to be true; otherwise a short toast is shown instead.
 */
package com.telnono.education.widgets.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public class PhotoViewAlertDialog{
	
	public  static final int HEAD_PICTRUE=1;
    private AlertDialog.Builder alertDialog;
    private CameraUploadingPresenter mUploading=new CameraUploadingPresenter();
    public PhotoViewAlertDialog(final Activity activity) {
    	// which is the index into this array: 0 means camera and 1 means album.
    	final String[] ps={"相机","相册"};
		alertDialog =    new AlertDialog.Builder(activity).setTitle("请选择")
	            .setItems(ps, new  DialogInterface.OnClickListener(){
	            	   @Override
	            	   public void onClick(DialogInterface dialog,  int which){			  		 
	            		   if(which==0){
	            			   if(ImageUtil.ExistSd()){
	            				   mUploading.camera(activity);	            				   
	            			   }else{
	            				   Toast.makeText(activity, "失败", Toast.LENGTH_SHORT).show();
	            			   }
	            		   }else if(which==1){
	            			   if(ImageUtil.ExistSd()){	
	            				   Intent in=new Intent(activity, PhotoAlbumActivity.class);
	            				   in.putExtra(PhotoAlbumActivity.PHOTO_ALBUM_SELECT,PhotoSelectActivity.PHOTO_SELECT_HEAD);
	            				   in.putExtra(PhotoAlbumActivity.PHOTO_ALBUM_CLASS,activity.getClass().getName());
	            				   activity.startActivity(in);
	            			   }else{
	            				   Toast.makeText(activity, "失败", Toast.LENGTH_SHORT).show();
	            			   }
	            		   }
	            		   
	            	   }
	            	            	   
	            });
	}
	/**
	 * Builder.show creates and shows a new dialog on each call.
	 */
	public void show(){
		alertDialog.show();
	}


	

}
