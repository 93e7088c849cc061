/*
 * Keeps a process-wide cache of camera settings and exchanges commands with the device over HTTP
 * through a GuideHttpClient. The constructor registers each command name with a numeric id in
 * CommandManager, and toNetWork uses those ids to route replies. Send methods issue GET requests,
 * or POST requests with an object body; some of them also write the requested value into the cache
 * straight away. Each reply string is split by parseResult into a map and passed to a handler that
 * parses one value into a static field. All cached fields are static, so they outlive destory()
 * and are cleared only by resetAllParam().
 */
package com.valvatec.fos.http;

import android.util.Log;

import com.google.gson.Gson;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.model.CameraConfig;
import com.valvatec.fos.model.DateTime;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.model.Laserpoint;
import com.valvatec.guidehttp.IExternal.CommandManager;
import com.valvatec.guidehttp.IExternal.GuideHttpClient;
import com.valvatec.guidehttp.client.HandleServerResultI;

import java.util.HashMap;

public class ClientManager implements HandleServerResultI {

    /**
     * Synthetic map key under which parseResult stores the first reply segment when it has no '=';
     * toNetWork acts on a reply only when this entry is "OK".
     */
    private static final String KEY_STATE = "keyState";
    /**
     * 获取type key类型
     */
    private static final String KEY_TYPE = "keyType";
    /**
     * Built with this object as the result handler, so every reply comes back through toNetWork.
     */
    private GuideHttpClient mHttpClient;
    /**
     * 当前对比度
     */
    private static int mCurrentContrastValue;
    /**
     * 当前亮度值
     */
    private static int mCurrentBrightValue;
    /**
     * 当前色盘顺序
     */
    private static int mPalletIndex;
    /**
     * 当前镜头状态
     */
    private static int mLensState;

    /**
     * 当前电池值
     */
    private static int mBatteryValue = -1;
    /**
     * 当前自动关闭热像仪时间
     */
    private static int mAutoShutDownTime;
    /**
     * 当前自动快门时间
     */
    private static int mAutoShutterTime;

    /**
     * Null until a get_params reply arrives or getmCameraConfig fills in a default.
     */
    private static CameraConfig mCameraConfig;
    /**
     * 当前gps开关状态
     */
    private static int mGpsOnOff;
    /**
     * 当前光标状态
     */
    private static int mCursorState;

    /**
     * Filled from JSON by a get_params or position reply; a type-only reply creates an empty
     * instance if none exists.
     */
    private static Laserpoint mLaserPointer;

    /**
     * 当前热点跟踪
     */
    private static int mHotSpotTrackState;

    /**
     * Lazily created singleton; cleared by destory().
     */
    private static ClientManager mManager;
    /**
     * Set only by a get_gps reply that carries a get_gps field.
     */
    private static GpsInfo mGpsInfo;

    private ClientManager() {
        try {
            // Each id here is the case number that toNetWork dispatches on;
            // set_autocalibrate_state gets 11 even though it is appended after 14. Ids 2
            // (set_shutter) and 8 (set_date_time) have no case, so their replies are dropped. If
            // registration throws, the error is printed and the client is still created.
            CommandManager.getInstance()
                    .appendCommand("get_params", 0)
                    .appendCommand("get_battery", 1)
                    .appendCommand("set_shutter", 2)
                    .appendCommand("set_brightness", 3)
                    .appendCommand("set_contrast", 4)
                    .appendCommand("set_color_palette", 5)
                    .appendCommand("get_gps", 6)
                    .appendCommand("set_cursor_state", 7)
                    .appendCommand("set_date_time", 8)
                    .appendCommand("set_autoclose_state", 9)
                    .appendCommand("set_hotspot_track_state", 10)
                    .appendCommand("set_lcos_state", 12)
                    .appendCommand("set_laserpointer_state", 13)
                    .appendCommand("set_laserpointer_position", 14)
                    .appendCommand("set_autocalibrate_state", 11)
                    .appendCommand("set_gps_onoff", 15);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mHttpClient = new GuideHttpClient(Constants.WIFI_HOST, Constants.WIFI_PORT, this);

    }


    /**
     * The first call registers the commands and opens the client; later calls return the same
     * object until destory() is called.
     */
    public static ClientManager getInstance() {
        if (mManager == null) {
            mManager = new ClientManager();
        }
        return mManager;
    }


    /**
     * Only drops the singleton, so the next getInstance builds a new client and registers the
     * commands again; cached values stay until resetAllParam.
     */
    public static void destory() {
        mManager = null;
    }

    @Override
    public void toNetWork(String result) {
        HashMap<String, String> resultMap = parseResult(result);
        // Any reply whose first segment is not exactly "OK" is ignored.
        if ("OK".equals(resultMap.get(KEY_STATE))) {
            String keyType = resultMap.get(KEY_TYPE);
            int index = 0;
            try {
                // An unregistered last key arrives as the string "null", and a missing last key
                // leaves keyType null. Both throw here, the error is caught, and index stays 0, so
                // the reply is handled as a full get_params reply.
                index = Integer.parseInt(keyType.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (index) {
                case 0:
                    handleInitParams(resultMap);
                    break;
                case 1:
                    handleBattery(resultMap);
                    break;
                case 3:
                    handleBrightness(resultMap);
                    break;
                case 4:
                    handleContrast(resultMap);
                    break;
                case 5:
                    handlePallet(resultMap);
                    break;
                case 6:
                    handlerGpsInfo(resultMap);
                    break;
                case 7:
                    handleCusor(resultMap);
                    break;
                case 9:
                    handleAutoCoseTime(resultMap);
                    break;
                case 10:
                    handleHotPointTrack(resultMap);
                    break;
                case 11:
                    handleAutoCalibrateTime(resultMap);
                    break;
                case 12:
                    handleLens(resultMap);
                    break;
                case 13:
                    handleLaserPointType(resultMap);
                    break;
                case 14:
                    handleLaserPointInit(resultMap);
                    break;
                case 15:
                    handleGpsOnOff(resultMap);
                    break;
            }
        }
    }


    public void sendGpsOnOffRequest(int onOff) {
        // GPS, palette, contrast and brightness senders cache the requested value before sending,
        // so the getters report it even if no reply comes. A later reply overwrites it.
        mGpsOnOff = onOff;
        mHttpClient.httpGet("set_gps_onoff", mGpsOnOff);
    }

    public void sendInitParamsRequest() {
        mHttpClient.httpGet("get_params", 0);
    }

    public void sendBatteryInitRequest() {
        mHttpClient.httpGet("get_battery", 0);
    }


    public void sendPalletOrder(int index) {
        mPalletIndex = index;
        mHttpClient.httpGet("set_color_palette", mPalletIndex);
    }

    /**
     * 对比度调整
     *
     * @param value 对比度被调整后的值
     */
    public void sendContrastChangeOrder(int value) {
        mCurrentContrastValue = value;
        mHttpClient.httpGet("set_contrast", value);
    }

    /**
     * send set bright
     */
    public void sendBrightnessChangeOrder(int value) {
        mCurrentBrightValue = value;
        mHttpClient.httpGet("set_brightness", value);
    }


    public void sendShutterChangeOrder(int shutterTime) {
        // Does not touch the cache, and id 2 has no reply handler. mAutoShutterTime is set only
        // from set_autocalibrate_state.
        mHttpClient.httpGet("set_shutter", shutterTime);
    }

    public void sendGetGpsRequest() {
        mHttpClient.httpGet("get_gps", 0);
    }

    /**
     * 向热像仪发送命令显示光标
     */
    public void sendCurosrDisplayOrder(final int state) {
        // State 1 logs "open"; any other value logs "disconnect".
        logd("send cursor " + (state == 1 ? "open" : "disconnect") + " command");
        mHttpClient.httpGet("set_cursor_state", state);
    }

    /**
     * 发送热像仪自动关闭时间指令
     */
    public void sendAutoShutDownOrder(int time) {
        logd("send AutoShutDown " + String.valueOf(time));
        mHttpClient.httpGet("set_autoclose_state", time);
    }

    /**
     * 发送镜头的镜头的状态
     */
    public void sendLcosState(int state) {
        logd("send lcos :" + String.valueOf(state));
        mHttpClient.httpGet("set_lcos_state", state);
    }


    /**
     * 发送热点跟踪
     */
    public void sendHotSpotTrackOrder(final int state) {
        mHttpClient.httpGet("set_hotspot_track_state", state);
    }

    /**
     * 发送激光类型
     */
    public void sendLaserPointerType(int value) {
        logd("set laser pointer type :" + String.valueOf(value));
        mHttpClient.httpGet("set_laserpointer_state", value);
    }

    /**
     * 发送激光数据
     */
    public void sendLaserPointer(Laserpoint laserpoint) {
        // The reply is parsed by handleLaserPointInit, which replaces the cached laser pointer.
        mHttpClient.httpPost("set_laserpointer_position", laserpoint);
    }

    /**
     * 发送设置日期
     */
    public void sendSetDateTime(DateTime dateTime) {
        // The reply to this command (id 8) is not handled.
        mHttpClient.httpPost("set_date_time", dateTime);
    }

    public GpsInfo getGpsInfo() {
        return mGpsInfo;
    }


    public static int getmCurrentContrastValue() {
        return mCurrentContrastValue;
    }

    public static int getmCurrentBrightValue() {
        return mCurrentBrightValue;
    }

    public static int getmPalletIndex() {
        return mPalletIndex;
    }

    /**
     * Returns the value last received for set_lcos_state.
     */
    public static int getmLcdState() {
        return mLensState;
    }

    public static int getmBatteryValue() {
        return mBatteryValue;
    }

    public static int getmAutoShutDownTime() {
        return mAutoShutDownTime;
    }

    public static int getmAutoShutterTime() {
        return mAutoShutterTime;
    }

    public static CameraConfig getmCameraConfig() {
        // Falls back to CameraConfig(0) before any get_params reply, so callers never receive
        // null.
        if (mCameraConfig == null) {
            mCameraConfig = new CameraConfig(0);
            Log.d(MainApp.TAG, "默认为640的");
        }
        return mCameraConfig;
    }

    public static int getmGpsOnOff() {
        return mGpsOnOff;
    }

    public static int getmCursorState() {
        return mCursorState;
    }

    public static Laserpoint getmLaserPointer() {
        return mLaserPointer;
    }

    public static int getmHotSpotTrackState() {
        return mHotSpotTrackState;
    }

    /**
     * 重置所有参数
     */
    public static void resetAllParam() {
        // Restores startup defaults: the battery goes back to -1, meaning no reading yet, and
        // objects go back to null. The singleton and its HTTP client are left alone.
        mGpsInfo = null;
        mCurrentContrastValue = 0;
        mCurrentBrightValue = 0;
        mPalletIndex = 0;
        mLensState = 0;
        mBatteryValue = -1;
        mAutoShutDownTime = 0;
        mAutoShutterTime = 0;
        mCameraConfig = null;
        mGpsOnOff = 0;
        mCursorState = 0;
        mLaserPointer = null;
        mHotSpotTrackState = 0;
    }

    private void handlerGpsInfo(HashMap<String, String> resultMap) {
        // The value is parsed as JSON. parseResult keeps only values that contain no '&' or '=',
        // so the JSON must have neither.
        if (resultMap.get("get_gps") != null) {
            String gpsJson = resultMap.get("get_gps");
            mGpsInfo = new Gson().fromJson(gpsJson, GpsInfo.class);
            Log.d(MainApp.TAG, "返回GPS信息:" + gpsJson);
        }
    }

    private void handleContrast(HashMap<String, String> resultMap) {
        String contrast = resultMap.get("set_contrast");
        if (contrast != null) {
            // A non-numeric value throws NumberFormatException here; it is not caught and
            // propagates out of toNetWork. The same holds for the other integer handlers.
            mCurrentContrastValue = Integer.parseInt(contrast);
        }
    }

    private void handleBrightness(HashMap<String, String> resultMap) {
        String brightness = resultMap.get("set_brightness");
        if (brightness != null) {
            mCurrentBrightValue = Integer.parseInt(brightness);
        }
    }

    private void handlePallet(HashMap<String, String> resultMap) {
        String pallet = resultMap.get("set_color_palette");
        if (pallet != null) {
            mPalletIndex = Integer.parseInt(pallet);
        }
    }

    /**
     * One get_params reply carries many keys, and each handler changes its field only when its key
     * is present. handlerProductType is the exception: it always replaces mCameraConfig. The laser
     * type key (set_laserpointer_state) is not read here.
     */
    private void handleInitParams(HashMap<String, String> resultMap) {
        handlerProductType(resultMap);
        handleBattery(resultMap);
        handleContrast(resultMap);
        handleBrightness(resultMap);
        handlePallet(resultMap);
        handleAutoCoseTime(resultMap);
        handleLens(resultMap);
        handleAutoCalibrateTime(resultMap);
        handleLaserPointInit(resultMap);
        handleCusor(resultMap);
        handleHotPointTrack(resultMap);
        handleGpsOnOff(resultMap);
    }

    private void handleAutoCalibrateTime(HashMap<String, String> resultMap) {
        if (resultMap.get("set_autocalibrate_state") != null) {
            // The auto-calibrate value is stored as the auto-shutter time that getmAutoShutterTime
            // returns.
            mAutoShutterTime = Integer.parseInt((resultMap.get("set_autocalibrate_state")));
        }
    }

    /**
     * A reply without product_type resets the config to CameraConfig(0) rather than keeping the
     * earlier one.
     */
    private void handlerProductType(HashMap<String, String> resultMap) {
        if (resultMap.get("product_type") != null) {
            int result = Integer.parseInt(resultMap.get("product_type"));
            logd("cameraConfig result  = " + result);
            mCameraConfig = new CameraConfig(result);
        } else {
            mCameraConfig = new CameraConfig(0);
        }
    }

    private void logd(String msg) {
        Log.d(MainApp.TAG, msg);
    }


    private void handleBattery(HashMap<String, String> resultMap) {
        if (resultMap.get("get_battery") != null) {
            mBatteryValue = Integer.parseInt(resultMap.get("get_battery"));
        }
    }

    private void handleCusor(HashMap<String, String> resultMap) {
        if (resultMap.get("set_cursor_state") != null) {
            mCursorState = Integer.parseInt(resultMap.get("set_cursor_state"));
        }
    }

    private void handleAutoCoseTime(HashMap<String, String> resultMap) {
        if (resultMap.get("set_autoclose_state") != null) {
            mAutoShutDownTime = Integer.parseInt((resultMap.get("set_autoclose_state")));
            logd("set auto disconnect time back：" + mAutoShutDownTime);
        }
    }

    private void handleLens(HashMap<String, String> resultMap) {
        if (resultMap.get("set_lcos_state") != null) {
            mLensState = Integer.parseInt(resultMap.get("set_lcos_state"));
        }
    }


    private void handleGpsOnOff(HashMap<String, String> resultMap) {
        if (resultMap.get("set_gps_onoff") != null) {
            mGpsOnOff = Integer.parseInt((resultMap.get("set_gps_onoff")));
            logd("set gps on off：" + mGpsOnOff);
        }
    }

    private void handleLaserPointInit(HashMap<String, String> resultMap) {
        if (resultMap.get("set_laserpointer_position") != null) {
            String laserPoint = resultMap.get("set_laserpointer_position");
            mLaserPointer = new Gson().fromJson(laserPoint, Laserpoint.class);
        }
    }

    /**
     * Only the type is updated; any position already cached is kept.
     */
    private void handleLaserPointType(HashMap<String, String> resultMap) {
        if (resultMap.get("set_laserpointer_state") != null) {
            int index = Integer.parseInt(resultMap.get("set_laserpointer_state"));
            if (mLaserPointer == null) {
                mLaserPointer = new Laserpoint();
            }
            mLaserPointer.setType(index);
        }
    }


    private void handleHotPointTrack(HashMap<String, String> resultMap) {
        if (resultMap.get("set_hotspot_track_state") != null) {
            mHotSpotTrackState = Integer.parseInt(resultMap.get("set_hotspot_track_state"));
        }
    }


    /**
     * Walks the segments from last to first. The key of the last segment is looked up in
     * CommandManager to give KEY_TYPE. For example, "OK&set_contrast=5" yields KEY_TYPE "4",
     * set_contrast "5" and KEY_STATE "OK", which toNetWork sends to handleContrast.
     */
    private HashMap<String, String> parseResult(String result) {
        String[] segments = result.split("&");
        System.out.println(" list length=>" + segments.length);
        HashMap<String, String> resultMap = new HashMap<String, String>();
        for (int i = segments.length - 1; i >= 0; i--) {
            if (segments[i].contains("=")) {
                String[] keyValue = segments[i].split("=");
                if (i == segments.length - 1) {

                    // Concatenating with "" turns an unregistered key's null id into the string
                    // "null".
                    resultMap.put(KEY_TYPE, CommandManager.getInstance().getRequestMaps().get(keyValue[0]) + "");
                    // "a=b=c" splits into three parts and is dropped. "key=" splits into one part,
                    // because String.split removes trailing empty strings, so the key stays
                    // absent.
                    if (keyValue.length == 2) {
                        resultMap.put(keyValue[0], keyValue[1]);
                    }
                } else {
                    if (keyValue.length == 2) {
                        resultMap.put(keyValue[0], keyValue[1]);
                    }
                }
            } else {
                // A segment without '=' counts as the status only when it is the first segment.
                if (i == 0) {
                    resultMap.put(KEY_STATE, segments[i]);
                }
            }
        }
        return resultMap;
    }
}
