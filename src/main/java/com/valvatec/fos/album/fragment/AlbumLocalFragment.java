/*
 * Shows the album entries stored in the local database as a five-column grid, and lets the user
 * select entries, share them through a system chooser or delete their files and rows.
 * calcAlbumList wraps each row from AlbumDao in a LocalSelectAlbum and stores the result in
 * sortAlbumList. The same list is handed to the adapter, so selection flags set here are the ones
 * the adapter draws. Entries of file type 2 fill a whole grid row and are skipped by the
 * select-all, clear and share steps. After each selection change, checkSelectedChanged tells the
 * host activity through AlbumListen, but only when the "anything selected" state flips.
 */
package com.valvatec.fos.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.valvatec.fos.album.ezshare.AlbumMainEZShareActivity;
import com.valvatec.fos.album.adpter.AlbumLocalAdapter;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.model.LocalSelectAlbum;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The lint suppression covers the anonymous Handler assigned to mhHandler below.
 */
@SuppressLint("HandlerLeak")
public class AlbumLocalFragment extends BaseFragment implements AlbumLocalAdapter.OnItemClickLitener {
    private RecyclerView recyclerView;
    private AlbumLocalAdapter albumLocalAdapter;
    /**
     * Holds wrappers that pair each database row with a selection flag; it is null when the
     * database returned no rows.
     */
    private ArrayList<LocalSelectAlbum> sortAlbumList;

    private AlbumDao albumDao;
    /**
     * Holds the last "anything selected" state reported to the host, so that checkSelectedChanged
     * can notify it only on a change.
     */
    private boolean isSelected = false;
    /**
     * Set in onAttach from the host activity; it receives the scroll state, media counts and
     * selection changes.
     */
    private AlbumListen albumListen;

    /**
     * The ImageLoader singleton is paused while a fling settles, resumed when scrolling stops, and
     * has its disk cache cleared in onPause.
     */
    private ImageLoader asyncImageLoader;

    @Override
    protected void initFragment(LayoutInflater inflater, ViewGroup container, int layoutId) {
        // The layoutId argument is ignored; fragment_album_local is always inflated.
        super.initFragment(inflater, container, R.layout.fragment_album_local);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements AlbumListen.
        albumListen = (AlbumListen) activity;
        Log.d(MainApp.TAG,"onAttach");
    }

    @Override
    protected void initOnclick() {
        // The DAO is created before anything else, because calcAlbumList and the scroll listener
        // both query it.
        albumDao = new AlbumDao(getActivity());
        sortAlbumList = new ArrayList<>() ;

        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted to mhHandler instead of run inside the callback, so it runs
                // later as a message on that handler's looper.
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });


        recyclerView = view.findViewById(R.id.recycler_list);

        asyncImageLoader=ImageLoader.getInstance();

        albumLocalAdapter = new AlbumLocalAdapter(getActivity(), asyncImageLoader, recyclerView);

        // This can be null when the database is empty; the span lookup below guards against that.
        sortAlbumList = calcAlbumList();

        albumLocalAdapter.setAdapterData(sortAlbumList);
        albumLocalAdapter.setOnItemClickLitener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any position defaults to the full row of 5 spans, and only an in-range item
                // whose file type is not 2 takes a single span. For example, types [2, 0, 0] give
                // spans 5, 1, 1: the type-2 entry sits alone on its row and the next two share the
                // following row.
                int spansize = 5;
                if (sortAlbumList != null) {
                    int size = sortAlbumList.size();

                    if (position > -1 && position < size) {
                        LocalSelectAlbum selectAlbum = sortAlbumList.get(position);
                        LocalAlbum localAlbum = selectAlbum.getLocalAlbum();
                        if (localAlbum.getFileType() != 2) {
                            spansize = 1;
                        }
                    }
                }

                return spansize;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(albumLocalAdapter);

        int hoozinalitemDistance = getResources().getDimensionPixelOffset(R.dimen.photo_recyleview_horizonal_gap);
        int dispalyWidth = ScreenUtils.getScreenWidth();
        int marginleft = getResources().getDimensionPixelOffset(R.dimen.photo_recyleview_marginLeft);
        int marginRight = getResources().getDimensionPixelOffset(R.dimen.photo_recyleview_marginRight);
        int ImageWidth = dispalyWidth - 5 * getResources().getDimensionPixelOffset(R.dimen.photo_image_width) - marginleft - marginRight;
        int ruleHoozinalItemDistance = 5 * hoozinalitemDistance;

        if (ImageWidth > ruleHoozinalItemDistance) {
            int itemDistance = ImageWidth / 5;
        }

        // On each scroll state change the host is told whether the list is moving, along with
        // fresh image and video counts queried from the DAO.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        albumListen.recycleViewScoll(false, albumDao.queryImageCount(), albumDao.queryVideoCount());
                        // When scrolling stops, image loading resumes so the visible cells fill
                        // in.
                        asyncImageLoader.resume();
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Dragging reports movement but leaves image loading running; only
                        // settling pauses it.
                        albumListen.recycleViewScoll(true, albumDao.queryImageCount(), albumDao.queryVideoCount());

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        albumListen.recycleViewScoll(true, albumDao.queryImageCount(), albumDao.queryVideoCount());
                        asyncImageLoader.pause();
                        break;
                    }
                }
            }

        });
    }

    @Override
    public void onPause() {
        // The disk cache is cleared every time the fragment pauses.
        asyncImageLoader.clearDiskCache();
        super.onPause();
    }


    @Override
    public void onClick(View view) {

    }

    /*untest for album photo item*/
    private ArrayList<LocalSelectAlbum> getAlbumList() {
        ArrayList<LocalSelectAlbum> localSelectAlbumArrayList = new ArrayList<LocalSelectAlbum>();
        for (int i = 0; i < 20; i++) {
            LocalAlbum localAlbum = new LocalAlbum();
            localAlbum.setId(i);
            localAlbum.setFileName("file " + i);
            localAlbum.setFileDate(100000 + i);
            localAlbum.setFileType(0);
            localAlbum.setLongtitude(i);
            localAlbum.setLatitude(i);
            localAlbum.setTextnote(" ");
            localAlbum.setVisnote(" ");
            localAlbum.setAddr(" ");
            LocalSelectAlbum localSelectAlbum = new LocalSelectAlbum();
            localSelectAlbum.setLocalAlbum(localAlbum);
            localSelectAlbumArrayList.add(localSelectAlbum);
        }

        return localSelectAlbumArrayList;
    }


    /**
     * Rebuilds the wrapper list from queryAllOrderByTime(false), keeping the DAO's order; it
     * returns null, not an empty list, when there are no rows.
     */
    private ArrayList<LocalSelectAlbum> calcAlbumList() {
        // Creates the DAO lazily, for the case where this runs before initOnclick.
        if (albumDao == null) {
            albumDao = new AlbumDao(getActivity());
        }
        List<LocalAlbum> localAlbumsList = albumDao.queryAllOrderByTime(false);

        if (localAlbumsList != null && localAlbumsList.size() > 0) {
            ArrayList<LocalSelectAlbum> localSelectAlbumArrayList = new ArrayList<LocalSelectAlbum>();

            for (LocalAlbum localAlbum : localAlbumsList) {
                LocalSelectAlbum localSelectAlbum = new LocalSelectAlbum();
                localSelectAlbum.setLocalAlbum(localAlbum);
                localSelectAlbumArrayList.add(localSelectAlbum);
            }

            return localSelectAlbumArrayList;
        }

        return null;

    }


    /*
     * android list is not edit mode
     *
     * */
    public void setEdit(boolean edit) {

        // isSelected = true ,been selected some item of list , escape in edit  mode
       if (!edit&&isSelected) {

           // Leaving edit mode with something selected clears the flags of all entries except type
           // 2; calling with edit true changes nothing.
           for (LocalSelectAlbum localSelectAlbum : sortAlbumList){
               LocalAlbum localAlbum= localSelectAlbum.getLocalAlbum();
               if (localAlbum.getFileType() !=2)
                localSelectAlbum.setSelected(false); // cancel select flag
           }

           albumLocalAdapter.setAdapterData(sortAlbumList);
            albumLocalAdapter.notifyDataSetChanged(); // adapter notify date change
            checkSelectedChanged(); // isSelected and the listener follow
        }

    }

    @Override
    public void selectClick(View v, int position) {
        if (sortAlbumList == null)
            Log.d(MainApp.TAG, "selectClick: sortAlbumList == null ");
        else
            Log.d(MainApp.TAG, "selectClick: sortAlbumList size =  " + sortAlbumList.size());

        // The adapter position indexes straight into sortAlbumList, which relies on the adapter
        // holding this same list.
        LocalSelectAlbum localSelectAlbum = sortAlbumList.get(position);
        // The host is an AlbumMainActivity or an AlbumMainEZShareActivity.
        boolean isEdit = getActivity() instanceof AlbumMainActivity ? ((AlbumMainActivity) getActivity()).getEditStatus() : ((AlbumMainEZShareActivity) getActivity()).getEditStatus();
        Log.d(MainApp.TAG, "selectClick isEdit = " + isEdit);
        if (isEdit) {// check which is be selected
            // invert select flag
            localSelectAlbum.setSelected(!localSelectAlbum.isSelected());
            albumLocalAdapter.notifyDataSetChanged();
            checkSelectedChanged();

        } else { // start browser  activity

            // Outside edit mode, a tap opens AlbumBrowseActivity for this single local entry,
            // passing the entry itself as the "album" extra.
            Intent intent = new Intent();
            intent.setClass(getActivity(), AlbumBrowseActivity.class);
            intent.putExtra("browser_type", Constants.TYPE_LOCAL);
            intent.putExtra("album", localSelectAlbum.getLocalAlbum());

            startActivity(intent);

        }
    }

    // for activity selectAll button . chick to set all adapter
    public void selectAll() {

        // Only entries whose file type is not 2 are marked selected.
        if (sortAlbumList != null) {
           for (LocalSelectAlbum localSelectAlbum : sortAlbumList)
               if (localSelectAlbum.getLocalAlbum().getFileType()!=2)
                        localSelectAlbum.setSelected(true);
            albumLocalAdapter.setAdapterData(sortAlbumList);
            albumLocalAdapter.notifyDataSetChanged();
            checkSelectedChanged();

        }

    }

    // for activity selectNone button . chick to set all adapter
    public void invertAll() {
        if (sortAlbumList != null) {
                   // Despite its name, this clears the flag of every entry except type 2; it does
                   // not invert them.
                   for (LocalSelectAlbum localSelectAlbum :
                           sortAlbumList){
                       if (localSelectAlbum.getLocalAlbum().getFileType()!=2)
                       localSelectAlbum.setSelected(false);
                   }
            albumLocalAdapter.setAdapterData(sortAlbumList);
            albumLocalAdapter.notifyDataSetChanged();
            checkSelectedChanged();

        }

    }


    // share selected images .
    public void shareTo() {
        ArrayList<LocalSelectAlbum> shareAlbum = new ArrayList<LocalSelectAlbum>();

                // Only selected entries whose file type is not 2 are gathered.
                for (LocalSelectAlbum localSelectAlbum : sortAlbumList){
                    if(localSelectAlbum.getLocalAlbum().getFileType()!=2)
                        if (localSelectAlbum.isSelected()) {
                        shareAlbum.add(localSelectAlbum);
                    }
                }
        if (shareAlbum.size() > 0) {
            ArrayList<File> filelist = new ArrayList<File>();
            for (LocalSelectAlbum localSelectAlbum : shareAlbum) {
                int filetype = localSelectAlbum.getLocalAlbum().getFileType();
                // Type 0 maps to a file from CreateGuideFile with kind 1, and type 1 to kind 4;
                // any other type adds no file. For example, selecting a type-0 "a" and a type-1
                // "b" gives two files, and so a multiple-send intent.
                if (filetype == 0) {
                    File file = SdcardUtils.CreateGuideFile(1, localSelectAlbum.getLocalAlbum().getFileName(), Constants.STORAGE_TYPE_INNER_SD);
                    filelist.add(file);
                } else if (filetype == 1) {
                    File file = SdcardUtils.CreateGuideFile(4, localSelectAlbum.getLocalAlbum().getFileName(), Constants.STORAGE_TYPE_INNER_SD);
                    filelist.add(file);
                }

            }

            shareMultipleImage(filelist);

        }
    }


    //share image or video to others applications
    public void shareMultipleImage(ArrayList<File> uriList) {

        // Share intent
        ArrayList<Uri> fileUris = new ArrayList<Uri>();

        for (File file : uriList) {
            // Each file is shared as a file-scheme Uri built from its path.
            fileUris.add(Uri.fromFile(file));
        }

        int count = fileUris.size();
        boolean multiple = count > 1;
        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

        if (multiple) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        } else {
            String fileName = uriList.get(0).getName();
            if (fileName.endsWith(".jpg"))
                intent.setType("image/*");
            else if (fileName.endsWith(".mp4"))
                intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));

        }
        // Request code 1 comes back in onActivityResult, which clears the selection.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share_to)), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(MainApp.TAG,"onActivityResult: ");
        // This runs for any request code and result, and clears the selection of every entry
        // except type 2 once the chooser returns.
        for (LocalSelectAlbum localSelectAlbum : sortAlbumList){
            if(localSelectAlbum.getLocalAlbum().getFileType()!=2)
                if (localSelectAlbum.isSelected()){
                    localSelectAlbum.setSelected(false);
                }
        }

        albumLocalAdapter.setAdapterData(sortAlbumList);
        albumLocalAdapter.notifyDataSetChanged();
        checkSelectedChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }

    // check list isSelected item . return  true or false
    public boolean checkIsSelected() {
        // Unlike the select and clear methods, this scan counts type-2 entries too.
        if (sortAlbumList == null) {
            Log.d(MainApp.TAG, "sortAlbumList == null ");
            return false;
        }
        for (LocalSelectAlbum localSelectAlbum : sortAlbumList) {
                if (localSelectAlbum.isSelected()) {
                    return true;
                }
            }

        return false;
    }

    //for delete select list
    public void deletLocalAlbumList() {
        // Removal goes through the iterator so that entries can be dropped from the list while it
        // is being walked.
        Iterator<LocalSelectAlbum> sortedAlbumIterator = sortAlbumList.iterator();
        while (sortedAlbumIterator.hasNext()) {
            LocalSelectAlbum localSelectAlbum = sortedAlbumIterator.next();
            if (localSelectAlbum.isSelected()) {
                sortedAlbumIterator.remove();

                LocalAlbum localAlbum = localSelectAlbum.getLocalAlbum();
                String file = null;
                if (localAlbum.getFileType() == 0) {
                    // The path is the kind's root plus the file name plus an extension. For
                    // example, type 0 named "IMG1" becomes the kind-1 root followed by "IMG1.jpg",
                    // and type 1 uses the kind-4 root with ".mp4".
                    file = SdcardUtils.getGuideRootFilePath(1, Constants.STORAGE_TYPE_INNER_SD) + localAlbum.getFileName() + ".jpg";
                } else if (localAlbum.getFileType() == 1) {
                    file = SdcardUtils.getGuideRootFilePath(4, Constants.STORAGE_TYPE_INNER_SD) + localAlbum.getFileName() + ".mp4";
                }

                // delete file
                if (file != null) {
                    Log.v("AlbumLocalFragment", "delete local file:" + file);

                    File fileRemove = new File(file);
                    // A missing file is skipped without error; the database row is still deleted
                    // below.
                    if (fileRemove.exists()) {
                        fileRemove.delete();
                        Log.v("AlbumLocalFragment", "deleted local file:" + file);
                    }
                }
                // delete from db
                albumDao.delete(localAlbum);
            }
        }

        albumLocalAdapter.setAdapterData(sortAlbumList);
        albumLocalAdapter.notifyDataSetChanged();
        // The state is forced to false and reported without a comparison, since every selected
        // entry has just been removed.
        isSelected = false;
        albumListen.selectListen(isSelected);
    }

    public void checkSelectedChanged(){
            // Finds whether any entry is selected, stopping at the first one found, and compares
            // the result with the cached isSelected. For example, if the cache is false and one
            // entry becomes selected, the cache turns true and the host is notified; a second
            // selection triggers no callback.
            boolean isSelect = false;

        if (sortAlbumList == null) {
            // With no list, false is reported every time and the cached flag is left unchanged.
            albumListen.selectListen(isSelect);
            return;
        }
            for (LocalSelectAlbum localSelectAlbum: sortAlbumList) {

                if (localSelectAlbum.isSelected()){
                    isSelect = true;
                    break;
                }
        }

            if ( isSelect) {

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


    public boolean isSelected() {
        return isSelected;
    }


    /**
     * Reloads from the database on the calling thread, then sends message 0 so the handler stops
     * the spinner and rebinds the adapter.
     */
    public void refresh() {
        sortAlbumList = calcAlbumList();
        mhHandler.sendEmptyMessage(0);
    }

    /**
     * The message content is ignored; every message ends the refresh animation and pushes the
     * current sortAlbumList to the adapter.
     */
    private Handler mhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeRefreshLayout.setRefreshing(false);
            albumLocalAdapter.setAdapterData(sortAlbumList);
            albumLocalAdapter.notifyDataSetChanged();


        }
    };
    /**
     * Found in initOnclick; the handler reads it when a refresh finishes.
     */
    private SwipeRefreshLayout swipeRefreshLayout;


}
