/*
 * Settings screen for a device controlled over UDP. Its rows open a choice dialog, flip a switch
 * or launch another screen, and device changes go out as single bytes through UdpClientManager.
 * The auto-off, sleep, reticle and reset dialogs are built on the first click of their row, cached
 * in fields and re-shown on later clicks, so the selected-index fields and adapters persist
 * between openings. The language buttons store a code under "default_language", which init reads
 * back to highlight the current choice. init wires every row and ends by calling matchScreen,
 * which rewrites the left margins of the first four rows to spread them across the screen width.
 */
package com.valvatec.fos.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.http.ClientManager;
import com.valvatec.fos.language.LanguageUtil;
import com.valvatec.fos.setting.adpter.ReticleAdapter;
import com.valvatec.fos.setting.adpter.SettingItemAdapter;
import com.valvatec.fos.udp.UdpClientManager;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;

public class SettingNewActivity extends BaseActivity {

    /**
     * Row containers. The first four (auto-off, sleep, network, laser) also have their left
     * margins rewritten by matchScreen, so it needs them assigned before it runs.
     */
    private RelativeLayout mAutoOffLayout;
    private RelativeLayout mSleepLayout;
    private RelativeLayout mNetworkLayout;
    private RelativeLayout mLaserLayout;
    private RelativeLayout mLightLayout;
    private RelativeLayout mDefaultLayout;
    private RelativeLayout mReticleLayout;
    private RelativeLayout mAboutLayout;
    private Context mContext;
    /**
     * Cached dialogs stay null until their row is first clicked and are reused after that.
     * onDestroy dismisses whichever ones are non-null.
     */
    private Dialog mAutoOffDialog = null;
    private Dialog mSleepDialog = null;
    private Dialog mLightDialog = null;
    private Dialog mReticleDialog = null;
    private Dialog mResetDialog=null;
    /**
     * Index of the highlighted auto-off entry. init seeds it from
     * ClientManager.getmAutoShutDownTime(), and a click in the list sends it as a byte when it
     * changes.
     */
    private int selectPostion;
    /**
     * Index of the highlighted sleep entry. Nothing seeds it, so it starts at 0 each time the
     * activity is created.
     */
    private int sleepSelectPostion;

    private TextView chineseSet;
    private TextView englishSet;
    private SwitchView mLaserSwitchview;
    private SwitchView mLightSwitchview;
    /**
     * Index of the highlighted reticle image. It starts at 0, and the dialog offers positions 0 to
     * 4, matching the five images it shows.
     */
    private int reticleSelectionPosition ;
    private String TAG = SettingNewActivity.class.getSimpleName();



    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.new_setting);
        // Must be set before logDisplayMetrics() and before any dialog is built, since both read
        // mContext.
        mContext = this;
        Log.v(TAG,"==onCreateExt");

        logDisplayMetrics();
    }
    /**
     * Persists the code under the same key that init reads to choose which button to highlight.
     * Below Android N the app-wide locale is changed through LanguageUtil with the application
     * context; from N on, the activity is recreated instead. reOnCreateAll runs after either
     * branch.
     */
    protected void switchLanguage(String language) {
        XmlSharepreferenceUtils.getInstance(this).put("default_language", language);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(MainApp.getContext(),language);
        } else {
            recreate();
        }
        reOnCreateAll();
    }


    @Override
    protected void init() {
        // The back arrow only finishes this activity and sends nothing to the device.
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingNewActivity.this.finish();
            }
        });
        chineseSet= findViewById(R.id.chinese_set);
        englishSet= findViewById(R.id.english_set);
        // Falls back to "en" when no language has been stored yet, so a fresh install highlights
        // the English button.
        String defaultLanguage=XmlSharepreferenceUtils.getInstance(this).get("default_language","en");
        Log.v(TAG,"defaultLanguage="+defaultLanguage);
        // Only "en" selects English. Any other stored value, including "ch", highlights the
        // Chinese button.
        if (defaultLanguage.equals("en")){
            chineseSet.setBackgroundColor(Color.TRANSPARENT);
            chineseSet.setTextColor(Color.WHITE);
            englishSet.setBackgroundResource(R.drawable.launge_setting_bg);
            englishSet.setTextColor(0xff233133);
        }else {
            chineseSet.setBackgroundResource(R.drawable.launge_setting_bg);
            chineseSet.setTextColor(0xff233133);
            englishSet.setBackgroundColor(Color.TRANSPARENT);
            englishSet.setTextColor(Color.WHITE);
        }
        // Both click handlers repaint the two buttons at once, so the highlight is already correct
        // before switchLanguage stores the new code.
        chineseSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chineseSet.setBackgroundResource(R.drawable.launge_setting_bg);
                chineseSet.setTextColor(0xff233133);
                englishSet.setBackgroundColor(Color.TRANSPARENT);
                englishSet.setTextColor(Color.WHITE);
                switchLanguage("ch");
            }
        });
        englishSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chineseSet.setBackgroundColor(Color.TRANSPARENT);
                chineseSet.setTextColor(Color.WHITE);
                englishSet.setBackgroundResource(R.drawable.launge_setting_bg);
                englishSet.setTextColor(0xff233133);
                switchLanguage("en");
            }
        });
        // The stored auto-off value is used directly as a list index, so it has to fall within the
        // bounds of auto_off_array.
        selectPostion = ClientManager.getmAutoShutDownTime();
        mAutoOffLayout = findViewById(R.id.setting_autooff_layout);
        mAutoOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog that already exists is dismissed and then shown again below. Only the
                // first click inflates the layout and builds the adapter.
                if (mAutoOffDialog != null) {
                    mAutoOffDialog.dismiss();
                }
                if (mAutoOffDialog == null) {
                    View view = LayoutInflater.from(SettingNewActivity.this).inflate(R.layout.autooff_dialog, null);
                    ListView listView = view.findViewById(R.id.autooff_dialog_item_list);
                    String[] stringArray = getResources().getStringArray(R.array.auto_off_array);
                    SettingItemAdapter adapter = new SettingItemAdapter(SettingNewActivity.this);
                    adapter.setData(stringArray);
                    // Highlights the entry given by selectPostion before the list first appears.
                    adapter.setSelectItem(selectPostion);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping the entry that is already selected sends nothing. A
                            // different entry updates the field and the highlight, then sends the
                            // position cast to a byte, so index 2 goes out as 2.
                            if (selectPostion!=position){
                                selectPostion=position;
                                adapter.setSelectItem(selectPostion);
                                UdpClientManager.getInstance().sendAutoOff((byte) position);
                            }
                        }
                    });
                    // setCanceledOnTouchOutside lets a tap outside the dialog close it. The field
                    // keeps the instance, so the next click reuses it with the same selection.
                    mAutoOffDialog = new Dialog(mContext, R.style.dialog_bg_transparent);
                    mAutoOffDialog.setCanceledOnTouchOutside(true);
                    mAutoOffDialog.setContentView(view);
                }
                mAutoOffDialog.show();
                // Width and height come from dimension resources and are written into the window
                // attributes on every show. They override whatever size the inflated layout would
                // take.
                int dialogWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.autooff_dialog_width);
                int dialogHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.autooff_dialog_height);
                Window dialogWindow = mAutoOffDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = dialogWidth;
                p.height = dialogHeight;
                dialogWindow.setAttributes(p);
            }
        });
        mSleepLayout = findViewById(R.id.setting_sleep_layout);
        mSleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSleepDialog != null) {
                    mSleepDialog.dismiss();
                }
                if (mSleepDialog == null) {
                    // The sleep dialog reuses the auto-off layout and the same string array. Only
                    // the title differs, and the choice is sent through sendSleep instead of
                    // sendAutoOff.
                    View view = LayoutInflater.from(SettingNewActivity.this).inflate(R.layout.autooff_dialog, null);
                    TextView title=view.findViewById(R.id.dialog_title);
                    title.setText(R.string.setting_sleep);
                    ListView listView = view.findViewById(R.id.autooff_dialog_item_list);
                    String[] stringArray = getResources().getStringArray(R.array.auto_off_array);
                    SettingItemAdapter adapter = new SettingItemAdapter(SettingNewActivity.this);
                    adapter.setData(stringArray);
                    // Highlights the entry given by sleepSelectPostion, which is 0 the first time
                    // this dialog is built.
                    adapter.setSelectItem(sleepSelectPostion);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (sleepSelectPostion!=position){
                                sleepSelectPostion=position;
                                adapter.setSelectItem(sleepSelectPostion);
                                UdpClientManager.getInstance().sendSleep((byte) position);
                            }
                        }
                    });
                    mSleepDialog = new Dialog(mContext, R.style.dialog_bg_transparent);
                    mSleepDialog.setCanceledOnTouchOutside(true);
                    mSleepDialog.setContentView(view);
                }
                mSleepDialog.show();
                int dialogWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.autooff_dialog_width);
                int dialogHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.autooff_dialog_height);
                Window dialogWindow = mSleepDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = dialogWidth;
                p.height = dialogHeight;
                dialogWindow.setAttributes(p);
            }
        });
        mNetworkLayout = findViewById(R.id.setting_network_layout);
        mNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWifiSettingActivity();
            }
        });
        mLaserLayout = findViewById(R.id.setting_laser_layout);
        mLaserSwitchview= findViewById(R.id.laser_switchview);
        // The switch always starts off in the UI, whatever state the device is in. Toggling it
        // sends 1 for on and 0 for off.
        mLaserSwitchview.setSwitchStatus(false);
        mLaserSwitchview.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isChecked, int id) {
                UdpClientManager.getInstance().sendLaserSwitch((byte) (isChecked ? 1:0));
            }
        });
        mLightSwitchview= findViewById(R.id.light_switchview);
        // The light switch also starts off and uses the same encoding: 1 when checked, 0 when
        // unchecked.
        mLightSwitchview.setSwitchStatus(false);
        mLightSwitchview.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isChecked, int id) {
                if (isChecked){
                    UdpClientManager.getInstance().sendLight((byte)1);
                }else {
                    UdpClientManager.getInstance().sendLight((byte)0);
                }
            }
        });
        mLightLayout = findViewById(R.id.setting_light_layout);
        mLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mDefaultLayout = findViewById(R.id.setting_default_layout);
        mDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset confirmation follows the same build-once, show-again pattern as the
                // choice dialogs.
                if (mResetDialog!=null){
                    mResetDialog.dismiss();
                }
                if (mResetDialog==null){
                    View view=LayoutInflater.from(SettingNewActivity.this).inflate(R.layout.reset_factory,null);
                    TextView cancelText=view.findViewById(R.id.left_text);
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // By the time this can be clicked, mResetDialog has already been
                            // assigned below, so the reference is non-null.
                            mResetDialog.dismiss();
                        }
                    });
                    TextView resetText=view.findViewById(R.id.right_text);
                    resetText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming sends the byte 1 through sendReset. This handler does not
                            // dismiss the dialog.
                            UdpClientManager.getInstance().sendReset((byte) 1);
                        }
                    });

                    mResetDialog = new Dialog(mContext, R.style.dialog_bg_transparent);
                    mResetDialog.setCanceledOnTouchOutside(true);
                    mResetDialog.setContentView(view);
                }
                mResetDialog.show();
                // The reset dialog takes its size from the light dialog dimensions.
                int dialogWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.light_dialog_width);
                int dialogHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.light_dialog_height);
                Window dialogWindow = mResetDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = dialogWidth;
                p.height = dialogHeight;
                dialogWindow.setAttributes(p);
            }
        });
        mReticleLayout = findViewById(R.id.setting_reticle_layout);
        mReticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReticleDialog != null) {
                    mReticleDialog.dismiss();
                }
                if (mReticleDialog == null) {
                    View view = LayoutInflater.from(SettingNewActivity.this).inflate(R.layout.reticle_dialog, null);
                    RecyclerView recyclerView = view.findViewById(R.id.reticle_recyleview);

                    // Four columns, so the five images fill one row of four and wrap the fifth
                    // onto a second row.
                    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
                    recyclerView.setLayoutManager(layoutManager);
                    ReticleAdapter adapter = new ReticleAdapter(SettingNewActivity.this);
                    // An image's position in this array is the byte that sendReticle sends, so
                    // reordering the array changes what the device receives.
                    int[] imgs = new int[]{R.mipmap.laser_white,
                            R.mipmap.laser_black,
                            R.mipmap.laser_red,
                            R.mipmap.laser_green,
                            R.mipmap.laser_yellow};
                    adapter.setData(imgs);
                    adapter.setSelectItem(reticleSelectionPosition);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickLitener(new ReticleAdapter.OnItemClickLitener() {
                        @Override
                        public void selectClick(View view, int position) {
                            // Same rule as the lists: only a change of position updates the
                            // highlight and sends the new index.
                            if (reticleSelectionPosition!=position){
                                reticleSelectionPosition=position;
                                adapter.setSelectItem(reticleSelectionPosition);
                                UdpClientManager.getInstance().sendReticle((byte) position);
                            }
                        }
                    });
                    mReticleDialog = new Dialog(mContext, R.style.dialog_bg_transparent);
                    mReticleDialog.setCanceledOnTouchOutside(true);
                    mReticleDialog.setContentView(view);
                }
                mReticleDialog.show();
                int dialogWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.reticle_dialog_width);
                int dialogHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.reticle_dialog_height);
                Window dialogWindow = mReticleDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = dialogWidth;
                p.height = dialogHeight;
                dialogWindow.setAttributes(p);
            }
        });
        mAboutLayout = findViewById(R.id.setting_about_layout);
        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An explicit intent that opens the about screen on top of this one.
                Intent it = new Intent();
                it.setClass(SettingNewActivity.this, SettingAboutActivity.class);
                startActivity(it);
            }
        });

        // Runs last because it reads the four layout fields assigned above; calling it earlier
        // would hit null references.
        matchScreen();
    }

    /**
     * Keeps four row images plus three inner gaps and two outer margins within the screen width.
     * When the screen is wider than the default total, both gap sizes grow while keeping their
     * ratio.
     */
    private void matchScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int imgwidth = getResources().getDimensionPixelOffset(R.dimen.setting_img_width);
        int margin = getResources().getDimensionPixelOffset(R.dimen.setting_img_horizontal_gap);
        int marginLeft = getResources().getDimensionPixelOffset(R.dimen.setting_img_marginleft);

        // The ratio of the outer margin to the inner gap stays fixed. For example, a 30 px outer
        // margin and a 20 px inner gap give a scale of 1.5.
        float scale = marginLeft * 1.0f / margin;
        int total = imgwidth * 4 + margin * 3 + marginLeft * 2;
        // Only widens. On a screen no wider than the dimension total, the resource margins are
        // kept unchanged.
        if (screenWidth>total) {
            int allimgwidth = imgwidth * 4;
            // Solves screenWidth = 4*imgwidth + 3*m + 2*scale*m for m. With imgwidth 100, margin
            // 20, marginLeft 30 and screenWidth 640, the total is 520 and m = 240 / 6 = 40.
            float innerMargin = (screenWidth - allimgwidth) / (3 + 2 * scale);
            margin = (int)innerMargin;
            // Continuing the example: 40 * 1.5 = 60, which fills exactly 640. Both int casts
            // truncate, so a few pixels can be left over on the right.
            marginLeft = (int) (margin * scale);
        }
        // 4个item占满屏幕宽度: screenWidth = 4*imgwidth + 2*marginleft + 3*margin
        ((RelativeLayout.LayoutParams)mAutoOffLayout.getLayoutParams()).leftMargin =
                marginLeft;
        ((RelativeLayout.LayoutParams)mSleepLayout.getLayoutParams()).leftMargin =
                margin;

        ((RelativeLayout.LayoutParams)mNetworkLayout.getLayoutParams()).leftMargin =
                margin;
        ((RelativeLayout.LayoutParams)mLaserLayout.getLayoutParams()).leftMargin =
                margin;

    }



    /**
     * Logs density, screen width and height, and the smallest screen width under the tag
     * "captain". Only the second line goes through mContext.
     */
    private void logDisplayMetrics() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float densityDpi = dm.densityDpi;
        Log.v("captain"," density="+densityDpi + " screenWidth="+dm.widthPixels + " screenHeight="+dm.heightPixels);
        Log.v("captain"," smallestScreenWidth="+ mContext.getResources().getConfiguration().smallestScreenWidthDp);

    }
    /**
     * 打开系统WLAN设置界面
     */
    private void startWifiSettingActivity() {
        // Above GINGERBREAD_MR1 (API 10) this opens the Wi-Fi settings screen; older versions get
        // the general wireless settings. Both are started with request code 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
        }
    }
    @Override
    protected void onDestroy() {
        // A cached dialog still showing would leak its window past this activity.
        for (Dialog dialog : new Dialog[]{mAutoOffDialog, mSleepDialog, mLightDialog, mReticleDialog, mResetDialog}) {
            // The null check is needed because a row that was never clicked leaves its dialog
            // field null.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // The dialogs are dismissed before the superclass teardown runs.
        super.onDestroy();
        Log.v("SettingNewActivity","==onDestroy");
    }
}
