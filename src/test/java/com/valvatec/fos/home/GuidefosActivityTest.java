package com.valvatec.fos.home;

import static com.valvatec.fos.home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.valvatec.fos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class GuidefosActivityTest {

    @After
    public void tearDown() {
        HomeTestSupport.close();
    }

    @Test
    public void liveViewConnects() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        DeviceStandIn device = HomeTestSupport.device();
        HomeTestSupport.wifi(true);
        ActivityController<GuidefosActivity> c = HomeTestSupport.launch(GuidefosActivity.class, null);
        GuidefosActivity a = c.get();
        await(() -> a.findViewById(R.id.connet_layout).getVisibility() == View.GONE, 8000);
        System.out.println("wifi text " + ((TextView) a.findViewById(R.id.connet_wifi_name_text)).getText());
        System.out.println("http " + device.httpRequests());
        c.pause().stop().destroy();
    }
}
