/*
 * Serves as the home screen. A first launch is handed to the intro slides; otherwise the home page
 * appears after a 2-second delay, the UDP link opens and four runtime permissions are requested.
 * The connect button runs connectDevice, which needs Wi-Fi, asks the device type over UDP and
 * gives the device 2 seconds to answer before showing failure and opening the Wi-Fi settings.
 * Views change only on the UI thread, through posts to handler, while the volatile flags
 * isConnectDevicing and isConnectDeviceSucc link the background task, the device callback and the
 * delayed check. Every resume reconnects and requests device data again, and two back presses
 * within 2 seconds exit.
 */
package com.valvatec.fos.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.DeviceTypeCallback;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.udp.UdpClientManager;
import com.valvatec.fos.utils.AppUtils;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.view.ClickTextView;
import com.valvatec.fos.xml.XmlSettingUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class FirstActivity extends BaseActivity {
    private final String TAG = FirstActivity.class.getSimpleName();
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long mPressedTime;
    private static final String[] permissionRequest = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    };
    private LinearLayout homeLayout;
    private LinearLayout helpLayout;
    private boolean isFirst;
    private ConstraintLayout firstPage;
    /**
     * Built on the UI thread, so every Runnable posted to it below runs there, where views may be
     * touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startActivity(new Intent(FirstActivity.this, GuidefosActivity.class));
            FirstActivity.this.finish();
        }
    };
    private ImageView deviceConnectStatus;
    private TextView deviceName;
    private ImageView deviceImg;
    private ImageView loadImg;
    /**
     * Blocks a second attempt while one is running; set in connectDevice and cleared either at
     * once when Wi-Fi is missing or by the 2-second check.
     */
    private volatile boolean isConnectDevicing;
    /**
     * Written by refreshConnectStatus(true) and read by the 2-second check to decide whether the
     * attempt failed.
     */
    private volatile boolean isConnectDeviceSucc;

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.activity_first);
        deviceConnectStatus = findViewById(R.id.device_connect_status);
        deviceName = findViewById(R.id.device_name);
        deviceImg = findViewById(R.id.device_img);
        // The screen starts in the disconnected look; refreshConnectStatus later switches these
        // three views together.
        deviceImg.setVisibility(View.GONE);
        deviceConnectStatus.setImageResource(R.mipmap.unconnect);
        deviceName.setText(R.string.device_no_connect);
        loadImg = findViewById(R.id.load_img);
        loadImg.setVisibility(View.VISIBLE);
        // The first slide image is picked by language: the Chinese one when AppUtils.isZh holds,
        // the English one otherwise.
        if(AppUtils.isZh(FirstActivity.this)){
            loadImg.setImageResource(R.drawable.slide_zh_1);
        }else{
            loadImg.setImageResource(R.drawable.slide_en_1);
        }

        firstPage = findViewById(R.id.first_page);
        // Kept hidden until the delayed runnable below shows it, so the load image stands alone
        // for the first 2 seconds.
        firstPage.setVisibility(View.GONE);
        // Until the intro has stored first_login=false, a start shows the intro instead.
        if (XmlSettingUtils.getInstance().getBoolean("first_login", true)) {
            startActivity(new Intent(this, SlideActivity.class));
            finish();
            return;
        }
        // Reached only after the first-login check, so the intro path never opens UDP, sets
        // listeners or requests permissions.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstPage.setVisibility(View.VISIBLE);
                Log.e(TAG,"首次打开App");
                FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "首次打开App");
                UdpClientManager.getInstance().connect();
            }
        }, 2000);

        homeLayout = findViewById(R.id.home_layout);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstActivity.this, GuidefosActivity.class));
            }
        });
        helpLayout = findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstActivity.this, HelpActivity.class));
            }
        });
        ClickTextView connectDeviceSetting = findViewById(R.id.connect_device);
        connectDeviceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
        requestPermissions();
    }

    /**
     * Starts one device check at a time; a tap while isConnectDevicing is true does nothing.
     */
    private void connectDevice() {
        if (isConnectDevicing)
            return;
        isConnectDevicing = true;
        // doInBackground only registers the callback and posts the timeout check, so it returns at
        // once; the actual wait happens on the handler.
        AsyncTask deviceTypeTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Cleared before asking, so a success from an earlier attempt can't hide a missing
                // answer now.
                isConnectDeviceSucc = false;
                UdpClientManager.getInstance().getDeviceType(new DeviceTypeCallback() {
                    @Override
                    public void deviceTypeCallback(final short deviceType) {
                        // The thread this callback runs on isn't fixed here, so the view update is
                        // posted to the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only this device type counts as success; any other value is
                                // ignored, and the 2-second check then reports failure.
                                if (deviceType == 0x0101) {//连接设备成功
                                    refreshConnectStatus(true);
                                }
                            }
                        });
                    }
                });
                // Example: an answer at 800 ms sets isConnectDeviceSucc, so at 2000 ms this only
                // clears isConnectDevicing; with no answer it shows failure and opens the Wi-Fi
                // settings. The flag is cleared in both cases, which allows the next tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConnectDeviceSucc) {
                            refreshConnectStatus(false);
                            startWifiSettingActivity();
                        }
                        isConnectDevicing = false;
                    }
                }, 2000);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        };
        if (isWIFIConnect()) {
            deviceTypeTask.execute();
        } else {//跳转去wifi
            // Without Wi-Fi no UDP request is sent; failure shows at once and the flag is cleared
            // here, since no delayed check will run.
            refreshConnectStatus(false);
            startWifiSettingActivity();
            isConnectDevicing = false;
        }
    }

    /**
     * Touches views, so callers run it on the UI thread. Only success writes isConnectDeviceSucc;
     * failure leaves it alone, because connectDevice resets it before each attempt.
     */
    private void refreshConnectStatus(boolean isSucc) {
        if (isSucc) {
            isConnectDeviceSucc = true;
            deviceImg.setImageResource(R.drawable.device_tr20);
            deviceImg.setVisibility(View.VISIBLE);
            deviceConnectStatus.setImageResource(R.mipmap.ok);
            deviceName.setText(R.string.device_name_tr20);
            showToast(R.string.device_connect_succ);
        } else {
            deviceImg.setVisibility(View.GONE);
            deviceConnectStatus.setImageResource(R.mipmap.unconnect);
            deviceName.setText(R.string.device_no_connect);
            showToast(R.string.device_connect_fail);
        }
    }

    private boolean isWIFIConnect() {
        // Checks only that some Wi-Fi network is connected, not which one.
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "App转后台");
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "App转后台");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "App后台唤醒");
        FileUtil.writeLogFile(Constants.LOG_FILE_DEBUG, TAG, "App后台唤醒");
        // On Wi-Fi the UDP link is dropped and reopened on every resume, and the device's
        // parameters, battery and GPS are asked for over HTTP. Without Wi-Fi, the
        // disconnected state and failure toast appear on every resume.
        if (isWIFIConnect()) {
            UdpClientManager.getInstance().disconnect();
            UdpClientManager.getInstance().connect();
            ClientManager.getInstance().sendInitParamsRequest();
            ClientManager.getInstance().sendBatteryInitRequest();
            ClientManager.getInstance().sendGetGpsRequest();
        }else{
            refreshConnectStatus(false);
        }
    }

    @Override
    protected void init() {

    }

    private void startWifiSettingActivity() {
        // Opens the Wi-Fi settings on API levels above 10 and the wider wireless settings below,
        // with request code 0.
        if (Build.VERSION.SDK_INT > 10) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: a press at 5000 ms with the last toast at 0 shows the toast and records
                // 5000; a press at 6500 ms (1500 ≤ 2000) calls exitApplication, while one at 7100
                // ms (2100) only shows the toast again and restarts the window.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mPressedTime) > 2000) {
                    Toast.makeText(getApplicationContext(), R.string.exit_app, Toast.LENGTH_SHORT).show();
                    mPressedTime = currentTime;
                } else {
                    exitApplication();
                }
                // The back key is always consumed, so the default back handling never closes this
                // screen.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void requestPermissions() {
        // Asks for camera, storage writing and both location permissions; granting needs no action
        // and a denial only shows a toast.
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION) //精确定位
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION) //大致定位
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Toast.makeText(getApplicationContext(), R.string.permission_disallow, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Logs the requested permissions and their results as comma-joined lists, e.g. "0,-1" for
        // one granted and one denied.
        StringBuilder permissionsBuilder = new StringBuilder();
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (i != 0)
                    permissionsBuilder.append(",");
                permissionsBuilder.append(permissions[i]);
            }
            Log.v("PPP", "permissionsBuilder==" + permissionsBuilder.toString());
        }

        StringBuilder grantResultsBuilder = new StringBuilder();
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (i != 0)
                    grantResultsBuilder.append(",");
                grantResultsBuilder.append(grantResults[i]);
            }

            Log.v("PPP", "grantResultsBuilder==" + grantResultsBuilder.toString());
        }

        Log.v("PPP", "onRequestPermissionsResult==" + requestCode + ", permissionsNum:" + permissions.length + ", grantResultsNum:" + grantResults.length);
        // The guide file root is created after every result, granted or not, before the base class
        // handles it.
        SdcardUtils.createGuideFileRoot(1);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
