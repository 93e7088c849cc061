package com.stream.sdkcore;

import android.media.AudioTrack;
import android.util.Log;

public class CustomMedia {
    final String TAG = "VideoInterface";

    /**
     * Receives the frame size once per treatment session and the buffers of every frame, so it
     * must be non-null before YUV frames arrive.
     */
    private GLFrameRenderer mRender = null;                 //y8设备数据接收显示
    private GuideCameraSurface mCallBack = null;    //数据交互接口

    private final int STATE_SUCCESS = 4;

    /**
     * Stays false until the first YUV frame after a treatment start; state 1 resets it so that a
     * new session sends the frame size again.
     */
    boolean GLSurfaceInited = false;

    public enum ScopeType {
        Default,
        Y8Only,
        Y16Only,
        Y8AndY16
    }

    //native function
    private native int openY8AndY16Camera(String configPath,CustomMedia callback);
    /**
     * Of the four openers, only this one has a public wrapper (OpenStream); the callback argument
     * is the object that native code calls back into.
     */
    private native int openY8CameraWithRTSPAddress(String rtspAddr,CustomMedia callback);
    private native int openY16Camera(String configPath,CustomMedia callback);
    private native int openY8Camera(String configPath,CustomMedia callback);
    private native int closeStream();

    private native int getImageTemperature(float[] arrayData);
    private native int getAdvancedImageTemperature(float[] arrayData,float emiss, float distance, int humidity, float reflectT);

    private native float getPointTemperature(int x, int y);
    private native float getAdvancedPointTemperature(int x, int y,float emiss, float distance, int humidity, float reflectT);

    private native float getTemperatureWithY16(short data);
    private native float getAdvancedTemperatureWithY16(short data,float emiss, float distance, int humidity, float reflectT);

    private native int slap(String config,CustomMedia callBack);
    //1Y8Only   2Y16Only   3Y8AndY16
    private native int scopeStart(String config,int type);
    private native int scopeStop();
    private native int setLocalParamEnabled(boolean bEnabled);
    private native int  getCurrentLocalParam(CustomMeasureParam param);
    private native int  setCurrentLocalParam(CustomMeasureParam param);



    //interface

    public CustomMedia(GLFrameRenderer render, GuideCameraSurface callback)
    {
        // The frame, Y16 and query callbacks check for a null callback, but the state-change and
        // slap callbacks call it directly, so those need a non-null callback.
        mRender = render;
        mCallBack = callback;
    }

    public int OpenStream(String rtspAddr)
    {
        return this.openY8CameraWithRTSPAddress(rtspAddr,this);
    }
    public int CloseStream()
    {
        return this.closeStream();
    }

    public int GetImageTemperature(float[] arrayData)
    {
        return this.getImageTemperature(arrayData);
    }
    public int GetAdvancedImageTemperature(float[] arrayData,float emiss, float distance, int humidity, float reflectT)
    {
        return this.getAdvancedImageTemperature(arrayData,emiss,distance,humidity,reflectT);
    }
    public float GetPointTemperature(int x, int y)
    {
        return this.getPointTemperature(x, y);
    }
    public float GetAdvancedPointTemperature(int x, int y,float emiss, float distance, int humidity, float reflectT)
    {
        return this.getAdvancedPointTemperature(x, y, emiss, distance, humidity, reflectT);
    }
    public float GetTemperatureWithY16(short data)
    {
        return this.getTemperatureWithY16(data);
    }
    public float GetAdvancedTemperatureWithY16(short data, float emiss, float distance, int humidity, float reflectT)
    {
        return this.getAdvancedTemperatureWithY16(data,emiss,distance,humidity,reflectT);
    }

    /**
     * Passes this instance as the callback target, like OpenStream.
     */
    public int Slap(String config)
    {
        return this.slap(config,this);
    }

    public int ScopeStart(String config,ScopeType type)
    {
        // Maps the enum to the native code: Default 0, Y8Only 1, Y16Only 2, Y8AndY16 3. A null
        // type matches no branch, so it also sends 0.
        int nType = 0;
        if(type == ScopeType.Default)
        {
            nType = 0;
        }else if (type == ScopeType.Y8Only){
            nType = 1;
        }else if (type == ScopeType.Y16Only){
            nType = 2;
        }else if (type == ScopeType.Y8AndY16){
            nType = 3;
        }
        return this.scopeStart(config,nType);
    }
    public int ScopeStop()
    {
        return this.scopeStop();
    }

    public int SetLocalParamEnabled(boolean bEnabled)
    {
        return this.setLocalParamEnabled(bEnabled);
    }
    /**
     * Both parameter calls return the native status as it is; the object is passed by reference to
     * the native side.
     */
    public int GetCurrentLocalParam(CustomMeasureParam param){return this.getCurrentLocalParam(param);}
    public int SetCurrentLocalParam(CustomMeasureParam param){return this.setCurrentLocalParam(param);}

    //----------------callback, c service
    public void OnY8CameraDataRecvStateChanged(int state)
    {
        if(state == 1)
        {
            Log.v(TAG, "Y8CameraDataRecv start");
        }
        else if(state == 0)
        {
            Log.v(TAG, "Y8CameraDataRecv stop");
        }
        else
        {
            Log.v(TAG, "Y8CameraDataRecv Fail");
        }

        // Only state 1 is reported as 1. Stop (0) and any failure value, for example -2, are both
        // reported as -1, so the listener cannot tell them apart.
        mCallBack.onY8CameraDataRecvStateChanged(state == 1 ? 1 : -1);
    }

    public void OnY8CameraDataTreatStateChanged(int state)
    {
        if(state == 1)
        {
            // Makes the next YUV frame send the frame size again before any data, because a
            // restarted stream may use a different resolution.
            GLSurfaceInited = false;
            Log.v(TAG, "Y8CameraDataTreat start");
        }
        else if(state == 0)
        {
            // Stopping treatment releases the audio player, so the first audio packet of the next
            // session builds a new one with that session's rate and channel layout.
            if( _mAudioTrack != null )
            {
                _mAudioTrack.stop();
                _mAudioTrack.release();
                _mAudioTrack = null;
            }
            Log.v(TAG, "Y8CameraDataTreat stop");
        }
        else
        {
            Log.v(TAG, "Y8CameraDataTreat Fail");
        }

        mCallBack.onY8CameraDataTreatStateChanged(state == 1 ? 1 : -1);
    }

    public void OnY8CameraDataTreatYUVDataArrived(int width, int height, byte[] yuyv, byte[] uv, byte[] tl)
    {
        // The size update runs once per session and always before that session's first frame data
        // reaches the renderer.
        if( !GLSurfaceInited )
        {
            GLSurfaceInited = true;
            mRender.update(width,height);
        }
        Log.v("YYF", "OnY8CameraDataTreatYUVDataArrived");
        mRender.update(yuyv, uv, tl);

        if(mCallBack != null)
            mCallBack.onPalletYuv(yuyv,uv,tl);
    }

    /**
     * Created on the first audio packet and cleared on Y8 treat stop; only these two callbacks
     * touch it.
     */
    private AudioTrack _mAudioTrack = null;
    int bufferSize;
    public void OnY8CameraDataTreatAudioDataArrived(int sampleRateInHz, int channelConfig,byte[] audioData)
    {
        if( _mAudioTrack == null )
        {
            // The buffer is the platform minimum for this rate, channel layout and format
            // argument; the constructor gets the same format value, so the two stay consistent.
            bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, 2);
            _mAudioTrack = new AudioTrack(3, sampleRateInHz, channelConfig, 2, bufferSize, 1);
            _mAudioTrack.play();
            Log.v(TAG, String.format("JAVA AudioTrack Start:%d",bufferSize ));
        }

        // Empty packets skip the write; a null array would throw here.
        if(  audioData.length > 0 )
        {
            // The rate and channel values of later packets are ignored; the first packet of a
            // session fixes them until the track is released.
            _mAudioTrack.write( audioData, 0, audioData.length);
        }
    }

    public void OnY16CameraDataRecvStateChanged(int state)
    {
        if(state == 1)
        {
            Log.v(TAG, "Y16CameraDataRecv start");
        }
        else if(state == 0)
        {
            Log.v(TAG, "Y16CameraDataRecv stop");
        }
        else
        {
            Log.v(TAG, "Y16CameraDataRecv Fail");
        }

        // Same mapping as the Y8 callbacks: 1 stays 1, and stop or failure becomes -1.
        mCallBack.onY16CameraDataRecvStateChanged(state == 1 ? 1 : -1);
    }

    public void OnY16CameraDataTreatStateChanged(int state)
    {
        if(state == 1)
        {
            Log.v(TAG, "Y16CameraDataTreat start");
        }
        else if(state == 0)
        {
            Log.v(TAG, "Y16CameraDataTreat stop");
        }
        else
        {
            Log.v(TAG, "Y16CameraDataTreat Fail");
        }

        mCallBack.onY16CameraDataTreatStateChanged(state == 1 ? 1 : -1);
    }


    public void OnY16CameraDataTreatY16DataArrived(short[] y16Data, int width, int height,int offsetX, int offsetY, int sWidth,
                                                    int sHeight, int maxX, int maxY, int minX, int minY,int spotNum, int arg11, int arg12, int arg13,
                                                    int arg14, int arg15, int arg16)
    {
        // Forwards all eighteen arguments unchanged; without a callback, the frame is dropped.
        if(mCallBack != null)
            mCallBack.OnY16CameraDataTreatY16DataArrived(y16Data, width,height,offsetX, offsetY, sWidth, sHeight,
                    maxX, maxY, minX, minY,spotNum, arg11, arg12, arg13, arg14, arg15, arg16);

    }

    /*
    Slap回调
     */
    public void onSlapStateCallBack(int state)
    {
        Log.d("IR517", "onSlapStateCallBack = " + state);
        // Any positive state counts as success. For example, 1 leads to onSlapFinish(true), while
        // 0 or -1 leads to onSlapFinish(false).
        if(state > 0)
        {
            Log.d("IR517", "slap finish ok");
        }
        else
        {
            Log.d("IR517", "slap finish fail");
        }

        mCallBack.onSlapFinish(state > 0);
    }

    public CustomAnalyser[] onGetAnalysersCallBack()
    {
        // Without a callback, this and the other query callbacks return null to the native caller.
        if(mCallBack != null)
        {
            return mCallBack.getCurrentAnalysers();
        }
        return null;
    }
    public CustomFileParam onGetFileParamCallBack()
    {
        if(mCallBack != null)
        {
            return mCallBack.generateFileParam();
        }
        return null;
    }
    public String onGetMeasureParamFromFile(int type){
        if(mCallBack != null)
        {
            return mCallBack.onGetMeasureParamFromFile(type);
        }
        return null;
    }
    public String onSaveMeasureParamToFile(int type){
        if(mCallBack != null)
        {
            return mCallBack.onSaveMeasureParamToFile(type);
        }
        return null;
    }
    public void OnSuspendStateChanged(int state)
    {
        // The state value is ignored; every state logs the same message.
        Log.v(TAG, "OnSuspendStateChanged suspend stop");
    }
}
