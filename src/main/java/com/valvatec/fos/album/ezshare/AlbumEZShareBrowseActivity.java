/*
 * Shows the photos or videos of an EZShare file list in a swipeable pager and downloads the chosen
 * file to local storage. init builds the pager, adapter and gesture detector, then setData takes
 * the shared list from MainApp and the start index from the intent. The adapter is handed this
 * activity as its DownLoadFile callback. Downloads run on a five-thread pool, change the item's
 * status in place and post codes to downHandler, which gives the list back to the adapter on the
 * main thread. Taps in the middle band toggle the title bar, but not taps on the centre square or
 * double taps.
 */
package com.valvatec.fos.album.ezshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.AlbumVideoActivity;
import com.valvatec.fos.album.adpter.AlbumBrowerAdapter;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.utils.BitmapUtils;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.GpsExifPrase;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.view.MutipleTouchViewPager;
import com.lz.share.EZFile;
import com.lz.share.EZShare;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumEZShareBrowseActivity extends BaseActivity implements
			ViewPager.OnPageChangeListener,View.OnTouchListener,AlbumBrowerAdapter.DownLoadFile
{
	/**
	 * Message codes for downHandler; worker threads send them so that adapter updates happen on
	 * the main thread.
	 */
	private static final int EZSHARE_DOWN_START=1;
	private static final int EZSHARE_DOWN_SUCC=2;
	private static final int EZSHARE_DOWN_FAILED=3;
	private MutipleTouchViewPager viewPage;
	private TextView titleText; 
	private RelativeLayout titleLayout;
	
	private EZShare ezShare;
	
	private AlbumBrowerAdapter albumBrowerAdapter;
	
	private GestureDetector mGestureDetector;
	/**
	 * position is the current pager index, which checkIsLoadPostion uses to pick the item under a
	 * centre tap; browserType decides which branches run.
	 */
	private int position,browserType;
	
	/**
	 * Items in this list are shared with MainApp, and download workers change their status in
	 * place.
	 */
	private List<EZShareItemObj> ezShareItemObjList;
	private EZShareItemObj mEZShareItemObj;
	
	private ImageLoader asyncImageLoader ;
	private AlbumDao albumDao;
	private ExecutorService executorService;
	
	@Override
	protected void onCreateExt(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_album_big);
	}
	@Override
	protected void init()
	{
		// With the default 0 or any non-EZShare type, setData leaves the list null and position 0.
		browserType = getIntent().getIntExtra("browser_type", 0);
		// Every download shares this pool; onDestroy shuts it down.
		executorService = Executors.newFixedThreadPool(5);
		albumDao = new AlbumDao(this);
		ezShare = EZShare.getInstance(this);
		asyncImageLoader = ImageLoader.getInstance();
		albumBrowerAdapter  = new AlbumBrowerAdapter(this,asyncImageLoader,this);
		viewPage = findViewById(R.id.imagepage);
		viewPage.setOnPageChangeListener(this);
		viewPage.setOffscreenPageLimit(2);
		viewPage.setAdapter(albumBrowerAdapter);
		// Both onTouch and dispatchTouchEvent feed events to this detector.
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		
		initView();
		setData();
		
	}
	private void initView()
	{
		findViewById(R.id.click_view).setOnTouchListener(this);
		// Only the back button stays active; the containers of the next four action icons are
		// hidden, and so is the GPS panel.
		findViewById(R.id.back_image).setOnClickListener(this);
		((View) findViewById(R.id.delete_image).getParent()).setVisibility(View.GONE);
		((View) findViewById(R.id.sharp_image).getParent()).setVisibility(View.GONE);
		((View) findViewById(R.id.note_text_image).getParent()).setVisibility(View.GONE);
		((View) findViewById(R.id.camera_image).getParent()).setVisibility(View.GONE);
		
		titleLayout = findViewById(R.id.title_layout);
		titleText = findViewById(R.id.title_text);
		findViewById(R.id.gps_layout).setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View view)
	{
		// Back finishes the activity, but super.onClick still runs after it.
		if(view.getId()==R.id.back_image)
		{
			finish();
		}
		super.onClick(view);
	}
	@Override
	protected void onDestroy()
	{
		// Downloads already queued still finish; the pool's threads then end.
		executorService.shutdown();
		super.onDestroy();
	}
	@Override
	public void onPause()
	{
		// Both image caches are emptied on every pause, so pages are loaded again when the screen
		// returns.
		asyncImageLoader.clearMemoryCache();
		asyncImageLoader.clearDiskCache(); 
		super.onPause();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return mGestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Each MyGestureListener callback returns false, so the detector does not consume the
		// event and it still reaches the pager.
		if (mGestureDetector != null)
		{
			if (mGestureDetector.onTouchEvent(event))
			{
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	
	private void setData()
	{
		albumBrowerAdapter.setBrowserType(browserType);
		if(browserType==Constants.TYPE_ZESHARE_IMAGE||browserType==Constants.TYPE_ZESHARE_VIDEO)
		{
			// The extra key is read as "postion"; a missing extra gives index 0.
			position = getIntent().getIntExtra("postion", 0);
			ezShareItemObjList = MainApp.getMainApp().getEzShareItemObjList();
			// Needs a non-null shared list that holds this index, or get throws.
			mEZShareItemObj = ezShareItemObjList.get(position);
			albumBrowerAdapter.setEZShareata(ezShareItemObjList);
			if(browserType==Constants.TYPE_ZESHARE_IMAGE){//照片
				// The title is the file name with every ".jpg" removed, e.g. "IMG001.jpg" becomes
				// "IMG001", while "A.mp4" stays as it is.
				String name = mEZShareItemObj.getEzFile().getName().replace("", "").replace(".jpg", "");
				titleText.setText(name);
			}else if(browserType==Constants.TYPE_ZESHARE_VIDEO){//视频 
				String name = mEZShareItemObj.getEzFile().getName().replace("", "").replace(".jpg", "");
				titleText.setText(name);
			}
		}
		viewPage.setCurrentItem(position);
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
		
	}
	@Override
	public void onPageSelected(int position)
	{
		// Stored so that later centre taps check the item now on screen.
		this.position=position;
		if(browserType==Constants.TYPE_ZESHARE_IMAGE){//照片 
			mEZShareItemObj = ezShareItemObjList.get(position);
			String name = mEZShareItemObj.getEzFile().getName().replace("", "").replace(".jpg", "");
			titleText.setText(name);
		}else if(browserType==Constants.TYPE_ZESHARE_VIDEO){//视频
			mEZShareItemObj = ezShareItemObjList.get(position);
			String name = mEZShareItemObj.getEzFile().getName().replace("", "").replace(".jpg", "");
			titleText.setText(name);
		}
	}
	
	/**
	 * Holds the times of the last one or two accepted taps; the gesture listener and clickHandler
	 * both use it on the main thread.
	 */
	private ArrayList<Long> clickTimesList=new ArrayList<Long>();
	@SuppressLint("HandlerLeak") private Handler clickHandler=new Handler()
	{
		private boolean isTitleHidden=false;
		@Override
		public void handleMessage(Message msg)
		{
			// Toggles only if exactly one tap is still listed. With taps at 0 ms and 200 ms the
			// list is cleared, so the message posted at 251 ms does nothing. INVISIBLE keeps the
			// bar's space in the layout.
			if(clickTimesList.size()==1)
			{
				if(isTitleHidden)
				{
					titleLayout.setVisibility(View.VISIBLE);
					isTitleHidden=false;
				}
				else
				{
					titleLayout.setVisibility(View.INVISIBLE);
					isTitleHidden=true;
				}
			}
		}
	};
	/**
	 * Each code hands the list to the adapter again so it redraws statuses; on success an
	 * album-changed broadcast carrying ALBUM_ADD_TYPE goes out first.
	 */
	@SuppressLint("HandlerLeak") private Handler downHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case EZSHARE_DOWN_START:
				albumBrowerAdapter.setEZShareata(ezShareItemObjList);
				break;
			case EZSHARE_DOWN_SUCC:
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("android.intent.album.changed");
				intentBroadcast.putExtra("album_message", Constants.ALBUM_ADD_TYPE);
				sendBroadcast(intentBroadcast);
				albumBrowerAdapter.setEZShareata(ezShareItemObjList);
				break;
			case EZSHARE_DOWN_FAILED:
				albumBrowerAdapter.setEZShareata(ezShareItemObjList);
				break;
			default:
				break;
			}
		}
	};
	
	
	class MyGestureListener implements GestureDetector.OnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			
			float y = e.getY();
			
			// A tap counts only below the top 40 dp, above the bottom 40 dp and outside the centre
			// square.
			if (y > ScreenUtils.dip2px(40) && !checkIsLoadPostion(e)
					&& y < ScreenUtils.getScreenHeight()- ScreenUtils.dip2px(40)) {
				clickTimesList.add(System.currentTimeMillis());
				// Two taps under 250 ms apart are a double tap and clear the list. Otherwise the
				// older one is dropped: taps at 0 and 400 ms leave [400], which schedules its own
				// toggle.
				if(clickTimesList.size()==2)
				{
					long interval=clickTimesList.get(1)-clickTimesList.get(0);
					if(interval<250)//双击事件
					{
						clickTimesList.clear();
					}
					else
					{
						clickTimesList.remove(0);
					}
				}
				
				if(clickTimesList.size()==1)
				{
					// The 251 ms delay is just past the double-tap limit, so a second tap within
					// 250 ms empties the list before the message is handled.
					clickHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							clickHandler.sendEmptyMessage(0);
						}
					}, 251);
				}
			}
			
			// Returning false leaves the tap unconsumed for the pager's own views.
			return false;
		}
		
		/**
		 * Returns true for a tap inside a square dip2px(30) wide at screen centre, for an image
		 * not yet downloaded or any video. Such taps do not toggle the title. It also updates
		 * mEZShareItemObj.
		 */
		private boolean checkIsLoadPostion(MotionEvent e) {
			int x = (int)e.getX() ;
			int y = (int)e.getY();
			int hitSize = ScreenUtils.dip2px(30);
			// For example, on a 1080x1920 screen where dip2px(30) is 90, the square spans x
			// 495-585 and y 915-1005.
			Rect rect=new Rect(ScreenUtils.getScreenWidth()/2-hitSize/2, ScreenUtils.getScreenHeight()/2-hitSize/2, ScreenUtils.getScreenWidth()/2+hitSize/2, ScreenUtils.getScreenHeight()/2+hitSize/2);
			if(rect.contains(x, y)){
				if (browserType==Constants.TYPE_ZESHARE_IMAGE) {
					mEZShareItemObj = ezShareItemObjList.get(position);
					if(mEZShareItemObj.getDownStatus()==DownLoadStatus.NODOWNLOAD
							||mEZShareItemObj.getDownStatus()==DownLoadStatus.WAITTIINGDOWNLOAD
							||mEZShareItemObj.getDownStatus()==DownLoadStatus.DOWNLOADING){
						return true;
					}
				}else if (browserType==Constants.TYPE_ZESHARE_VIDEO) {
					return true;
				}
			}
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
		{
			return false;
		}
	}
	@Override
	public void downLoadFile(FtpItemObj currntFtpItemObj, int itemPosititon) {
		
	}

	@Override
	public void downLoadFile(EZShareItemObj ezItemObj, int itemPosititon) {
		// A waiting item is not restarted, so repeated taps do not queue the same file twice; a
		// failed one is tried again.
		if(ezItemObj.getDownStatus()==DownLoadStatus.NODOWNLOAD
				||ezItemObj.getDownStatus()==DownLoadStatus.FAILED){
			// Both the passed object and the list entry are marked waiting, in case they are
			// different instances.
			if(browserType==Constants.TYPE_ZESHARE_IMAGE||browserType==Constants.TYPE_ZESHARE_VIDEO){
				ezItemObj.setDownStatus(DownLoadStatus.WAITTIINGDOWNLOAD);
				ezShareItemObjList.get(itemPosititon).setDownStatus(DownLoadStatus.WAITTIINGDOWNLOAD);
				// The waiting state is redrawn before the worker is queued.
				downHandler.sendEmptyMessage(EZSHARE_DOWN_START);
				downLoadFile(ezShareItemObjList.get(itemPosititon).getEzFile(), itemPosititon);
			}
		}else if(ezItemObj.getDownStatus()==DownLoadStatus.FINISH
				||ezItemObj.getDownStatus()==DownLoadStatus.EXIST){
			if (browserType==Constants.TYPE_ZESHARE_VIDEO) {
				Intent intent = new Intent();
				intent.setClass(this, AlbumVideoActivity.class);
				// The path uses the same storage code 8 that the worker uses for ".mp4" files.
				intent.putExtra("video_file_name", SdcardUtils.getGuideRootFilePathByFullname(8, ezShareItemObjList.get(itemPosititon).getEzFile().getName(), Constants.STORAGE_TYPE_INNER_SD));
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Runs on the pool of five threads, so up to five files download at once. The item taken from
	 * the shared list when queued has its status changed here, so a list rebuilt meanwhile by a
	 * refresh is not indexed, and the adapter is refreshed only through downHandler on the main
	 * thread.
	 */
	private void downLoadFile(EZFile ezFile, final int indexInList){
		final EZShareItemObj item = ezShareItemObjList.get(indexInList);
		Runnable runnable=new Runnable()
		{
			@Override
			public void run()
			{
				InputStream inputStream = null;
				try
				{
					// Any exception leaves the stream null, so the failure branch runs below.
					inputStream = getInputStream(ezFile, item);
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
				boolean isVideo=false;
				File file = null;
				// Only a case-sensitive ".mp4" ending counts as video; videos are saved with code
				// 8 and other files with code 7.
				if (ezFile.getName().endsWith(".mp4")) {
					isVideo=true;
					file=SdcardUtils.CreateGuideFile(8, ezFile.getName(), Constants.STORAGE_TYPE_INNER_SD);
				}else{
					file=SdcardUtils.CreateGuideFile(7, ezFile.getName(), Constants.STORAGE_TYPE_INNER_SD);
				}
				boolean written = false;
				if(inputStream!=null)
				{
					written = FileUtil.writeFile(file, inputStream);
				}
				// Success is a whole write to a non-empty file on disk. A file left empty or cut
				// off by a broken stream is deleted and the item marked failed.
				if(written&&file.length()>0)
				{
					item.setDownStatus(DownLoadStatus.FINISH);
					item.setProgress(100);
					File thumbFile = null;
					if (isVideo) {
						// A video's thumbnail is a frame saved under the name with ".jpg"; an
						// image's thumbnail is a full copy of the file.
						thumbFile = SdcardUtils.CreateGuideFile(6, ezFile.getName().replace(".mp4", ".jpg"), Constants.STORAGE_TYPE_INNER_SD);
						Bitmap bitmap = BitmapUtils.createVideoThumbnail(file.getAbsolutePath());
						BitmapUtils.saveBitmap2file(bitmap, thumbFile);
					}else{
						thumbFile = SdcardUtils.CreateGuideFile(6, ezFile.getName(), Constants.STORAGE_TYPE_INNER_SD);
						FileUtil.copyFile(file.getAbsolutePath(), thumbFile.getAbsolutePath());
					}
					String fileName = ezFile.getName();
					// The time recorded is when the download finished, not any time from the
					// source file.
					long  modifyTime = System.currentTimeMillis();
					if (!isVideo) {
						// GPS data from EXIF is stored only when checkIsValid accepts it; the type
						// is 0 for images and 1 for videos.
						GpsInfo gpsInfo = GpsExifPrase.getImageExifInterfaceData(file.getAbsolutePath());
						if(GpsExifPrase.checkIsValid(gpsInfo)) {
							albumDao.add(fileName, 0, modifyTime, gpsInfo);
						}else {
							albumDao.add(fileName, 0, modifyTime);
						}
					}else {
						albumDao.add(fileName, 1, modifyTime);
					}
					downHandler.sendEmptyMessage(EZSHARE_DOWN_SUCC);
				}else{
					// A partial or empty file is removed, so nothing half-written stays on
					// storage.
					FileUtil.deleteFile(file.getAbsolutePath());
					item.setDownStatus(DownLoadStatus.FAILED);
					downHandler.sendEmptyMessage(EZSHARE_DOWN_FAILED);
				}
			}
		};
		executorService.execute(runnable);
	}
	
	/**
	 * Opens the download connection through ezShare. A 404 or 503 response, or a content length of
	 * 0 or less, marks the item failed, posts FAILED and returns null; the worker then posts
	 * FAILED again. Other error codes reach getInputStream, where HttpURLConnection throws, and
	 * the worker catches that.
	 */
	private InputStream getInputStream(EZFile ezFile, EZShareItemObj item) throws Exception {
		String url = ezFile.getImgURL();
		HttpURLConnection conn = ezShare.DownloadConn(url);
		int responseCode = conn.getResponseCode();
		if(responseCode==404||responseCode==503)
	    {
			conn.disconnect();
			item.setDownStatus(DownLoadStatus.FAILED);
			downHandler.sendEmptyMessage(EZSHARE_DOWN_FAILED);
			return null;	
	    }
		else
		{
			// getContentLength gives -1 when the length is unknown, so a response without a length
			// counts as a failure.
			int length = conn.getContentLength();
			if(length>0){
				return conn.getInputStream();
			} else {
				conn.disconnect();
				item.setDownStatus(DownLoadStatus.FAILED);
				downHandler.sendEmptyMessage(EZSHARE_DOWN_FAILED);
				return null;
			}
		}
	}

}
