/*
 * Loads local images into ImageViews off the UI thread and keeps decoded bitmaps in a memory LRU
 * cache keyed by path, or by path plus requested size. A caller gets the singleton through from on
 * the UI thread and calls displayImage, which either answers from the cache or pushes a request
 * onto a stack. sendRequest hands one request at a time to a worker HandlerThread, which decodes,
 * downsamples and caches the bitmap, then replies to a UI-thread handler. That handler binds the
 * bitmap only if the view is still tagged with the same path, then sends the next request. The
 * stack, the request FIFO and the idle flag are read and written by the public methods and the
 * reply handler, never by the worker.
 */
package com.telnono.education.widgets.photo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.telnono.education.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class PhotoAlbumImageManager {

    /**
     * Byte limit of 20 MB handed to the disk cache when it is opened in the constructor.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20mb
    
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * Used by two threads: displayImage reads it on the caller's thread and the worker fills it
     * after each decode.
     */
    public LruCache<String, Bitmap> mMemoryCache;
    public DiskLruCache mDiskCache;
    /**
     * Message codes: MSG_REQUEST goes to the worker, MSG_REPLY comes back to the UI handler, and
     * MSG_STOP ends the worker's loop.
     */
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;

    /**
     * Created once by from and then kept for the life of the process, together with the
     * application context and the resources below.
     */
    private static PhotoAlbumImageManager imageManager;
    private static Resources res;
    private static Context myapp;

    /***********************************************************
     * PUBLIC INTERFACE
     ***********************************************************/

    /**
     * Retrieve a reference to the singleton manager
     * @param context Any context
     * @return Reference to the PhotoAlbumImageManager 
     */
    public static PhotoAlbumImageManager from(Context context) {
        // This check makes construction happen on the main thread, so mImageManagerHandler, built
        // with the no-argument Handler constructor, binds to the main looper and its replies run
        // where views can be touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        // Replaced on every call; urlToFilePath reads its cache dir. The application context is kept,
        // so no activity outlives its screen here.
        myapp = context.getApplicationContext();
        if (imageManager == null) {
            imageManager = new PhotoAlbumImageManager(myapp);
        }
        // errBitmap is static and decoded only once; the worker falls back to it when a file
        // cannot be decoded. res is also set here, and the sized displayImage reads it for the
        // default drawable.
        if (errBitmap == null) {
            res=myapp.getResources();
            errBitmap = BitmapFactory.decodeResource(res, R.drawable.photo_loading_album_failure);
        }
        return imageManager;
    }

    /**
     * 异步从本地路径上获取图像，并显示到ImageView上
     * @param imageView 图像显示控件
     * @param url   图像本地路径
     * @param defaultResId  默认图片 没有传-1 
     */
    public void displayImage(ImageView imageView, String url,int defaultResId) {
    	if (imageView == null) return;
    	
    	//防止多次重复加载
    	Object tag=imageView.getTag();
        // A view already tagged with this url returns at once, before the default image is
        // applied, so binding the same path again, as when a list redraws, queues nothing.
        if(tag!=null){
        	String taggedUrl=tag.toString();
        	if(taggedUrl.equals(url)){
        		return;//地址相同
        	}
        }
        
    	// A negative defaultResId skips this block. Otherwise the background is set only if the
    	// view has none, and the foreground is cleared so the background shows until the load
    	// ends.
    	if(defaultResId>=0){
        	//如果已经有默认图就不改他
        	Drawable defualt_drawable=imageView.getBackground();
        	if(defualt_drawable==null){
        		imageView.setBackgroundResource(defaultResId);
        	}
        	
        	imageView.setImageDrawable(null);
    	}
        
        // A null or empty url leaves the view with its default and without a new tag. Otherwise
        // the tag records which url the view wants now, and the reply handler compares against it.
        if (url == null || url.equals(""))
            return;
        
        // 防止内存、磁盘IO阻塞界面线程
        imageView.setTag(url);
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
        	setImageBitmap(imageView, bitmap, false);
        } else {
        	// A url with no dot gives a null path and nothing is queued, so the view keeps only
        	// its default.
        	String filePath = urlToFilePath(url);
            if (filePath != null)
            	queueImage(new ImageRef(imageView, url, filePath,defaultResId));
        }
    }

    /***********************************************************
     * 默认-1图片  显示指定尺寸 ///图片显示
     */
    public void displayImage(ImageView imageView, String url,int defaultResId, int size_w, int size_h) {
        // Unlike the other overload there is no tag check here, so each call applies the default
        // drawable again and, on a cache miss, queues a new request.
        if (imageView == null) return;
      //现实默认图片
        if(defaultResId>=0){imageView.setImageDrawable(res.getDrawable(defaultResId));}
        
        if  ((url == null)||( url.equals("")))  return;
        
        imageView.setTag(url);
        // Sized results are cached under the url followed by the width and then the height. For
        // example, "a.jpg" at 150 by 150 becomes "a.jpg150150", and the worker builds the same key
        // when it stores the thumbnail.
        Bitmap bitmap = mMemoryCache.get(new StringBuilder(url).append(size_w).append(size_h).toString());
        if (bitmap != null) {
            setImageBitmap(imageView, bitmap, false);
        } else {
        	String filePath = urlToFilePath(url);
            if (filePath != null)
                queueImage(new ImageRef(imageView, url, filePath,defaultResId,size_w,size_h));
        }
    }
    /***********************************************************
     * 加入加载队列，同一ImageView只保留最新的请求
     */

    public void queueImage(ImageRef imageRef) {
        // Drops any waiting request for the same ImageView before pushing, so a recycled view
        // loads only the url it was last bound to. A request already handed to the worker is not
        // affected.
        for (Iterator<ImageRef> it = mImageQueue.iterator(); it.hasNext();) {
        	ImageRef oldRef = it.next();    // 获取每一个元素
            if (oldRef.imageView == imageRef.imageView) {
                it.remove();
            }
        }
        
        // Pushed onto a stack: sendRequest pops from it, so the newest request is served first.
        mImageQueue.push(imageRef);
        sendRequest();
    }

    private final static int ANIMATION_DURATION = 300;
    @SuppressWarnings("deprecation")
	private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn) {
    	// The fade runs from a transparent layer to the bitmap over ANIMATION_DURATION
    	// milliseconds; without it the bitmap replaces the image at once.
    	if(fadeIn){  
            final TransitionDrawable td =
                new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(android.R.color.transparent),
                        new BitmapDrawable(bitmap)
                });
            // 设置是否要在过渡期间显示原始图像，初始是false
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(ANIMATION_DURATION);
        }else{
        	imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Holds one pending load. width and height stay 0 for the unsized overload, and the worker
     * treats a zero in either one as a full-size load cached under the bare url.
     */
    class ImageRef {
        String url;
        String filePath;
        ImageView imageView;
        int resId=0;//默认资源
        int width=0;
        int height=0;
        ImageRef(ImageView imageView, String url, String filePath,int resId) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
        }
        ImageRef(ImageView imageView, String url, String filePath,int resId, int width, int height) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }
    }
    /**
     * Builds the cache-dir path plus "/" plus the md5 of url plus the extension taken from the
     * last dot, so "/x/y.jpg" maps to cacheDir + "/" + md5 + ".jpg". It relies on myapp having
     * been set by from.
     */
    public String urlToFilePath(String url) {
        int dotPos = url.lastIndexOf('.');
        String filePath = null;
        if (dotPos == -1) {
            filePath = null; 
        } else {
            StringBuilder fileSB = new StringBuilder();
            String base = myapp.getCacheDir().toString();
            String md5 = ImageUtil.md5(url);
            String ext = url.substring(dotPos);
            fileSB.append(base).append('/').append(md5).append(ext);
            filePath = fileSB.toString();
        }
        return filePath;
    }

    /***********************************************************
     * Loads images on the worker thread and passes results to the UI thread
     */
    class ImageLoaderHandler extends Handler {
        public ImageLoaderHandler(Looper looper) {
            super(looper);    // 使用工作线程的Looper
        }

        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
            // Runs on the image_loader thread. The file is decoded twice: first for its bounds
            // only, then at the sample size derived from those bounds.
            case MSG_REQUEST:
            {
            	// 加载图片到内存后，发消息给UI线程
                Bitmap bitmap=null;
                if (msg.obj != null && msg.obj instanceof ImageRef) {
                    ImageRef imageRef = (ImageRef)msg.obj;
                
                    String url = imageRef.url;
                    if (url == null) break;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize=1;
                    opt.inJustDecodeBounds = true;// 设置这个标志位后解码函数就会返回空的bitmap对象，但是仍可以获取到bitmap的宽、高，但是没有分配内存
                    BitmapFactory.decodeFile(url, opt);
                    // Targets about 2,000,000 bytes at 4 bytes per pixel. The sample size divides
                    // each side, so it is the square root of the byte ratio: 4000x3000 gives
                    // sqrt(48,000,000 / 2,000,000), about 4.9, taken as 4. BitmapFactory treats
                    // values below 1 as 1, which covers images under 500,000 pixels.
                    opt.inSampleSize = (int) Math.sqrt(opt.outHeight*opt.outWidth*4 / (1000*2000.0));
                    opt.inJustDecodeBounds = false;
                    Bitmap tmpBitmap= BitmapFactory.decodeFile(url, opt);
                    // A failed decode, such as a missing or non-image file, falls back to the
                    // shared error bitmap instead of null.
                    if(tmpBitmap==null){ //图片读出错 显示失败 图片
                    	bitmap=errBitmap; //图片显示失败
                    }else{
                    	// With both sizes set, extractThumbnail scales and centre-crops to exactly
                    	// width by height. OPTIONS_RECYCLE_INPUT lets it recycle tmpBitmap, so
                    	// only the result is kept.
                    	if(imageRef.width!=0&&imageRef.height!=0){
                            bitmap=ThumbnailUtils.extractThumbnail(tmpBitmap,
                            		imageRef.width, imageRef.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            
                    	}else{
                    		bitmap=tmpBitmap;
                    	}
                    }
                    bitmap = ImageUtil.loadBitmap(url,bitmap,imageRef.width, imageRef.height);
                    if (bitmap != null) {
                    	if(imageRef.width!=0&&imageRef.height!=0){
                            // Stores only when the key is absent, so a bitmap that another request
                            // already cached under the same key is kept, not replaced.
                            if (mMemoryCache.get(new StringBuilder(url).append(imageRef.width).append(imageRef.height).toString()) == null) {
                                mMemoryCache.put(new StringBuilder(url).append(imageRef.width).append(imageRef.height).toString(), bitmap);
                            }
                    	}else{
                    		if (mMemoryCache.get(url) == null) {
                                mMemoryCache.put(url, bitmap);
                            }
                    		
                    	}
                    }

                }
                    // The reply is sent even with a null bitmap when msg.obj is not an ImageRef.
                    // The UI handler pairs each reply with one sent request and resets the idle
                    // flag.
                    if (mImageManagerHandler != null) {
                        Message message = mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
                        mImageManagerHandler.sendMessage(message);
                    }
                
                
                
                break;
            }
            case MSG_STOP:
                // Ends the loop of the worker thread's Looper; any message sent to it after this
                // is not handled.
                Looper.myLooper().quit();    // 退出当前的Looper循环
                break;
            }
        }
    }
    
    private static Bitmap errBitmap=null;


    /***********************************************************
     * PRIVATE INTERFACE
     ***********************************************************/

    private Handler mImageLoaderHandler;    // used in UI thread
    /**
     * Waiting requests, with the newest on top; queueImage keeps at most one per ImageView.
     */
    private Stack<ImageRef> mImageQueue;    // used in UI thread
    /**
     * Requests handed to the worker, in the order they were sent. With at most one in flight, its
     * head is the request that the next reply answers.
     */
    private Queue<ImageRef> mRequestQueue;
    /**
     * True when no request is with the worker. sendRequest sends only while it is true, and the
     * reply handler sets it back.
     */
    private boolean mImageLoaderIdle;    // used in UI thread
    private PhotoAlbumImageManager(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	    // 仅使用8分之一的内存，memClass的单位是M
	    // LruCache通过构造函数传入缓存值，以字节为单位。
	    final int memCacheSize = 1024 * 1024 * (memClass>32?32:memClass) / 8;
        // memClass, in MB, is capped at 32 and an eighth of it is used: a memClass of 64 gives 4
        // MB (4,194,304 bytes), and 24 gives 3 MB.
        mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
	        // 该函数用来测量Bitmap的大小
	        @Override
            protected int sizeOf(String key, Bitmap value) {
	            // Entries are weighed in bytes to match the byte limit; a 150 by 150 bitmap at 4
	            // bytes per pixel weighs 600 × 150 = 90,000.
	            return value.getRowBytes() * value.getHeight();
            }
	    };
	    
	    mImageQueue = new Stack<ImageRef>();
	    mRequestQueue = new LinkedList<ImageRef>();
	    mImageLoaderIdle = true;
	    
	    final File diskCacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
	    mDiskCache = DiskLruCache.openCache(context, diskCacheDir, DISK_CACHE_SIZE);
    }

    private Handler mImageManagerHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case MSG_REPLY:
                    // remove takes the oldest sent request, the one this reply belongs to; it
                    // throws if the queue is empty.
                    ImageRef imageRef = mRequestQueue.remove();
                    if (imageRef != null && imageRef.imageView != null && imageRef.imageView.getTag() != null
                            && imageRef.url != null && msg.obj instanceof Bitmap && msg.obj != null) {
	                    Bitmap bitmap = (Bitmap)msg.obj;
	                    // Binds only if the view's tag still equals this url, so a view since
	                    // rebound to another path gets nothing.
	                    if (imageRef.url.equals(imageRef.imageView.getTag())) {
	                    	setImageBitmap(imageRef.imageView, bitmap, false);
	                    }
                    }
                    break;
                }
                
            }
            // Runs for every message, so the worker is marked free and the next waiting request,
            // if any, is sent.
            mImageLoaderIdle = true;
            if (mImageLoaderHandler != null)
                sendRequest();

        }
    };

    private void sendRequest() {
        // The worker thread is started lazily on the first request and then reused for all later
        // ones.
        if (mImageLoaderHandler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());    // 使用一个新的Looper来初始化Handler，用于Handler和thread之间的交互
        }
        if (mImageLoaderIdle && mImageQueue.size() > 0) {
            ImageRef imageRef = mImageQueue.pop();    // 作为一个栈,新添加的先加载
            Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef);
            mImageLoaderHandler.sendMessage(message);
            mImageLoaderIdle = false;
            // Recorded so the reply handler can match the worker's answer to this request.
            mRequestQueue.add(imageRef);
        }
    }

    /**
     * Clears pending requests only; the request already sent still completes and the thread keeps
     * running. Their views lose the url tag, so binding them to the same url loads it again.
     */
    public void stop() {
        for (ImageRef imageRef : mImageQueue) {
            imageRef.imageView.setTag(null);
        }
        mImageQueue.clear();
    }
    
   
}
