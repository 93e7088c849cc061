/*
 * Hosts three album pages in a ViewPager: a local album page and the EZShare image and video
 * pages. One shared field, index, records the current page. Tab clicks and page swipes both update
 * it and call setViewPagerIndex, which recolours the tabs, shows or hides toolbar buttons and
 * refreshes their icons. Toolbar actions dispatch on index to the matching fragment. Delete and
 * download first open a confirm dialog whose callback dispatches on index again. A broadcast
 * receiver, registered in init and unregistered in onDestroy, refreshes a page when the album
 * changes.
 */
package com.valvatec.fos.album.ezshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.R;
import com.valvatec.fos.album.adpter.AlbumMainAdapter;
import com.valvatec.fos.album.ezshare.fragment.AlbumEZShareImageFragment;
import com.valvatec.fos.album.ezshare.fragment.AlbumEZShareVideoFragment;
import com.valvatec.fos.album.fragment.AlbumLocalFragment;
import com.valvatec.fos.dialog.DeleteTitleDialog;
import com.valvatec.fos.dialog.DownloadTitleDialog;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * Acts as the pager's page-change listener, the fragments' AlbumListen callback target, and the
 * callback for both confirm dialogs, so every path back into the activity runs through the methods
 * below.
 */
public class AlbumMainEZShareActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AlbumListen, DeleteTitleDialog.DeleteDialogCallBack, DownloadTitleDialog.DownloadDialogCallBack {

    /**
     * These indices must match the order fragments are added to mFragments in initFragment.
     */
    private static final int INDEX_LOCAL = 0;
    private static final int INDEX_EZSHARE_IMAGE = 1;
    private static final int INDEX_EZSHARE_VIDEO = 2;

    /**
     * Shared edit-mode flag; starts false and is flipped only by setEditStatus, which also pushes
     * it to all three fragments.
     */
    private boolean isEdit;

    private AlbumEZShareImageFragment mEZShareImageFragment;
    private AlbumEZShareVideoFragment mEZShareVideoFragment;
    private AlbumLocalFragment mLocalFragment;

    private ViewPager mViewPage;
    private ArrayList<Fragment> mFragments;

    private ImageView shareImage;
    private ImageView downImage;
    private ImageView deleteImage;
    private TextView editStatusText;
    private TextView localAlbumText;
    private TextView ezShareImageAlbumText;
    private RelativeLayout editLayout;
    private View ezShareVideoLine;
    private TextView statisticsText;

    private int textBlueColor;
    private int textBlackColor;

    private String imageUnit;
    private String videoUnit;

    private AlbumAddReceiver mAlbumAddReceiver;
    private DeleteTitleDialog deleteTitleDialog;
    private DownloadTitleDialog downloadDialog;

    /**
     * Dialog size in dp; it is converted with ScreenUtils.dip2px each time a dialog is shown.
     */
    public static final int DIALOG_HIGHT_DP = 144;
    public static final int DIALOG_WIDTH_DP = 260;

    /**
     * Position of the visible page, in the same numbering as the INDEX constants. The tab clicks
     * in onClick and onPageSelected keep it in step with the ViewPager.
     */
    private int index;

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.activity_album_main);
    }

    @Override
    protected void init() {
        // The receiver is registered here and unregistered in onDestroy, so any change to one side
        // must be matched on the other.
        IntentFilter intentFilter = new IntentFilter("android.intent.album.changed");
        mAlbumAddReceiver = new AlbumAddReceiver();
        registerReceiver(mAlbumAddReceiver, intentFilter);
        // Order matters: initView assigns mViewPage and the tab views that initFragment and
        // setViewPagerIndex use, and setViewPagerIndex reads mLocalFragment, so it runs last.
        initView();
        initFragment();
        setViewPagerIndex();
    }

    private void initFragment() {
        mLocalFragment = new AlbumLocalFragment();
        mFragments = new ArrayList<>();
        mFragments.add(mLocalFragment);
        mEZShareImageFragment = new AlbumEZShareImageFragment();
        mEZShareVideoFragment = new AlbumEZShareVideoFragment();
        mFragments.add(mEZShareImageFragment);
        mFragments.add(mEZShareVideoFragment);
        AlbumMainAdapter mAdapter = new AlbumMainAdapter(getSupportFragmentManager());
        mAdapter.setData(mFragments);
        mViewPage.setAdapter(mAdapter);
        // index is set by hand below because this setCurrentItem runs before the page-change
        // listener is attached, so onPageSelected does not fire for the initial page.
        mViewPage.setCurrentItem(INDEX_LOCAL);
        mViewPage.setOnPageChangeListener(this);
        // With only three pages, a limit of 3 keeps every page retained once created instead of
        // being torn down off screen.
        mViewPage.setOffscreenPageLimit(3);
        index = INDEX_LOCAL;
    }

    protected void initView() {
        mViewPage = findViewById(R.id.viewpager);
        findViewById(R.id.setting_back_image).setOnClickListener(this);
        editStatusText = findViewById(R.id.select_text);
        editStatusText.setOnClickListener(this);
        findViewById(R.id.loacl_album_text).setOnClickListener(this);
        findViewById(R.id.remote_image_text).setOnClickListener(this);
        findViewById(R.id.select_invert_text).setOnClickListener(this);
        findViewById(R.id.select_all_text).setOnClickListener(this);
        editLayout = findViewById(R.id.edit_layout);
        shareImage = findViewById(R.id.sharp_image);
        shareImage.setOnClickListener(this);
        downImage = findViewById(R.id.down_image);
        downImage.setOnClickListener(this);
        deleteImage = findViewById(R.id.delete_image);
        deleteImage.setOnClickListener(this);
        localAlbumText = findViewById(R.id.loacl_album_text);
        ezShareImageAlbumText = findViewById(R.id.remote_image_text);
        statisticsText = findViewById(R.id.statistics_text);
        ezShareVideoLine = findViewById(R.id.ezshare_video_line);

        textBlueColor = getResources().getColor(R.color.main_blue_qian);
        textBlackColor = getResources().getColor(R.color.setting_text_color);

        imageUnit = getString(R.string.photo_unit);
        videoUnit = getString(R.string.video_unit);

        deleteTitleDialog = new DeleteTitleDialog(this);
        downloadDialog = new DownloadTitleDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_image:
                finish();
                break;
            case R.id.select_text:
                setEditStatus();
                break;

            case R.id.loacl_album_text:
                // Skips the work when the tab is already current. Otherwise it updates index and
                // the toolbar first. setCurrentItem then makes the pager call onPageSelected,
                // which sets the same index again.
                if (index != INDEX_LOCAL) {
                    index = INDEX_LOCAL;
                    setViewPagerIndex();
                    mViewPage.setCurrentItem(INDEX_LOCAL);
                }

                break;

            // No case here selects INDEX_EZSHARE_VIDEO; that page is reached by swiping, through
            // onPageSelected.
            case R.id.remote_image_text:
                if (index != INDEX_EZSHARE_IMAGE) {
                    index = INDEX_EZSHARE_IMAGE;
                    setViewPagerIndex();
                    mViewPage.setCurrentItem(INDEX_EZSHARE_IMAGE);
                }
                break;

            // Select-all and invert are passed straight to the fragment for the current page; the
            // fragment owns its own selection state.
            case R.id.select_invert_text:
                switch (index) {
                    case INDEX_LOCAL:
                        mLocalFragment.invertAll();
                        break;
                    case INDEX_EZSHARE_IMAGE:
                        mEZShareImageFragment.invertAll();
                        break;
                    case INDEX_EZSHARE_VIDEO:
                        mEZShareVideoFragment.invertAll();
                        break;
                    default:
                        break;
                }
                break;

            case R.id.select_all_text:
                switch (index) {
                    case INDEX_LOCAL:
                        mLocalFragment.selectAll();
                        break;
                    case INDEX_EZSHARE_IMAGE:
                        mEZShareImageFragment.selectAll();
                        break;
                    case INDEX_EZSHARE_VIDEO:
                        mEZShareVideoFragment.selectAll();
                        break;
                    default:
                        break;
                }
                break;

            // Download opens a confirm dialog only when the current fragment reports a selection.
            // Confirming leads to downLoadCallback, which acts only on the two EZShare pages.
            case R.id.down_image:
                switch (index) {
                    case INDEX_LOCAL:
                        if (mLocalFragment.checkIsSelected()) {
                            showDownloadDialog();
                        }
                        break;
                    case INDEX_EZSHARE_IMAGE:
                        if (mEZShareImageFragment.checkIsSelected()) {
                            showDownloadDialog();
                        }
                        break;
                    case INDEX_EZSHARE_VIDEO:
                        if (mEZShareVideoFragment.checkIsSelected()) {
                            showDownloadDialog();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Sharing is handled only for the local page; on the EZShare pages setViewPagerIndex
            // hides the share button's container.
            case R.id.sharp_image:
                switch (index) {
                    case INDEX_LOCAL:
                        if (mLocalFragment.checkIsSelected()) {
                            mLocalFragment.shareTo();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Delete opens a confirm dialog only when something is selected. Confirming leads to
            // deleteDialogCallback.
            case R.id.delete_image:
                switch (index) {
                    case INDEX_LOCAL:
                        if (mLocalFragment.checkIsSelected()) {
                            showDeleteDialog();
                        }
                        break;
                    case INDEX_EZSHARE_IMAGE:
                        if (mEZShareImageFragment.checkIsSelected()) {
                            showDeleteDialog();
                        }
                        break;
                    case INDEX_EZSHARE_VIDEO:
                        if (mEZShareVideoFragment.checkIsSelected()) {
                            showDeleteDialog();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is used directly as index; this works because initFragment adds the
        // fragments in INDEX order.
        index = position;
        setViewPagerIndex();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Applies the current page to the header and toolbar. Visibility is set on each icon's parent,
     * so the whole button container appears or disappears. INVISIBLE keeps the container's space,
     * while GONE removes the delete container from the layout on the EZShare pages. It ends by
     * syncing the icons with that fragment's selection state.
     */
    private void setViewPagerIndex() {
        switch (index) {
            case INDEX_LOCAL:
                localAlbumText.setTextColor(textBlueColor);
                ezShareImageAlbumText.setTextColor(textBlackColor);
                ezShareVideoLine.setVisibility(View.INVISIBLE);
                ((View) downImage.getParent()).setVisibility(View.INVISIBLE);
                ((View) shareImage.getParent()).setVisibility(View.VISIBLE);
                ((View) deleteImage.getParent()).setVisibility(View.VISIBLE);
                // For example, after swiping to the local page with items selected, isSelected
                // returns true and the share and delete icons switch to their selected drawables.
                selectListen(mLocalFragment.isSelected());
                break;
            case INDEX_EZSHARE_IMAGE:
                localAlbumText.setTextColor(textBlackColor);
                ezShareImageAlbumText.setTextColor(textBlueColor);
                ezShareVideoLine.setVisibility(View.INVISIBLE);
                ((View) downImage.getParent()).setVisibility(View.VISIBLE);
                ((View) shareImage.getParent()).setVisibility(View.INVISIBLE);
                ((View) deleteImage.getParent()).setVisibility(View.GONE);
                selectListen(mEZShareImageFragment.isSelected());
                break;
            case INDEX_EZSHARE_VIDEO:
                localAlbumText.setTextColor(textBlackColor);
                ezShareImageAlbumText.setTextColor(textBlackColor);
                ezShareVideoLine.setVisibility(View.VISIBLE);
                ((View) downImage.getParent()).setVisibility(View.VISIBLE);
                ((View) shareImage.getParent()).setVisibility(View.INVISIBLE);
                ((View) deleteImage.getParent()).setVisibility(View.GONE);
                selectListen(mEZShareVideoFragment.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * The label reads cancel while editing and select otherwise. The flag is flipped after the UI
     * changes, then sent to all three fragments, so every page shares one edit mode whichever page
     * is showing.
     */
    private void setEditStatus() {
        if (isEdit) {
            editStatusText.setText(R.string.select);
            editLayout.setVisibility(View.GONE);
        } else {
            editStatusText.setText(R.string.cancel);
            editLayout.setVisibility(View.VISIBLE);
        }
        isEdit = !isEdit;

        mLocalFragment.setEdit(isEdit);
        mEZShareImageFragment.setEdit(isEdit);
        mEZShareVideoFragment.setEdit(isEdit);
    }

    /**
     * Read-only access to the edit flag; setEditStatus remains the only place that changes it.
     */
    public boolean getEditStatus() {
        return this.isEdit;
    }

    @Override
    public void selectListen(boolean isSelected) {
        switch (index) {
            case INDEX_LOCAL:
                if (isSelected) {
                    shareImage.setImageResource(R.drawable.share_h_icon);
                    deleteImage.setImageResource(R.drawable.delete_h_icon);
                } else {
                    shareImage.setImageResource(R.drawable.share_icon);
                    deleteImage.setImageResource(R.drawable.delete_icon);
                }
                break;
            case INDEX_EZSHARE_IMAGE:
                if (isSelected) {
                    downImage.setImageResource(R.drawable.down_h_icon);
                    deleteImage.setImageResource(R.drawable.delete_h_icon);
                } else {
                    downImage.setImageResource(R.drawable.down_icon);
                    deleteImage.setImageResource(R.drawable.delete_icon);
                }
                break;
            case INDEX_EZSHARE_VIDEO:
                if (isSelected) {
                    downImage.setImageResource(R.drawable.down_h_icon);
                    deleteImage.setImageResource(R.drawable.delete_h_icon);
                } else {
                    downImage.setImageResource(R.drawable.down_icon);
                    deleteImage.setImageResource(R.drawable.delete_icon);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void recycleViewScoll(boolean isShow, int image, int video) {
        if (isShow) {
            statisticsText.setVisibility(View.VISIBLE);
            String temp = "";
            if (image > 0 && video > 0) {
                temp = image + imageUnit + "," + video + videoUnit;
            } else {
                if (image > 0) {
                    temp = image + imageUnit;
                }
                if (video > 0) {
                    temp = video + videoUnit;
                }
            }
            // When both counts are zero, temp is still empty, so the label is hidden rather than
            // given empty text.
            if (video == 0 && image == 0) {
                statisticsText.setVisibility(View.GONE);
            } else {
                statisticsText.setText(temp);
            }
        } else {
            statisticsText.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog() {
        // The isShowing check stops repeated taps from opening the dialog twice. The size is
        // applied after show, in pixels converted from the dp constants.
        if (!deleteTitleDialog.isShowing()) {
            deleteTitleDialog.show();
            deleteTitleDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP), ScreenUtils.dip2px(DIALOG_HIGHT_DP));
        }
    }

    @Override
    public void deleteDialogCallback() {
        switch (index) {
            case INDEX_LOCAL:
                mLocalFragment.deletLocalAlbumList();
                break;
            default:
                break;
        }
    }


    private void showDownloadDialog() {
        // Same guard and sizing order as showDeleteDialog, using the same dp dimensions.
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
            downloadDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP), ScreenUtils.dip2px(DIALOG_HIGHT_DP));
        }
    }

    @Override
    public void downLoadCallback() {
        switch (index) {
            case INDEX_EZSHARE_IMAGE:
                mEZShareImageFragment.downloadEZShare();
                break;
            case INDEX_EZSHARE_VIDEO:
                mEZShareVideoFragment.downloadEZShare();
                break;
            default:
                break;
        }
    }

    /**
     * An inner (non-static) class, so it can reach the fragment fields. It stays registered only
     * while the activity is alive.
     */
    public class AlbumAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1. Add and delete both reload the local page, while the
            // two remote delete types refresh only the matching EZShare fragment.
            int message = intent.getIntExtra("album_message", -1);
            switch (message) {
                case Constants.ALBUM_ADD_TYPE:
                case Constants.ALBUM_DELETE_TYPE:
                    mLocalFragment.refresh();
                    break;
                case Constants.ALBUM_REMOUNT_IMAGE_DELETE_TYPE:
                    mEZShareImageFragment.onRefresh();
                    break;
                case Constants.ALBUM_REMOUNT_VIDEO_DELETE_TYPE:
                    mEZShareVideoFragment.onRefresh();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the receiver from outliving the activity and
        // touching fragments after teardown.
        unregisterReceiver(mAlbumAddReceiver);
        super.onDestroy();
    }


}
