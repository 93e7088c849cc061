/*
 * Lists the image files offered by an EZShare card in a five-column grid, lets the user check them
 * in edit mode, and downloads the checked ones to local storage. A refresh runs on the pool, asks
 * ezShare for the files and posts a result code back to the handler's thread. There getListEZShare
 * rebuilds ezShareItemObjList and hands it to the adapter. The selection methods flip the checked
 * flag on those shared item objects, and checkSelectedChanged reports changes to AlbumListen.
 * Downloads run on the same pool, update each item's status and record the file in AlbumDao, then
 * post DOWN_SUCCESS or DOWN_FAILED so the handler redraws the grid. initOnclick must run first,
 * since it creates the pool, adapter, ezShare and DAO that every other method uses.
 */
package com.valvatec.fos.album.ezshare.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvatec.fos.BaseFragment;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.adpter.RemoteSpaceItemDecoration;
import com.valvatec.fos.album.ezshare.AlbumEZShareBrowseActivity;
import com.valvatec.fos.album.ezshare.AlbumMainEZShareActivity;
import com.valvatec.fos.album.ezshare.dapter.AlbumEZShareImageAdapter;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.GpsExifPrase;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.lz.share.EZFile;
import com.lz.share.EZShare;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能说明		相册图片
 */
@SuppressLint("HandlerLeak")
public class AlbumEZShareImageFragment extends BaseFragment implements AlbumEZShareImageAdapter.EZShareImageOnitemClick,SwipeRefreshLayout.OnRefreshListener{
    /** ********************* 自定义使用的变量、枚举、接口对象 ***************************** **/
    public static final int DOWN_SUCCESS = 34;
    /**
     * DOWN_SUCCESS (34) equals EZSHARE_LIST_SUCC (0x22), but they never meet: the download codes
     * go through handleMessage as msg.what, while the list codes reach getListEZShare through
     * posted runnables.
     */
    public static final int DOWN_FAILED = 17;


    /** ********************* 系统大件对象 ***************************************** **/
    private AlbumDao albumDao;
    /**
     * A fixed pool of five threads shared by refreshes and downloads, so at most five of these
     * tasks run at once and a refresh can queue behind running downloads.
     */
    private ExecutorService executorService;

    /**
     * Built once in initOnclick with the album-changed action and reused for every successful
     * download; each success puts the same extra again before sending.
     */
    private Intent downLoadIntent;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlbumEZShareImageAdapter ezShareImageAdapter;
    /**
     * Replaced wholesale by the refresh worker on a pool thread and read later on the handler's
     * thread by convertEZShareFile2ListEZShareObj.
     */
    private ArrayList<EZFile> ezFileList = new ArrayList<>();


    private EZShare ezShare;
    /**
     * Null until the first refresh result arrives. After that it holds either one row per card
     * file or a single placeholder row flagged empty or wifi-failed. The same list object is
     * cleared and refilled and passed to the adapter each time.
     */
    private ArrayList<EZShareItemObj> ezShareItemObjList;

    private AlbumListen albumListen;
    private ImageLoader asyncImageLoader;

    /**
     * The selection state last reported to albumListen; checkSelectedChanged compares against it
     * so the listener hears only transitions.
     */
    private boolean isSelected;
    /**
     * Result codes passed from onRefresh's worker to getListEZShare to choose how the list is
     * rebuilt.
     */
    public static final int EZSHARE_LIST_SUCC		= 0x22;
    public static final int EZSHARE_LIST_NOFILE		= 0x23;
    public static final int EZSHARE_LIST_CONNECT_FAILED = 0x24;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_SUCCESS:
                    // Sent through the application context, which stays valid even if the fragment
                    // has been detached by the time a download finishes.
                    downLoadIntent.putExtra("album_message", Constants.ALBUM_ADD_TYPE);
                    MainApp.getContext().sendBroadcast(downLoadIntent);
                    // The worker has already set the item's status and progress; this only redraws
                    // the rows.
                    ezShareImageAdapter.notifyDataSetChanged();
                    break;
                case DOWN_FAILED:
                    //下载失败，刷新状态
                    ezShareImageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * ******************************************************************
     * 函数名称	onAttach
     * 功能描述	第一个回调函数
     * [@see	void]
     * *******************************************************************
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AlbumListen; any other host fails this cast when the
        // fragment attaches.
        albumListen = (AlbumListen) activity;
    }

    /**
     * ******************************************************************
     * 函数名称	initFragment
     * 功能描述	加载布局
     *
     * @param inflater
     * @param container
     * @param savedInstanceState [@see	void]
     * *******************************************************************
     */
    @Override
    protected void initFragment(LayoutInflater inflater, ViewGroup container, int savedInstanceState) {
        // The int parameter slot carries the layout id to the base class in place of the incoming
        // value.
        super.initFragment(inflater, container, R.layout.fragment_remote_image_video);
    }

    /** 
      * ******************************************************************
      * 函数名称	initOnclick
      * 功能描述	初始化各处点击事件
      * [@see	void]
      * *******************************************************************
    */
    @Override
    protected void initOnclick() {
        downLoadIntent = new Intent();
        downLoadIntent.setAction("android.intent.album.changed");

        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recycler_list);
        recyclerView.setHasFixedSize(true);
        // Five columns; getSpanSize below lets a placeholder row take all five.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 5);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 空列表或连接失败的提示项占满一行
                int count = 5;
                // Example: after a failed connection the list holds one wifi-failed row, so
                // position 0 returns 5 and the notice fills the row. A normal file row returns 1,
                // and any position outside the list keeps 5.
                int dataSize = ezShareItemObjList.size();
                if (position > -1 && position < dataSize) {
                    EZShareItemObj item = ezShareItemObjList.get(position);
                    if (!item.isEmpty() && !item.isWifiConnectFailed()) count = 1;
                }
                return count;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        final RemoteSpaceItemDecoration decoration = new RemoteSpaceItemDecoration(30);
        recyclerView.addItemDecoration(decoration);
        // With these flags, images keep loading while the user drags and pause only during a
        // fling.
        recyclerView.setOnScrollListener(new AutoLoadScrollListener(false, true));

        asyncImageLoader = ImageLoader.getInstance();
        ezShareImageAdapter = new AlbumEZShareImageAdapter(getActivity(), asyncImageLoader, recyclerView, this);

        ezShare = EZShare.getInstance(getActivity());
        albumDao = new AlbumDao(getActivity());
        executorService = Executors.newFixedThreadPool(5);

        recyclerView.setAdapter(ezShareImageAdapter);

        swipeRefreshLayout.setProgressViewOffset(false, 0, ScreenUtils.dip2px(24));
        // Shows the spinner before the first fetch; later fetches come from the swipe gesture
        // calling onRefresh.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /** 
      * ******************************************************************
      * 函数名称	ezShareImageClick
      * 功能描述	图片点击监听事件
      * @param view
      * @param position	[@see	void]
      * *******************************************************************
    */
    @Override
    public void ezShareImageClick(View view, int position) {
        // The host must be AlbumMainEZShareActivity; its edit status decides whether a tap toggles
        // a check or opens the viewer.
        AlbumMainEZShareActivity ezShareActivity = (AlbumMainEZShareActivity) getActivity();
        if (ezShareActivity.getEditStatus()){
            EZShareItemObj item = ezShareItemObjList.get(position);
            item.setChecked(!item.isChecked());
            ezShareImageAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }else {
            // The viewer gets the whole list through MainApp rather than through intent extras.
            // Only the starting position travels in the intent, under the key spelled "postion".
            MainApp.getMainApp().setEzShareItemObjList(ezShareItemObjList);
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumEZShareBrowseActivity.class);
            intent.putExtra("browser_type", Constants.TYPE_ZESHARE_IMAGE);
            intent.putExtra("postion", position);
            startActivity(intent);
        }
    }

    /** 
      * ******************************************************************
      * 函数名称	convertEZShareFile2ListEZShareObj
      * 功能描述	将ezshare文件列表转换为列表项
      * [@see	void]
      * *******************************************************************
    */
    private void convertEZShareFile2ListEZShareObj(){
        if (ezShareItemObjList == null){
            ezShareItemObjList = new ArrayList<>();
        }
        // Items still waiting on their download are kept, so the download updates its file's row.
        ArrayList<EZShareItemObj> oldList = new ArrayList<>(ezShareItemObjList);
        // Cleared in place, so the adapter and MainApp, which may hold this same list object, see
        // the new rows.
        ezShareItemObjList.clear();
        int size = ezFileList.size();
        if (size > 0){
            for (int i=0;i<size;i++){
                EZShareItemObj item = new EZShareItemObj();
                item.setChecked(false);
                item.setEzFile(ezFileList.get(i));
                String name = ezFileList.get(i).getName();
                // A name already stored in AlbumDao marks the row EXIST, and downloadEZShare
                // queues only NODOWNLOAD rows, so files already on the phone are not fetched
                // again.
                if (albumDao.queryforName(name) != null) {
                    item.setDownStatus(DownLoadStatus.EXIST);
                }else {
                    item.setDownStatus(DownLoadStatus.NODOWNLOAD);
                }
                item.setProgress(0);
                // Example: if "a.jpg" was WAITTIINGDOWNLOAD before the refresh, its old object
                // replaces the fresh one, keeping its checked flag and progress. If several old
                // rows match, the last one wins. Rows that were FINISH or FAILED get fresh
                // objects, which makes failed files downloadable again.
                for (EZShareItemObj old : oldList) {
                    if (old.getDownStatus() == DownLoadStatus.WAITTIINGDOWNLOAD && name != null && name.equals(old.getEzFile().getName())) {
                        item = old;
                    }
                }
                ezShareItemObjList.add(item);
            }
        }else {
            // With no files the list becomes one empty placeholder, which the grid spans across
            // all five columns.
            EZShareItemObj ezShareItemObj = new EZShareItemObj();
            ezShareItemObj.setEmpty(true);
            ezShareItemObjList.add(ezShareItemObj);
        }
    }


    /**
     * ******************************************************************
     * 函数名称	setEdit
     * 功能描述	退出编辑时取消所有选择
     * @param isEdit [@see	void]
     * *******************************************************************
     */
    public void setEdit(boolean isEdit) {
        // Checks are cleared only when leaving edit mode while something was selected; isSelected
        // then follows, and the listener is told.
        if (!isEdit && isSelected) {
            for (EZShareItemObj item : ezShareItemObjList) {
                item.setChecked(false);
            }
            // One redraw after all checks are cleared, followed by checkSelectedChanged reporting
            // the drop to false.
            ezShareImageAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * Marks every row, then lets checkSelectedChanged report true only if nothing was checked
     * before.
     */
    public void selectAll() {
        if (ezShareItemObjList != null) {
            for (EZShareItemObj item : ezShareItemObjList) {
                item.setChecked(true);
            }
            ezShareImageAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * Flips each row's check; with one checked row out of three, two end up checked afterwards.
     */
    public void invertAll() {
        if (ezShareItemObjList != null) {
            for (EZShareItemObj item : ezShareItemObjList) {
                item.setChecked(!item.isChecked());
            }
            ezShareImageAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * ******************************************************************
     * 函数名称	checkIsSelected
     * 功能描述	判断是不是选择了
     * @return	 [@see	boolean]
     * *******************************************************************
     */
    public boolean checkIsSelected() {
        // Before the first refresh result there is nothing to select.
        if (null == ezShareItemObjList){
            return false;
        }
        // Stops at the first checked row. Unlike isSelected(), this reads the live flags and never
        // notifies the listener.
        for (EZShareItemObj item : ezShareItemObjList) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * ******************************************************************
     * 函数名称	downloadEZShare
     * 功能描述     	下载选中的ezshare图片
     * [@see
     * void]
     */
    public void downloadEZShare() {
        // Expects the list to be loaded; it is read without a null check.
        int size = ezShareItemObjList.size();
        for (int i = 0; i < size; i++) {
            EZShareItemObj item = ezShareItemObjList.get(i);
            // Every checked row is unchecked, but only NODOWNLOAD rows are queued. EXIST, waiting,
            // finished and failed rows are skipped until a refresh recreates them.
            if (item.isChecked()) {
                item.setChecked(false);
                if (item.getDownStatus() == DownLoadStatus.NODOWNLOAD) {
                    // Status changes before queueing, so a refresh that runs during the download
                    // keeps this object in the rebuilt list.
                    item.setDownStatus(DownLoadStatus.WAITTIINGDOWNLOAD);
                    EZFile ezFile = ezShareItemObjList.get(i).getEzFile();
                    // The index is passed so the worker can take the same entry; it refers to
                    // the list as it was when queued.
                    downLoadFile(ezFile, i);
                }
            }
        }
        // A single redraw after the loop shows every row that moved to waiting.
        ezShareImageAdapter.notifyDataSetChanged();
    }



    /** 
      * ******************************************************************
      * 函数名称	getSelectEZShareCount
      * 功能描述	获取ezshare的选择数量
      * @return	 [@see	int]
      * *******************************************************************
      */
    public int getSelectEZShareCount() {
        // Counts checked rows in the current list; like downloadEZShare it expects the list to be
        // loaded.
        int count = 0;
        int size = ezShareItemObjList.size();
        for (int i = 0; i < size; i++) {
            if (ezShareItemObjList.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * ******************************************************************
     * 函数名称	checkSelectedChanged
     * 功能描述	选择状态变化时通知监听
     * [@see	void]
     * *******************************************************************
     */
    public void checkSelectedChanged() {
        // Before the first load it reports false directly and leaves isSelected unchanged.
        if (ezShareItemObjList == null) {
            albumListen.selectListen(false);
            return;
        }
        for (EZShareItemObj item : ezShareItemObjList) {
            if (item.isChecked()) {
                // Example: with isSelected false, checking one row sets it true and calls
                // selectListen(true). Checking a second row returns here without another call.
                if (!isSelected) {
                    isSelected = true;
                    albumListen.selectListen(isSelected);
                }
                return;
            }
        }
        // Reached only when no row is checked; the listener hears false only if true was last
        // reported.
        if (isSelected) {
            isSelected = false;
            albumListen.selectListen(isSelected);
        }
    }

    /** 
      * ******************************************************************
      * 函数名称	onRefresh
      * 功能描述	刷新数据
      * [@see	void]
      * *******************************************************************
    */
    @Override
    public void onRefresh() {
        // The card is asked off the main thread, which Android keeps from the network; the list
        // is shown back on it.
        executorService.execute(() -> {
        // When the card is not sharing, the grid shows the connection-failed row.
        if (ezShare.isShare()){
            // The returned list is cast to ArrayList and stored in the field from this pool
            // thread.
            ezFileList = (ArrayList<EZFile>) ezShare.shareAllFile(0);
            if (ezFileList != null && ezFileList.size() > 0){
                // Each outcome is posted, so getListEZShare always runs on the handler's thread
                // and never on the pool.
                handler.post(() -> getListEZShare(AlbumEZShareImageFragment.EZSHARE_LIST_SUCC));
            }else {
                handler.post(() -> getListEZShare(AlbumEZShareImageFragment.EZSHARE_LIST_NOFILE));
            }
        }else {
            handler.post(() -> getListEZShare(AlbumEZShareImageFragment.EZSHARE_LIST_CONNECT_FAILED));
        }
        });
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * ******************************************************************
     * 函数名称	getListEZShare
     * 功能描述	根据获取结果刷新ezshare列表
     * @param result [@see	void]
     * *******************************************************************
     */
    private void getListEZShare(int result) {
        switch (result) {
            case EZSHARE_LIST_SUCC:
                // Every branch stops the spinner, whether it was started by initOnclick or by the
                // swipe gesture.
                swipeRefreshLayout.setRefreshing(false);
                convertEZShareFile2ListEZShareObj();
                // The adapter receives the same list object that convertEZShareFile2ListEZShareObj
                // refilled.
                ezShareImageAdapter.setData(ezShareItemObjList);
                break;
            case EZSHARE_LIST_CONNECT_FAILED:
                swipeRefreshLayout.setRefreshing(false);
                if (ezShareItemObjList == null) {
                    ezShareItemObjList = new ArrayList<>();
                }
                // Every file row is replaced by a single wifi-failed row; waiting items are not
                // carried over in this case.
                ezShareItemObjList.clear();
                EZShareItemObj ezShareItemObj = new EZShareItemObj();
                ezShareItemObj.setWifiConnectFailed(true);
                ezShareItemObjList.add(ezShareItemObj);
                ezShareImageAdapter.setData(ezShareItemObjList);
                break;
            case EZSHARE_LIST_NOFILE:
                swipeRefreshLayout.setRefreshing(false);
                if (ezShareItemObjList == null) {
                    ezShareItemObjList = new ArrayList<>();
                }
                // Same as the connection case, but the single row is flagged empty, so the grid
                // shows the no-file notice.
                ezShareItemObjList.clear();
                EZShareItemObj ezShareItemObjNofile = new EZShareItemObj();
                ezShareItemObjNofile.setEmpty(true);
                ezShareItemObjList.add(ezShareItemObjNofile);
                ezShareImageAdapter.setData(ezShareItemObjList);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the state last reported to the listener, not a fresh scan of the rows.
     */
    public boolean isSelected(){
        return isSelected;
    }

    @Override
    public void onDestroy() {
        // Downloads already queued still finish; the pool's threads then end.
        executorService.shutdown();
        super.onDestroy();
    }



    /**
     * ******************************************************************
     * 函数名称	downLoadFile
     * 功能描述	下载ezshare图片到手机中
     * @param ezFile
     * @param indexInList
     * [@see	void]
     * *******************************************************************
     */
    private void downLoadFile(final EZFile ezFile,final int indexInList) {
        // The item is taken when queued, so a refresh that rebuilds the list meanwhile is not
        // indexed from the worker.
        final EZShareItemObj item = ezShareItemObjList.get(indexInList);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    // Any exception from opening the connection is logged and leaves inputStream
                    // null, which leads to the failure branch below.
                    inputStream = getInputStream(ezFile,item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The target file is created before the stream is checked, so the failure branch
                // deletes it even when nothing was written.
                File dst = SdcardUtils.CreateGuideFile(7, ezFile.getName(), Constants.STORAGE_TYPE_INNER_SD);
                boolean written = false;
                if (inputStream != null) {
                    written = FileUtil.writeFile(dst, inputStream);
                }

                // Success is a whole write to a non-empty file; a stream that broke midway fails.
                if (written && dst.length() > 0) {

                    // Status and progress change on this worker thread; they show on screen when
                    // the handler redraws after the message sent below.
                    item.setDownStatus(DownLoadStatus.FINISH);
                    item.setProgress(100);
                    // The downloaded file is copied to a second location built by CreateGuideFile
                    // with a different first argument.
                    File newFile = SdcardUtils.CreateGuideFile(6, ezFile.getName(), Constants.STORAGE_TYPE_INNER_SD);
                    FileUtil.copyFile(dst.getAbsolutePath(), newFile.getAbsolutePath());
                    String name = ezFile.getName();
                    // The stored time is the moment the download completed, not a time taken from
                    // the image.
                    long dateTaken = System.currentTimeMillis();
                    // GPS data is read from the downloaded file; only a valid result is stored,
                    // through the overload that takes it.
                    GpsInfo gpsInfo = GpsExifPrase.getImageExifInterfaceData(dst.getAbsolutePath());
                    if (GpsExifPrase.checkIsValid(gpsInfo)) {
                        albumDao.add(name, 0, dateTaken, gpsInfo);
                    } else {
                        albumDao.add(name, 0, dateTaken);
                    }
                    // The handler broadcasts the album change and redraws the grid.
                    handler.sendEmptyMessage(DOWN_SUCCESS);
                } else {
                    // Removes the empty or partial file so the name is not left on storage after a
                    // failed transfer.
                    FileUtil.deleteFile(dst.getAbsolutePath());
                    item.setDownStatus(DownLoadStatus.FAILED);
                    handler.sendEmptyMessage(DOWN_FAILED);
                }

            }
        };
        executorService.execute(run);

    }

    /**
     * ******************************************************************
     * 函数名称	getInputStream
     * 功能描述	获取图片的输入流
     * @param ezFile
     * @param item
     * @throws Exception
     *            @return [@see	java.io.InputStream]
     * *******************************************************************
     */
    private InputStream getInputStream(EZFile ezFile,EZShareItemObj item) throws Exception {
        // Opens a connection to the file's image URL through ezShare.
        HttpURLConnection conn = ezShare.DownloadConn(ezFile.getImgURL());

        int responseCode = conn.getResponseCode();

        // Only 404 and 503 are rejected here; any other code, for example 500, goes on to the
        // length check.
        if (responseCode == 404 || responseCode == 503) {
            conn.disconnect();
            item.setDownStatus(DownLoadStatus.FAILED);
            handler.sendEmptyMessage(DOWN_FAILED);
            return null;
        }
        // getContentLength returns -1 when the length is unknown. So a response with no length
        // header fails here, just like one that is empty.
        long fileSize = conn.getContentLength();
        if (fileSize <= 0) {
            conn.disconnect();
            item.setDownStatus(DownLoadStatus.FAILED);
            handler.sendEmptyMessage(DOWN_FAILED);
            return null;
        }
        // The stream is returned open; the caller reads it into the target file.
        return conn.getInputStream();
    }




    /**
     * 列表滚动监听，控制图片加载的暂停与恢复
     */
    private class AutoLoadScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Construction in initOnclick passes false here and true for pauseOnFling.
         */
        private final boolean pauseOnScroll;        // 当视图滚动时候暂停加载&显示图片
        private final boolean pauseOnFling;            // 当用户在屏幕上快速扫动时暂停加载&显示图片

        public AutoLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            // The size given to the listener excludes the placeholder: a list holding only an
            // empty or wifi-failed row reports 0, while one real file reports 1.
            int size;
            if (ezShareItemObjList == null) {
                size = 0;
            } else {
                if (ezShareItemObjList.size() == 1) {
                    if (ezShareItemObjList.get(0).isEmpty() || ezShareItemObjList.get(0).isWifiConnectFailed()) {
                        size = 0;
                    } else {
                        size = ezShareItemObjList.size();
                    }
                } else {
                    size = ezShareItemObjList.size();
                }
            }
            switch (scrollState) {
                // Returning to idle always resumes the loader.
                case RecyclerView.SCROLL_STATE_IDLE:
                    asyncImageLoader.resume();
                    // Reports that scrolling stopped, together with the current file count.
                    albumListen.recycleViewScoll(false, size, 0);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Dragging counts as scrolling for the listener; because pauseOnScroll is
                    // false, the loader is resumed here.
                    albumListen.recycleViewScoll(true, size, 0);
                    if (pauseOnScroll) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // A fling also counts as scrolling; because pauseOnFling is true, image
                    // loading pauses until the list is idle.
                    albumListen.recycleViewScoll(true, size, 0);
                    if (pauseOnFling) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;
            }
        }
    }

}
