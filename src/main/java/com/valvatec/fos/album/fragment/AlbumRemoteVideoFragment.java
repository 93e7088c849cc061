/*
 * Shows the video thumbnails stored on an FTP server in a five-column grid and lets the user
 * select, download or delete them. Listing, downloads and deletes run as runnables on a
 * five-thread pool. Their FTP callbacks post status codes, offset by MESSAGE_OFFSET, to one
 * main-thread Handler, which rebuilds ftpItemObjList, redraws the adapter and clears the refresh
 * spinner. ftpItemObjList is the shared state: the adapter, the selection methods, the span lookup
 * and the scroll listener all read it, and it stays null until the first listing or connection
 * result arrives. The host activity must implement AlbumListen, which receives selection and
 * scroll changes.
 */
package com.valvatec.fos.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.valvatec.fos.album.adpter.AlbumRemoteVideoAdapter;
import com.valvatec.fos.album.adpter.RemoteSpaceItemDecoration;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.dialog.DeleteWaitingDialog;
import com.valvatec.fos.fastscroll.FastScrollRecyclerView;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.utils.BitmapUtils;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.modules.ftp.GuideFtpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilters;

/**
 * Implements the adapter's item-click callback and pull-to-refresh. The host activity drives
 * selection mode through the public methods setEdit, selectAll, invertAll, downloadFTP and
 * deletFTPList.
 */
@SuppressLint("HandlerLeak")
public class AlbumRemoteVideoFragment extends BaseFragment implements
        AlbumRemoteVideoAdapter.RemoteVideoOnitemClick, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Added to every GuideFtpClient status code before posting, so a status s arrives in
     * handleMessage as what == MESSAGE_OFFSET + s.
     */
    public static final int MESSAGE_OFFSET = Constants.MESSAGE_OFFSET;
    /**
     * Size of the delete-wait dialog in dp, turned into pixels with ScreenUtils.dip2px each time
     * the dialog is shown.
     */
    public static final int DIALOG_HIGHT_DP = 90;
    public static final int DIALOG_WIDTH_DP = 140;
    private FastScrollRecyclerView recyclerView;
    private GuideFtpClient guideFtpClient;
    private ExecutorService executorService;
    private AlbumRemoteVideoAdapter remoteVideoAdapter;
    /**
     * Raw thumbnail listing: it is filled on a pool thread by the listing callback, then read on
     * the main thread once the success message arrives.
     */
    private ArrayList<FTPFile> ftpFileInfraredThumbnailList = new ArrayList<FTPFile>();
    /**
     * Rows the adapter shows: one FtpItemObj per thumbnail, or a single placeholder. After
     * creation it is cleared and refilled in place rather than reassigned.
     */
    private ArrayList<FtpItemObj> ftpItemObjList;
    private ImageLoader asyncImageLoader;
    private AlbumDao albumDao;
    /**
     * Reused for the broadcast after every successful download; its extra is set again before each
     * send.
     */
    private Intent downLoadIntent;
    /**
     * Cached "anything checked" flag; checkSelectedChanged calls albumListen only when this flips.
     */
    private boolean isSelected;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DeleteWaitingDialog deleteWaitingDialog;
    private AlbumListen albumListen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement AlbumListen;
        // every later selection and scroll callback goes through this reference.
        albumListen = (AlbumListen) activity;
    }

    @Override
    protected void initFragment(LayoutInflater inflater, ViewGroup container,
                                int layoutId) {
        // The layout is always fragment_remote_image_video; layoutId is not used.
        super.initFragment(inflater, container, R.layout.fragment_remote_image_video);
    }

    @Override
    protected void initOnclick() {
        // Sent after each successful download so that receivers of this action can reload the
        // album.
        downLoadIntent = new Intent();
        downLoadIntent.setAction("android.intent.album.changed");
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recycler_list);
        recyclerView.setHasFixedSize(true);

        // Five columns; the span lookup below widens placeholder items to all five.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside the list get span 0.
                if (position < 0 || position >= ftpItemObjList.size()) {
                    return 0;
                }
                FtpItemObj item = ftpItemObjList.get(position);
                // Placeholder items (empty list / connection failed) take the whole row
                boolean isPlaceholder = item.isIsftpEmpty() || item.isWifiConnectFailed();
                // For example, a connection failure leaves one item with isWifiConnectFailed set,
                // so position 0 returns 5 and the message fills the row; a normal thumbnail
                // returns 1, giving five per row.
                return isPlaceholder ? 5 : 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RemoteSpaceItemDecoration(30));
        // Image loading keeps running while dragging and pauses during flings; see
        // AutoLoadScrollListener.
        recyclerView.setOnScrollListener(new AutoLoadScrollListener(false, true));
        asyncImageLoader = ImageLoader.getInstance();
        remoteVideoAdapter = new AlbumRemoteVideoAdapter(getActivity(), asyncImageLoader,
                recyclerView, this);
        // One client instance is shared by the listing, download and delete tasks on the pool.
        guideFtpClient = new GuideFtpClient(Constants.FTP_HOST, Constants.FTP_PORT, Constants.FTP_USERNAME, Constants.FTP_PASSWORD);
        albumDao = new AlbumDao(getActivity());
        // At most five FTP tasks run at once; further listings or downloads queue until a thread
        // is free.
        executorService = Executors.newFixedThreadPool(5);
        recyclerView.setAdapter(remoteVideoAdapter);
        // Starts the first listing. The spinner turned on below is cleared by whichever result
        // message the handler gets.
        calcRemoteImageList();
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                ScreenUtils.dip2px(24.0F));
        swipeRefreshLayout.setRefreshing(true);
        // Created only here; deletFTPList and the handler's delete message use it, so neither can
        // run before initOnclick.
        deleteWaitingDialog = new DeleteWaitingDialog(getActivity());
    }

    /**
     * Lists the thumbnail folder on a pool thread and reports the outcome as a handler message. It
     * is also the pull-to-refresh entry point. A connection failure comes through the second
     * listener, not through the listing status.
     */
    private void calcRemoteImageList() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    guideFtpClient.listFiles(Constants.FTP_SERVER_PATH_TUMBNAIL,
                            FTPFileFilters.NON_NULL,
                            new GuideFtpClient.FtpListFileListener() {
                                @Override
                                public void onFtpListFile(int status,
                                                          List<FTPFile> resultFileList) {
                                    switch (status) {
                                        // listing succeeded
                                        case GuideFtpClient.FTP_LISTFILE_SUCCESS:
                                            // The previous listing is dropped before the refill;
                                            // only the entries that pass the name filter below
                                            // remain.
                                            ftpFileInfraredThumbnailList
                                                    .clear();
                                            for (int i = 0; i < resultFileList
                                                    .size(); i++) {
                                                String name = resultFileList
                                                        .get(i).getName();
                                                if (name.contains("") && name.contains(".jpg")) {
                                                    ftpFileInfraredThumbnailList
                                                            .add(resultFileList
                                                                    .get(i));
                                                }
                                            }
                                            // Only a message is sent here; turning the listing
                                            // into rows happens on the main thread in
                                            // handleMessage.
                                            handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_SUCCESS);
                                            break;
                                        // listing failed
                                        case GuideFtpClient.FTP_LISTFILE_FAIL:
                                            handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_FAIL);
                                            break;
                                        // no files on the server
                                        case GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE:
                                            handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE);
                                            break;
                                    }
                                }

                            }, new GuideFtpClient.FtpConnectListener() {
                                @Override
                                public void onFtpConnect(int status) {
                                    // connection failed
                                    if (status == GuideFtpClient.FTP_CONNECT_FAIL) {
                                        handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_CONNECT_FAIL);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Exceptions are only printed and no message is posted, so the spinner stays
                    // on until a later result arrives.
                    e.printStackTrace();
                }
            }
        };
        executorService.execute(r);
    }

    /**
     * Downloads the .mp4 that belongs to one thumbnail item. Progress and status are written into
     * the item, and the adapter is then refreshed through the handler.
     */
    private void downloadFileFromFtpServer(final String ftpServerAbsolutePath,
                                           final FtpItemObj listItemFtpObj, final int indexInList) {
        // The video name is derived from the thumbnail's name, so that name must not carry a path.
        String thumbnailName = listItemFtpObj.getFtpFile().getName();
        // A rejected name posts a failure, so the grid still redraws, and no task is queued.
        if (!isPlainFileName(thumbnailName)) {
            handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_FAIL);
            return;
        }
        // For example, "clip.jpg" becomes "clip.mp4". It is fetched from ftpServerAbsolutePath +
        // "clip.mp4" and saved under the local root path with the same name.
        final String file_need_download = thumbnailName.replace(".jpg", ".mp4");
        final String ftp_serverPath_with_file_need_download = ftpServerAbsolutePath
                + file_need_download;
        final String download_result_saved_sdcardPath = SdcardUtils
                .getGuideRootFilePath(4, Constants.STORAGE_TYPE_INNER_SD);
        final String download_result_saved_absolutePath = download_result_saved_sdcardPath
                + file_need_download;
        // The transfer runs on the pool. Each callback updates listItemFtpObj and posts a message;
        // none of them touches the adapter directly.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    guideFtpClient.downloadSingleFile(
                            ftp_serverPath_with_file_need_download,
                            download_result_saved_sdcardPath,
                            file_need_download,
                            new GuideFtpClient.FtpProgressListener() {
                                @Override
                                public void onFtpProgress(int status,
                                                          long progress, File file) {
                                    switch (status) {
                                        // download in progress
                                        case GuideFtpClient.FTP_DOWN_LOADING:
                                            // The item itself is written, wherever a refresh or
                                            // delete has moved it in the list meanwhile.
                                            listItemFtpObj
                                                    .setDownStatus(
                                                            DownLoadStatus.DOWNLOADING);
                                            listItemFtpObj
                                                    .setProgress((int) progress);
                                            // indexInList is used only in this log line.
                                            Log.d(MainApp.TAG, "indexInList = "
                                                    + indexInList + "   process = "
                                                    + progress);
                                            handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_LOADING);
                                            break;
                                        // download failed
                                        case GuideFtpClient.FTP_DOWN_FAIL:
                                            handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_FAIL);
                                            break;
                                        // download finished
                                        case GuideFtpClient.FTP_DOWN_SUCCESS:
                                            // A finished transfer counts only if the saved file
                                            // passes FileUtil.verifyFile; otherwise one of the
                                            // next two branches decides what happens.
                                            if (FileUtil
                                                    .verifyFile(download_result_saved_absolutePath)) {
                                                listItemFtpObj
                                                        .setDownStatus(
                                                                DownLoadStatus.FINISH);
                                                listItemFtpObj
                                                        .setProgress(100);

                                                // Makes a local thumbnail from the downloaded video
                                                // and saves it under the thumbnail's own name. The
                                                // video is then recorded in the album database with
                                                // the thumbnail's timestamp.
                                                Bitmap thum = BitmapUtils
                                                        .createVideoThumbnail(download_result_saved_absolutePath);
                                                String thum_saved_absolutePath = SdcardUtils
                                                        .getGuideRootFilePath(2, Constants.STORAGE_TYPE_INNER_SD)
                                                        + listItemFtpObj.getFtpFile()
                                                        .getName();

                                                BitmapUtils.saveBitmap2file(
                                                        thum,
                                                        new File(
                                                                thum_saved_absolutePath));

                                                // Uses the same key derivation as
                                                // convertFtpFile2ListItemFtpObj, so the next listing
                                                // finds this row in the database and marks the item
                                                // EXIST.
                                                String albumName = listItemFtpObj
                                                        .getFtpFile().getName()
                                                        .replace("", "")
                                                        .replace(".jpg", "");

                                                long millis = listItemFtpObj
                                                        .getFtpFile().getTimestamp()
                                                        .getTimeInMillis();
                                                albumDao.add(albumName,
                                                        1,
                                                        millis);
                                                handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_SUCCESS);

                                            } else if (listItemFtpObj.getDownStatus() != DownLoadStatus.FAILED) {
                                                // Corrupt file: remove it and download again, once
                                                FileUtil.deleteFile(download_result_saved_absolutePath);
                                                // FAILED records that a retry was started, and the
                                                // recursive call queues a fresh task. If the status
                                                // is still FAILED when a later bad file arrives, the
                                                // else branch reports failure instead.
                                                listItemFtpObj.setDownStatus(DownLoadStatus.FAILED);
                                                downloadFileFromFtpServer(
                                                        ftpServerAbsolutePath,
                                                        listItemFtpObj, indexInList);
                                            } else {
                                                // corrupt again: the download failed
                                                FileUtil.deleteFile(download_result_saved_absolutePath);
                                                handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_FAIL);
                                            }
                                            break;
                                    }
                                }
                            }, null);
                } catch (Exception e) {
                    // As in the listing, exceptions are only printed; no message updates the row.
                    e.printStackTrace();
                }
            }
        };
        executorService.execute(r);
    }

    /**
     * Accepts only a bare file name. Null, empty, "." and ".." fail, and so does any name that
     * File would split: "a/b.jpg" yields getName "b.jpg", which differs from the input.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Rebuilds the rows from the raw listing by walking it backwards, so rows appear in reverse
     * server order. Each row's download status comes from the album database.
     */
    private void convertFtpFile2ListItemFtpObj() {
        if (ftpItemObjList == null) {
            ftpItemObjList = new ArrayList<FtpItemObj>();
        }
        ftpItemObjList.clear();
        int size = ftpFileInfraredThumbnailList.size();
        if (size > 0) {
            // Reverse loop: a listing [a, b, c] gives the rows c, b, a.
            for (int i = size - 1; i > -1; i--) {
                // Non-file entries are skipped. If every entry is skipped, the list ends empty,
                // with no placeholder.
                if (ftpFileInfraredThumbnailList.get(i).getType() == FTPFile.FILE_TYPE) {
                    FtpItemObj ftpitem = new FtpItemObj();
                    ftpitem.setChecked(false);
                    ftpitem.setFtpFile(ftpFileInfraredThumbnailList.get(i));
                    String albumName = ftpFileInfraredThumbnailList.get(i).getName()
                            .replace("", "")
                            .replace(".jpg", "");
                    // A name already in the album database marks the item EXIST, so videos
                    // downloaded earlier show as present.
                    if (albumDao.queryforName(albumName) != null) {
                        ftpitem.setDownStatus(DownLoadStatus.EXIST);
                    } else {
                        ftpitem.setDownStatus(DownLoadStatus.NODOWNLOAD);
                    }
                    ftpitem.setProgress(0);
                    ftpItemObjList.add(ftpitem);
                }
            }
        } else {
            // An empty listing becomes one full-row placeholder (see the span lookup).
            FtpItemObj ftpitem = new FtpItemObj();
            ftpitem.setIsftpEmpty(true);
            ftpItemObjList.add(ftpitem);
        }
    }

    @Override
    public void remoteVideoClick(View view, int position) {
        // The cast assumes the host is AlbumMainActivity. In edit mode a tap toggles the item's
        // check instead of opening the item.
        if (((AlbumMainActivity) getActivity()).getEditStatus()) {
            FtpItemObj item = ftpItemObjList.get(position);
            item.setChecked(!item.isChecked());
            remoteVideoAdapter.notifyItemChanged(position);
            checkSelectedChanged();
        } else {
            // The browser screen gets the whole list through MainApp, plus the tapped position
            // under the "postion" extra.
            MainApp.getMainApp().setFtpItemObjList(ftpItemObjList);
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumBrowseActivity.class);
            intent.putExtra("browser_type", Constants.TYPE_REMOTE_VIDEO);
            intent.putExtra("postion", position);
            startActivity(intent);
        }

    }

    /**
     * Every FTP callback ends in this handler. Apart from exceptionFtp, which it calls itself, it
     * is the only place ftpItemObjList is rebuilt after a listing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Time of the last progress redraw; it is read and written only on the main thread.
        private long lastRefreshTime = 0;

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; every change to ftpItemObjList that the adapter sees is
            // made on this thread.
            if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_CONNECT_FAIL) {
                swipeRefreshLayout.setRefreshing(false);
                exceptionFtp(GuideFtpClient.FTP_CONNECT_FAIL);
            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_SUCCESS) {
                swipeRefreshLayout.setRefreshing(false);
                // The conversion runs first, then setData hands the rebuilt list to the adapter.
                convertFtpFile2ListItemFtpObj();
                remoteVideoAdapter.setData(ftpItemObjList);
                Log.d(MainApp.TAG, "get pic succ");
            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_FAIL) {
                swipeRefreshLayout.setRefreshing(false);
                // exceptionFtp has no branch for this code, so the previous rows stay on screen.
                exceptionFtp(GuideFtpClient.FTP_LISTFILE_FAIL);
                Log.d(MainApp.TAG, "connect failed");
            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE) {
                swipeRefreshLayout.setRefreshing(false);
                exceptionFtp(GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE);
                Log.d(MainApp.TAG, "not pic");
            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_LOADING) {
                Log.d(MainApp.TAG, "download ing");
                long nowtime = System.currentTimeMillis();
                // The time is stored after each redraw, so progress is redrawn at most every 20 ms
                // however often the messages come. Math.abs also covers the clock going backwards.
                if (Math.abs(nowtime - lastRefreshTime) > 20) {
                    remoteVideoAdapter.notifyDataSetChanged();
                    lastRefreshTime = nowtime;
                }
            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_SUCCESS) {
                Log.d(MainApp.TAG, "download succ");
                // ALBUM_ADD_TYPE tells receivers that an item was added.
                downLoadIntent.putExtra("album_message", Constants.ALBUM_ADD_TYPE);
                MainApp.getContext().sendBroadcast(downLoadIntent);
                remoteVideoAdapter.notifyDataSetChanged();

            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_DOWN_FAIL) {
                Log.d(MainApp.TAG, "download failed");
                remoteVideoAdapter.notifyDataSetChanged();
            } else if (msg.what == MESSAGE_OFFSET + GuideFtpClient.FTP_DELETEFILE_SUCCESS) {
                // The rows were already removed in deletFTPList; this redraw closes out the
                // delete, then selection resets and the dialog closes.
                remoteVideoAdapter.notifyDataSetChanged();
                // isSelected is set directly rather than through checkSelectedChanged, so
                // albumListen hears false even if it was already false.
                isSelected = false;
                albumListen.selectListen(isSelected);
                deleteWaitingDialog.dismiss();
            }
        }
    };

    /**
     * Called by the host when edit mode changes; entering edit mode does nothing here.
     */
    public void setEdit(boolean isEdit) {
        // Checks are cleared only when leaving edit mode while something is selected; isSelected
        // and the listener follow.
        if (!isEdit && isSelected) {
            for (FtpItemObj item : ftpItemObjList) {
                item.setChecked(false);
            }
            remoteVideoAdapter.notifyDataSetChanged();
            // Every item is now unchecked, so this flips isSelected to false and notifies
            // albumListen once.
            checkSelectedChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A null list (nothing loaded yet) is a no-op. Otherwise every item is checked, placeholders
     * included.
     */
    public void selectAll() {
        if (ftpItemObjList != null) {
            for (FtpItemObj item : ftpItemObjList) {
                item.setChecked(true);
            }
            remoteVideoAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * Each item's check flips: with 5 items and 2 checked, 3 are checked afterwards.
     */
    public void invertAll() {
        if (ftpItemObjList != null) {
            for (FtpItemObj item : ftpItemObjList) {
                item.setChecked(!item.isChecked());
            }
            remoteVideoAdapter.notifyDataSetChanged();
            checkSelectedChanged();
        }
    }

    /**
     * Scans the list without changing isSelected or notifying the listener.
     */
    public boolean checkIsSelected() {
        if (ftpItemObjList == null)
            return false;
        for (FtpItemObj item : ftpItemObjList) {
            if (item.isChecked()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Needs a loaded list and a completed initOnclick. The server delete runs on the pool, and its
     * result message closes the dialog.
     */
    public void deletFTPList() {
        showDeleteingDialog();
        // Checked items are taken out of the local list, here on the main thread that the adapter
        // reads it on, before the server delete is tried. They stay out even if the delete throws,
        // and the finished message is always sent.
        final LinkedList<String> list = new LinkedList<String>();
        Iterator<FtpItemObj> it = ftpItemObjList.iterator();
        while (it.hasNext()) {
            FtpItemObj item = it.next();
            if (item.isChecked()) {
                String filename = item.getFtpFile().getName();
                // The remote path is the item's own directory plus its name.
                String ftpFileName = item.getFtpRemoteDir() + filename;
                list.add(ftpFileName);
                it.remove();
            }
        }
        // the grid is told at once, so no redraw meanwhile (a download's progress) meets the old size
        remoteVideoAdapter.notifyDataSetChanged();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    guideFtpClient.deleteMultiFileFast(list, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the attempt whatever happened, so the dialog always closes.
                handler.sendEmptyMessage(MESSAGE_OFFSET + GuideFtpClient.FTP_DELETEFILE_SUCCESS);
            }
        };
        executorService.execute(r);
    }

    /**
     * Shows the dialog only if it is not already showing, so repeated calls show it once; the size
     * is applied after show.
     */
    private void showDeleteingDialog() {
        if (!deleteWaitingDialog.isShowing()) {
            deleteWaitingDialog.show();
            deleteWaitingDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP),
                    ScreenUtils.dip2px(DIALOG_HIGHT_DP));
        }
    }

    /**
     * Unlike the delete, rows stay in place; each download updates its own item by reference.
     */
    public void downloadFTP() {
        // Each checked item is unchecked and starts its own download.
        int listSize = ftpItemObjList.size();
        for (int i = 0; i < listSize; i++) {
            FtpItemObj item = ftpItemObjList.get(i);
            if (item.isChecked()) {
                item.setChecked(false);
                // One pool task per checked item. With more than five checked, the extra downloads
                // wait for a free thread.
                downloadFileFromFtpServer(item.getFtpRemoteDir(), item, i);
            }
        }
        remoteVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the checked rows in one pass.
     */
    public int getSelectFTPCount() {
        int count = 0;
        int listSize = ftpItemObjList.size();
        for (int i = 0; i < listSize; i++) {
            if (ftpItemObjList.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reports selection to albumListen only when it changes. For example, the first check calls
     * selectListen(true), and later checks return early without a call. A null list always reports
     * false.
     */
    public void checkSelectedChanged() {
        if (ftpItemObjList == null) {
            albumListen.selectListen(false);
            return;
        }
        for (FtpItemObj item : ftpItemObjList) {
            if (item.isChecked()) {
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
        calcRemoteImageList();

    }

    /**
     * Replaces the rows with a single full-row placeholder after a connection failure or for an
     * empty folder; other codes leave the list alone.
     */
    private void exceptionFtp(int messageType) {
        if (messageType == GuideFtpClient.FTP_CONNECT_FAIL) {
            if (ftpItemObjList == null) {
                ftpItemObjList = new ArrayList<FtpItemObj>();
            }
            ftpItemObjList.clear();
            FtpItemObj ftpitem = new FtpItemObj();
            ftpitem.setWifiConnectFailed(true);
            ftpItemObjList.add(ftpitem);
            remoteVideoAdapter.setData(ftpItemObjList);
        } else if (messageType == GuideFtpClient.FTP_LISTFILE_FORDER_NO_FILE) {
            if (ftpItemObjList == null) {
                ftpItemObjList = new ArrayList<FtpItemObj>();
            }
            ftpItemObjList.clear();
            FtpItemObj ftpitem = new FtpItemObj();
            ftpitem.setIsftpEmpty(true);
            ftpItemObjList.add(ftpitem);
            remoteVideoAdapter.setData(ftpItemObjList);
        }
    }

    /**
     * Returns the cached flag without scanning the list.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Sets the flag without calling albumListen, so checkSelectedChanged treats the new value as
     * what the listener last heard.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Reports each scroll-state change to albumListen and pauses or resumes image loading
     * according to the two flags.
     */
    private class AutoLoadScrollListener extends RecyclerView.OnScrollListener {
        private final boolean pauseOnScroll;
        private final boolean pauseOnFling;

        public AutoLoadScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
            this.pauseOnScroll = pauseOnScroll;
            this.pauseOnFling = pauseOnFling;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            // count is the real item total. It is 0 when the list is null or holds only a
            // placeholder: 12 thumbnails give 12, while a lone connection-failed row gives 0.
            int count = 0;
            if (ftpItemObjList != null
                    && (ftpItemObjList.size() != 1
                    || !(ftpItemObjList.get(0).isIsftpEmpty()
                    || ftpItemObjList.get(0).isWifiConnectFailed()))) {
                count = ftpItemObjList.size();
            }
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Loading always resumes once scrolling stops, whatever the flags.
                    asyncImageLoader.resume();
                    albumListen
                            .recycleViewScoll(false, count, 0);
                    break;
                // A drag counts as scrolling for albumListen; loading pauses only if pauseOnScroll
                // is set, which this fragment passes as false.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    albumListen
                            .recycleViewScoll(true, count, 0);
                    if (pauseOnScroll) {
                        asyncImageLoader.pause();
                    } else {
                        asyncImageLoader.resume();
                    }
                    break;
                // A fling counts as scrolling too; pauseOnFling is passed as true, so image
                // loading pauses until the state returns to idle.
                case RecyclerView.SCROLL_STATE_SETTLING:
                    albumListen
                            .recycleViewScoll(true, count, 0);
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
