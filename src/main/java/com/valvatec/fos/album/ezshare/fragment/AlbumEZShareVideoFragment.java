/*
 * Lists the videos on a Wi-Fi SD card reached through the EZShare SDK in a five-column grid. It
 * lets the user select videos and download them to local storage. initOnclick builds the views and
 * triggers onRefresh. onRefresh queries the card on the thread pool and hands a status code back
 * through the handler to getListEZShare, which rebuilds the rows with
 * convertEZShareFile2ListEZShareObj. The selection methods end in checkSelectedChanged, which
 * reports only changes to the hosting AlbumListen. downloadEZShare queues one downLoadFile worker
 * per new video; the worker writes the file, saves a thumbnail and a database record, updates its
 * row and messages the handler to redraw. ezShareItemObjList is shared by the adapter, MainApp and
 * the download workers.
 */
package com.valvatec.fos.album.ezshare.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.valvatec.fos.album.ezshare.dapter.AlbumEZShareVideoAdapter;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.utils.BitmapUtils;
import com.valvatec.fos.utils.FileUtil;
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
 * @description: 局域网视频
 */

@SuppressLint("HandlerLeak")
public class AlbumEZShareVideoFragment extends BaseFragment implements
        AlbumEZShareVideoAdapter.EZShareVideoOnitemClick, SwipeRefreshLayout.OnRefreshListener {

    private AlbumListen albumListen;
    private RecyclerView recyclerView;
    private AlbumEZShareVideoAdapter ezShareVideoAdapter;
    private ImageLoader asyncImageLoader;
    /**
     * Last selection state reported to albumListen; checkSelectedChanged compares against it so
     * the listener hears only transitions.
     */
    private boolean isSelected;
    private EZShare ezShare;// ezshare的SDK
    /**
     * Starts empty and is replaced by each refresh with the card's file list; rows are rebuilt
     * from it.
     */
    private  ArrayList<EZFile> ezFileList= new ArrayList<EZFile>();//数据源
    /**
     * Null until the first refresh result arrives; afterwards the same instance is cleared and
     * refilled, never replaced.
     */
    private ArrayList<EZShareItemObj> ezShareItemObjList;//由EZFile转换得到的列表项
    private ExecutorService executorService;// 下载线程池
    /**
     * One intent is reused for every successful download broadcast; each success sets the same
     * extra again.
     */
    private Intent downLoadIntent; //通知相册刷新的广播
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The DOWN_ codes are handler message types sent from download workers; the EZSHARE_LIST_
     * codes are passed straight to getListEZShare and never travel as messages.
     */
    public static final int DOWN_FAILED = 17; //下载状态下载失败
    public static final int DOWN_SUCCESS=34;//下载状态下载成功
    public static final int EZSHARE_LIST_SUCC=34;//列表连接sdcard成功
    public static final int EZSHARE_LIST_NOFILE=35;//列表连接sdcard成功,但是没有文件
    public static final int EZSHARE_LIST_CONNECT_FAILED=36;//列表连接sdcard失败
    private AlbumDao albumDao;//数据库

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AlbumListen, otherwise this cast throws
        // ClassCastException.
        albumListen = (AlbumListen) activity;
    }

    @Override
    protected void initFragment(LayoutInflater inflater, ViewGroup container,
                                int layout) {
        // The layout argument is ignored; this fragment always inflates the same layout.
        super.initFragment(inflater, container, R.layout.fragment_remote_image_video);
    }

    @Override
    protected void initOnclick() {
        downLoadIntent = new Intent();
        downLoadIntent.setAction("android.intent.album.changed");
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        //设置下拉进度的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //监听器
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recycler_list);
        recyclerView.setHasFixedSize(true);
        // Five columns: real videos take one cell each, while a placeholder row (no files or
        // connection failed) spans all five.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int curListSize = ezShareItemObjList.size();
                int span;
                // Positions outside the current list also get the full width, so an out-of-range
                // query never indexes the list.
                if (position > -1 && position < curListSize) {
                    EZShareItemObj ezShareItemObj = ezShareItemObjList.get(position);
                    boolean isPlaceholder=ezShareItemObj.isEmpty()||ezShareItemObj.isWifiConnectFailed();
                    span = isPlaceholder ? 5: 1;
                } else {
                    span = 5;
                }
                return span;
            }
        });
        recyclerView.setLayoutManager(manager);
        // The decoration and scroll listener are attached before the adapter so the first layout
        // already uses them.
        recyclerView.addItemDecoration(new RemoteSpaceItemDecoration(30));
        // Image loading pauses only during flings; a finger drag keeps thumbnails loading.
        recyclerView.setOnScrollListener(new AutoLoadScrollListener(false, true));
        asyncImageLoader = ImageLoader.getInstance();
        ezShareVideoAdapter = new AlbumEZShareVideoAdapter(getActivity(), asyncImageLoader,recyclerView,this);
        ezShare = EZShare.getInstance(getActivity());
        albumDao=new AlbumDao(getActivity());
        // Refresh tasks share this pool with downloads, so with five downloads running a refresh
        // waits for a free thread.
        executorService = Executors.newFixedThreadPool(5);//创建线程池
        recyclerView.setAdapter(ezShareVideoAdapter);
        swipeRefreshLayout.setProgressViewOffset(false, 0, ScreenUtils.dip2px(24));
        // The spinner is shown before the first load; every branch of getListEZShare turns it off
        // again.
        swipeRefreshLayout.setRefreshing(true);
        // Must run last, after the pool, SDK instance, database and adapter exist, since the
        // refresh path uses all of them.
        onRefresh();

    }

    /**
     * 将EZFile转换为EZShareItemObj
     */
    private void convertEZShareFile2ListEZShareObj() {
        if (ezShareItemObjList == null) {
            ezShareItemObjList = new ArrayList<EZShareItemObj>();
        }
        // The list object is reused and emptied first, so the adapter and MainApp keep referring
        // to the same instance after a refresh. Items still waiting on their download are kept, so
        // the download updates its file's row.
        ArrayList<EZShareItemObj> oldList = new ArrayList<EZShareItemObj>(ezShareItemObjList);
        ezShareItemObjList.clear();//清空以前的数据，防止重复
        int size = ezFileList.size();
        EZShareItemObj ezShareItemObj;
        if(size>0){
            for (int i = 0; i < size; i++) {
                ezShareItemObj = new EZShareItemObj();
                ezShareItemObj.setChecked(false);
                ezShareItemObj.setEzFile(ezFileList.get(i));
                String fileName=ezFileList.get(i).getName();
                // A file counts as already downloaded when the album database holds a record under
                // its name, the same table a finished download adds to.
                if(albumDao.queryforName(fileName)!=null){
                    ezShareItemObj.setDownStatus(DownLoadStatus.EXIST);
                }else{
                    ezShareItemObj.setDownStatus(DownLoadStatus.NODOWNLOAD);
                }
                ezShareItemObj.setProgress(0);
                // The loop does not break, so if several old waiting rows share the name, the last
                // one wins; the kept row keeps its own checked flag and progress.
                for (EZShareItemObj old : oldList) {
                    if (old.getDownStatus() == DownLoadStatus.WAITTIINGDOWNLOAD && fileName != null && fileName.equals(old.getEzFile().getName())) {
                        ezShareItemObj = old;
                    }
                }
                ezShareItemObjList.add(ezShareItemObj);
            }
        }else{
            // An empty card yields one placeholder row, which getSpanSize stretches across the
            // grid.
            ezShareItemObj = new EZShareItemObj();
            ezShareItemObj.setEmpty(true);
            ezShareItemObjList.add(ezShareItemObj);
        }

    }

    /**
     * 退出编辑状态时取消所有选中项
     */
    public void setEdit(boolean isEdit) {
        // Clears checks only when leaving edit mode with something selected; isSelected then
        // follows, and the listener is told.
        if (!isEdit&&isSelected){
            // Called with isEdit true, or with nothing selected, this does nothing.
            for (EZShareItemObj s : ezShareItemObjList) {
                s.setChecked(false);
            }
            ezShareVideoAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        if (ezShareItemObjList != null) {
            // Every row is checked, placeholder rows included, so a list holding only a
            // placeholder still reports a selection.
            for (EZShareItemObj s : ezShareItemObjList) {
                s.setChecked(true);
            }
            ezShareVideoAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * 反选
     */
    public void invertAll() {
        if (ezShareItemObjList != null) {
            for (EZShareItemObj s : ezShareItemObjList) {
                // Each row flips on its own; for rows A checked and B unchecked the result is A
                // unchecked and B checked.
                s.setChecked(!s.isChecked());
            }
            ezShareVideoAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * 判断是否有选中项
     */
    public boolean checkIsSelected() {
        // This local shadows the field; the method only scans the list and never changes the
        // stored state.
        boolean isSelected = false;
        if (ezShareItemObjList == null) {
            return isSelected;
        }
        for (EZShareItemObj s : ezShareItemObjList) {
            if (s.isChecked()) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }


    /**
     * 下载
     */
    public void downloadEZShare() {
        // Expects the list to be loaded; a call before the first refresh result would throw on a
        // null list.
        int size = ezShareItemObjList.size();
        EZShareItemObj ezShareItemObj;
        for (int i = 0; i < size; i++) {
            ezShareItemObj = ezShareItemObjList.get(i);
            // Checked rows are always unchecked, but only NODOWNLOAD rows are queued; rows already
            // present, finished, failed or waiting are skipped.
            if (ezShareItemObj.isChecked()) {
                ezShareItemObj.setChecked(false);
                if(ezShareItemObj.getDownStatus() == DownLoadStatus.NODOWNLOAD){
                    ezShareItemObj.setDownStatus(DownLoadStatus.WAITTIINGDOWNLOAD);
                    // The list index is passed so the worker can take that row when queued.
                    downLoadFile(ezShareItemObj.getEzFile(),i);
                }
            }
        }
        // One redraw shows every queued row as waiting at once.
        ezShareVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Counts checked rows, placeholders included; like downloadEZShare it needs a loaded list.
     */
    public int getSelectEZShareCount(){
        int size =  ezShareItemObjList.size();
        int count=0;
        for(int i=0;i<size;i++){
            if (ezShareItemObjList.get(i).isChecked()){
                count++;
            }
        }
        return count;
    }

    /**
     * 选中项发生变化
     */
    public void checkSelectedChanged() {
        if (ezShareItemObjList == null) {
            // With no list yet the listener is told false every time, without touching isSelected.
            albumListen.selectListen(false);
            return;
        }
        boolean hasChecked=false;
        for (EZShareItemObj ezShareItemObj: ezShareItemObjList) {
            if(ezShareItemObj.isChecked()){
                hasChecked=true;
                break;
            }
        }
        // Example: first check makes isSelected true and fires selectListen(true); a second check
        // finds it already true and sends nothing.
        if (hasChecked) {
            if (!isSelected) {
                isSelected = true;
                albumListen.selectListen(isSelected);
            }
        } else {
            if (isSelected) {
                isSelected = false;
                albumListen.selectListen(isSelected);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The card is asked off the main thread, which Android keeps from the network; the list
        // is shown back on it.
        executorService.execute(() -> {
        // isShare reports whether the card is reachable; the result picks one of three status
        // codes.
        if(ezShare.isShare()){
            //如果已连接wifi，更新数据
            ezFileList = (ArrayList<EZFile>) ezShare.shareAllFile(1);
            // A null list from the SDK is treated the same as an empty one, showing the no-file
            // placeholder.
            if (ezFileList != null && ezFileList.size() > 0) {
                handler.post(() -> getListEZShare(EZSHARE_LIST_SUCC));// 有多媒体文件
            } else{
                handler.post(() -> getListEZShare(EZSHARE_LIST_NOFILE));// 无多媒体文件
            }
        }else{
            //若未连接wifi,显示连接失败提示
            handler.post(() -> getListEZShare(EZSHARE_LIST_CONNECT_FAILED));//SD卡连接失败
        }
        });
    }

    private void getListEZShare(int status){
        switch(status){
            // Every branch stops the spinner first, so a failed or empty refresh never leaves it
            // running.
            case EZSHARE_LIST_SUCC:
                swipeRefreshLayout.setRefreshing(false);
                // Rows are rebuilt from the ezFileList just fetched, keeping rows still waiting to
                // download.
                convertEZShareFile2ListEZShareObj();// 将EZFile转换为EZShareItemObj
                ezShareVideoAdapter.setData(ezShareItemObjList);
                break;
            case EZSHARE_LIST_NOFILE:
                swipeRefreshLayout.setRefreshing(false);
                if(ezShareItemObjList==null){
                    ezShareItemObjList = new ArrayList<EZShareItemObj>();
                }
                // The list is emptied and given a single placeholder; download workers already
                // holding rows keep updating those detached objects.
                ezShareItemObjList.clear();
                EZShareItemObj ezShareItemObj=new EZShareItemObj();
                ezShareItemObj.setEmpty(true);
                ezShareItemObjList.add(ezShareItemObj);
                ezShareVideoAdapter.setData(ezShareItemObjList);
                break;
            case EZSHARE_LIST_CONNECT_FAILED:
                swipeRefreshLayout.setRefreshing(false);
                if(ezShareItemObjList==null){
                    ezShareItemObjList = new ArrayList<EZShareItemObj>();
                }
                ezShareItemObjList.clear();
                EZShareItemObj ezShareItemObjConnectFailed=new EZShareItemObj();
                // This flag, like the empty flag, makes the row span the full grid and makes the
                // scroll listener report zero items.
                ezShareItemObjConnectFailed.setWifiConnectFailed(true);
                ezShareItemObjList.add(ezShareItemObjConnectFailed);
                ezShareVideoAdapter.setData(ezShareItemObjList);
                break;
        }
    }

    private class AutoLoadScrollListener extends RecyclerView.OnScrollListener {

        private final boolean pauseOnScroll;

        private final boolean pauseOnFling;

        public AutoLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int size;
            // A list holding only a placeholder counts as zero items, so the listener never sees
            // the placeholder as content.
            if(ezShareItemObjList!=null&&!(ezShareItemObjList.size() == 1 && (ezShareItemObjList.get(0).isEmpty()||ezShareItemObjList.get(0).isWifiConnectFailed()))){
                size = ezShareItemObjList.size();
            }else{
                size = 0;
            }
            switch (newState) {
                // Idle always resumes image loading, undoing any pause from dragging or settling.
                case RecyclerView.SCROLL_STATE_IDLE:
                    asyncImageLoader.resume();
                    // The boolean tells the host whether the list is moving; the last argument is
                    // always zero here.
                    albumListen.recycleViewScoll(false,size,0);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    albumListen.recycleViewScoll(true,size,0);
                    if (pauseOnScroll) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    albumListen.recycleViewScoll(true,size,0);
                    if (pauseOnFling) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;
            }

        }

    }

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
     * 通过url下载ez文件
     * @param ezFile 远程文件
     * @param indexInList 下载的文件在列表中的位置
     */
    private void downLoadFile(final EZFile ezFile,final int indexInList) {
        // The row is taken when queued, so a refresh that rebuilds the list meanwhile is not
        // indexed from the worker.
        final EZShareItemObj item = ezShareItemObjList.get(indexInList);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and updates that row directly. The adapter only redraws
                // once the handler receives the message.
                String name = localFileName(ezFile.getName());
                // A name with no usable last segment fails at once, before any connection or local
                // file is made.
                if (name == null) {
                    item.setDownStatus(DownLoadStatus.FAILED);
                    handler.sendEmptyMessage(DOWN_FAILED);//发送消息给handler,修改下载状态
                    return;
                }
                InputStream inputStream = null;
                try {
                    // Any exception from the connection leaves the stream null, so it falls
                    // through to the failure path below.
                    inputStream = getInputStream(ezFile,item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The local file is created before the stream is checked, so a failed connection
                // still goes through the delete below.
                File file = SdcardUtils.CreateGuideFile(8, name, Constants.STORAGE_TYPE_INNER_SD);
                boolean written = false;
                if(inputStream!=null){
                    written = FileUtil.writeFile(file, inputStream);
                }
                // Success is a whole write to a non-empty local file. A stream that broke midway
                // fails, and its part is deleted.
                if (written && file.length() > 0) {//下载成功
                    item.setDownStatus(DownLoadStatus.FINISH);
                    // Progress jumps straight to 100; nothing here updates it during the transfer.
                    item.setProgress(100);
                    //生成缩略图
                    File thumbFile = SdcardUtils.CreateGuideFile(6, name.replace(".mp4",".jpg"), Constants.STORAGE_TYPE_INNER_SD);
                    Bitmap bitmap = BitmapUtils.createVideoThumbnail(file.getAbsolutePath());
                    BitmapUtils.saveBitmap2file(bitmap,thumbFile);
                    //入数据库
                    long time = System.currentTimeMillis();
                    // Recording the name here is what makes convertEZShareFile2ListEZShareObj mark
                    // this file as existing on the next refresh.
                    albumDao.add(name, 1, time);
                    handler.sendEmptyMessage(DOWN_SUCCESS);
                } else {
                    // Every failure, including a null stream, ends here; when getInputStream
                    // already failed, the row is marked and a failure message sent a second time.
                    FileUtil.deleteFile(file.getAbsolutePath());// 下载失败，删除本地文件
                    item.setDownStatus(DownLoadStatus.FAILED);
                    handler.sendEmptyMessage(DOWN_FAILED);//发送消息给handler,修改下载状态
                }
            }
        };
        executorService.execute(run);
    }

    /**
     * 取远程文件名的最后一段作为本地文件名
     * @param name 远程文件名
     * @return 本地文件名，无效时返回null
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        // The last part after either slash kind is kept; for "DCIM/CLIP01.mp4" lastIndexOf gives
        // 4, so the result is "CLIP01.mp4", and a name without slashes gives -1 and stays whole.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // A name ending in a slash leaves an empty segment; "." and ".." are refused as well, so
        // no directory name becomes the target file.
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    /**
     * 获取远程文件输入流
     * @param ezFile 远程文件
     * @param item 列表项
     * @return InputStream
     * @throws Exception
     */
    private InputStream getInputStream(EZFile ezFile,EZShareItemObj item) throws Exception{
        String img = ezFile.getImgURL();
        // The stream is fetched from the URL the SDK reports as the file's image URL.
        HttpURLConnection conn = ezShare.DownloadConn(img);
        int code = conn.getResponseCode();
        InputStream inputStream = null;
        // Only 404 and 503 are treated as failure here; other codes go on to the length check.
        if (code == 404||code == 503) { //下载失败
            conn.disconnect();
            item.setDownStatus(DownLoadStatus.FAILED);
            handler.sendEmptyMessage(DOWN_FAILED);//发送消息给handler,修改下载状态
        }else{
            // getContentLength returns -1 when the length is unknown and 0 for an empty body, and
            // both are refused.
            long total= conn.getContentLength();//得到视频文件的总大小
            // 下载失败，返回的文件大小可能为0
            if (total > 0) {
                // The connection is left open for the caller to read; only the failure paths
                // disconnect it.
                inputStream = conn.getInputStream();//获取远程连接的输入流
            } else {
                conn.disconnect();
                item.setDownStatus(DownLoadStatus.FAILED);
                handler.sendEmptyMessage(DOWN_FAILED);//发送消息给handler,修改下载状态
            }
        }
        return inputStream;
    }

    /**
     * 列表监听点击
     * @param v 点击的view
     * @param pos 点击的position
     */
    @Override
    public void ezShareVideoClick(View v, int pos) {
        // Requires the host to be AlbumMainEZShareActivity; in edit mode a tap toggles the row,
        // otherwise it opens the browser.
        if(((AlbumMainEZShareActivity)getActivity()).getEditStatus()){
            EZShareItemObj ezShareItemObj = ezShareItemObjList.get(pos);
            ezShareItemObj.setChecked(!ezShareItemObj.isChecked());
            ezShareVideoAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }else{
            // The browser gets the list through MainApp rather than the intent, and pos indexes
            // into that same list.
            MainApp.getMainApp().setEzShareItemObjList(ezShareItemObjList);
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumEZShareBrowseActivity.class);
            intent.putExtra("browser_type", Constants.TYPE_ZESHARE_VIDEO);
            // The position travels under the key "postion", which the reading side has to use
            // exactly.
            intent.putExtra("postion", pos);
            startActivity(intent);
        }
    }

    //handler收到子线程的消息后，修改ui
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_SUCCESS:
                    //通知相册刷新数据
                    downLoadIntent.putExtra("album_message",Constants.ALBUM_ADD_TYPE);
                    // Sent through the application context, so it goes out even if the fragment
                    // has detached meanwhile.
                    MainApp.getContext().sendBroadcast(downLoadIntent);
                    ezShareVideoAdapter.notifyDataSetChanged();
                    break;
                case DOWN_FAILED:
                    // The worker has already set the row to FAILED; this only redraws it.
                    ezShareVideoAdapter.notifyDataSetChanged();//刷新列表显示下载失败
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }



}
