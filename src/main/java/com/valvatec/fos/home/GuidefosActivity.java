/*
 * Runs the live-view screen for a camera reached over Wi-Fi. It plays the RTSP stream on an OpenGL
 * surface, sends sharpness, contrast, brightness and zoom values over UDP, and saves pictures and
 * recordings with thumbnails, album rows and media-scanner broadcasts. Every callback from
 * RtspConnectManager and the popups only posts a code to mHandler, whose switch does the view work
 * on the main thread. onResume opens the manager's thread and, while isNeedResumeRTSP is set, the
 * stream; onPause closes both and decides whether the next resume reopens it. Two left containers
 * hold the first-level menu and one swapped second-level panel: the palette list or a parameter
 * scale.
 */
package com.valvatec.fos.home;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.AlbumMainActivity;
import com.valvatec.fos.album.ezshare.AlbumMainEZShareActivity;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.dialog.HomeTitleDialog;
import com.valvatec.fos.fosinterface.IRtspCallback;
import com.valvatec.fos.fosinterface.IVedioPictureSwitch;
import com.valvatec.fos.home.adpter.PaletteAdapter;
import com.valvatec.fos.home.view.CrossImageViewContainer;
import com.valvatec.fos.home.view.FosProgressView;
import com.valvatec.fos.home.view.HomePalletPop;
import com.valvatec.fos.home.view.HomeSettingPop;
import com.valvatec.fos.home.view.HomeVideoPop;
import com.valvatec.fos.home.view.TipPop;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.model.CameraConfig;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.model.Laserpoint;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.setting.SettingNewActivity;
import com.valvatec.fos.udp.UdpClientManager;
import com.valvatec.fos.utils.AppUtils;
import com.valvatec.fos.utils.BitmapUtils;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.GpsExifPrase;
import com.valvatec.fos.utils.PalletUtils;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.utils.StringUtils;
import com.fenrovio.scaleview.BaseScaleView;
import com.fenrovio.scaleview.VerticalScaleScrollView;
import com.lz.share.EZShare;
import com.stream.sdkcore.CustomMedia;
import com.stream.sdkcore.GLFrameRenderer;
import com.stream.sdkcore.GLFrameSurface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class GuidefosActivity extends BaseActivity implements IVedioPictureSwitch, HomeSettingPop.IHomePop, HomeTitleDialog.HomeDialogCallBack, IRtspCallback {
    private final String TAG = GuidefosActivity.class.getSimpleName();
    //wifi状态变化
    private static final int WIFI_CHANGED = 18;
    //517通讯成功
    private static final int CONNECT_517_SUCC = 19;
    //更新颜色盘
    private static final int REFRESH_PALLET = 20;
    //拍照成功
    private static final int TAKE_PICURE_SUCC = 21;
    //拍照失败
    private static final int TAKE_PICURE_FAILED = 22;
    //开始录像
    private static final int TAKE_VIDEO_START = 23;
    //停止录像
    private static final int TAKE_VIDEO_STOP = 24;
    //快门提示消失
    private static final int SHUTTER_TEXT_DISMISS = 25;
    //停止rtsp连接动画
    private static final int END_ANIM = 17;
    //battry变化值
    private static final int BATTRY_REFRESH = 32;
    /**
     * Controls whether onResume reopens the stream. onPause sets it when the stream was connected.
     * dialogLeftClick clears it after the exception dialog, so the next resume only rechecks Wi-Fi
     * and updates the label and icon.
     */
    private boolean isNeedResumeRTSP = true;
    /**
     * Static, so every instance of this activity shares it; setUpViews assigns it, and
     * setWifiConnectSucc probes it on a worker thread to fill isEZShare.
     */
    private static EZShare ezShare;

    //参数设置
    private final int PARAMS_SHARP = 2000;//参数锐度
    /**
     * The four PARAMS codes are passed to setParamsType as its type, which picks the scale range
     * and title; the scroll listener keeps the type to decide which UDP call a scale value goes
     * to.
     */
    private final int PARAMS_CONTRAST = 2001;//参数对比度
    private final int PARAMS_BRIGHTNESS = 2002;//参数亮度
    private final int PARAMS_ZOOM = 2003;//参数zoom显示

    /**
     * mFirstLeftContainer holds either mFirstMenu or the parameter first menu.
     * mSecondLeftContainer holds one second-level panel at a time: every switch calls
     * removeAllViews before adding the palette menu or the scale menu, so a panel never ends up
     * with two parents.
     */
    private LinearLayout mFirstLeftContainer, mSecondLeftContainer;
    private ViewGroup mFirstMenu;
    private ImageView firstMenuBackImage;
    private LinearLayout firstMenuBackLayout;
    private ImageView colorTapImage;
    private LinearLayout colorTapLayout;
    private ImageView paramsImage;
    private LinearLayout paramsLayout;
    private ImageView zoomImage;
    private LinearLayout zoomLayout;
    private ImageView settingImage;
    private LinearLayout settingLayout;
    private RelativeLayout funLayout;
    private RelativeLayout connetLayout;
    private ImageView connetStatusImage;
    private TextView wifiText;
    private ImageView pictureVideoSwitchImage;
    private ImageView pictureVideoImage;
    private ImageView mGalleryImageView;
    private FrameLayout videoFrameLayout;
    /**
     * Size of the RTSP exception dialog in dp; showRtspExceptionDialog converts it with
     * ScreenUtils.dip2px after showing the dialog.
     */
    public static final int DIALOG_WIDTH_DP = 260;
    public static final int DIALOG_HIGHT_DP = 144;
    /**
     * isVideo is the chosen mode, toggled by the switch button. isVideoing is true only from a
     * successful ScopeStart until a successful ScopeStop, and while it holds, the mode switch is
     * ignored.
     */
    private boolean isVideo = false;
    private boolean isVideoing;
    /**
     * Set by setConnect517WifiSucc and cleared by setWifiConnectFailed; the manual reconnect tap
     * on the status icon is allowed only while it is true.
     */
    private boolean isConnect517;
    private RtspConnectManager rtspConnectManager;
    /**
     * Frame animation taken from connetStatusAnim's background in setUpViews. It runs from a
     * connect start until END_ANIM, an exception or onPause, and while it is running the reconnect
     * tap does nothing.
     */
    private AnimationDrawable connetStatusAnimDraw;
    private GLFrameSurface mGLSurfaceView;
    private FrameLayout mSurfaceFrameLayout;
    private ViewGroup mPaletteMenu;
    private LinearLayout mPalletesecondTitleLayout;
    private RecyclerView mPaletteRecyleView;
    /**
     * Stays null until initPallet's worker hands its list back on the UI thread.
     */
    private ArrayList<int[]> mPalletList;
    /**
     * Built with no looper argument, so it binds to the looper of the thread constructing the
     * activity, which is the main thread. The callbacks below therefore only post codes here, and
     * views are touched only inside this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RtspConnectManager.RTSP_STATUS_START_CONNECT:
                case RtspConnectManager.RTSP_STATUS_START_CONNECTING:
                    //rtsp开始连接
                    startPlayConnetRTSPAnim();
                    break;
                case RtspConnectManager.RTSP_STATUS_CONNECT_SUCC:
                    //rtsp连接成功的回调消息
                    setRTSPConnectSucc();
                    break;
                case RtspConnectManager.RTSP_STATUS_CONNECT_FAILED:
                    //rtsp连接失败的回调消息
                    setRTSPConnectFailed();
                    break;
                case WIFI_CHANGED:
                    // the phone's network changed: the card is asked again, on a new client
                    EZShare.wifiChange = EZShare.wifichange2 = true;
                    setWifiStatus();
                    break;
                case CONNECT_517_SUCC:
                    setConnect517WifiSucc();
                    break;
                case REFRESH_PALLET:
                    refreshPallet();
                    break;
                case TAKE_PICURE_SUCC:
                    takePictureSucc();
                    break;
                case TAKE_PICURE_FAILED:
                    takePictureFailed();
                    break;
                //录像开始
                case TAKE_VIDEO_START:
                    setVideoStatus();
                    break;
                //录像结束
                case TAKE_VIDEO_STOP:
                    resetVideoStatus();
                    break;
                case SHUTTER_TEXT_DISMISS:
                    shutterTextView.setVisibility(View.GONE);
                    break;
                case END_ANIM:
                    // Once the animation stops, the manager's current status is sent back through
                    // this same switch, so its success or failure case runs next. For example,
                    // rtspConnectSucc posts END_ANIM; if getCurrentStatus then returns
                    // RTSP_STATUS_CONNECT_SUCC, setRTSPConnectSucc follows. A status with no case
                    // falls to default and changes nothing.
                    connetStatusAnimDraw.stop();
                    connetStatusImage.setVisibility(View.VISIBLE);
                    connetStatusAnim.setVisibility(View.INVISIBLE);
                    this.sendEmptyMessage(rtspConnectManager.getCurrentStatus());
                    break;
                case RtspConnectManager.RTSP_FAILED_CONNECTED_EXCEPTION:
                    //rtsp连接异常，停止动画并提示
                    if (connetStatusAnimDraw.isRunning()) {
                        connetStatusAnimDraw.stop();
                        connetStatusImage.setVisibility(View.VISIBLE);
                        connetStatusAnim.setVisibility(View.INVISIBLE);
                    }
                    // Removes the cross overlay as setRTSPConnectFailed does.
                    // showRtspExceptionDialog then shows the dialog only if it is not already
                    // showing, so repeated exceptions give a single dialog.
                    videoFrameLayout.removeView(crossImageViewContainer);
                    showRtspExceptionDialog();
                    break;
                case BATTRY_REFRESH:
                    // Each icon covers a band of 10 up to the next level: 5 to 9 shows battery_10,
                    // 95 and a full 100 show battery_100. A value below 0 or above 100 matches no
                    // band and leaves the current icon.
                    if ((progress >= 0) && (progress < 5)) {
                        batteryImage.setImageResource(R.drawable.battery_0);
                    } else if ((progress >= 5) && (progress < 10)) {
                        batteryImage.setImageResource(R.drawable.battery_10);
                    } else if ((progress >= 10) && (progress < 20)) {
                        batteryImage.setImageResource(R.drawable.battery_20);
                    } else if ((progress >= 20) && (progress < 30)) {
                        batteryImage.setImageResource(R.drawable.battery_30);
                    } else if ((progress >= 30) && (progress < 40)) {
                        batteryImage.setImageResource(R.drawable.battery_40);
                    } else if ((progress >= 40) && (progress < 50)) {
                        batteryImage.setImageResource(R.drawable.battery_50);
                    } else if ((progress >= 50) && (progress < 60)) {
                        batteryImage.setImageResource(R.drawable.battery_60);
                    } else if ((progress >= 60) && (progress < 70)) {
                        batteryImage.setImageResource(R.drawable.battery_70);
                    } else if ((progress >= 70) && (progress < 80)) {
                        batteryImage.setImageResource(R.drawable.battery_80);
                    } else if ((progress >= 80) && (progress < 90)) {
                        batteryImage.setImageResource(R.drawable.battery_90);
                    } else if ((progress >= 90) && (progress <= 100)) {
                        batteryImage.setImageResource(R.drawable.battery_100);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private HomeSettingPop homeSettingPop;
    private ImageView mSharpImage;
    private LinearLayout mSharpLayout;
    private ImageView mBrightnessImage;
    private LinearLayout mBrightnessLayout;
    private ImageView mContrastImage;
    private LinearLayout mContrastLayout;
    private LinearLayout mimageParams;
    private HomeTitleDialog homeTitleDialog;
    /**
     * Both bars are created once in initPopDialog and only added to or removed from
     * videoFrameLayout. Each isShowProgress flag records whether its bar is attached, and
     * contrastClick and brightnessClick keep at most one of them showing.
     */
    private FosProgressView fosProgressContrastView, fosProgressBrightnessView;
    private boolean isShowProgressContrast, isShowProgressBrightness;
    private HomePalletPop homePalletPop;
    private HomeVideoPop homeVideoPop;
    private TipPop tipPop;

    //圆心十字
    private CrossImageViewContainer crossImageViewContainer;

    /**
     * Last frame passed to refreshPallet(byte[]); it is stored only while homePalletPop is
     * showing.
     */
    private byte[] yData;
    /**
     * Time of the last accepted capture click, for the one-second debounce in onClick. It starts
     * at 0, so the first click always passes.
     */
    private long startTime;
    /**
     * The name and file chosen on the start click are kept, so the stop click hands the same pair
     * to takeVideoStop.
     */
    private String videoName;
    private File videoFile;
    private TextView mparamsTextview;
    private ImageView mParamsImageview;
    private LinearLayout mParamsSecondMenuTitleLayout;
    private VerticalScaleScrollView mScaleScrollView;
    private ViewGroup mParamsFirstMenu;
    private ViewGroup mParamsSecondMenu;
    private LinearLayout mSecondMenuBackLayout;
    private ImageView mSecondMenuBackImage;
    /**
     * Created the first time selectPalette runs, which init does right after starting initPallet's
     * worker; the worker's UI callback then gives it the filled list.
     */
    private PaletteAdapter paletteAdapter;

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.main);
    }

    @Override
    protected void init() {
        // setUpViews has to run first because it creates rtspConnectManager, ezShare and the views
        // that setWifiStatus and selectPalette use. initPopDialog has to come before any handler
        // code that uses the dialog, bars or popups.
        setUpViews();
        initPopDialog();

        Log.d(TAG, "App进入视频控制页");
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "App进入视频控制页");

        setWifiStatus();
        // initPallet returns at once after starting its worker, so palette data reaches the
        // adapter later, on the UI thread.
        initPallet();
        //默认选中第一个调色盘
        defaultPaletteIndex = 0;
        selectPalette();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capture clicks stay blocked until setRTSPConnectSucc runs again for this resume.
        isRtspOk = false;
        //隐藏虚拟按键
        hideBottomUIMenu();
        // A new AlbumDao is created on every resume, so the gallery button is rebuilt from the
        // album's first row, for example after returning from an album screen.
        initAlbumDao();
        // The manager's thread is opened before openRtsp and is closed again in onPause after
        // closeRtsp.
        rtspConnectManager.openThread();
        if (isNeedResumeRTSP) {
            startPlayConnetRTSPAnim();
            initSurfaceView();
            // render is set only inside initSurfaceView, and only when the device reports OpenGL
            // ES 2.0, so initSurfaceView runs just before it is handed over.
            rtspConnectManager.openRtsp(render, Constants.RTSP_ADDRESS);
        } else {
            // Without reopening the stream, only the Wi-Fi label and icon are refreshed. Losing
            // the camera Wi-Fi also clears the device values stored by ClientManager.
            if (rtspConnectManager.checkWifiStatus()) {
                setWifiConnectSucc();
            } else {
                setWifiConnectFailed();
                ClientManager.resetAllParam();
            }
        }
    }

    /**
     * Highlights the palette tab, clears the other three tabs and shows the palette list in the
     * second container. The menu and its adapter are built once, and defaultPaletteIndex applies
     * only on that first build.
     */
    private void selectPalette() {
        colorTapLayout.setBackgroundResource(R.mipmap.home_bg);
        paramsLayout.setBackground(null);
        zoomLayout.setBackground(null);
        settingLayout.setBackground(null);
        if (mPaletteMenu == null) {
            mPaletteMenu = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.palette_second_menu, null, false);
            mPaletteRecyleView = mPaletteMenu.findViewById(R.id.pallete_recyleview);
            mPalletesecondTitleLayout = mPaletteMenu.findViewById(R.id.pallete_second);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mPaletteRecyleView.setLayoutManager(linearLayoutManager);
            mPaletteRecyleView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            });

            paletteAdapter = new PaletteAdapter(this);
            mPaletteRecyleView.setAdapter(paletteAdapter);
            paletteAdapter.setData(mPalletList);
            //设置默认选中的调色盘
            paletteAdapter.setDefaultSelection(defaultPaletteIndex);
        }
        mSecondLeftContainer.removeAllViews();
        // Bottom padding goes back to 0 here, undoing the padding_bottom that setParamsType adds
        // for the scale panel.
        mSecondLeftContainer.setPadding(mSecondLeftContainer.getPaddingLeft(), mSecondLeftContainer.getPaddingTop(), mSecondLeftContainer.getPaddingRight(), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPaletteMenu.setLayoutParams(lp);
        mSecondLeftContainer.addView(mPaletteMenu);
        settingImage.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One handler serves every view that registered this activity as its click listener,
        // switched by view id. Tab cases move the home_bg highlight, so exactly one of the four
        // first-menu tabs carries it after each tab click.
        switch (view.getId()) {
            case R.id.back_image_layout:
                finish();
                break;
            case R.id.params_image_layout:
                // The parameter first menu is inflated once; its three items and its back item
                // register this activity, so their clicks return to the cases below.
                if (mParamsFirstMenu == null) {
                    mParamsFirstMenu = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.params_first_menu, null);
                    mSecondMenuBackImage = mParamsFirstMenu.findViewById(R.id.second_menu_back_image);
                    mSecondMenuBackLayout = mParamsFirstMenu.findViewById(R.id.second_menu_back_layout);
                    mSecondMenuBackLayout.setOnClickListener(this);
                    mSharpImage = mParamsFirstMenu.findViewById(R.id.sharp_image);
                    mSharpLayout = mParamsFirstMenu.findViewById(R.id.sharp_layout);
                    mSharpLayout.setOnClickListener(this);
                    mContrastImage = mParamsFirstMenu.findViewById(R.id.second_menu_contrast);
                    mContrastLayout = mParamsFirstMenu.findViewById(R.id.second_menu_contrast_layout);
                    mContrastLayout.setOnClickListener(this);
                    mBrightnessImage = mParamsFirstMenu.findViewById(R.id.second_menu_brightness);
                    mBrightnessLayout = mParamsFirstMenu.findViewById(R.id.second_menu_brightness_layout);
                    mBrightnessLayout.setOnClickListener(this);
                    mimageParams = mParamsFirstMenu.findViewById(R.id.image_params);
                }
                // The parameter menu replaces the first menu in the left container;
                // second_menu_back_layout later puts mFirstMenu back.
                mFirstLeftContainer.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mFirstLeftContainer.addView(mParamsFirstMenu, params);

                // The menu was only just added and has not been laid out, so this height can still
                // read 0. For that reason setParamsType reads it inside a posted runnable instead.
                Log.v("YYF", " mImageParams height=" + mimageParams.getHeight());

                colorTapLayout.setBackground(null);
                paramsLayout.setBackgroundResource(R.mipmap.home_bg);
                zoomLayout.setBackground(null);
                settingLayout.setBackground(null);
                // Opening the parameter menu always starts on the sharpness scale.
                setParamsType(PARAMS_SHARP);
                break;
            case R.id.zoom_image_layout:
                colorTapLayout.setBackground(null);
                paramsLayout.setBackground(null);
                zoomLayout.setBackgroundResource(R.mipmap.home_bg);
                settingLayout.setBackground(null);
                // Zoom has no entry in the parameter menu, so only its tab is highlighted and the
                // scale opens with the zoom range.
                setParamsType(PARAMS_ZOOM);
                break;
            case R.id.setting_image_layout:
                colorTapLayout.setBackground(null);
                paramsLayout.setBackground(null);
                zoomLayout.setBackground(null);
                settingLayout.setBackgroundResource(R.mipmap.home_bg);
                //打开设置界面
                startActivity(new Intent(this, SettingNewActivity.class));
                break;
            case R.id.connet_status_image:
                //断开连接后点击,如果未连接,则重新连接
                boolean isWifiConnet = rtspConnectManager.checkWifiStatus();
                // Reconnects only when all of these hold: the card probe found no EZShare, the
                // camera Wi-Fi is up, no connect animation is running, and setConnect517WifiSucc
                // has run since the last Wi-Fi failure.
                if (!isEZShare && isWifiConnet && !connetStatusAnimDraw.isRunning() && isConnect517) {
                    startPlayConnetRTSPAnim();
                    rtspConnectManager.openRtsp(render, Constants.RTSP_ADDRESS);
                }
                break;
            case R.id.connet_wifi_name_text:
                //引导用户去系统设置连接517wifi
                startSettingActivity();
                break;
            case R.id.picture_video_switch:
                //拍照与录像之间切换
                if (!isVideoing) {
                    // The mode flips only while no recording runs, so a recording can't be left
                    // without a stop button.
                    isVideo = !isVideo;
                    pictureVideoSwitchImage.setImageResource(isVideo ? R.mipmap.video : R.mipmap.photo);
                    pictureVideoImage.setImageResource(isVideo ? R.mipmap.video_action : R.mipmap.photo_action);
                }
                break;
            case R.id.picture_video_image:
                //录像或拍照
                if (!isRtspOk) {
                    Log.d(TAG, "视频未开启,拍照录像无效");
                    FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "视频未开启,拍照录像无效");
                    break;
                }
                // Clicks less than one second after the last accepted one are dropped. For
                // example, a click at 10 000 ms is accepted; one at 10 800 ms gives 800 and is
                // ignored; one at 11 200 ms gives 1 200 and is accepted. Ignored clicks don't move
                // startTime.
                if ((System.currentTimeMillis() - startTime) > 1000) {
                    if (isVideo) {//录像
                        // In record mode the same button toggles: a running recording is stopped
                        // with the saved name and file, otherwise a fresh name and file start a
                        // new one.
                        if (isVideoing) {
                            takeVideoStop(videoName, videoFile);
                        } else {
                            videoName = SdcardUtils.createIfrImageVideoName();
                            videoFile = SdcardUtils.CreateGuideFile(9, videoName, Constants.STORAGE_TYPE_INNER_SD);
                            Log.d(MainApp.TAG, "videoName: " + videoName);
                            Log.d(MainApp.TAG, "videoFile: " + videoFile);
                            takeVideoStart(videoName, videoFile);
                        }
                    } else {//拍照
                        slapPicture();
                    }
                    startTime = System.currentTimeMillis();
                } else {
                    Log.d(TAG, "点击太频繁,拍照录像无效");
                    FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "点击太频繁,拍照录像无效");
                }
                break;
            case R.id.gallery:
                // The album screen is chosen by the last result of the card probe in
                // setWifiConnectSucc.
                if (isEZShare) {
                    startActivity(new Intent(this, AlbumMainEZShareActivity.class));
                } else {
                    startActivity(new Intent(this, AlbumMainActivity.class));
                }
                break;
            case R.id.color_tap_image_layout:
                //打开调色盘
                selectPalette();
                break;
            case R.id.second_menu_contrast_layout:
                setParamsType(PARAMS_CONTRAST);
                break;
            case R.id.second_menu_brightness_layout:
                setParamsType(PARAMS_BRIGHTNESS);
                break;
            case R.id.second_menu_back_layout:
                // Puts mFirstMenu back in the left container and shows the palette panel again,
                // which also clears the tab highlights other than the palette one.
                mFirstLeftContainer.removeAllViews();
                ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mFirstLeftContainer.addView(mFirstMenu, params1);
                selectPalette();
                break;
            case R.id.sharp_layout:
                setParamsType(PARAMS_SHARP);
                break;
        }

    }

    /**
     * Set on each setParamsType call; the scroll listener then drops one onScaleScroll call and
     * clears it, so opening a panel doesn't send a value or show a tip for that first call.
     */
    private boolean isSwitch = false;

    /**
     * Shows the scale panel for one parameter in the second container, sets its range and title,
     * and installs a listener that shows each value in a tip and sends it to the device. The scale
     * menu is inflated once and reused for every parameter.
     */
    private void setParamsType(int type) {
        isSwitch = true;
        if (mParamsSecondMenu == null) {
            mParamsSecondMenu = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.params_second_menu, null);
            mParamsSecondMenuTitleLayout = mParamsSecondMenu.findViewById(R.id.params_title_layout);
            mParamsImageview = mParamsSecondMenu.findViewById(R.id.params_title_imageview);
            mparamsTextview = mParamsSecondMenu.findViewById(R.id.params_title_textview);
            mScaleScrollView = mParamsSecondMenu.findViewById(R.id.verticalScale);

        }
        mSecondLeftContainer.removeAllViews();
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.padding_bottom);
        // Adds the padding_bottom dimension under the scale; selectPalette sets it back to 0.
        mSecondLeftContainer.setPadding(mSecondLeftContainer.getPaddingLeft(), mSecondLeftContainer.getPaddingTop(), mSecondLeftContainer.getPaddingRight(), paddingBottom);
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSecondLeftContainer.addView(mParamsSecondMenu, params1);
        if (mimageParams != null) {
            // Posted so it runs after layout, when mimageParams has a measured height; the scale's
            // title row is then sized to match it. When the parameter menu was never inflated (the
            // zoom tab opened first), mimageParams is null and the title keeps its own height.
            mimageParams.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mParamsSecondMenuTitleLayout.getLayoutParams();
                    params.height = mimageParams.getHeight();
                    Log.v("YYF", "mParamsSecondMenuTitleLayoutLp.height =" + params.height);

                    mParamsSecondMenuTitleLayout.setLayoutParams(params);
                }
            });
        }

        // Ranges: sharpness 0 to 5, contrast and brightness 0 to 9, zoom 0 to 2. Each of these
        // fits in the byte the listener sends.
        switch (type) {
            case PARAMS_SHARP:
                mSharpLayout.setBackgroundResource(R.mipmap.home_bg);
                mContrastLayout.setBackground(null);
                mBrightnessLayout.setBackground(null);
                mParamsImageview.setImageResource(R.mipmap.sharp);
                mparamsTextview.setText(R.string.sharp);
                mScaleScrollView.setMinMax(0, 5);
                break;
            case PARAMS_CONTRAST:
                mSharpLayout.setBackground(null);
                mContrastLayout.setBackgroundResource(R.mipmap.home_bg);
                mBrightnessLayout.setBackground(null);
                mParamsImageview.setImageResource(R.mipmap.contrast);
                mparamsTextview.setText(R.string.contrast);
                mScaleScrollView.setMinMax(0, 9);
                break;
            case PARAMS_BRIGHTNESS:
                mSharpLayout.setBackground(null);
                mContrastLayout.setBackground(null);
                mBrightnessLayout.setBackgroundResource(R.mipmap.home_bg);
                mParamsImageview.setImageResource(R.mipmap.brightness);
                mparamsTextview.setText(R.string.brightness);
                mScaleScrollView.setMinMax(0, 9);
                break;
            case PARAMS_ZOOM:
                // Zoom doesn't touch mSharpLayout or the other parameter-menu views, so this case
                // works even when that menu was never inflated.
                mParamsImageview.setImageResource(R.mipmap.zoom);
                mparamsTextview.setText(R.string.zoom);
                mScaleScrollView.setMinMax(0, 2);
                break;
        }

        // The listener keeps this call's type, so scale values go to whichever parameter was
        // opened last.
        mScaleScrollView.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int scale) {
                if (isSwitch) {
                    isSwitch = false;
                    return;
                }
                switch (type) {
                    case PARAMS_SHARP:
                        showTipPop(findViewById(R.id.leftContainer), String.valueOf(scale));
                        // The scale value goes out unchanged as a byte, for example 3 on the
                        // sharpness scale sends sharpness 3.
                        UdpClientManager.getInstance().sendSharp((byte) scale);
                        break;
                    case PARAMS_CONTRAST:
                        showTipPop(findViewById(R.id.leftContainer), String.valueOf(scale));
                        UdpClientManager.getInstance().sendContrast((byte) scale);
                        break;
                    case PARAMS_BRIGHTNESS:
                        showTipPop(findViewById(R.id.leftContainer), String.valueOf(scale));
                        UdpClientManager.getInstance().sendBrightness((byte) scale);
                        break;
                    case PARAMS_ZOOM:
                        // Scale positions map to zoom factors: 0 gives 1, 1 gives 2 and 2 gives 4.
                        // The tip shows the factor, and the same factor is sent.
                        if (scale == 0) {
                            scale = 1;
                        } else if (scale == 1) {
                            scale = 2;
                        } else if (scale == 2) {
                            scale = 4;
                        }
                        showTipPop(findViewById(R.id.leftContainer), String.valueOf(scale));
                        UdpClientManager.getInstance().setZoom((byte) scale);
                        break;
                }
            }
        });

    }

    @Override
    protected void onPause() {
        // Leaves the screen in a state onResume can rebuild. It stops the connect animation and
        // closes the stream and the manager's thread. It removes both bars and the cross overlay,
        // hides the centre image and blocks captures.
        super.onPause();
        if (connetStatusAnimDraw.isRunning()) {
            connetStatusAnimDraw.stop();
            connetStatusImage.setVisibility(View.VISIBLE);
            connetStatusAnim.setVisibility(View.INVISIBLE);
        }
        // Only a connected stream sets isNeedResumeRTSP here. Otherwise it keeps its value, so a
        // flag cleared by dialogLeftClick survives pause and resume.
        if (RtspConnectManager.RTSP_STATUS_CONNECT_SUCC == rtspConnectManager.getCurrentStatus()) {
            isNeedResumeRTSP = true;
        }
        rtspConnectManager.closeRtsp();
        rtspConnectManager.closeThread();
        // removeView leaves the layout as it is when the view is not attached, so these calls are
        // harmless whatever the show flags say.
        videoFrameLayout.removeView(fosProgressContrastView);
        videoFrameLayout.removeView(fosProgressBrightnessView);
        videoFrameLayout.removeView(crossImageViewContainer);
        centreImage.setVisibility(View.GONE);
        isRtspOk = false;
    }

    /**
     * 初始化颜色盘，在子线程中执行
     */
    private void initPallet() {
        // The palette tables are filled by PalletUtils on a new thread each call, into a local
        // list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PalletUtils util = new PalletUtils();
                final ArrayList<int[]> palletList = new ArrayList<>();
                util.initPalletList(palletList);
                // The filled list is handed over on the UI thread, where selectPalette has given
                // the adapter its list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field list is created on the UI thread, where every other use of
                        // mPalletList happens, and the worker's entries are appended to it.
                        if (mPalletList == null) {
                            mPalletList = new ArrayList<>();
                        }
                        mPalletList.addAll(palletList);
                        paletteAdapter.setData(mPalletList);
                    }
                });
            }
        }).start();
    }

    private AlbumDao mAlbumDao;

    /**
     * Sets the gallery button from the album's first row. A picture row (type 0) loads the file
     * made with kind 2, which savePictureThumbnailImage writes. A video row (type 1) loads kind 5,
     * which saveVideoThumbnailImage writes. With no rows the default gallery icon is shown.
     */
    private void initAlbumDao() {
        mAlbumDao = new AlbumDao(this);
        LocalAlbum localAlbum = mAlbumDao.queryFirstAlbum();
        if (localAlbum != null) {
            File file = null;
            if (localAlbum.getFileType() == 0) {
                file = SdcardUtils.CreateGuideFile(2, localAlbum.getFileName(), Constants.STORAGE_TYPE_INNER_SD);
            } else if (1 == localAlbum.getFileType()) {
                file = SdcardUtils.CreateGuideFile(5, localAlbum.getFileName(), Constants.STORAGE_TYPE_INNER_SD);
            }
            // getRecentBitmap returns null for a missing file, and then the button shows no image.
            mGalleryImageView.setImageBitmap(getRecentBitmap(file.getAbsolutePath()));
        } else {
            mGalleryImageView.setImageResource(R.mipmap.gallery);
        }
    }

    /**
     * Swaps the status icon for the animation view and restarts the animation from its first
     * frame, even when it was already running.
     */
    private void startPlayConnetRTSPAnim() {
        connetStatusImage.setVisibility(View.INVISIBLE);
        connetStatusAnim.setVisibility(View.VISIBLE);
        if (connetStatusAnimDraw.isRunning()) {
            connetStatusAnimDraw.stop();
        }
        connetStatusAnimDraw.start();
    }

    private void showRtspExceptionDialog() {
        if (!homeTitleDialog.isShowing()) {
            homeTitleDialog.show();
            // The pixel size is applied after show(), once the dialog is on screen.
            homeTitleDialog.setWidthHight(ScreenUtils.dip2px(DIALOG_WIDTH_DP), ScreenUtils.dip2px(DIALOG_HIGHT_DP));
        }
    }

    private boolean isEZShare;

    /**
     * Connects or disconnects the UDP control link to follow the Wi-Fi state. Wi-Fi also asks the
     * device for its parameters, battery and GPS; losing the camera's Wi-Fi clears them.
     */
    private void setWifiStatus() {
        // Connects or drops UDP and refreshes the Wi-Fi label and icon from the manager's current
        // Wi-Fi check; WIFI_CHANGED, init and dialogLeftClick all go through here.
        boolean isConnet517 = rtspConnectManager.checkWifiStatus();
        if (isConnet517) {
            UdpClientManager.getInstance().connect();
            ClientManager.getInstance().sendInitParamsRequest();
            ClientManager.getInstance().sendBatteryInitRequest();
            ClientManager.getInstance().sendGetGpsRequest();
        } else {
            UdpClientManager.getInstance().disconnect();
        }
        // On failure the stored device values are reset, and isConnect517 is cleared by
        // setWifiConnectFailed.
        if (isConnet517) {
            setWifiConnectSucc();
        } else {
            setWifiConnectFailed();
            ClientManager.resetAllParam();
        }
    }

    /**
     * Handles CONNECT_517_SUCC: it allows manual reconnects, sets the ok icon and makes a new
     * cross overlay object for later laser settings. initSurfaceView changes nothing once the
     * surface exists.
     */
    private void setConnect517WifiSucc() {
        isConnect517 = true;
        Log.d(MainApp.TAG, "setConnect517WifiSucc: isConnect517 = " + isConnect517);
        connetStatusImage.setBackgroundResource(R.drawable.home_ok);
        crossImageViewContainer = new CrossImageViewContainer(this);
        initSurfaceView();
    }

    private void refreshPallet() {
        Log.d(MainApp.TAG, "refreshPallet");
    }

    /**
     * Runs on the main thread after takePictureFinish reports success. The file path is rebuilt
     * from takePictureName with kind 1, as slapPicture builds it, so it holds the name of the most
     * recent slap.
     */
    private void takePictureSucc() {
        //拍照成功后,保存照片所需要的路径属性值
        String picPath = SdcardUtils.getGuideRootFilePathByFullname(1, SdcardUtils.getGuideFullFileName(1, takePictureName), Constants.STORAGE_TYPE_INNER_SD);
        // Used here only to check that the picture exists and decodes. If it doesn't, no thumbnail
        // or album row is made, but the success toast is still shown; a failed save shows the
        // failure toast instead.
        Bitmap savedPicture = getRecentBitmap(picPath);
        // Valid GPS data is written into the picture's EXIF before the thumbnail is made, so the
        // thumbnail is read from the file after its tags are saved.
        GpsInfo gpsInfo = ClientManager.getInstance().getGpsInfo();
        boolean isValidGpsInfo = GpsExifPrase.checkIsValid(gpsInfo);
        if (isValidGpsInfo) {
            saveGpsInfoToFile(picPath, gpsInfo);
        }
        if (savedPicture != null) {
            try {
                File file = new File(picPath);
                Uri uri = Uri.fromFile(file);
                // The media scanner broadcast makes the new file visible to gallery apps; the same
                // is done for thumbnails and videos.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                savePictureThumbnailImage(picPath, takePictureName);

                if (isValidGpsInfo) {
                    // Album rows use type 0 for pictures and 1 for videos, the same split
                    // initAlbumDao reads back.
                    mAlbumDao.add(takePictureName, 0, System.currentTimeMillis(), gpsInfo);
                } else {
                    mAlbumDao.add(takePictureName, 0, System.currentTimeMillis());
                }
            } catch (Exception e) {
                // Any failure while saving the thumbnail or album row deletes the picture, shows
                // the failure toast and returns before the success toast.
                Log.d(MainApp.TAG, "take pic succ but save pic exception....");
                FileUtil.deleteFile(new File(picPath));
                takePictureFailed();
                return;
            }
        }
        //拍照成功
        showToast(R.string.take_succ);
    }

    private void takePictureFailed() {
        //拍照失败
        showToast(R.string.take_fail);
    }

    private void setVideoStatus() {
        pictureVideoImage.setImageResource(R.mipmap.video_action);
    }

    private void resetVideoStatus() {
        pictureVideoImage.setImageResource(R.mipmap.video_action);
    }

    /**
     * Starts recording the current stream's video into videoFile. A file already at that path is
     * deleted, together with its album row and its kind 5 thumbnail, so the new recording doesn't
     * leave rows from the old one.
     */
    private void takeVideoStart(String videoName, File videoFile) {
        CustomMedia customMedia = rtspConnectManager.getmRealVideo();
        if (videoFile.exists()) {
            videoFile.delete();
            mAlbumDao.delete(videoName);
            File file = SdcardUtils.CreateGuideFile(5, videoName, Constants.STORAGE_TYPE_INNER_SD);
            if (file != null && file.exists()) {
                FileUtil.deleteFile(file);
            }
        }
        // String.replace removes every ".mp4" in the absolute path, and ScopeStart gets the
        // result; for example /x/a.mp4 becomes /x/a.
        String pathWithoutExtension = videoFile.getAbsolutePath().replace(".mp4", "");
        //开始录像
        int startResult = customMedia.ScopeStart(pathWithoutExtension, CustomMedia.ScopeType.Y8Only);
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "开始录像-" + pathWithoutExtension + ":" + startResult);
        // Only a result of 1 counts as started. Then the timer popup is shown and started,
        // isVideoing is set, and TAKE_VIDEO_START is posted; any other result leaves recording off
        // with a failure toast.
        if (startResult == 1) {
            showToast(R.string.start_video);
            showVideoPop();
            videoPopStartTime();
            isVideoing = true;
            mHandler.sendEmptyMessage(TAKE_VIDEO_START);
        } else {
            isVideoing = false;
            showToast(R.string.start_video_failed);
        }
    }

    /**
     * Stops the current recording and finishes the popup's timer. On success it stores the
     * recording as a type 1 album row with a kind 5 thumbnail and a scanner broadcast.
     */
    private void takeVideoStop(String videoName, File videoFile) {
        // TAKE_VIDEO_STOP is posted before ScopeStop is called, so the button resets whatever the
        // stop result.
        mHandler.sendEmptyMessage(TAKE_VIDEO_STOP);
        CustomMedia customMedia = rtspConnectManager.getmRealVideo();
        //结束录像
        int stopResult = customMedia.ScopeStop();
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "停止录像:" + stopResult);
        videoPopEndTime();
        videoPopDismiss();
        if (stopResult == 1) {
            // A recording that is missing or has zero bytes gets no album row, thumbnail or
            // broadcast, yet still counts as stopped.
            if (videoFile.exists() && videoFile.length() > 0) {
                mAlbumDao.add(videoName, 1, System.currentTimeMillis());
                saveVideoThumbnailImage(5, BitmapUtils.createVideoThumbnail(videoFile.getAbsolutePath()), videoName);
                Uri uri = Uri.fromFile(videoFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            isVideoing = false;
        } else {
            // A failed stop keeps isVideoing true, so the next capture click calls takeVideoStop
            // again instead of starting a new recording.
            showToast("录像停止失败");
            isVideoing = true;
        }
    }

    /**
     * Writes the bitmap to the file of the given kind for videoName and broadcasts it;
     * takeVideoStop passes kind 5, the kind initAlbumDao reads for video rows.
     */
    private void saveVideoThumbnailImage(int fileType, Bitmap saveBm, String videoName) {
        File file = SdcardUtils.CreateGuideFile(fileType, videoName, Constants.STORAGE_TYPE_INNER_SD);
        BitmapUtils.saveThumbnailImage(saveBm, file, 4);
        Uri uri = Uri.fromFile(file);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Builds the kind 2 thumbnail for a picture from the picture file's raw bytes and broadcasts
     * the thumbnail file.
     */
    private void savePictureThumbnailImage(String takePicPath, String takePictureName) {

        File file = SdcardUtils.CreateGuideFile(2, takePictureName, Constants.STORAGE_TYPE_INNER_SD);
        byte[] pictureBytes = null;
        FileInputStream fis = null;
        File pictureFile = new File(takePicPath);
        try {
            fis = new FileInputStream(pictureFile);
            // The buffer is sized from available() on the freshly opened file. If opening or
            // reading throws, the trace is printed and pictureBytes stays null or partly filled
            // when it is passed on below.
            pictureBytes = new byte[fis.available()];
            fis.read(pictureBytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        BitmapUtils.saveThumbnailImage(pictureBytes, file);

        Uri uri = Uri.fromFile(file);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initPopDialog() {
        // Every popup, bar and dialog is built once here and reused. The two bars differ only in
        // their type, and each loads its bitmaps up front.
        homeSettingPop = new HomeSettingPop(this);
        homeSettingPop.setIHomePop(this);
        fosProgressContrastView = new FosProgressView(this);
        fosProgressContrastView.initBitmap();
        fosProgressContrastView.setType(FosProgressView.CONTRAST);

        fosProgressBrightnessView = new FosProgressView(this);
        fosProgressBrightnessView.initBitmap();
        fosProgressBrightnessView.setType(FosProgressView.BRIGHTNESS);

        homeTitleDialog = new HomeTitleDialog(this);
        homePalletPop = new HomePalletPop(this);
        homeVideoPop = new HomeVideoPop(this);
        tipPop = new TipPop(this);
    }

    /**
     * The tip is anchored to whatever view the caller passes; the scroll listener passes the left
     * container.
     */
    private void showTipPop(View view, String tip) {
        if (tipPop != null) {
            tipPop.showTip(view, tip);
        }
    }

    /**
     * Shows the recording popup once, centred at the top of the second container and pushed down
     * by video_pop_margin_top. Then the start, end and dismiss helpers below act only while it is
     * showing.
     */
    private void showVideoPop() {
        if (!homeVideoPop.isShowing()) {
            int y = getResources().getDimensionPixelOffset(R.dimen.video_pop_margin_top);
            homeVideoPop.showAtLocation((View) findViewById(R.id.secondLeftContainer), Gravity.TOP | Gravity.CENTER, 0, y);
        }
    }

    private void videoPopStartTime() {
        if (homeVideoPop.isShowing()) {
            homeVideoPop.startTime();
        }
    }

    private void videoPopEndTime() {
        if (homeVideoPop.isShowing()) {
            homeVideoPop.endTime();
        }
    }

    private void videoPopDismiss() {
        if (homeVideoPop.isShowing()) {
            homeVideoPop.dismiss();
        }
    }

    private void showSettingPop() {
    }

    private void showHomePalletPop() {
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    private ImageView connetStatusAnim;
    private ImageView centreImage;

    /**
     * Finds and wires the views. It puts mFirstMenu into the left container, registers this
     * activity as click listener on every tappable view, and creates ezShare and
     * rtspConnectManager; everything else assumes this has run.
     */
    private void setUpViews() {

        mFirstLeftContainer = findViewById(R.id.leftContainer);
        mSecondLeftContainer = findViewById(R.id.secondLeftContainer);
        // Inflated with no parent, so it gets LinearLayout params of its own before being added to
        // the left container.
        mFirstMenu = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.first_menu, null);
        mFirstLeftContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFirstMenu.setLayoutParams(params);
        mFirstLeftContainer.addView(mFirstMenu);
        firstMenuBackImage = mFirstMenu.findViewById(R.id.back_image);
        firstMenuBackLayout = mFirstMenu.findViewById(R.id.back_image_layout);
        firstMenuBackLayout.setOnClickListener(this);
        colorTapImage = mFirstMenu.findViewById(R.id.color_tap_image);
        colorTapLayout = mFirstMenu.findViewById(R.id.color_tap_image_layout);
        colorTapLayout.setOnClickListener(this);
        paramsImage = mFirstMenu.findViewById(R.id.params_image);
        paramsLayout = mFirstMenu.findViewById(R.id.params_image_layout);
        paramsLayout.setOnClickListener(this);
        zoomImage = mFirstMenu.findViewById(R.id.zoom_image);
        zoomLayout = mFirstMenu.findViewById(R.id.zoom_image_layout);
        zoomLayout.setOnClickListener(this);
        settingImage = mFirstMenu.findViewById(R.id.setting_image);
        settingLayout = mFirstMenu.findViewById(R.id.setting_image_layout);
        settingLayout.setOnClickListener(this);
        funLayout = findViewById(R.id.fun_layout);
        centreImage = findViewById(R.id.centre_point_image);
        connetLayout = findViewById(R.id.connet_layout);
        connetStatusImage = findViewById(R.id.connet_status_image);
        connetStatusImage.setOnClickListener(this);
        wifiText = findViewById(R.id.connet_wifi_name_text);
        wifiText.setOnClickListener(this);
        pictureVideoSwitchImage = findViewById(R.id.picture_video_switch);
        pictureVideoSwitchImage.setOnClickListener(this);
        pictureVideoSwitchImage.setImageResource(isVideo ? R.mipmap.video : R.mipmap.photo);
        pictureVideoImage = findViewById(R.id.picture_video_image);
        pictureVideoImage.setOnClickListener(this);
        pictureVideoImage.setImageResource(isVideo ? R.mipmap.video_action : R.mipmap.photo_action);
        mGalleryImageView = findViewById(R.id.gallery);
        mGalleryImageView.setOnClickListener(this);
        setVideoPictureStatus();
        connetStatusAnim = findViewById(R.id.connet_status_anim);
        connetStatusAnim.setVisibility(View.INVISIBLE);
        connetStatusAnim.setBackgroundResource(R.drawable.rtsp_connect_anim);
        // The connect animation is the AnimationDrawable set as the image view's background, so it
        // is read back from the background right after setting it.
        connetStatusAnimDraw = (AnimationDrawable) connetStatusAnim.getBackground();
        videoFrameLayout = findViewById(R.id.video_frameLayout);
        shutterTextView = findViewById(R.id.shutter_text);
        batteryImage = findViewById(R.id.battery_image);
        TextView versionText = findViewById(R.id.version_text);
        String versionName = AppUtils.getVersionName();
        // The version line keeps its layout text when no version name is found.
        if (StringUtils.isNotEmpty(versionName)) {
            versionText.setText(getString(R.string.app_name) + "  " + versionName);
        }

        ezShare = EZShare.getInstance(this);
        // This activity is passed twice, as both constructor arguments.
        rtspConnectManager = new RtspConnectManager(this, this);
    }

    /**
     * Clears isConnect517, so manual reconnect taps are refused until setConnect517WifiSucc runs
     * again.
     */
    private void setWifiConnectFailed() {
        isConnect517 = false;
        wifiText.setText(R.string.connect_title);
        connetStatusImage.setBackgroundResource(R.drawable.home_no);
    }

    /**
     * Shows the Wi-Fi name from the manager and starts the card probe.
     */
    private void setWifiConnectSucc() {
        String wifiName = rtspConnectManager.getWifiName();
        wifiText.setText(wifiName);
        connetStatusImage.setBackgroundResource(R.drawable.home_no);
        // The card is probed off the main thread, which Android keeps from the network.
        new Thread(() -> isEZShare = ezShare.isShare()).start();
    }

    private boolean isRtspOk = false;

    /**
     * Handles a connected stream: it allows captures, shows the capture and palette controls and
     * the battery, and hides the connect prompt. Then it applies the device's stored laser and
     * cursor settings.
     */
    private void setRTSPConnectSucc() {
        isRtspOk = true;
        colorTapImage.setVisibility(View.VISIBLE);
        paramsImage.setVisibility(View.VISIBLE);
        pictureVideoImage.setVisibility(View.VISIBLE);
        pictureVideoSwitchImage.setVisibility(View.VISIBLE);
        connetLayout.setVisibility(View.GONE);
        batteryImage.setVisibility(View.VISIBLE);
        setLaserPointSetting();
        setCentrePoint();
    }

    /**
     * Blocks captures, hides the battery icon and drops the cross overlay; the connect animation
     * is handled by END_ANIM before this runs.
     */
    private void setRTSPConnectFailed() {
        isRtspOk = false;
        batteryImage.setVisibility(View.INVISIBLE);
        videoFrameLayout.removeView(crossImageViewContainer);
    }

    /**
     * Creates the GL surface once and adds it to surface_frameLayout. Later calls change nothing.
     */
    private void initSurfaceView() {
        if (mGLSurfaceView == null) {
            mSurfaceFrameLayout = findViewById(R.id.surface_frameLayout);
            mGLSurfaceView = new GLFrameSurface(this);
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is OpenGL ES
            // 2.0 and any higher version also passes.
            boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;
            if (supportsEs2) {
                mGLSurfaceView.setEGLContextClientVersion(2);
                render = new GLFrameRenderer(GuidefosActivity.this, mGLSurfaceView);
                CameraConfig cameraConfig = ClientManager.getmCameraConfig();
                // The renderer's show rect takes the camera width and height from ClientManager's
                // stored camera config.
                render.setShowRect(cameraConfig.getCameraWidth(), cameraConfig.getCameraHight());
                mGLSurfaceView.setRenderer(render);
            }
            // The surface is added even without ES 2.0 support; it then has no renderer and render
            // stays null.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mSurfaceFrameLayout.addView(mGLSurfaceView, params);
        }
    }

    private GLFrameRenderer render;

    /**
     * Last battery value from battryChanged; BATTRY_REFRESH reads it when handled, so a newer
     * value arriving first is the one drawn.
     */
    private int progress;

    @Override
    public void touchListen() {
        setVideoPictureStatus();
    }

    private TextView shutterTextView;

    /**
     * Toggles the contrast bar and hides the brightness bar, so at most one bar shows. The bar
     * opens at the device's current contrast value from ClientManager.
     */
    @Override
    public void contrastClick() {
        if (isShowProgressBrightness) {
            videoFrameLayout.removeView(fosProgressBrightnessView);
            isShowProgressBrightness = false;
        }
        if (!isShowProgressContrast) {
            int currentContrastProgress = ClientManager.getmCurrentContrastValue();
            fosProgressContrastView.setProgress(currentContrastProgress);
            int height = fosProgressContrastView.getViewHight();
            int width = fosProgressContrastView.getViewWidth();
            // The bar is centred on a tenth of the screen height. For example, with a screen
            // height of 1080 and a bar height of 100, marginTop is 108 − 50 = 58 and the layout is
            // 150 tall, 30 px from the left.
            int marginTop = (ScreenUtils.getScreenHeight() / 10) - (height / 2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int) (height * 1.5));
            layoutParams.setMargins(30, marginTop, 0, 0);
            fosProgressContrastView.setLayoutParams(layoutParams);
            videoFrameLayout.addView(fosProgressContrastView);
        } else {
            videoFrameLayout.removeView(fosProgressContrastView);
        }
        // The flag flips after either branch, so it always tells whether the bar is attached.
        isShowProgressContrast = !isShowProgressContrast;
    }

    /**
     * Does the same as contrastClick for brightness, with the bar centred lower and the contrast
     * bar hidden.
     */
    @Override
    public void brightnessClick() {
        if (isShowProgressContrast) {
            videoFrameLayout.removeView(fosProgressContrastView);
            isShowProgressContrast = false;
        }
        if (!isShowProgressBrightness) {
            int currentBrightProgress = ClientManager.getmCurrentBrightValue();
            fosProgressBrightnessView.setProgress(currentBrightProgress);
            int height = fosProgressBrightnessView.getViewHight();
            int width = fosProgressBrightnessView.getViewWidth();
            // Centred on three tenths of the screen height. For example, 1080 / 10 is 108 in
            // integer division, times 3 is 324, minus 50 for a 100 px bar gives 274.
            int marginTop = ((ScreenUtils.getScreenHeight() / 10) * 3) - (height / 2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, (int) (height * 1.5));
            layoutParams.setMargins(30, marginTop, 0, 0);
            fosProgressBrightnessView.setLayoutParams(layoutParams);
            videoFrameLayout.addView(fosProgressBrightnessView);
        } else {
            videoFrameLayout.removeView(fosProgressBrightnessView);
        }
        isShowProgressBrightness = !isShowProgressBrightness;
    }

    @Override
    public void shutterClick() {
        // Hides both bars, then shows the shutter message for two seconds.
        if (isShowProgressContrast) {
            videoFrameLayout.removeView(fosProgressContrastView);
            isShowProgressContrast = false;
        }
        if (isShowProgressBrightness) {
            videoFrameLayout.removeView(fosProgressBrightnessView);
            isShowProgressBrightness = false;
        }
        shutterTextView.setText(R.string.shutter_message);
        shutterTextView.setVisibility(View.VISIBLE);
        // Each click posts its own dismiss after 2 000 ms. A second click within that time doesn't
        // extend the message: the first delayed dismiss still hides it at its own time.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(SHUTTER_TEXT_DISMISS);
            }
        }, 2 * 1000);
    }

    @Override
    public void sceneClick() {
        // Hides both bars, then shows the scene message with the same two-second dismiss as
        // shutterClick.
        if (isShowProgressContrast) {
            videoFrameLayout.removeView(fosProgressContrastView);
            isShowProgressContrast = false;
        }
        if (isShowProgressBrightness) {
            videoFrameLayout.removeView(fosProgressBrightnessView);
            isShowProgressBrightness = false;
        }
        shutterTextView.setText(R.string.sceen_message);
        shutterTextView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(SHUTTER_TEXT_DISMISS);
            }
        }, 2 * 1000);
    }

    @Override
    public void deletClick() {
        if (isShowProgressBrightness) {
            videoFrameLayout.removeView(fosProgressBrightnessView);
        }
        if (isShowProgressContrast) {
            videoFrameLayout.removeView(fosProgressContrastView);
        }
    }

    private ImageView batteryImage;

    /**
     * Leaves the stream closed after the exception dialog. It clears the manager's connected-once
     * flag, rechecks Wi-Fi, marks the stream failed and stops onResume from reopening it.
     */
    @Override
    public void dialogLeftClick() {
        rtspConnectManager.setRtspConnectSuccOnce(false);
        setWifiStatus();
        setRTSPConnectFailed();
        isNeedResumeRTSP = false;
    }

    private void startSettingActivity() {
        // SDK levels above 10 open the Wi-Fi settings screen, older ones the general wireless
        // settings; both use request code 0.
        if (Build.VERSION.SDK_INT > 10) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
        } else {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
        }
    }

    /**
     * The IRtspCallback methods below only post codes to mHandler, so the views are changed on the
     * main thread. Success and failure both post END_ANIM, which ends the animation before the
     * status case runs.
     */
    @Override
    public void rtspConnectStart() {
        mHandler.sendEmptyMessage(RtspConnectManager.RTSP_STATUS_START_CONNECT);
    }

    @Override
    public void rtspConnecting() {
        mHandler.sendEmptyMessage(RtspConnectManager.RTSP_STATUS_START_CONNECTING);
    }

    @Override
    public void rtspConnectSucc() {
        mHandler.sendEmptyMessage(END_ANIM);
    }

    @Override
    public void rtspConnectFailed() {
        Log.d(MainApp.TAG, "wifi connect failed...");
        mHandler.sendEmptyMessage(END_ANIM);
    }

    @Override
    public void rtspConnectException() {
        Log.d(MainApp.TAG, "wifi connect exception...");
        mHandler.sendEmptyMessage(RtspConnectManager.RTSP_FAILED_CONNECTED_EXCEPTION);
    }

    @Override
    public void wifiChanged() {
        mHandler.sendEmptyMessage(WIFI_CHANGED);
    }

    @Override
    public void WifiConnect517Succ() {
        mHandler.sendEmptyMessage(CONNECT_517_SUCC);
    }

    /**
     * The frame is stored and a refresh posted only while the palette popup is showing; other
     * frames are ignored.
     */
    @Override
    public void refreshPallet(byte[] yData) {
        if (homePalletPop.isShowing()) {
            this.yData = yData;
            mHandler.sendEmptyMessage(REFRESH_PALLET);
        }
    }

    private String takePictureName;

    /**
     * Fires the native snapshot into the kind 1 picture folder and returns without waiting. The
     * outcome arrives later through takePictureFinish, which leads to takePictureSucc or
     * takePictureFailed. With no media object nothing happens and no name is set.
     */
    private void slapPicture() {
        CustomMedia customMedia = rtspConnectManager.getmRealVideo();
        if (customMedia == null) return;
        takePictureName = SdcardUtils.createIfrImageVideoName();
        String pictureName = SdcardUtils.getGuideFullFileName(1, takePictureName);
        String rootPath = SdcardUtils.getGuideRootFilePath(1, Constants.STORAGE_TYPE_INNER_SD);
        String filePath = rootPath + pictureName;

        //拍照
        Log.d(MainApp.TAG, "take pic path ：" + filePath);
        // The immediate result is only logged and shown in a toast; saving and the album row wait
        // for takePictureFinish.
        int slapResult = customMedia.Slap(filePath);
        Log.d(MainApp.TAG, "Slap = " + slapResult);
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "拍照-" + filePath + ":" + slapResult);
        Toast.makeText(this, "slap-" + filePath + ":" + slapResult, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takePictureFinish(boolean isPictureOk) {
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "拍照最终结果:" + isPictureOk);
        if (isPictureOk) {
            mHandler.sendEmptyMessage(TAKE_PICURE_SUCC);
        } else {
            mHandler.sendEmptyMessage(TAKE_PICURE_FAILED);
        }
    }

    @Override
    public void battryChanged(int progress) {
        this.progress = progress;
        mHandler.sendEmptyMessage(BATTRY_REFRESH);
    }

    /**
     * Returns null for a null path or a missing file. Otherwise it decodes the image scaled to the
     * gallery button's current width and height.
     */
    private Bitmap getRecentBitmap(String filePath) {
        if (filePath == null) return null;
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        return BitmapUtils.getImage(filePath, mGalleryImageView.getWidth(), mGalleryImageView.getHeight());
    }

    /**
     * Draws the laser cross from the stored laser pointer setting: red, green and blue set the
     * cross colour, and LASER_CLOSE removes the cross. With no stored setting the cross is removed
     * and x and y stay 0; a type outside the four constants leaves the overlay unchanged.
     */
    private void setLaserPointSetting() {
        Log.d(MainApp.TAG, "setLaserPointSetting");
        Laserpoint lp = ClientManager.getmLaserPointer();
        int type = Constants.LASER_CLOSE;
        int x = 0;
        int y = 0;
        if (lp != null) {
            type = lp.getType();
            x = lp.getLaserPointX();
            y = lp.getLaserPointY();
        }
        if (type == Constants.LASER_CLOSE) {
            videoFrameLayout.removeView(crossImageViewContainer);
        } else if (type == Constants.LASER_RED) {
            // The cross is removed before adding it again because addView throws for a view that
            // already has a parent; after that it is filled, centred and moved to the stored
            // point.
            videoFrameLayout.removeView(crossImageViewContainer);
            crossImageViewContainer.setPaintColor(Color.RED);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            crossImageViewContainer.setLayoutParams(layoutParams);
            videoFrameLayout.addView(crossImageViewContainer);
            crossImageViewContainer.setPostion(x, y);
        } else if (type == Constants.LASER_GREEN) {
            videoFrameLayout.removeView(crossImageViewContainer);
            crossImageViewContainer.setPaintColor(Color.GREEN);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            crossImageViewContainer.setLayoutParams(layoutParams);
            videoFrameLayout.addView(crossImageViewContainer);
            crossImageViewContainer.setPostion(x, y);
        } else if (type == Constants.LASER_BLUE) {
            videoFrameLayout.removeView(crossImageViewContainer);
            crossImageViewContainer.setPaintColor(Color.BLUE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            crossImageViewContainer.setLayoutParams(layoutParams);
            videoFrameLayout.addView(crossImageViewContainer);
            crossImageViewContainer.setPostion(x, y);
        }
    }

    private void setCentrePoint() {
        // Cursor state 0 hides the centre image and 1 shows it; any other value leaves it as it
        // is.
        int crossType = ClientManager.getmCursorState();
        if (crossType == 0) {
            //隐藏圆十字
            centreImage.setVisibility(View.GONE);
        } else if (crossType == 1) {
            //显示圆十字
            centreImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the palette popup when it is showing, and otherwise finishes the activity;
        // both paths consume the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (homePalletPop.isShowing()) {
                    homePalletPop.dismiss();
                    return true;
                } else {
                    finish();
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        // SDK 12 to 18 hide only the navigation bar. SDK 19 and later also hide the status bar and
        // use sticky immersive mode, so swiped-in bars hide again. SDK 11 and below are left
        // unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Writes longitude and latitude into the picture's EXIF as degree, minute and second rationals
     * with their direction letters. An IOException from opening or saving only prints a trace, and
     * takePictureSucc goes on.
     */
    private void saveGpsInfoToFile(String path, GpsInfo gpsInfo) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // The validity check runs again after the file is opened, so invalid data leaves the
            // file untouched.
            if (!GpsExifPrase.checkIsValid(gpsInfo)) {
                return;
            }
            //经度的范围是（-180,180），纬度的范围是（-90,90），方向由Ref属性表示
            //获取经度度数
            double degree_longitude = gpsInfo.getLongitude();
            //获取纬度度数
            double degree_latitude = gpsInfo.getLatitude();
            //写入度分秒格式的经纬度及方向
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsInfoConvert(degree_longitude));
            // Direction comes from the sign while gpsInfoConvert drops it; a value of exactly 0
            // counts as W, and a latitude of 0 counts as S.
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsInfo.getLongitude() > 0 ? "E" : "W");
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsInfoConvert(degree_latitude));
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsInfo.getLatitude() > 0 ? "N" : "S");
            //持久化到文件
            exifInterface.saveAttributes();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a signed decimal degree value into EXIF rationals with whole seconds. For example,
     * 116.414678 gives 116 degrees, 0.414678 × 60 = 24.88068 gives 24 minutes, and 0.88068 × 60 =
     * 52.8408 seconds. Location.convert returns 116:24:52.8408, and the result is 116/1,24/1,52/1.
     */
    private String gpsInfoConvert(double gpsInfo) {
        // 原格式：116.414678
        String num = Location.convert(Math.abs(gpsInfo), Location.FORMAT_SECONDS);
        String split[] = num.split(":");
        String gpsTime;
        String secondParts[] = split[2].split("\\.");
        // When the seconds have no fraction, split returns the whole text as its only part, so
        // secondParts[0] is used in that case too; an empty array comes only from text made of
        // dots alone.
        if (secondParts.length == 0) {
            gpsTime = split[2];
        } else {
            gpsTime = secondParts[0];
        }
        // 格式116/1,25/1,20/1
        return split[0] + "/1," + split[1] + "/1," + gpsTime + "/1";
    }

    private void setVideoPictureStatus() {
    }

    /**
     * Palette selected when the palette menu is first built; set to 0 in init before
     * selectPalette.
     */
    private byte defaultPaletteIndex = 0;

    static {
        // Runs once when the class is initialized, before any instance exists, and loads the
        // native libraries one by one in this order with CustomMediaStream last; a missing library
        // throws UnsatisfiedLinkError at that point.
        System.loadLibrary("avutil-55");
        System.loadLibrary("swresample-2");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("swscale-4");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("x264-155");
        System.loadLibrary("yuv");
        System.loadLibrary("CustomMediaStream");
    }

}
