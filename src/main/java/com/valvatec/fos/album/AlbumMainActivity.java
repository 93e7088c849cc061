/*
 * Album screen that pages between a local album fragment (position 0) and a remote image fragment
 * (position 1) in a ViewPager. The index field tracks the visible page: tab clicks and swipes
 * update it, setViewPagerIndex restyles the tabs and toolbar from it, and the select, share,
 * download and delete buttons and both confirmation dialogs dispatch to the fragment it names.
 * Edit mode is pushed to both fragments at once. A receiver for the album-changed broadcast,
 * registered in init and unregistered in onDestroy, tells the matching fragment to refresh.
 */
package com.valvatec.fos.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.adpter.AlbumMainAdapter;
import com.valvatec.fos.album.fragment.AlbumLocalFragment;
import com.valvatec.fos.album.fragment.AlbumRemoteImageFragment;
import com.valvatec.fos.dialog.DeleteTitleDialog;
import com.valvatec.fos.dialog.DownloadTitleDialog;
import com.valvatec.fos.fosinterface.AlbumListen;
import com.valvatec.fos.utils.ScreenUtils;

import java.util.ArrayList;

public class AlbumMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AlbumListen,
    DeleteTitleDialog.DeleteDialogCallBack, DownloadTitleDialog.DownloadDialogCallBack {
  /**
   * Page positions; they must match the order in which fragments are added to mFragments in
   * initFragment.
   */
  private static final int INDEX_LOCAL = 0;
  private static final int INDEX_REMOTE_IMAGE = 1;
  /**
   * Dialog size in dp, converted to pixels each time a dialog is shown.
   */
  public static final int DIALOG_WIDTH_DP = 260;
  public static final int DIALOG_HIGHT_DP = 144;
  private ViewPager mViewPage;
  private AlbumLocalFragment mLocalFragment;
  private AlbumRemoteImageFragment mRemoteImageFragment;
  private TextView editStatusText;
  private TextView localAlbumText;
  private TextView remoteImageAlbumText;
  private TextView mSelectAllView;
  private int textSelectColor;
  private int textUnSelectColor;
  private ArrayList<Fragment> mFragments;
  /**
   * Edit mode flag; toggled only by setEditStatus, which pushes it to both fragments.
   */
  private boolean isEdit;
  private ImageView shareImage;
  private ImageView deleteImage;
  private ImageView downImage;
  private RelativeLayout editLayout;
  private AlbumAddReceiver mAlbumAddReceiver;
  /**
   * Current page; updated by tab clicks and onPageSelected, and read by every button handler and
   * dialog callback to pick a fragment.
   */
  private int index;
  /**
   * Scratch reference reused while toggling fake-bold on each tab's paint.
   */
  private TextPaint tp;
  private TextView statisticsText;
  private String imageUnit;
  private String videoUnit;
  /**
   * Select-all mode, shared by both pages: a tab click reapplies it to the new page, and entering
   * or leaving edit mode clears it.
   */
  private boolean isSelectAll = false;
  private DeleteTitleDialog deleteTitleDialog;
  private DownloadTitleDialog downloadDialog;

  @Override
  protected void onCreateExt(@Nullable Bundle savedInstanceState) {
    setContentView(R.layout.activity_album_main);
  }

  @Override
  protected void init() {
    //注册广播接受器
    IntentFilter albumchangFilter = new IntentFilter(Constants.ANDROID_INTENT_ALBUM_CHANGED);
    mAlbumAddReceiver = new AlbumAddReceiver();
    registerReceiver(mAlbumAddReceiver, albumchangFilter);
    // initView must run first because initFragment uses mViewPage, and setViewPagerIndex needs the
    // fragments that initFragment creates.
    initView();
    initFragment();
    setViewPagerIndex();
    logScreenSize();
  }


  private void logScreenSize() {

    Log.v("YYF", "width=" + ScreenUtils.getScreenWidth() + " height=" + ScreenUtils.getScreenHeight() + " density=" + getResources().getDisplayMetrics().density);

  }

  /**
   * 相册添加
   */
  public class AlbumAddReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without the extra yields -1, which matches no case and is ignored.
      int type = intent.getIntExtra(Constants.ALBUM_MESSAGE, -1);
      switch (type) {
        case Constants.ALBUM_ADD_TYPE:
        // Both adds and deletes reload the whole local list. Date changes are not handled here.
        case Constants.ALBUM_DELETE_TYPE:
          mLocalFragment.refresh();
          break;
        // Remount-delete codes refresh the remote fragment instead of the local one.
        case Constants.ALBUM_REMOUNT_IMAGE_DELETE_TYPE:
        case Constants.ALBUM_REMOUNT_VIDEO_DELETE_TYPE:
          mRemoteImageFragment.onRefresh();
          break;
      }
    }
  }

  private void initFragment() {
    Log.d(MainApp.TAG, "initFragment");
    mLocalFragment = new AlbumLocalFragment();
    mFragments = new ArrayList<>();
    mFragments.add(mLocalFragment);
    mRemoteImageFragment = new AlbumRemoteImageFragment();
    mFragments.add(mRemoteImageFragment);
    AlbumMainAdapter adapter = new AlbumMainAdapter(getSupportFragmentManager());
    adapter.setData(mFragments);
    mViewPage.setAdapter(adapter);
    // The page is set before the listener is attached, so onPageSelected does not fire for it;
    // index is therefore set explicitly below.
    mViewPage.setCurrentItem(INDEX_LOCAL);
    mViewPage.setOnPageChangeListener(this);
    // The limit of 3 exceeds the two pages, so the pager keeps both pages attached while off
    // screen.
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
    mSelectAllView = findViewById(R.id.select_all_text);
    mSelectAllView.setOnClickListener(this);
    editLayout = findViewById(R.id.edit_layout);
    shareImage = findViewById(R.id.sharp_image);
    shareImage.setOnClickListener(this);
    downImage = findViewById(R.id.down_image);
    downImage.setOnClickListener(this);
    deleteImage = findViewById(R.id.delete_image);
    deleteImage.setOnClickListener(this);
    localAlbumText = findViewById(R.id.loacl_album_text);
    remoteImageAlbumText = findViewById(R.id.remote_image_text);
    statisticsText = findViewById(R.id.statistics_text);
    // Colors and unit strings are looked up once here and reused by setViewPagerIndex and
    // recycleViewScoll.
    textSelectColor = getResources().getColor(R.color.photo_title_select_textcolor);
    textUnSelectColor = getResources().getColor(R.color.photo_title_normal_textcolor);
    imageUnit = getString(R.string.photo_unit);
    videoUnit = getString(R.string.video_unit);
    //初始化删除对话框
    deleteTitleDialog = new DeleteTitleDialog(this);
    downloadDialog = new DownloadTitleDialog(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.setting_back_image:
        finish();
        break;
      case R.id.select_text:
        setEditStatus();
        break;
      case R.id.loacl_album_text:
        // Acts only when the tab differs from the current page. index is set before
        // setCurrentItem, so the later onPageSelected sees the same value. The select-all mode
        // then carries over: selectAll if it is on, invertAll if it is off.
        if (index != INDEX_LOCAL) {
          index = INDEX_LOCAL;
          setViewPagerIndex();
          mViewPage.setCurrentItem(INDEX_LOCAL);
          if (isSelectAll) {
            mLocalFragment.selectAll();
          } else {
            mLocalFragment.invertAll();
          }
        }
        break;
      case R.id.remote_image_text:
        // Same steps as the local tab, for the remote page.
        if (index != INDEX_REMOTE_IMAGE) {
          index = INDEX_REMOTE_IMAGE;
          setViewPagerIndex();
          mViewPage.setCurrentItem(INDEX_REMOTE_IMAGE);
          if (isSelectAll) {
            mRemoteImageFragment.selectAll();
          } else {
            mRemoteImageFragment.invertAll();
          }
        }
        break;
      case R.id.select_invert_text:
        switch (index) {
          case INDEX_LOCAL:
            mLocalFragment.invertAll();
            break;
          case INDEX_REMOTE_IMAGE:
            mRemoteImageFragment.invertAll();
            break;
        }
        break;
      case R.id.select_all_text:
        // Flips the mode, relabels the button, then applies it to the current page only; the other
        // page receives it when its tab is clicked, while a swipe does not reapply it.
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
          mSelectAllView.setText(R.string.cancel);
        } else {
          mSelectAllView.setText(R.string.select_all);
        }
        switch (index) {
          case INDEX_LOCAL:
            if (isSelectAll) {
              mLocalFragment.selectAll();
            } else {
              mLocalFragment.invertAll();
            }
            break;
          case INDEX_REMOTE_IMAGE:
            if (isSelectAll) {
              //全选
              mRemoteImageFragment.selectAll();
            } else {
              mRemoteImageFragment.invertAll();
            }
            break;
        }
        break;
      case R.id.sharp_image:
        // Sharing exists only for the local page; on the remote page this button does nothing.
        switch (index) {
          case INDEX_LOCAL:
            if (mLocalFragment.checkIsSelected()) {
              mLocalFragment.shareTo();
            }
            break;
        }
        break;
      case R.id.down_image:
        switch (index) {
          // Both pages open the download dialog when something is selected, but downLoadCallback
          // acts only for the remote page, and the button's container is invisible on the local
          // page.
          case INDEX_LOCAL:
            if (mLocalFragment.checkIsSelected()) {
              showDownloadDialog();
            }
            break;
          case INDEX_REMOTE_IMAGE:
            if (mRemoteImageFragment.checkIsSelected()) {
              showDownloadDialog();
            }
            break;
        }
        break;
      case R.id.delete_image:
        switch (index) {
          case INDEX_LOCAL:
            if (mLocalFragment.checkIsSelected()) {
              showDeleteDialog();
            }
            break;
          case INDEX_REMOTE_IMAGE:
            if (mRemoteImageFragment.checkIsSelected()) {
              showDeleteDialog();
            }
            break;
        }
        break;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    index = position;
    setViewPagerIndex();
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }


  /**
   * Restyles the two tabs for the page in index and shows the download button's container only on
   * the remote page (INVISIBLE keeps its layout space on the local page). It then refreshes the
   * action icons from that page's selection state through selectListen.
   */
  private void setViewPagerIndex() {
    switch (index) {
      case INDEX_LOCAL:
        localAlbumText.setTextColor(textSelectColor);
        tp = localAlbumText.getPaint();
        tp.setFakeBoldText(true);
        remoteImageAlbumText.setTextColor(textUnSelectColor);
        tp = remoteImageAlbumText.getPaint();
        tp.setFakeBoldText(false);
        localAlbumText.setBackgroundResource(R.drawable.photo_title_active);
        remoteImageAlbumText.setBackgroundResource(R.drawable.photo_title_normal);
        ((View) downImage.getParent()).setVisibility(View.INVISIBLE);
        selectListen(mLocalFragment.isSelected());
        break;
      case INDEX_REMOTE_IMAGE:
        localAlbumText.setTextColor(textUnSelectColor);
        tp = localAlbumText.getPaint();
        tp.setFakeBoldText(false);
        remoteImageAlbumText.setTextColor(textSelectColor);
        tp = remoteImageAlbumText.getPaint();
        tp.setFakeBoldText(true);
        localAlbumText.setBackgroundResource(R.drawable.photo_title_normal);
        remoteImageAlbumText.setBackgroundResource(R.drawable.photo_title_active);
        ((View) downImage.getParent()).setVisibility(View.VISIBLE);
        selectListen(mRemoteImageFragment.isSelected());
        break;
    }
  }

  /**
   * 设置是否是编辑状态
   */
  private void setEditStatus() {
    // Each toggle, on or off, also resets select-all and its label, and both fragments receive the
    // new edit flag, not only the visible one.
    isEdit = !isEdit;
    if (isEdit) {
      editStatusText.setText(R.string.cancel);
      editLayout.setVisibility(View.VISIBLE);
    } else {
      editStatusText.setText(R.string.select);
      editLayout.setVisibility(View.GONE);
    }
    isSelectAll = false;
    mSelectAllView.setText(R.string.select_all);
    Log.d(MainApp.TAG, "setEditStatus: = " + isEdit);
    mLocalFragment.setEdit(isEdit);
    mRemoteImageFragment.setEdit(isEdit);
  }

  /**
   * 返回编辑状态
   */
  public boolean getEditStatus() {
    return isEdit;
  }

  /**
   * 选中时
   */
  @Override
  public void selectListen(boolean isEnable) {
    // Called from setViewPagerIndex and through AlbumListen; it recolors only the icons of the
    // page in index: share and delete on the local page, download and delete on the remote page.
    switch (index) {
      case INDEX_LOCAL:
        if (isEnable) {
          //删除按钮处理
          shareImage.setImageResource(R.drawable.share_h_icon);
          deleteImage.setImageResource(R.drawable.delete_h_icon);
        } else {
          shareImage.setImageResource(R.drawable.share_icon);
          deleteImage.setImageResource(R.drawable.delete_icon);
        }
        break;
      case INDEX_REMOTE_IMAGE:
        if (isEnable) {
          //删除按钮处理
          downImage.setImageResource(R.drawable.down_h_icon);
          deleteImage.setImageResource(R.drawable.delete_h_icon);
        } else {
          downImage.setImageResource(R.drawable.down_icon);
          deleteImage.setImageResource(R.drawable.delete_icon);
        }
        break;
    }
  }

  /**
   * 滑动是否显示统计信息
   */
  @Override
  public void recycleViewScoll(boolean isScoll, int imagecount, int videocount) {
    // Example: 3 images and 2 videos give "3" + imageUnit + "," + "2" + videoUnit; with only one
    // count above zero just that part is shown; with both zero the text is hidden.
    if (isScoll) {
      statisticsText.setVisibility(View.VISIBLE);
      String text = "";
      if (imagecount > 0 && videocount > 0) {
        text = imagecount + imageUnit + "," + videocount + videoUnit;
      } else {
        if (imagecount > 0) {
          text += imagecount + imageUnit;
        }
        if (videocount > 0) {
          text = videocount + videoUnit;
        }
      }
      if (videocount == 0 && imagecount == 0) {
        statisticsText.setVisibility(View.GONE);
      } else {
        statisticsText.setText(text);
      }
    } else {
      // When scrolling stops, the text fades to alpha 0 over 1,000 ms, then is hidden and reset to
      // alpha 1 so the next show starts opaque.
      statisticsText.animate()
          .alpha(0)
          .setDuration(1000)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              statisticsText.setVisibility(View.GONE);
              statisticsText.setAlpha(1);
            }
          });
    }
  }

  /**
   * 显示删除对话框
   */
  private void showDeleteDialog() {
    // The isShowing check keeps repeated taps from showing the dialog again; the size is applied
    // after show().
    if (!deleteTitleDialog.isShowing()) {
      deleteTitleDialog.show();
      deleteTitleDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP), ScreenUtils.dip2px(DIALOG_HIGHT_DP));
    }
  }

  /**
   * dialog确定时回调
   */
  @Override
  public void deleteDialogCallback() {
    // Acts on the page in index at the moment the user confirms.
    switch (index) {
      case INDEX_LOCAL:
        mLocalFragment.deletLocalAlbumList();
        break;
      case INDEX_REMOTE_IMAGE:
        mRemoteImageFragment.deletFTPList();
        break;
    }
  }

  /**
   * 显示下载对话框
   */
  private void showDownloadDialog() {
    if (!downloadDialog.isShowing()) {
      downloadDialog.show();
      downloadDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP), ScreenUtils.dip2px(DIALOG_HIGHT_DP));
    }
  }

  /**
   * 下载确定
   */
  @Override
  public void downLoadCallback() {
    switch (index) {
      // No download action exists for the local page.
      case INDEX_LOCAL:
        break;
      case INDEX_REMOTE_IMAGE:
        mRemoteImageFragment.downloadFTP();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Pairs with registerReceiver in init so the receiver does not outlive the activity.
    unregisterReceiver(mAlbumAddReceiver);
    super.onDestroy();
  }

}
