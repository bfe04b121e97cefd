/*
 * Starts the device camera app to take one photo into a timestamped file and records where that
 * file will be saved. camera() builds the target file and passes its Uri in the capture intent. It
 * stores the path in MemoryCache under user_camera_url for later steps, then starts the camera
 * with CAMERA_REQUESRCODE, so the result arrives in that activity's onActivityResult.
 */
package com.telnono.education.widgets.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraUploadingPresenter {
	public static final String URI = "uri";
	public static final String DATA = "data";
	public static final String CAMRA_PATH = "sdcard/camera";
	public static final int CAMERA_REQUESRCODE = 786;
	private String mImageUri;
	//相机修改图片
	public static final int CAMETA_AMEND_REQUESRCODT = 798;
	public static final int NO_USABLE = 1;
	public static final int LITTLE = 2;
	public static final int FINISH_ZOOM = 3;
	public static final String REQUEST_CODE = "requestCode";
	public static final String RESULT_CODE = "resultCode";
	
	public static final String CAMERA_UPLOADING_FLAG = "camera_uploading_flag";
	public static final String IS_UPLOADING = "isUploading";

	/**
	 * 调用相机
	 */
	public Uri camera(Activity activity) {
		Intent intent = null;
		Uri uri = null;
		if (activity != null) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				File folder = new File(CAMRA_PATH);
				if (!folder.exists()) { // 如果文件夹不存在
					folder.mkdir(); // 创建文件夹
				}

				// Names the file by the current time down to the second, so two captures in the
				// same second share a name and the later one overwrites the earlier.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date date = new java.util.Date();
				String time = format.format(date);

				File file = new File(folder, time + ".jpg");

				uri = Uri.fromFile(file); // 获取文件的Uri

			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("orientation",
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 这样就将文件的存储方式和uri指定到了Camera应用中

			MemoryCache.put("user_camera_url",uri.getPath()); // 将这个使用相机拍摄的图片路径保存。作为文件路径传送给截图。
			activity.startActivityForResult(intent, CAMERA_REQUESRCODE);
		}

		// Returns null when activity is null, without starting anything.
		return uri;
	}
}
