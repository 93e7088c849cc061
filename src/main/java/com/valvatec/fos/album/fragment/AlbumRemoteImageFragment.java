/*
 * Lists the jpg and mp4 files in the FTP server's /image/ and /video/ folders in a five-column
 * grid, and lets the user open, select, download or delete them. Listing, downloading and deleting
 * run as tasks on a five-thread pool. The FTP callbacks only post empty messages, each id being a
 * client result code plus MESSAGE_OFFSET, to a handler that updates ftpItemObjList and the
 * adapter. Each refresh refills the raw FTPFile list and rebuilds the rows from it, with one
 * placeholder row when there are no files or the connection fails. Selection changes go to the
 * host activity through AlbumListen, which onAttach takes from that activity.
 */
package com.valvatec.fos.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.valvatec.fos.album.AlbumBrowseActivity;
import com.valvatec.fos.album.AlbumMainActivity;
import com.valvatec.fos.album.adpter.AlbumRemoteImageAdapter;
import com.valvatec.fos.album.adpter.RemoteSpaceItemDecoration;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.dialog.DeleteWaitingDialog;
import com.valvatec.fos.fastscroll.FastScrollRecyclerView;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.GpsExifPrase;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.modules.ftp.GuideFtpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilters;

/**
 * Serves as the adapter's click listener for image and video rows and as the swipe layout's
 * refresh listener, so a pull down lists both folders again.
 */
@SuppressLint("HandlerLeak")
public class AlbumRemoteImageFragment extends BaseFragment implements AlbumRemoteImageAdapter.RemoteImageAndVideoOnitemClick,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private final String TAG = AlbumRemoteImageFragment.class.getSimpleName();

    // Message ids are the FTP client result codes shifted by MESSAGE_OFFSET
    public static final int MESSAGE_OFFSET = Constants.MESSAGE_OFFSET;
    private static final int MESSAGE_FTP_DISCONNECT = MESSAGE_OFFSET + GuideFtpClient.FTP_CONNECT_FAIL;
    private static final int MESSAGE_DOWNLOAD_FTP_PROGRESS = MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_LOADING;
    private static final int MESSAGE_DOWNLOAD_FTP_PROGRESS_SUCCESS = MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_SUCCESS;
    private static final int MESSAGE_DOWNLOAD_FTP_PROGRESS_ERROR = MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_FAIL;
    private static final int MESSAGE_FTP_LIST_SUCCESS = MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_SUCCESS;
    private static final int MESSAGE_FTP_LIST_ERROR = MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_FAIL;
    private static final int MESSAGE_FTP_LIST_NULL = MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE;
    private static final int MESSAGE_DELETE_FTP_LIST_SUCCESS = MESSAGE_OFFSET + GuideFtpClient.FTP_DELETEFILE_SUCCESS;

    private FastScrollRecyclerView recyclerView;
    /**
     * Raw FTP entries gathered by the current refresh, filtered to jpg and mp4, each carrying its
     * folder path in its group field. The list callbacks fill it from pool threads and
     * convertFtpFile2ListItemFtpObj reads it inside the handler.
     */
    private ArrayList<FTPFile> ftpFileInfraredThumbnailList = new ArrayList<FTPFile>();
    /**
     * Rows given to the adapter. It is null until the first list result or connection failure
     * reaches the handler, which is why several methods check it for null.
     */
    private ArrayList<FtpItemObj> ftpItemObjList;
    private AlbumRemoteImageAdapter remoteImageAdapter;
    private ImageLoader asyncImageLoader;
    private GuideFtpClient guideFtpClient;
    private AlbumDao albumDao;
    private AlbumListen albumListen;
    private ExecutorService executorService;
    /**
     * Whether any row was checked at the last checkSelectedChanged; the listener is called only
     * when this value flips.
     */
    private boolean isSelected;
    /**
     * Broadcast intent with the action android.intent.album.changed, built once in initOnclick and
     * sent again after every verified download.
     */
    private Intent downLoadIntent;
    private DeleteWaitingDialog deleteWaitingDialog;

    /**
     * Size of the delete waiting dialog in dp, turned into pixels by showDeleteingDialog.
     */
    public static final int DIALOG_WIDTH_DP = 140;
    public static final int DIALOG_HIGHT_DP = 90;

    /**
     * Carries out every UI update for the FTP work. Background callbacks send only a message id,
     * so any data they produce must already sit in fields such as ftpFileInfraredThumbnailList or
     * in the FtpItemObj rows.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Time of the last progress redraw. It starts at 0, so the first progress message always
        // redraws.
        private long lastRefreshTime = 0L;

        @Override
        public void handleMessage(Message msg) {
            long currentTime;
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_FTP_PROGRESS_SUCCESS:
                    // Other album screens learn of the new file through the broadcast, and the
                    // redraw shows the row as finished.
                    downLoadIntent.putExtra("album_message", Constants.ALBUM_ADD_TYPE);
                    MainApp.getContext().sendBroadcast(downLoadIntent);
                    remoteImageAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_DOWNLOAD_FTP_PROGRESS_ERROR:
                    remoteImageAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_DOWNLOAD_FTP_PROGRESS:
                    currentTime = System.currentTimeMillis();
                    // The 20 ms gap is measured from the last redraw, so fast progress messages
                    // still redraw about every 20 ms.
                    if (Math.abs(currentTime - lastRefreshTime) > 20) {
                        remoteImageAdapter.notifyDataSetChanged();
                        lastRefreshTime = currentTime;
                    }
                    break;
                case MESSAGE_FTP_DISCONNECT:
                    // A connection failure replaces the whole grid with a single failure
                    // placeholder row.
                    swipeRefreshLayout.setRefreshing(false);
                    exceptionFtp(GuideFtpClient.FTP_CONNECT_FAIL);
                    break;
                case MESSAGE_FTP_LIST_SUCCESS:
                    swipeRefreshLayout.setRefreshing(false);
                    // Each folder's list result posts its own message, so one refresh can rebuild
                    // the rows more than once, each time from every file gathered so far.
                    convertFtpFile2ListItemFtpObj();
                    remoteImageAdapter.setData(ftpItemObjList);
                    break;
                case MESSAGE_FTP_LIST_ERROR:
                    swipeRefreshLayout.setRefreshing(false);
                    exceptionFtp(GuideFtpClient.FTP_LISTFILE_FAIL);
                    break;
                case MESSAGE_DELETE_FTP_LIST_SUCCESS:
                    // Arrives after the delete task, whether or not the device delete threw. The
                    // rows were already removed in deletFTPList, so this only clears the selection
                    // state and closes the dialog.
                    remoteImageAdapter.notifyDataSetChanged();
                    isSelected = false;
                    albumListen.selectListen(isSelected);
                    deleteWaitingDialog.dismiss();
                    break;
                case MESSAGE_FTP_LIST_NULL:
                    swipeRefreshLayout.setRefreshing(false);
                    exceptionFtp(GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement AlbumListen.
        albumListen = (AlbumListen) activity;
    }

    @Override
    protected void initFragment(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // The layout is always fragment_remote_image_video; layoutId is not used.
        super.initFragment(inflater, container, R.layout.fragment_remote_image_video);
    }

    @Override
    protected void initOnclick() {
        // The views, adapter, FTP client and pool are all created before calcRemoteImageList runs,
        // so the handler's targets already exist when the first listing result arrives.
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

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        // A placeholder row (empty folder or failed connection) spans all 5 columns so its message
        // fills the width, while each file takes one cell. For a list holding one empty
        // placeholder, position 0 gets span 5; a position outside the list gets 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isEmpty = false;
                int listSize = ftpItemObjList.size();
                if (position > -1 && position < listSize) {
                    FtpItemObj listItemFtpObj = ftpItemObjList.get(position);
                    if (listItemFtpObj.isIsftpEmpty() || listItemFtpObj.isWifiConnectFailed()) {
                        isEmpty = true;
                    }
                    return isEmpty ? 5 : 1;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // 30 is the spacing passed to RemoteSpaceItemDecoration.
        RemoteSpaceItemDecoration mSpaceItemDecoration = new RemoteSpaceItemDecoration(30);
        recyclerView.addItemDecoration(mSpaceItemDecoration);
        // With these flags, image loading keeps running while the user drags and pauses only
        // during a fling.
        recyclerView.setOnScrollListener(
                new AutoLoadScrollListener(false, true));
        asyncImageLoader = ImageLoader.getInstance();
        remoteImageAdapter = new AlbumRemoteImageAdapter(this.getActivity(), asyncImageLoader, recyclerView, this);
        // This one client instance serves the listing, download and delete tasks on every pool
        // thread.
        guideFtpClient = new GuideFtpClient(Constants.FTP_HOST, Constants.FTP_PORT, Constants.FTP_USERNAME, Constants.FTP_PASSWORD);
        albumDao = new AlbumDao(getActivity());
        // Five worker threads, so up to five listings, downloads or deletes can run at once, and
        // further tasks wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(5);
        recyclerView.setAdapter(remoteImageAdapter);
        calcRemoteImageList();
        swipeRefreshLayout.setProgressViewOffset(false, 0, ScreenUtils.dip2px(24));
        // The spinner is started by hand for the first load. The handler's cases for list success,
        // list failure, empty folder and disconnect turn it off.
        swipeRefreshLayout.setRefreshing(true);
        deleteWaitingDialog = new DeleteWaitingDialog(getActivity());
    }

    /**
     * One pool task clears the raw list and then lists /image/ followed by /video/, so files from
     * both folders build up in the same list. An exception is only printed.
     */
    private void calcRemoteImageList() {
        Runnable task = new Runnable() {
            public void run() {
                try {
                    ftpFileInfraredThumbnailList.clear();
                    getRemoteFiles("/image/");
                    getRemoteFiles("/video/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executorService.execute(task);
    }

    /**
     * Lists one folder. The path must end with a slash, because it is later joined directly to a
     * file name to build the server path, for example /image/ plus a.jpg gives /image/a.jpg.
     */
    private void getRemoteFiles(final String path) {
        try {
            guideFtpClient.listFiles(path, FTPFileFilters.NON_NULL, new GuideFtpClient.FtpListFileListener() {
                @Override
                public void onFtpListFile(int result, List<FTPFile> list) {
                    switch (result) {
                        // Results 19, 20 and 21 map to the message ids MESSAGE_OFFSET + 19, + 20
                        // and + 21 (+ 19 when files are already listed). Other results post
                        // nothing, so the refresh spinner keeps spinning.
                        case GuideFtpClient.FTP_LISTFILE_SUCCESS:
                            FileUtil.writeLogFile(1, TAG, "FTP获取列表成功:" + list.size());
                            for (int i = 0; i < list.size(); i++) {
                                Log.v("YYF", "通过FTP获得 fileName=" + list.get(i).getName());
                                FTPFile f = list.get(i);
                                // The extension is the text after the last dot and is compared
                                // case-sensitively. a.JPG is skipped, and so is a name with no
                                // dot: lastIndexOf gives -1, so substring(0) returns the whole
                                // name.
                                int lastDotIndex = f.getName().lastIndexOf(".");
                                String extension = f.getName().substring(lastDotIndex + 1);
                                if (extension.equals("jpg") || extension.equals("mp4")) {
                                    // The folder is kept in the FTPFile's group field;
                                    // convertFtpFile2ListItemFtpObj copies it into the row as its
                                    // remote dir.
                                    f.setGroup(path);
                                    ftpFileInfraredThumbnailList.add(f);
                                }
                            }
                            handler.sendEmptyMessage(MESSAGE_FTP_LIST_SUCCESS);
                            break;
                        case GuideFtpClient.FTP_LISTFILE_FAIL:
                            FileUtil.writeLogFile(1, TAG, "FTP获取列表失败");
                            handler.sendEmptyMessage(MESSAGE_FTP_LIST_ERROR);
                            break;
                        case GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE:
                            FileUtil.writeLogFile(1, TAG, "FTP获取列表无文件");
                            // an empty /video/ must not hide the pictures already listed from /image/
                            handler.sendEmptyMessage(ftpFileInfraredThumbnailList.isEmpty() ? MESSAGE_FTP_LIST_NULL : MESSAGE_FTP_LIST_SUCCESS);
                            break;
                    }
                }
            }, new GuideFtpClient.FtpConnectListener() {
                @Override
                public void onFtpConnect(int state) {
                    FileUtil.writeLogFile(1, TAG, "FTP连接状态回调:" + state);
                    // Only the failure state posts a message; every other state is just logged.
                    if (state == GuideFtpClient.FTP_CONNECT_FAIL) {
                        handler.sendEmptyMessage(MESSAGE_FTP_DISCONNECT);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.writeLogFile(1, TAG, "获取FTP列表出错:" + e.getMessage());
        }
    }

    /**
     * Every progress callback writes into the item itself, so a refresh or delete that moves it
     * in ftpItemObjList meanwhile changes no other item.
     */
    private void downloadFileFromFtpServer(String remoteDir, final FtpItemObj listItemFtpObj, final int indexInList) {
        // The name and the picture flag are read once on the calling thread, and the task works
        // from these copies.
        final String finalFileName = listItemFtpObj.getFtpFile().getName();
        final boolean isPic = listItemFtpObj.isPicture();
        final String serverPathWithFileName = remoteDir + finalFileName;
        Runnable task = new Runnable() {
            public void run() {
                // Pictures and videos go to different local folders, chosen by the first argument
                // of getGuideRootFilePath. The full path below is localPath plus the name, so the
                // two must join as a path.
                String localPath = isPic ? SdcardUtils.getGuideRootFilePath(1, Constants.STORAGE_TYPE_INNER_SD)
                        : SdcardUtils.getGuideRootFilePath(4, Constants.STORAGE_TYPE_INNER_SD);
                // Accepts only a name that lands directly inside localPath, such as a.jpg. Names
                // like ../a.jpg or sub/a.jpg are marked failed before anything is written.
                if (!isDirectChild(localPath, finalFileName)) {
                    FileUtil.writeLogFile(1, TAG, "FTP文件名无效:" + finalFileName);
                    listItemFtpObj.setDownStatus(DownLoadStatus.FAILED);
                    handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FTP_PROGRESS_ERROR);
                    return;
                }
                try {
                    guideFtpClient.downloadSingleFile(serverPathWithFileName,
                            localPath, finalFileName,
                            new GuideFtpClient.FtpProgressListener() {
                                @Override
                                public void onFtpProgress(int result, long current, File localFile) {
                                    switch (result) {
                                        case GuideFtpClient.FTP_DOWN_LOADING:
                                            listItemFtpObj.setDownStatus(DownLoadStatus.DOWNLOADING);
                                            // current is cast to int and shown as the progress
                                            // value; the success case later sets it to 100.
                                            listItemFtpObj.setProgress((int) current);
                                            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FTP_PROGRESS);
                                            break;
                                        case GuideFtpClient.FTP_DOWN_SUCCESS:
                                            String fullPath = localPath + finalFileName;
                                            // A finished transfer counts only if
                                            // FileUtil.verifyFile accepts the file. Otherwise the
                                            // file is deleted and the row is marked failed, and no
                                            // database record is added.
                                            if (FileUtil.verifyFile(fullPath)) {
                                                listItemFtpObj.setDownStatus(DownLoadStatus.FINISH);
                                                listItemFtpObj.setProgress(100);
                                            } else {
                                                FileUtil.deleteFile(fullPath);
                                                listItemFtpObj.setDownStatus(DownLoadStatus.FAILED);
                                                handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FTP_PROGRESS_ERROR);
                                                break;
                                            }
                                            // The database key is the name without its extension,
                                            // so a.jpg becomes a. convertFtpFile2ListItemFtpObj
                                            // builds the same key when it looks up existing
                                            // downloads.
                                            String checkName = isPic ? finalFileName.replace("", "").replace(".jpg", "") : finalFileName.replace("", "").replace(".mp4", "");
                                            // The album date comes from the server's timestamp for
                                            // the file, not from the local copy.
                                            long date = listItemFtpObj.getFtpFile().getTimestamp().getTimeInMillis();
                                            GpsInfo gpsInfo = GpsExifPrase.getImageExifInterfaceData(fullPath);
                                            boolean isValid = GpsExifPrase.checkIsValid(gpsInfo);
                                            // The second argument of albumDao.add is 0 for
                                            // pictures and 1 for videos. GPS data read from EXIF
                                            // is stored only for pictures whose data passes
                                            // checkIsValid.
                                            if (isPic) {
                                                if (isValid) {
                                                    albumDao.add(checkName, 0, date,
                                                            gpsInfo);
                                                } else {
                                                    albumDao.add(checkName, 0, date);
                                                }

                                            } else {
                                                albumDao.add(checkName, 1, date);
                                            }
                                            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FTP_PROGRESS_SUCCESS);
                                            break;
                                        case GuideFtpClient.FTP_DOWN_FAIL:
                                            listItemFtpObj.setDownStatus(DownLoadStatus.FAILED);
                                            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_FTP_PROGRESS_ERROR);
                                            break;
                                    }
                                }
                            }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executorService.execute(task);
    }

    /**
     * Resolves both paths canonically and accepts name only when its file's parent is exactly dir.
     * For dir /sd/img, a.jpg passes, while ../a.jpg and sub/a.jpg fail; an IOException counts as a
     * failure.
     */
    private static boolean isDirectChild(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File parent = new File(dir, name).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilds ftpItemObjList in place from the raw list, keeping only entries of FILE_TYPE. With
     * no raw entries it holds one empty placeholder. If raw entries exist but none is a plain
     * file, the list ends up empty with no placeholder.
     */
    private void convertFtpFile2ListItemFtpObj() {
        if (ftpItemObjList == null) {
            ftpItemObjList = new ArrayList<FtpItemObj>();
        }
        ftpItemObjList.clear();
        int fileListSize = ftpFileInfraredThumbnailList.size();
        if (fileListSize > 0) {
            for (int i = 0; i < fileListSize; i++) {
                FtpItemObj listItemFtpObj;
                if (ftpFileInfraredThumbnailList.get(i).getType() == FTPFile.FILE_TYPE) {
                    listItemFtpObj = new FtpItemObj();
                    listItemFtpObj.setChecked(false);
                    listItemFtpObj.setFtpFile(ftpFileInfraredThumbnailList.get(i));
                    String path = ftpFileInfraredThumbnailList.get(i).getName();
                    listItemFtpObj.setPicture(false);
                    // A row counts as a picture when its name contains jpg anywhere; otherwise it
                    // is a video.
                    if (path.contains("jpg")) {
                        listItemFtpObj.setPicture(true);
                    } else {
                        listItemFtpObj.setPicture(false);
                    }
                    String checkName = path.replace(".jpg", "").replace(".mp4", "");
                    Log.v("YFF", "checkName=" + checkName);
                    // A row whose stripped name is already in the album database starts as EXIST,
                    // so it shows as already downloaded.
                    if (albumDao.queryforName(checkName) != null) {
                        listItemFtpObj.setDownStatus(DownLoadStatus.EXIST);
                    } else
                        listItemFtpObj.setDownStatus(DownLoadStatus.NODOWNLOAD);
                    listItemFtpObj.setProgress(0);
                    listItemFtpObj.setFtpRemoteDir(ftpFileInfraredThumbnailList.get(i).getGroup());
                    ftpItemObjList.add(listItemFtpObj);
                }
            }
        } else {
            FtpItemObj listItemFtpObj = new FtpItemObj();
            listItemFtpObj.setIsftpEmpty(true);
            ftpItemObjList.add(listItemFtpObj);
        }
    }

    @Override
    public void remoteImageClick(View v, int position, boolean isImage) {
        // In edit mode a tap toggles the row's check. Otherwise the whole row list is handed over
        // through MainApp, and the browser opens at the tapped position as an image or a video,
        // depending on isImage.
        if (((AlbumMainActivity) getActivity()).getEditStatus()) {
            FtpItemObj listItemFtpObj = ftpItemObjList.get(position);
            listItemFtpObj.setChecked(!listItemFtpObj.isChecked());
            remoteImageAdapter.notifyItemChanged(position);
            checkSelectedChanged();
        } else {
            MainApp.getMainApp().setFtpItemObjList(ftpItemObjList);
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumBrowseActivity.class);
            if (isImage) {
                intent.putExtra("browser_type", Constants.TYPE_REMOTE_IMAGE);
            } else
                intent.putExtra("browser_type", Constants.TYPE_REMOTE_VIDEO);
            intent.putExtra("postion", position);
            startActivity(intent);
        }
    }

    @Override
    public void remoteVideoClick(View v, int position) {
        // Does the same as remoteImageClick, except that the browser always opens as a video.
        if (((AlbumMainActivity) getActivity()).getEditStatus()) {
            FtpItemObj listItemFtpObj = ftpItemObjList.get(position);
            listItemFtpObj.setChecked(!listItemFtpObj.isChecked());
            remoteImageAdapter.notifyItemChanged(position);
            checkSelectedChanged();
        } else {
            MainApp.getMainApp().setFtpItemObjList(ftpItemObjList);
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumBrowseActivity.class);
            intent.putExtra("browser_type", Constants.TYPE_REMOTE_VIDEO);
            intent.putExtra("postion", position);
            startActivity(intent);
        }
    }

    /**
     * Leaving edit mode clears the checks only when something was selected; isSelected and the
     * listener follow.
     */
    public void setEdit(boolean isEdit) {
        if (!isEdit) {
            if (isSelected) {
                for (FtpItemObj listItemFtpObj : ftpItemObjList) {
                    listItemFtpObj.setChecked(false);
                }
                remoteImageAdapter.notifyDataSetChanged();
                checkSelectedChanged();
            }
        }
    }

    /**
     * Checks every row, including a placeholder row, and then reports the change.
     */
    public void selectAll() {
        if (ftpItemObjList != null) {
            for (FtpItemObj listItemFtpObj : ftpItemObjList) {
                listItemFtpObj.setChecked(true);
            }
            remoteImageAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }

    }

    /**
     * Unchecks every row, so after this call no row is selected.
     */
    public void invertAll() {
        if (ftpItemObjList != null) {
            for (FtpItemObj listItemFtpObj : ftpItemObjList) {
                listItemFtpObj.setChecked(false);
            }
            remoteImageAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }

    }

    /**
     * Returns true as soon as any row is checked, and false for a null list or one where nothing
     * is checked.
     */
    public boolean checkIsSelected() {
        if (ftpItemObjList == null) {
            return false;
        }
        for (FtpItemObj listItemFtpObj : ftpItemObjList) {
            if (listItemFtpObj.isChecked()) {
                return true;
            }
        }
        return false;
    }

    public void deletFTPList() {
        // The dialog stays open until the handler receives the delete-done message.
        showDeleteingDialog();
        // The grid's own list changes here, on the main thread; the task only deletes on the device.
        final LinkedList<String> fileList = new LinkedList<String>();
        Iterator<FtpItemObj> it = ftpItemObjList.iterator();
        while (it.hasNext()) {
            FtpItemObj listItemFtpObj = it.next();
            if (listItemFtpObj.isChecked()) {
                String name = listItemFtpObj.getFtpFile().getName();
                // The server path is the row's folder plus its name, for example /video/ plus
                // b.mp4 gives /video/b.mp4.
                fileList.add(listItemFtpObj.getFtpRemoteDir() + name);
                it.remove();
            }
        }
        // When no rows are left, one empty placeholder keeps the grid showing its empty message.
        if (ftpItemObjList.size() == 0) {
            FtpItemObj listItemFtpObj = new FtpItemObj();
            listItemFtpObj.setIsftpEmpty(true);
            ftpItemObjList.add(listItemFtpObj);
        }
        // the grid is told at once, so no redraw meanwhile (a download's progress) meets the old size
        remoteImageAdapter.notifyDataSetChanged();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The done message is posted even when nothing was checked or the delete
                    // threw, so the dialog closes in either case.
                    if (fileList.size() > 0)
                        guideFtpClient.deleteMultiFileFast(fileList,
                                null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MESSAGE_DELETE_FTP_LIST_SUCCESS);
            }
        };
        executorService.execute(task);
    }

    private void showDeleteingDialog() {
        // Shown only when not already showing, and sized after show, in pixels worked out from the
        // dp constants.
        if (!deleteWaitingDialog.isShowing()) {
            deleteWaitingDialog.show();
            deleteWaitingDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP), ScreenUtils.dip2px(DIALOG_HIGHT_DP));
        }
    }

    /**
     * Starts one download task for each checked row, using that row's own folder. Each row is
     * unchecked first, so a second call does not start the same rows again.
     */
    public void downloadFTP() {
        int listSize = ftpItemObjList.size();
        for (int i = 0; i < listSize; i++) {
            FtpItemObj listItemFtpObj = ftpItemObjList.get(i);
            if (listItemFtpObj.isChecked()) {
                // Each item is unchecked before its download is scheduled.
                listItemFtpObj.setChecked(false);
                downloadFileFromFtpServer(listItemFtpObj.getFtpRemoteDir(), listItemFtpObj, i);
            }
        }
        remoteImageAdapter.notifyDataSetChanged();
    }

    /**
     * Counts checked rows; a placeholder row counts if it was checked through selectAll.
     */
    public int getSelectFTPCount() {
        int listSize = ftpItemObjList.size();
        int selectCount = 0;
        for (int i = 0; i < listSize; i++) {
            if (ftpItemObjList.get(i).isChecked()) {
                selectCount += 1;
            }
        }
        return selectCount;
    }

    /**
     * 当选择状态改变时调用监听，选择状态发生改变视为和前一次不一样
     */
    public void checkSelectedChanged() {
        // A null list means nothing has loaded yet. The listener is told false and isSelected is
        // left as it is.
        if (ftpItemObjList == null) {
            albumListen.selectListen(false);
            return;
        }
        // The listener is called only when the any-checked state differs from isSelected. For
        // example, checking a second row while one is already checked notifies nothing.
        for (FtpItemObj listItemFtpObj : ftpItemObjList) {
            if (listItemFtpObj.isChecked()) {
                if (!isSelected) {
                    isSelected = true;
                    albumListen.selectListen(isSelected);
                }
                return;
            }
        }
        if (isSelected) {
            isSelected = false;
            albumListen.selectListen(isSelected);
        }
    }

    @Override
    public void onRefresh() {
        // Relists both folders; the swipe layout shows its own spinner until a list or disconnect
        // message stops it.
        calcRemoteImageList();
    }

    /**
     * Replaces the rows with one placeholder: a connection failure row for FTP_CONNECT_FAIL, or an
     * empty-folder row for FTP_LISTFILE_FORDER_NO_FILE. Any other code matches no case, so the
     * rows stay as they are.
     */
    private void exceptionFtp(int result) {
        switch (result) {
            case GuideFtpClient.FTP_CONNECT_FAIL:
                if (ftpItemObjList == null) {
                    ftpItemObjList = new ArrayList<FtpItemObj>();
                }
                ftpItemObjList.clear();
                FtpItemObj listItemFtpObj2 = new FtpItemObj();
                listItemFtpObj2.setWifiConnectFailed(true);
                ftpItemObjList.add(listItemFtpObj2);
                remoteImageAdapter.setData(ftpItemObjList);
                break;
            case GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE:
                if (ftpItemObjList == null) {
                    ftpItemObjList = new ArrayList<FtpItemObj>();
                }
                ftpItemObjList.clear();
                FtpItemObj listItemFtpObj = new FtpItemObj();
                listItemFtpObj.setIsftpEmpty(true);
                ftpItemObjList.add(listItemFtpObj);
                remoteImageAdapter.setData(ftpItemObjList);
                break;
        }
    }

    /**
     * Pauses or resumes the shared ImageLoader according to the scroll state, and reports
     * scrolling together with the count of real rows to the activity.
     */
    private class AutoLoadScrollListener extends RecyclerView.OnScrollListener {

        private final boolean pauseOnScroll;

        private final boolean pauseOnFling;

        public AutoLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // listSize is the number of real rows: 0 for a null list or a lone placeholder. A list
            // holding one failure row reports 0, and a list holding one file reports 1.
            int listSize = 0;
            if (ftpItemObjList != null) {
                if (ftpItemObjList.size() == 1) {
                    // A single placeholder item (empty list or connection failure) counts as no items
                    if (!ftpItemObjList.get(0).isIsftpEmpty() && !ftpItemObjList.get(0).isWifiConnectFailed()) {
                        listSize = ftpItemObjList.size();
                    }
                } else
                    listSize = ftpItemObjList.size();
            }
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // The idle state resumes loading whatever the two flags say.
                    asyncImageLoader.resume();
                    albumListen.recycleViewScoll(false, listSize, 0);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    albumListen.recycleViewScoll(true, listSize, 0);
                    if (pauseOnScroll) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    albumListen.recycleViewScoll(true, listSize, 0);
                    if (pauseOnFling) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;
            }
        }
    }

    /**
     * Selection state as last reported to the listener by checkSelectedChanged or the delete-done
     * message.
     */
    public boolean isSelected() {
        return isSelected;
    }

}
