package com.valvatec.fos;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valvatec.fos.language.LanguageUtil;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: onCreate calls onCreateExt (layout) and then init (views). Screens
 * show the stored default_language; the open screens are kept so that they can all be closed or
 * rebuilt together.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // from API 24 MainApp leaves the language to each screen
        if (Build.VERSION.SDK_INT >= 24) {
            String language = XmlSharepreferenceUtils.getInstance(newBase).get("default_language", "en");
            newBase = LanguageUtil.attachBaseContext(newBase, language);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        onCreateExt(savedInstanceState);
        init();
    }

    protected abstract void onCreateExt(Bundle savedInstanceState);

    protected abstract void init();

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(int textRes) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes every open screen.
     */
    public void exitApplication() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * Rebuilds the other open screens (after a language change; the caller rebuilds itself).
     */
    public void reOnCreateAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != this) {
                activity.recreate();
            }
        }
    }
}
