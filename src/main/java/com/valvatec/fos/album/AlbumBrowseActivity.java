/*
 * Shows album items full screen in a swipeable pager: local pictures and videos from the album
 * database, or remote items from the FTP listing held by MainApp, chosen by the browser_type
 * extra. init builds the pager, the views and the data in that order. The pager's page-change
 * callback then keeps position, the current item and the title bar in step with the visible page.
 * Downloads, remote deletes and address lookups run on a five-thread pool; the workers change item
 * state and post message codes to two main-thread Handlers, which refresh the adapter, re-enable
 * swiping or toggle the title bar. Album changes travel as android.intent.album.changed
 * broadcasts, which this screen both sends and receives.
 */
package com.valvatec.fos.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.adpter.AlbumBrowerAdapter;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.dialog.DeleteTitleDialog;
import com.valvatec.fos.fosinterface.AddressInterface;
import com.valvatec.fos.map.GoogleMapsActivity;
import com.valvatec.fos.map.GuideMapActivity;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.model.LocalPostionAlbum;
import com.valvatec.fos.utils.AppUtils;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.GetAdressRunnable;
import com.valvatec.fos.utils.GpsExifPrase;
import com.valvatec.fos.utils.GuideDateUtils;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.utils.StringUtils;
import com.valvatec.fos.view.MutipleTouchViewPager;
import com.valvatec.modules.ftp.GuideFtpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册大图展示
 */
public class AlbumBrowseActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnTouchListener, DeleteTitleDialog.DeleteDialogCallBack, AlbumBrowerAdapter.DownLoadFile, AddressInterface {
    private RelativeLayout titleLayout;
    private TextView titleText;
    private MutipleTouchViewPager viewPage;
    private AlbumBrowerAdapter albumBrowerAdapter;
    private ImageLoader asyncImageLoader;
    /**
     * Times in milliseconds of recent qualifying taps. onSingleTapUp keeps at most two entries,
     * and the mHandler toggle acts only when exactly one is left.
     */
    private ArrayList<Long> clickTimesList = new ArrayList<Long>();
    /**
     * Starts from the browser_type extra. In remote mode onPageSelected rewrites it to the image
     * or video type of each page, so delete and download pick their branch from the page currently
     * shown.
     */
    private int browserType; // 显示类型,图片(ftp图库，本地图库，视频(ftp图库)
    // ftp客户端
    private GuideFtpClient guideFtpClient;
    /**
     * Set only in remote mode, from MainApp. Worker tasks change download status and remove
     * entries here, and the main-thread handler then pushes the list to the adapter.
     */
    private List<FtpItemObj> ftpItemObjList; //远程相册
    /**
     * Filled by calcAlbumData, in local mode only; indexed by position like the pager pages.
     */
    private List<LocalAlbum> localAlbumList; //本地相册
    // 本地图库数据
    private LocalAlbum mLocalAlbum;
    /**
     * Item of the current remote page; checkIsLoadPostion also reassigns it when a tap lands in
     * the centre area.
     */
    private FtpItemObj mFtpItemObj;
    private AlbumChangedReceiver mAlbumChangedReceiver;
    private AlbumDao mAlbumDao;
    // 文件删除Dialog
    private DeleteTitleDialog deleteTitleDialog;
    // 标题栏操作图标
    private ImageView shareImage;
    private ImageView deletImage;
    private View noteTextImage;
    private View noteCameraImage;
    private RelativeLayout gpsLayout;
    private TextView gpsText;
    private GestureDetector mGestureDetector;
    /**
     * Index of the page shown. It is set at start from the intent or the database lookup, and
     * later by onPageSelected. The local delete, the edit receiver and address results all index
     * their lists with it.
     */
    private int position;
    /**
     * Delete dialog size in dp; showDeleteDialog turns both values into pixels with
     * ScreenUtils.dip2px each time it opens the dialog.
     */
    public static final int DIALOG_WIDTH_DP = 260;
    public static final int DIALOG_HIGHT_DP = 144;
    /**
     * 消息偏移量
     */
    public static final int MESSAGE_OFFSET = Constants.MESSAGE_OFFSET;
    private final static int FTP_START_STATUS = 136;
    /**
     * Built with the default constructor while the activity is created, so it is bound to the main
     * thread's looper. Its handleMessage may therefore touch views and the adapter, while the
     * download and delete workers only change item state and post codes here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mftpHandler = new Handler() {
        // Time of the last progress redraw. A redraw happens only when more than 20 ms have
        // passed, so progress messages arriving every 5 ms redraw about every fifth one.
        private long lastRefreshTime = 0;

        @Override
        public void handleMessage(Message msg) {
            // Codes MESSAGE_OFFSET + 8, + 9 and + 16 are sent from the download listener's status
            // cases 8, 9 and 16; + 16 also for a missing file or a download call that throws. + 17
            // follows a remote delete. FTP_START_STATUS is sent when a download is queued.
            switch (msg.what) {
                case FTP_START_STATUS:
                    // Redraws so that the item just marked as waiting shows that state.
                    albumBrowerAdapter.setRemoteData(ftpItemObjList);
                    break;
                case MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_LOADING: {
                    // 下载中,限频刷新进度
                    long curTime = System.currentTimeMillis();
                    if (Math.abs(curTime - lastRefreshTime) > 20) {
                        albumBrowerAdapter.setRemoteData(ftpItemObjList);
                        lastRefreshTime = curTime;
                    }
                    break;
                }
                case MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_FAIL: {
                    // 下载失败
                    albumBrowerAdapter.setRemoteData(ftpItemObjList);
                    // Swiping was turned off when the download began. A failure gives it back, and
                    // the item is back to NODOWNLOAD, so it can be tapped again.
                    viewPage.setScrollable(true);
                    break;
                }
                case MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_SUCCESS: {
                    // 下载完成,通知相册刷新
                    Intent intent = new Intent();
                    // Tells other album screens that a file was added. This activity's own
                    // receiver gets the broadcast too but ignores this type.
                    intent.setAction("android.intent.album.changed");
                    intent.putExtra("album_message", Constants.ALBUM_ADD_TYPE);
                    sendBroadcast(intent);
                    albumBrowerAdapter.setRemoteData(ftpItemObjList);
                    viewPage.setScrollable(true);
                    break;
                }
                case MESSAGE_OFFSET + GuideFtpClient.FTP_DELETEFILE_SUCCESS:
                    // 远程文件已删除
                    if (ftpItemObjList.size() > 0) {
                        albumBrowerAdapter.setDelete();
                        albumBrowerAdapter.setRemoteData(ftpItemObjList);
                    } else {
                        finish();
                    }
                    break;
            }
        }

        ;
    };
    // 后台任务线程池
    private ExecutorService executorService;
    /**
     * 切换标题栏显示并显示gps地址
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Starts false, so the first single tap hides the bar and the next one shows it.
        private boolean isTitleHidden;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Runs 251 ms after a tap. If a second tap within 250 ms cleared the list
                    // meanwhile, size is 0 and nothing toggles. Example: taps at 1000 and 1200 ms
                    // clear the list and cancel both; taps at 1000 and 1400 ms each leave one
                    // entry, so each toggles.
                    if (clickTimesList.size() == 1) {
                        if (isTitleHidden) {
                            titleLayout.setVisibility(View.VISIBLE);
                            // When the bar comes back in local mode, the location row returns only
                            // if the album has valid coordinates or a stored address, the same
                            // test used on page change.
                            if (browserType == Constants.TYPE_LOCAL) {
                                double longtitude = mLocalAlbum.getLongtitude();
                                boolean isGps = GpsExifPrase.checkIsValid(
                                        mLocalAlbum.getLatitude(), longtitude);
                                boolean hasAdress = StringUtils.isNotEmpty(mLocalAlbum
                                        .getAddr());
                                // 判断是否有GPS信息
                                if (isGps || hasAdress) {
                                    gpsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    gpsLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                            isTitleHidden = false;
                        } else {
                            titleLayout.setVisibility(View.INVISIBLE);
                            if (browserType == Constants.TYPE_LOCAL) {
                                gpsLayout.setVisibility(View.INVISIBLE);
                            }
                            isTitleHidden = true;
                        }
                    }
                    break;
                case 1:
                    // An address result from updateAddress is applied only if the user is still on
                    // the page the lookup was made for, so a late reply never overwrites another
                    // page's text.
                    LocalPostionAlbum localPostionAlbum = ((LocalPostionAlbum) msg.obj);
                    if (localPostionAlbum.getPostion() == position) {
                        mLocalAlbum = localPostionAlbum.getLocalAlbum();
                        String address = mLocalAlbum.getAddr();
                        if (StringUtils.isNotEmpty(address)) {
                            gpsText.setText(address);
                        }
                    }
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.activity_album_big);
    }

    @Override
    protected void init() {
        // Order matters. The pool must exist before setData, which may queue an address lookup.
        // initView must run before setData, which writes the title and location views.
        Intent intent = getIntent();
        browserType = intent.getIntExtra("browser_type", 0);
        mAlbumDao = new AlbumDao(this);
        // One pool of five threads is shared by address lookups, downloads and remote deletes;
        // further tasks wait in its queue.
        executorService = Executors.newFixedThreadPool(5);
        guideFtpClient = new GuideFtpClient(Constants.FTP_HOST, Constants.FTP_PORT,
                Constants.FTP_USERNAME, Constants.FTP_PASSWORD);
        asyncImageLoader = ImageLoader.getInstance();
        albumBrowerAdapter = new AlbumBrowerAdapter(this, asyncImageLoader,
                this);
        viewPage = this.findViewById(R.id.imagepage);
        viewPage.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive, instead of rebuilding them on
        // every swipe.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(albumBrowerAdapter);
        initView();
        setData();
        deleteTitleDialog = new DeleteTitleDialog(this);
        // 注册图片删除和添加广播
        IntentFilter filter = new IntentFilter("android.intent.album.changed");
        mAlbumChangedReceiver = new AlbumChangedReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mAlbumChangedReceiver, filter);
    }

    private void initView() {
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        findViewById(R.id.click_view).setOnTouchListener(this);
        findViewById(R.id.back_image).setOnClickListener(this);
        deletImage = findViewById(R.id.delete_image);
        deletImage.setOnClickListener(this);
        shareImage = findViewById(R.id.sharp_image);
        shareImage.setOnClickListener(this);
        noteTextImage = findViewById(R.id.note_text_image);
        noteTextImage.setOnClickListener(this);
        noteCameraImage = findViewById(R.id.camera_image);
        noteCameraImage.setOnClickListener(this);
        titleLayout = this.findViewById(R.id.title_layout);
        titleText = this.findViewById(R.id.title_text);
        gpsLayout = this.findViewById(R.id.gps_layout);
        gpsLayout.setOnClickListener(this);
        gpsText = this.findViewById(R.id.gps_text);
        // Remote mode keeps only delete. Share, note, camera and location work on local albums,
        // and onClick checks the type again before using them.
        if (browserType == Constants.TYPE_REMOTE_IMAGE
                || browserType == Constants.TYPE_REMOTE_VIDEO) {
            deletImage.setVisibility(View.VISIBLE);
            ((View) shareImage.getParent()).setVisibility(View.INVISIBLE);
            ((View) noteTextImage.getParent()).setVisibility(View.INVISIBLE);
            ((View) noteCameraImage.getParent()).setVisibility(View.INVISIBLE);
            gpsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.delete_image:
                // 删除图片
                showDeleteDialog();
                break;
            case R.id.sharp_image:
                // 分享图片
                if (browserType == Constants.TYPE_LOCAL) {
                    // File type 0 is built under storage folder 1 and type 1 under folder 4.
                    // deleteDialogCallback uses the same mapping with the .jpg and .mp4
                    // extensions.
                    int fileType = mLocalAlbum.getFileType();
                    File filePath = null;
                    if (fileType == 0) {
                        filePath = SdcardUtils
                                .CreateGuideFile(
                                        1,
                                        mLocalAlbum.getFileName(),
                                        Constants.STORAGE_TYPE_INNER_SD);
                    } else if (fileType == 1) {
                        filePath = SdcardUtils
                                .CreateGuideFile(
                                        4,
                                        mLocalAlbum.getFileName(),
                                        Constants.STORAGE_TYPE_INNER_SD);
                    }
                    ArrayList<File> fileList = new ArrayList<File>();
                    fileList.add(filePath);
                    shareMultipleImage(fileList);
                }
                break;
            case R.id.note_text_image:
                // 查看文本信息
                if (browserType == Constants.TYPE_LOCAL) {
                    Intent intent = new Intent(AlbumBrowseActivity.this,
                            NotesTextActivity.class);
                    intent.putExtra("album", mLocalAlbum);
                    startActivity(intent);
                }
                break;
            case R.id.camera_image:
                // 拍一张
                if (browserType == Constants.TYPE_LOCAL) {
                    Intent intent = new Intent(AlbumBrowseActivity.this,
                            NoteCameraActivity.class);
                    intent.putExtra("album", mLocalAlbum);
                    startActivity(intent);
                }
                break;
            case R.id.gps_layout:
                // gps定位,跳转到地图页面
                if (browserType == Constants.TYPE_LOCAL) {
                    // Chooses between the two map screens with AppUtils.isZh; both receive the
                    // current album.
                    boolean isZh = AppUtils.isZh(this);
                    Intent intent = new Intent();
                    if (isZh) {
                        intent.setClass(AlbumBrowseActivity.this, GuideMapActivity.class);
                    } else {
                        intent.setClass(AlbumBrowseActivity.this,
                                GoogleMapsActivity.class);
                    }
                    intent.putExtra("album", mLocalAlbum);
                    startActivity(intent);
                }
                break;
        }
        // Every click also reaches BaseActivity.onClick after the cases above.
        super.onClick(v);
    }

    @Override
    public void onPause() {
        // 页面不可见了,清空缓存
        asyncImageLoader.clearMemoryCache();
        asyncImageLoader.clearDiskCache();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mAlbumChangedReceiver);
        // shutdown accepts no new tasks but lets queued and running downloads, deletes and lookups
        // finish.
        executorService.shutdown();
        super.onDestroy();
    }

    private void showDeleteDialog() {
        // The check keeps repeated taps on delete from stacking dialogs; the pixel size is applied
        // after show.
        if (!deleteTitleDialog.isShowing()) {
            deleteTitleDialog.show();
            deleteTitleDialog.setWidthHight(ScreenUtils
                            .dip2px(DIALOG_WIDTH_DP),
                    ScreenUtils.dip2px(DIALOG_HIGHT_DP));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.mGestureDetector != null) {
            // The overlay view feeds its touches to the same detector that dispatchTouchEvent
            // uses.
            return this.mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the detector before any view. All callbacks of MyGestureListener
        // return false, so the detector does not report the event as consumed here, and the pager
        // still receives swipes.
        if (this.mGestureDetector != null
                && this.mGestureDetector.onTouchEvent(event)) {
            // 检测长按的，要先让手势处理事件
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only onSingleTapUp does any work. The other callbacks return false or do nothing, so no
     * gesture is consumed.
     */
    class MyGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // 忽略顶部、底部以及屏幕中间加载区域的点击
            final float yPostion = ev.getY();
            // A tap counts only if it is more than 40 dp from the top and bottom and outside the
            // central load area. With 3 pixels per dp on a screen 1920 pixels high, y must be
            // above 120 and below 1800.
            if (yPostion > ScreenUtils.dip2px(40) && !checkIsLoadPostion(ev)
                    && yPostion < ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(40)) {
                clickTimesList.add(System.currentTimeMillis());
                // Two taps less than 250 ms apart clear the list and so cancel both. Otherwise the
                // older entry is dropped, so the list never grows past two.
                if (clickTimesList.size() == 2) {
                    long timesMil = clickTimesList.get(1)
                            - clickTimesList.get(0);
                    if (timesMil < 250) {
                        clickTimesList.clear();
                    } else {
                        clickTimesList.remove(0);
                    }
                }
                // 判断是否是一次点击
                if (clickTimesList.size() == 1) {
                    // The toggle waits 251 ms, one more than the double-tap window, so a quick
                    // second tap can still cancel it through the size check in case 0.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    }, 251);
                }
            }
            return false;
        }

    }

    // 相册改变广播
    public class AlbumChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ALBUM_DATECHANGE_TYPE is handled. Other album_message values, including this
            // activity's own add and delete broadcasts, are ignored.
            int operateType = intent.getIntExtra("album_message", -1);
            if (operateType == Constants.ALBUM_DATECHANGE_TYPE) {
                // 用户修改了图片数据，需要更新成用户新设置的图片数据
                mLocalAlbum = (LocalAlbum) intent.getExtras()
                        .getSerializable("album");
                // Copies the edited data into the current list element in place, so later reads of
                // the list by index see the edit without a reload.
                localAlbumList.get(position).setAlbum(mLocalAlbum);
            }
        }
    }

    // 检测是否点击了屏幕中间的加载/播放区域
    private boolean checkIsLoadPostion(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean isLoadPostion = false;
        // A 30 dp square centred on the screen. With 3 pixels per dp on 1080 by 1920, it is
        // Rect(495, 915, 585, 1005); Rect.contains includes the left and top edges and excludes
        // the right and bottom edges.
        int loadSize = ScreenUtils.dip2px(30);
        Rect rect = new Rect(ScreenUtils.getScreenWidth() / 2 - loadSize / 2,
                ScreenUtils.getScreenHeight() / 2 - loadSize / 2,
                ScreenUtils.getScreenWidth() / 2 + loadSize / 2,
                ScreenUtils.getScreenHeight() / 2 + loadSize / 2);
        boolean isContain = rect.contains(x, y);
        // Inside the square, remote images count as load area only while not yet downloaded,
        // waiting or downloading; remote videos always count; local items count only for file type
        // 1. As a side effect, mFtpItemObj or mLocalAlbum is reset to the current page's item.
        if (isContain) {
            if (browserType == Constants.TYPE_REMOTE_IMAGE) {
                mFtpItemObj = ftpItemObjList.get(position);
                if (mFtpItemObj.getDownStatus() == DownLoadStatus.NODOWNLOAD
                        || mFtpItemObj.getDownStatus() == DownLoadStatus.WAITTIINGDOWNLOAD
                        || mFtpItemObj.getDownStatus() == DownLoadStatus.DOWNLOADING) {
                    isLoadPostion = true;
                }
            } else if (browserType == Constants.TYPE_REMOTE_VIDEO) {
                isLoadPostion = true;
            } else if (browserType == Constants.TYPE_LOCAL) {
                mLocalAlbum = localAlbumList.get(position);
                if (mLocalAlbum != null) {
                    if (mLocalAlbum.getFileType() == 1) {
                        isLoadPostion = true;
                    }
                }
            }
        }
        return isLoadPostion;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * This callback follows the user's swipes. Delete, the edit receiver and address results all
     * rely on position matching the page shown.
     */
    @Override
    public void onPageSelected(int selectedPosition) {
        position = selectedPosition;
        if (browserType == Constants.TYPE_LOCAL) {
            mLocalAlbum = localAlbumList.get(selectedPosition);
            titleText.setText(mLocalAlbum.getFileName());
            double latitude = mLocalAlbum.getLatitude();
            double longitude = mLocalAlbum.getLongtitude();
            boolean isGps = GpsExifPrase.checkIsValid(latitude, longitude);
            boolean hasAdress = StringUtils.isNotEmpty(mLocalAlbum.getAddr());
            // A stored address wins. Otherwise valid coordinates are shown as text at once, and a
            // lookup is queued whose result returns through updateAddress and mHandler case 1.
            if (hasAdress) {
                String address = mLocalAlbum.getAddr();
                gpsLayout.setVisibility(View.VISIBLE);
                gpsText.setText(address);
            } else if (isGps) {
                // 在子线程中获取地址信息
                String gpsString = GpsExifPrase.gpsToString(longitude, latitude);
                LocalPostionAlbum localPostionAlbum = new LocalPostionAlbum(
                        mLocalAlbum, position);
                GetAdressRunnable getAddressRunnable = new GetAdressRunnable(
                        this, this, localPostionAlbum);
                executorService.execute(getAddressRunnable);
                gpsLayout.setVisibility(View.VISIBLE);
                gpsText.setText(gpsString);
            } else {
                // 无gps信息
                gpsLayout.setVisibility(View.INVISIBLE);
            }
        } else if (browserType == Constants.TYPE_REMOTE_IMAGE
                || browserType == Constants.TYPE_REMOTE_VIDEO) {
            mFtpItemObj = ftpItemObjList.get(selectedPosition);
            // A remote list can mix pictures and videos, so the type is taken from each item and
            // passed to the adapter before the redraw.
            if (mFtpItemObj.isPicture()) {
                browserType = Constants.TYPE_REMOTE_IMAGE;
            } else {
                browserType = Constants.TYPE_REMOTE_VIDEO;
            }
            albumBrowerAdapter.setBrowserType(browserType);
            albumBrowerAdapter.notifyDataSetChanged();
            if (browserType == Constants.TYPE_REMOTE_IMAGE) {
                String fileName = mFtpItemObj.getFtpFile().getName();
                fileName = fileName.replace("", "");
                // The title is the file name without its extension; for example, IMG_0001.jpg
                // becomes IMG_0001.
                fileName = fileName.replace(".jpg", "");
                titleText.setText(getTitleName(fileName));
            } else if (browserType == Constants.TYPE_REMOTE_VIDEO) {
                String fileName = mFtpItemObj.getFtpFile().getName();
                fileName = fileName.replace("", "");
                fileName = fileName.replace(".mp4", "");
                titleText.setText(getTitleName(fileName));
            }
        }
    }

    @Override
    public void deleteDialogCallback() {
        switch (browserType) {
            case Constants.TYPE_LOCAL:
                // 删除本地文件
                // 数据库中信息删除
                // 刷新adpter
                LocalAlbum album = localAlbumList.get(position);
                String path = null;
                // Uses the same type-to-folder mapping as sharing. Any other file type leaves path
                // null, and only the record and list entry are removed.
                if (album.getFileType() == 0) {
                    path = SdcardUtils.getGuideRootFilePath(
                            1, Constants.STORAGE_TYPE_INNER_SD)
                            + album.getFileName()
                            + ".jpg";
                } else if (album.getFileType() == 1) {
                    path = SdcardUtils.getGuideRootFilePath(
                            4, Constants.STORAGE_TYPE_INNER_SD)
                            + album.getFileName()
                            + ".mp4";
                }
                if (path != null) {
                    Log.v("AlbumBrowseActivity", "delete local file:" + path);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                        Log.v("AlbumBrowseActivity", "deleted local file:"
                                + path);
                    }
                }
                mAlbumDao.delete(album);
                localAlbumList.remove(position);
                if (localAlbumList.size() > 0) {
                    albumBrowerAdapter.setDelete();
                    albumBrowerAdapter.setLocalData(localAlbumList);
                } else {
                    finish();
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.album.changed");
                intent.putExtra("album_message",
                        Constants.ALBUM_DELETE_TYPE);
                sendBroadcast(intent);
                break;
            case Constants.TYPE_REMOTE_IMAGE:
                // 删除远程图片
                deletRemoteImage();
                break;
            case Constants.TYPE_REMOTE_VIDEO:
                // 删除远程视频
                deletRemoteVideo();
                break;
        }
    }

    /**
     * Runs on the pool. A failed FTP delete is only printed, and the item is still removed from
     * the list and success posted, so the page goes away either way.
     */
    private void deletRemoteImage() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                FtpItemObj listFtpItemObj = ftpItemObjList.get(position);
                String fileName = listFtpItemObj.getFtpFile().getName();
                String remoteDir = listFtpItemObj.getFtpRemoteDir();
                String filePath = remoteDir + fileName;
                try {
                    LinkedList<String> filesPathList = new LinkedList<String>();
                    filesPathList.add(filePath);
                    guideFtpClient.deleteMultiFileFast(filesPathList, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ftpItemObjList.remove(listFtpItemObj);
                // 刷新远程相册删除图片
                Intent intent = new Intent();
                intent.setAction("android.intent.album.changed");
                intent.putExtra("album_message",
                        Constants.ALBUM_REMOUNT_IMAGE_DELETE_TYPE);
                sendBroadcast(intent);
                // The main-thread handler then redraws, or finishes the screen if the list is now
                // empty.
                mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                        + GuideFtpClient.FTP_DELETEFILE_SUCCESS);
            }
        };
        executorService.execute(runnable);
    }

    /**
     * Same steps as deletRemoteImage; only the broadcast type differs.
     */
    private void deletRemoteVideo() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                FtpItemObj listItemFtpObj = ftpItemObjList.get(position);
                String fileName = listItemFtpObj.getFtpFile().getName();
                String remoteDir = listItemFtpObj.getFtpRemoteDir();
                String filePath = remoteDir + fileName;
                try {
                    LinkedList<String> filesPathList = new LinkedList<String>();
                    filesPathList.add(filePath);
                    guideFtpClient.deleteMultiFileFast(filesPathList, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ftpItemObjList.remove(listItemFtpObj);
                // 刷新远程相册删除视频
                Intent intent = new Intent();
                intent.setAction("android.intent.album.changed");
                intent.putExtra("album_message",
                        Constants.ALBUM_REMOUNT_VIDEO_DELETE_TYPE);
                sendBroadcast(intent);
                mftpHandler
                        .sendEmptyMessage(MESSAGE_OFFSET
                                + GuideFtpClient.FTP_DELETEFILE_SUCCESS);
            }
        };
        executorService.execute(runnable);
    }

    // 下载远程文件,已下载的视频直接播放
    @Override
    public void downLoadFile(FtpItemObj listItemFtpObj, int position) {
        // Only NODOWNLOAD starts a transfer. A finished or existing video opens the player, and a
        // waiting or running one only shows a toast, so repeat taps do not start a second
        // download.
        DownLoadStatus downLoadStatus = listItemFtpObj.getDownStatus();
        if (downLoadStatus == DownLoadStatus.NODOWNLOAD) {
            switch (browserType) {
                case Constants.TYPE_REMOTE_IMAGE:
                    // Status is set on both the given object and the list entry at position before
                    // the refresh message, so the redraw already shows the item as waiting.
                    listItemFtpObj.setDownStatus(DownLoadStatus.WAITTIINGDOWNLOAD);
                    ftpItemObjList.get(position).setDownStatus(
                            DownLoadStatus.WAITTIINGDOWNLOAD);
                    mftpHandler
                            .sendEmptyMessage(FTP_START_STATUS);
                    String guideRootFilePath = SdcardUtils.getGuideRootFilePath(
                            1, Constants.STORAGE_TYPE_INNER_SD);
                    downloadFileFromFtpServer(
                            listItemFtpObj.getFtpRemoteDir(), guideRootFilePath,
                            listItemFtpObj, position);
                    // Swiping stays off until the handler gets a success or failure code. If the
                    // name check fails, the failure message is queued during the call above but
                    // handled only after this method returns, so it still re-enables swiping.
                    viewPage.setScrollable(false);
                    break;
                case Constants.TYPE_REMOTE_VIDEO:
                    listItemFtpObj.setDownStatus(DownLoadStatus.WAITTIINGDOWNLOAD);
                    ftpItemObjList.get(position).setDownStatus(
                            DownLoadStatus.WAITTIINGDOWNLOAD);
                    mftpHandler
                            .sendEmptyMessage(FTP_START_STATUS);
                    String videoFilePath = SdcardUtils.getGuideRootFilePath(
                            4, Constants.STORAGE_TYPE_INNER_SD);
                    downloadFileFromFtpServer(
                            listItemFtpObj.getFtpRemoteDir(), videoFilePath,
                            listItemFtpObj, position);
                    viewPage.setScrollable(false);
                    break;
            }
        } else if (downLoadStatus == DownLoadStatus.FINISH
                || downLoadStatus == DownLoadStatus.EXIST) {
            if (browserType == Constants.TYPE_REMOTE_VIDEO) {
                // 本地文件已存在
                Intent intent = new Intent();
                intent.setClass(AlbumBrowseActivity.this,
                        AlbumVideoActivity.class);
                String fileName = ftpItemObjList.get(position).getFtpFile().getName();
                // Remote videos are listed under a .jpg name, and the local video has the same
                // name with .mp4; for example, CLIP01.jpg plays CLIP01.mp4 from folder 4.
                fileName = fileName.replace(".jpg", ".mp4");
                String videoFileName = SdcardUtils.getGuideRootFilePathByFullname(4, fileName, Constants.STORAGE_TYPE_INNER_SD);
                intent.putExtra("video_file_name",
                        videoFileName);
                startActivity(intent);
            }
        } else if (downLoadStatus == DownLoadStatus.DOWNLOADING
                || downLoadStatus == DownLoadStatus.WAITTIINGDOWNLOAD) {
            showToast(R.string.file_downloading);
        }
    }

    @Override
    public void downLoadFile(EZShareItemObj easyShareItemObj, int postion) {
    }

    // 下载文件
    private void downloadFileFromFtpServer(final String remoteDir,
                                           final String localPath, final FtpItemObj listItemFtpObj, final int indexInList) {
        // The item's status was already set to waiting by downLoadFile. From here, every outcome
        // sets the entry at indexInList to FINISH, DOWNLOADING or back to NODOWNLOAD, then posts a
        // matching code.
        String fileName = listItemFtpObj.getFtpFile().getName();
        final String realName;
        // For videos, the listed .jpg name is turned into the .mp4 name, which is used for both
        // the server path and the local file.
        if (browserType == Constants.TYPE_REMOTE_IMAGE) {
            realName = fileName;
        } else {
            realName = fileName.replace(".jpg", ".mp4");
        }
        String localPathWithFileName = localPath + realName;
        final String serverPathWithFileName = remoteDir + realName;
        Log.v("AlbumBrowseActivity", "download from:" + serverPathWithFileName
                + ", to:" + localPath + fileName);
        // Refuses names that resolve outside localPath. The item returns to NODOWNLOAD and the
        // failure code re-enables swiping, just as for a failed transfer.
        if (!isInsideFolder(localPath, realName)) {
            // 文件名超出本地相册目录,按下载失败处理
            ftpItemObjList.get(indexInList)
                    .setDownStatus(
                            DownLoadStatus.NODOWNLOAD);
            mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                    + GuideFtpClient.FTP_DOWN_FAIL);
            Log.v("AlbumBrowseActivity",
                    "downloaded fail:"
                            + serverPathWithFileName);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each status callback writes to the list entry before posting its code, so
                    // the main-thread setRemoteData redraws from state that is already set.
                    guideFtpClient.downloadSingleFile(serverPathWithFileName,
                            localPath, realName, new GuideFtpClient.FtpProgressListener() {
                                @Override
                                public void onFtpProgress(int status, long progress,
                                                          File source) {
                                    switch (status) {
                                        // Success counts only if FileUtil.verifyFile accepts the
                                        // local file. Otherwise the file is deleted and the item
                                        // goes back to NODOWNLOAD, so a later tap can retry.
                                        case GuideFtpClient.FTP_DOWN_SUCCESS:
                                            // 校验文件大小是否正确
                                            if (FileUtil
                                                    .verifyFile(localPathWithFileName)) {
                                                // 下载成功
                                                ftpItemObjList.get(indexInList)
                                                        .setDownStatus(
                                                                DownLoadStatus.FINISH);
                                                ftpItemObjList.get(indexInList)
                                                        .setProgress(100);
                                                // Images are recorded as file type 0 and videos as
                                                // type 1, matching the local folder mapping used for
                                                // sharing and deleting. The image record carries
                                                // EXIF coordinates only when they pass checkIsValid.
                                                if (browserType == Constants.TYPE_REMOTE_IMAGE) {
                                                    // 下载成功后,添加到数据库中
                                                    String albumName = fileName;
                                                    albumName = albumName.replace("",
                                                            "");
                                                    albumName = albumName.replace(
                                                            ".jpg", "");
                                                    // The record time comes from the server file's
                                                    // timestamp in milliseconds; the video branch passes
                                                    // it through GuideDateUtils.getRemoteTime first.
                                                    long time = listItemFtpObj
                                                            .getFtpFile().getTimestamp().getTimeInMillis();
                                                    GpsInfo gpsInfo = GpsExifPrase.getImageExifInterfaceData(localPathWithFileName);
                                                    if (GpsExifPrase
                                                            .checkIsValid(gpsInfo)) {
                                                        mAlbumDao
                                                                .add(albumName,
                                                                        0,
                                                                        time, gpsInfo);
                                                    } else {
                                                        mAlbumDao
                                                                .add(albumName,
                                                                        0,
                                                                        time);
                                                    }
                                                } else if (browserType == Constants.TYPE_REMOTE_VIDEO) {
                                                    String albumName = realName;
                                                    albumName = albumName.replace("",
                                                            "");
                                                    albumName = albumName.replace(
                                                            ".mp4", "");
                                                    long time = GuideDateUtils.getRemoteTime(listItemFtpObj
                                                            .getFtpFile().getTimestamp().getTimeInMillis());
                                                    mAlbumDao
                                                            .add(albumName,
                                                                    1,
                                                                    time);
                                                }
                                                // Posted only after the database row exists, so the
                                                // add broadcast sent by the handler follows the
                                                // stored record.
                                                mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                                                        + GuideFtpClient.FTP_DOWN_SUCCESS);
                                            } else {
                                                // 下载失败,删除文件，原样显示
                                                FileUtil.deleteFile(localPathWithFileName);
                                                ftpItemObjList.get(indexInList)
                                                        .setDownStatus(
                                                                DownLoadStatus.NODOWNLOAD);
                                                mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                                                        + GuideFtpClient.FTP_DOWN_FAIL);
                                            }
                                            Log.v("AlbumBrowseActivity",
                                                    "downloaded success, from:"
                                                            + serverPathWithFileName
                                                            + ", to:" + localPath
                                                            + fileName);
                                            break;
                                        // A missing remote file is handled exactly like a failed
                                        // transfer.
                                        case GuideFtpClient.FTP_FILE_NOTEXISTS:
                                        case GuideFtpClient.FTP_DOWN_FAIL:
                                            // 下载失败
                                            ftpItemObjList.get(indexInList)
                                                    .setDownStatus(
                                                            DownLoadStatus.NODOWNLOAD);
                                            mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                                                    + GuideFtpClient.FTP_DOWN_FAIL);
                                            Log.v("AlbumBrowseActivity",
                                                    "downloaded fail:"
                                                            + serverPathWithFileName);
                                            break;
                                        case GuideFtpClient.FTP_DOWN_LOADING:
                                            // 下载中,更新进度
                                            ftpItemObjList.get(indexInList)
                                                    .setDownStatus(
                                                            DownLoadStatus.DOWNLOADING);
                                            // progress is stored as an int for the adapter to
                                            // draw.
                                            ftpItemObjList.get(indexInList)
                                                    .setProgress((int) progress);
                                            mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                                                    + GuideFtpClient.FTP_DOWN_LOADING);
                                            Log.v("AlbumBrowseActivity",
                                                    "downloading:"
                                                            + serverPathWithFileName
                                                            + ", percent:"
                                                            + progress);
                                            break;
                                    }
                                }
                            }, null);
                } catch (Exception e) {
                    // Any exception from the download call is handled like a failed transfer,
                    // which also re-enables swiping.
                    e.printStackTrace();
                    // 下载出错,同下载失败
                    ftpItemObjList.get(indexInList)
                            .setDownStatus(
                                    DownLoadStatus.NODOWNLOAD);
                    mftpHandler.sendEmptyMessage(MESSAGE_OFFSET
                            + GuideFtpClient.FTP_DOWN_FAIL);
                }
            }
        };
        executorService.execute(runnable);
    }

    // 判断文件是否位于指定目录内
    private static boolean isInsideFolder(String folder, String name) {
        try {
            // Canonical paths resolve the .. segments, so for folder /sdcard/a and name ../b.jpg
            // the target is /sdcard/b.jpg, which does not start with /sdcard/a/.
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator keeps a sibling such as /sdcard/ab/x.jpg from matching base
            // /sdcard/a.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, and the caller takes the failure
            // path.
            return false;
        }
    }

    // 获取标题名称
    public static String getTitleName(String fileName) {
        // Returns the name unchanged; every title set on this screen passes through here.
        return fileName;
    }

    /**
     * 分享多张图片
     */
    public void shareMultipleImage(ArrayList<File> fileList) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (File file : fileList) {
            imageUris.add(Uri.fromFile(file));
        }
        // More than one file is sent as a multiple share with any type. A single file gets an
        // image or video type from its .jpg or .mp4 ending, and no type for other names.
        boolean ismul = imageUris.size() > 1 ? true : false;
        Intent shareIntent = new Intent(ismul ? Intent.ACTION_SEND_MULTIPLE
                : Intent.ACTION_SEND);
        if (ismul) {
            shareIntent.setType("*/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            String fileName = fileList.get(0).getName();
            if (fileName.endsWith(".jpg")) {
                shareIntent.setType("image/*");
            } else if (fileName.endsWith(".mp4")) {
                shareIntent.setType("video/*");
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        }
        // 弹出分享选择
        startActivityForResult(
                Intent.createChooser(shareIntent,
                        this.getResources().getString(R.string.share_to)),
                1);
    }

    /**
     * Called by GetAdressRunnable, which was given this activity, with the album and the index it
     * was made for. It saves the address in the database and in that list entry, then lets
     * mHandler update the view only if that page is still shown.
     */
    @Override
    public void updateAddress(LocalPostionAlbum localPostionAlbum) {
        if (localPostionAlbum != null) {
            LocalAlbum localAlbum = localPostionAlbum.getLocalAlbum();
            int postion = localPostionAlbum.getPostion();
            mAlbumDao.update(localAlbum);
            localAlbumList.get(postion).setAlbum(localAlbum);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = localPostionAlbum;
            mHandler.sendMessage(msg);
        }
    }

    private void setData() {
        albumBrowerAdapter.setBrowserType(browserType);
        if (browserType == Constants.TYPE_LOCAL) {
            // Local mode: the album from the intent is looked up in the full database list to find
            // the starting page.
            mLocalAlbum = (LocalAlbum) getIntent().getSerializableExtra("album");
            calcAlbumData();
            albumBrowerAdapter.setLocalData(localAlbumList);
            titleText.setText(mLocalAlbum.getFileName());
            double longitude = mLocalAlbum.getLongtitude();
            double latitude = mLocalAlbum.getLatitude();
            boolean isGps = GpsExifPrase.checkIsValid(latitude, longitude);
            boolean hasAdress = StringUtils.isNotEmpty(mLocalAlbum.getAddr());
            // Same address-or-coordinates choice as onPageSelected. ViewPager.setCurrentItem
            // reports no page selection when the target already equals the current item, as with
            // index 0 at start, so the first page's title and location are filled here.
            if (hasAdress) {
                String address = mLocalAlbum.getAddr();
                gpsLayout.setVisibility(View.VISIBLE);
                gpsText.setText(address);
            } else if (isGps) {
                // 在子线程中获取地址信息
                String gpsString = GpsExifPrase.gpsToString(longitude, latitude);
                LocalPostionAlbum localPostionAlbum = new LocalPostionAlbum(
                        mLocalAlbum, position);
                GetAdressRunnable getAddressRunnable = new GetAdressRunnable(
                        this, this, localPostionAlbum);
                executorService.execute(getAddressRunnable);
                gpsText.setText(gpsString);
                gpsLayout.setVisibility(View.VISIBLE);
            } else {
                // 无gps信息
                gpsLayout.setVisibility(View.INVISIBLE);
            }
        } else if (browserType == Constants.TYPE_REMOTE_IMAGE
                || browserType == Constants.TYPE_REMOTE_VIDEO) {
            Intent intent = getIntent();
            // Remote mode: the starting index comes from the postion extra, defaulting to 0.
            position = intent.getIntExtra("postion", 0);
            ftpItemObjList = MainApp.getMainApp().getFtpItemObjList();
            mFtpItemObj = ftpItemObjList.get(position);
            albumBrowerAdapter.setRemoteData(ftpItemObjList);
            if (browserType == Constants.TYPE_REMOTE_IMAGE) {
                String fileName = mFtpItemObj.getFtpFile().getName();
                fileName = fileName.replace("", "");
                fileName = fileName.replace(".jpg", "");
                titleText.setText(getTitleName(fileName));
            } else if (browserType == Constants.TYPE_REMOTE_VIDEO) {
                String fileName = mFtpItemObj.getFtpFile().getName();
                fileName = fileName.replace("", "");
                fileName = fileName.replace(".mp4", "");
                titleText.setText(getTitleName(fileName));
            }
        }
        // For a starting index other than 0, this fires onPageSelected, which sets the title and
        // location again for that page.
        viewPage.setCurrentItem(position);
    }

    // 查找当前相册在列表中的位置
    private void calcAlbumData() {
        // The list is indexed the same way as the pager pages. If the album's id is not found,
        // position keeps its previous value (0 at start), and mLocalAlbum keeps the intent's copy.
        localAlbumList = mAlbumDao.queryAllOrderByTime(false);
        if (localAlbumList == null || (this.mLocalAlbum == null)) {
            return;
        }
        int size = localAlbumList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                LocalAlbum localAlbum = localAlbumList.get(i);
                if (mLocalAlbum.getId().equals(localAlbum.getId())) {
                    position = i;
                    // Swaps in the list's own instance, so later edits through setAlbum change the
                    // same object this screen reads.
                    mLocalAlbum = localAlbumList.get(position);
                    return;
                }
            }
        }
    }
}
