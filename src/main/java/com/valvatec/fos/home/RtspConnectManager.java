/*
 * Tracks one RTSP video stream and the phone's Wi-Fi, and turns both into IRtspCallback events.
 * openRtsp starts the polling thread and opens the stream through CustomMedia. The SDK then
 * reports Y8 receive and treat states, which loadFinish turns into a new connectStatus. About once
 * a second RtspManagerThread calls rtspConnectListen, which compares connectStatus with the last
 * reported currentStatus, reports changes, fails a waiting connection after 10 seconds, and
 * watches Wi-Fi and battery. loadFinish and rtspConnectListen share the object's lock because both
 * write connectStatus from different threads; closeRtsp closes the stream and resets counters, and
 * closeThread stops polling.
 */
package com.valvatec.fos.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.fosinterface.IRtspCallback;
import com.valvatec.fos.fosinterface.IRtspTreadListen;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.LocationUtils;
import com.stream.sdkcore.CustomAnalyser;
import com.stream.sdkcore.CustomFileParam;
import com.stream.sdkcore.CustomMedia;
import com.stream.sdkcore.GLFrameRenderer;
import com.stream.sdkcore.GuideCameraSurface;

public class RtspConnectManager implements IRtspTreadListen, GuideCameraSurface {
    private final String TAG = RtspConnectManager.class.getSimpleName();
    /**
     * 0 and 1 are waiting states that start the 10-second timeout; 2 and 3 are reported by the
     * poll's switch; 4 replaces a failure once the stream has worked before.
     */
    public static final int RTSP_STATUS_START_CONNECT = 0;//开始连接
    public static final int RTSP_STATUS_START_CONNECTING = 1;//正在连接中
    public static final int RTSP_STATUS_CONNECT_SUCC = 2;//连接RTSP成功
    public static final int RTSP_STATUS_CONNECT_FAILED = 3;//连接RTSP失败
    public static final int RTSP_FAILED_CONNECTED_EXCEPTION = 4;//已经连接过的情况下连接RTSP失败
    private static final int STATE_FAILED = -1;
    private static final int STATE_SUCCESS = 1;
    /**
     * Starts at -1, equal to currentStatus, so nothing is reported until openRtsp sets a real
     * state.
     */
    private int connectStatus = -1;//当前连接状态
    private String wifiName;
    private ConnectivityManager connectManager;
    private WifiManager mWifiManager;
    private boolean wifiStatus;
    private RtspManagerThread rtspManagerThread;
    private IRtspCallback iRtspCallback;
    private CustomMedia mRealVideo;
    /**
     * Integer.MIN_VALUE means no report yet; loadFinish restores it after each decision, so the
     * next decision needs fresh reports for both.
     */
    private int y8RecvStatus = Integer.MIN_VALUE;
    private int y8TreatStatus = Integer.MIN_VALUE;
    private LocationUtils locationUtils;
    /**
     * 0 disables the timeout; set when a waiting state is first seen, cleared on success, failure
     * and closeRtsp.
     */
    private long connectStartTime;//开始连接的时间，用于10秒连接超时判断
    private int currentStatus = -1;
    private int batteryValue = -1;
    /**
     * Polls since the last Wi-Fi change; while below 3 the poll keeps trying to send
     * WifiConnect517Succ.
     */
    private int check517WifiCount;
    private long count;
    /**
     * Once true, later failures and Wi-Fi loss are reported as rtspConnectException instead of
     * rtspConnectFailed; closeRtsp does not clear it.
     */
    private boolean rtspConnectSuccOnce;//判断连接成功与否，及后续断开连接后弹出请检查连接网络提示

    public RtspConnectManager(Context context, IRtspCallback iRtspCallback) {
        rtspManagerThread = new RtspManagerThread(this);
        this.iRtspCallback =  iRtspCallback;
        connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        locationUtils = new LocationUtils(context);
    }

    public String getWifiName() {
        return wifiName;
    }


    /**
     * Only the renderer from the first call is used, since later calls reuse the same CustomMedia.
     * If OpenStream doesn't return STATE_SUCCESS, the status stays 0, and the next Y8 report or
     * the timeout turns it into failure.
     */
    public void openRtsp(GLFrameRenderer renderer, String sRtspAddress){
        openThread();
        if (mRealVideo == null) {
            mRealVideo = new CustomMedia(renderer, this);
        }
        connectStatus = RTSP_STATUS_START_CONNECT;
        int nState = mRealVideo.OpenStream(sRtspAddress);
        if (nState == STATE_SUCCESS) {
            connectStatus = RTSP_STATUS_START_CONNECTING;
        }
    }

    /**
     * Starts the polling thread only when it isn't already running, so repeated calls don't add
     * pollers.
     */
    public void openThread() {
        if(rtspManagerThread == null){
            rtspManagerThread = new RtspManagerThread(this);
        }
        if(!rtspManagerThread.getIsAlive()){
            rtspManagerThread.startThrad();
        }
    }

    /**
     * connectStatus and currentStatus keep their values until the next openRtsp; resetting count
     * makes the next poll read the battery at once.
     */
    public void closeRtsp(){
        if (mRealVideo != null) {
            mRealVideo.CloseStream();
        }
        y8RecvStatus = Integer.MIN_VALUE;
        y8TreatStatus = Integer.MIN_VALUE;
        connectStartTime = 0;
        check517WifiCount = 0;
        count = 0;
        Log.d(MainApp.TAG, "closeRtsp");
    }

    /**
     * The RtspManagerThread object is kept, so openThread can start a new polling thread later.
     */
    public void closeThread(){
        if(rtspManagerThread != null){
            rtspManagerThread.closeThread();
        }
    }

    public void setRtspConnectSuccOnce(boolean rtspConnectSuccOnce) {
        this.rtspConnectSuccOnce = rtspConnectSuccOnce;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Synchronized with loadFinish, so a Y8 report on the SDK's thread can't be overwritten by the
     * poll's own change of connectStatus.
     */
    @Override
    public synchronized void rtspConnectListen() {
        {
            //每轮询120次刷新一次电池电量
            if ( count % 120 == 0) {
                // Read at polls 0, 120, 240 and so on, roughly every two minutes; each read is
                // forwarded even if unchanged.
                batteryValue = ClientManager.getmBatteryValue();
                iRtspCallback.battryChanged(batteryValue);
            }
            count++;
        }
        boolean connect = checkWifiStatus();
        // Example: Wi-Fi comes up and the change below resets the counter to 0; on the next poll,
        // if the battery is known, both callbacks fire and the counter jumps to 3, stopping
        // repeats. If the battery stays -1, polls at counts 0, 1 and 2 try, then it waits for the
        // next Wi-Fi change.
        if (connect && check517WifiCount < 3) {
            Log.d(MainApp.TAG, "rtspConnectListen: check517WifiCount = " + check517WifiCount);
            Log.d(MainApp.TAG, "batteryValue == :  " + batteryValue);
            if (batteryValue != -1) {
                //刷新电池电量
                iRtspCallback.battryChanged(batteryValue);
                iRtspCallback.WifiConnect517Succ();
                check517WifiCount = 3;
            }
        }
        check517WifiCount++;

        //WiFi状态发生改变
        if (wifiStatus != connect) {
            FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "WIFI状态变化：从" + wifiStatus + "到" + connect);
            iRtspCallback.wifiChanged();
            wifiStatus = connect;
            check517WifiCount = 0;
            Log.d(MainApp.TAG, "wifi状态发生改变的时候 check517WifiCount = 0 wifiStatus = " + connect);
            // Losing Wi-Fi during a working stream is reported at once, with currentStatus synced
            // so the comparison below sees no change.
            if (!wifiStatus && connectStatus == RTSP_STATUS_CONNECT_SUCC) {
                connectStatus = RTSP_FAILED_CONNECTED_EXCEPTION;
                currentStatus = connectStatus;
                iRtspCallback.rtspConnectException();
            }
        }
        //判断当前获取的状态和存储的状态是否一致
        if(currentStatus != connectStatus){
            // A status rewritten to RTSP_FAILED_CONNECTED_EXCEPTION below is synced too, so the
            // next poll doesn't report it again.
            currentStatus = connectStatus;
            if(rtspConnectSuccOnce && !connect){//曾连接成功过且wifi已断开，视为连接异常
                connectStatus = RTSP_FAILED_CONNECTED_EXCEPTION;
                currentStatus = connectStatus;
                iRtspCallback.rtspConnectException();
            }
            // After a rewrite to RTSP_FAILED_CONNECTED_EXCEPTION above, the switch falls to
            // default, so only the exception is reported.
            switch (connectStatus){
                case RTSP_STATUS_START_CONNECT://开始连接
                    connectStartTime = System.currentTimeMillis();
                    break;
                case RTSP_STATUS_START_CONNECTING://连接中
                    connectStartTime = System.currentTimeMillis();
                    break;
                case RTSP_STATUS_CONNECT_SUCC://连接成功
                    connectStartTime = 0;
                    iRtspCallback.rtspConnectSucc();
                    break;
                case RTSP_STATUS_CONNECT_FAILED://连接失败
                    connectStartTime = 0;
                    // connectStatus becomes 4 while currentStatus keeps 3, so the next poll syncs
                    // to 4, which falls to default without another report.
                    if(rtspConnectSuccOnce){
                        connectStatus = RTSP_FAILED_CONNECTED_EXCEPTION;
                        Log.d(MainApp.TAG, "rtspConnectSuccOnce");
                        iRtspCallback.rtspConnectException();
                    }else{
                        iRtspCallback.rtspConnectFailed();
                    }
                    break;
                default:
                    break;
            }
        }else{//当前获取的状态和存储的状态一致
            if (currentStatus == connectStatus) {
                // Only the two waiting states are timed; the other states stay until another write
                // changes connectStatus.
                if (connectStatus == RTSP_STATUS_START_CONNECT || connectStatus == RTSP_STATUS_START_CONNECTING) {
                    long currentTime = System.currentTimeMillis();
                    // The timeout applies only once a start time was set. Example: started at t, a
                    // poll at t+10001 ms fails the connection. The failure is reported here, so
                    // currentStatus is synced first and the next poll doesn't report it again.
                    if (connectStartTime != 0 && (currentTime - connectStartTime) > 10*1000) {
                        connectStatus = RTSP_STATUS_CONNECT_FAILED;
                        if (rtspConnectSuccOnce) {
                            connectStatus = RTSP_FAILED_CONNECTED_EXCEPTION;
                            currentStatus = connectStatus;
                            Log.d(MainApp.TAG, "判断超时");
                            iRtspCallback.rtspConnectException();
                        } else {
                            currentStatus = connectStatus;
                            iRtspCallback.rtspConnectFailed();
                        }
                    }
                }
            }

        }
    }

    /**
     * While connected, also updates wifiName; when disconnected the last name is kept.
     */
    public boolean checkWifiStatus() {
        boolean connect;
        NetworkInfo wifiInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connect = wifiInfo.isConnected();
        if(connect) {
            // The SSID comes from the configured network with the current id, or from getSSID only
            // while wifiName is still null, so a name from an earlier poll stays when nothing
            // matches; quotes are stripped, "\"abc\"" becoming abc.
            if (Build.VERSION.SDK_INT <= 26 || Build.VERSION.SDK_INT == 28) {
                WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                int networkId = connectionInfo.getNetworkId();
                for (WifiConfiguration wifiConfig : mWifiManager.getConfiguredNetworks()){
                    if(wifiConfig.networkId == networkId){
                        wifiName = wifiConfig.SSID;
                        break;
                    }
                }
                if(wifiName == null){
                    wifiName = connectionInfo.getSSID();
                }
                if (wifiName.contains("\"")) {
                    wifiName = wifiName.replace("\"", "");
                }
            } else if (Build.VERSION.SDK_INT == 27) {
                // On API level 27 the name comes from the active network's extra info; it stays
                // unchanged when that info is null.
                NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
                if (activeNetworkInfo.isConnected()) {
                    if (activeNetworkInfo.getExtraInfo() != null) {
                        wifiName = activeNetworkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
            // On the remaining API levels, or when no name was ever found, the placeholder is
            // stored.
            if(wifiName == null){
                wifiName = "unknown ssid";
            }
        }
        return connect;
    }

    public CustomMedia getmRealVideo() {
        return mRealVideo;
    }

    @Override
    public CustomAnalyser[] getCurrentAnalysers() {
        return new CustomAnalyser[0];
    }


    @Override
    public CustomFileParam generateFileParam() {
        return locationUtils.getGuideFileParam();
    }

    @Override
    public void onY8CameraDataRecvStateChanged(int nState) {
        // Each Y8 state change stores the value and reruns loadFinish, which needs both the
        // receive and the treat state.
        y8RecvStatus = nState;
        loadFinish();
    }

    @Override
    public void onY8CameraDataTreatStateChanged(int nState) {
        y8TreatStatus = nState;
        loadFinish();
    }

    @Override
    public String onSaveMeasureParamToFile(int temType) {
        return null;
    }

    @Override
    public String onGetMeasureParamFromFile(int temType) {
        return null;
    }


    @Override
    public void OnY16CameraDataTreatY16DataArrived(short[] arrTem, int roi1max, int roi1min, int roi2max, int roi2min, int roi3max,
                                                   int roi3min, int roi4max, int roi4min, int line1max, int line1min, int line2max, int line2min,
                                                   int line3max, int line3min, int line4max, int line4min, int point) {
    }

    @Override
    public void onY16CameraDataRecvStateChanged(int nStatus) {
    }

    @Override
    public void onY16CameraDataTreatStateChanged(int nStatus) {
    }

    @Override
    public void onPalletYuv(byte[] y, byte[] u, byte[] v) {
        // Only the Y plane is forwarded; U and V are dropped.
        iRtspCallback.refreshPallet(y);
    }

    @Override
    public void onSlapFinish(boolean succ) {
        iRtspCallback.takePictureFinish(succ);
    }

    /**
     * Example: while connecting, a receive report of 1 alone leaves treat at MIN_VALUE and only
     * logs; a later treat report of 1 sets success and rtspConnectSuccOnce. Mixed reports such as
     * 1 and -1 decide nothing. In state 0, where OpenStream didn't succeed, any report means
     * failure; states 3 and 4 only log.
     */
    private synchronized void loadFinish(){
        if(connectStatus == RTSP_STATUS_START_CONNECT){
            connectStatus = RTSP_STATUS_CONNECT_FAILED;
        }else if(connectStatus == RTSP_STATUS_START_CONNECTING || connectStatus == RTSP_STATUS_CONNECT_SUCC){
            if(y8RecvStatus == STATE_SUCCESS && y8TreatStatus == STATE_SUCCESS){
                //当接收数据状态和处理数据状态都成功的时候才算连接成功
                connectStatus = RTSP_STATUS_CONNECT_SUCC;
                rtspConnectSuccOnce =  true;
                y8RecvStatus = Integer.MIN_VALUE;
                y8TreatStatus = Integer.MIN_VALUE;
                Log.d(MainApp.TAG, "``````````````````````````````call back finish and connect succ```````````````````");
            }else if(y8RecvStatus == STATE_FAILED && y8TreatStatus == STATE_FAILED){
                //当接收数据状态和处理数据状态都失败的时候才算连接失败
                connectStatus = RTSP_STATUS_CONNECT_FAILED;
                y8RecvStatus = Integer.MIN_VALUE;
                y8TreatStatus = Integer.MIN_VALUE;
                Log.d(MainApp.TAG, "``````````````````````````````call back finish,but result all failed````````````·```");
            }else{
                Log.d(MainApp.TAG, "``````````````````````````````call back not finish```````````````````");

            }
        }else{
            Log.d(MainApp.TAG, "``````````````````````````````else failed```````````````````");

        }
    }

}
