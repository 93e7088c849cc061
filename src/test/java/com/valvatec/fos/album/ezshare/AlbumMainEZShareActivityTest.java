package com.valvatec.fos.album.ezshare;

import static com.valvatec.fos.album.AlbumTestSupport.label;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lz.share.EZShare;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.AlbumBrowseActivity;
import com.valvatec.fos.album.AlbumVideoActivity;
import com.valvatec.fos.album.ezshare.fragment.AlbumEZShareImageFragment;
import com.valvatec.fos.album.ezshare.fragment.AlbumEZShareVideoFragment;
import com.valvatec.fos.album.fragment.AlbumLocalFragment;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.utils.SdcardUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ShareCardStandIn;

/** Jobs 27 and 28: the EZShare album against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMainEZShareActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ShareCardStandIn card;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (card != null) {
            card.stop();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Fragment> T page(AlbumMainEZShareActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /** The grid of a page, laid out; the view at position. */
    private static View item(Fragment page, int position) {
        RecyclerView grid = page.getView().findViewById(R.id.recycler_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String placeholder(Fragment page) {
        View v = item(page, 0);
        TextView text = v == null ? null : v.findViewById(R.id.exception_text);
        return text == null ? null : text.getText().toString();
    }

    private File card() throws Exception {
        File dir = tmp.newFolder("card", "100MEDIA");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "IMG_0001.jpg"));
        EZShare.wifichange2 = true;
        return dir;
    }

    @Test
    public void opensWithLocalAndCardPages() throws Exception {
        File dir = card();
        card = ShareCardStandIn.start(System.getProperty("fos.share.host"), dir.getParentFile());
        File photo = SdcardUtils.CreateGuideFile(7, "IFR_1.jpg", 1);
        Files.copy(new File(dir, "IMG_0001.jpg").toPath(), photo.toPath());
        new AlbumDao(app).add("IFR_1.jpg", 0, System.currentTimeMillis());

        AlbumMainEZShareActivity activity = Robolectric.buildActivity(AlbumMainEZShareActivity.class,
                new Intent(app, AlbumMainEZShareActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        AlbumEZShareImageFragment images = page(activity, AlbumEZShareImageFragment.class);
        AlbumEZShareVideoFragment videos = page(activity, AlbumEZShareVideoFragment.class);
        waitFor(() -> item(images, 0) != null && item(images, 0).findViewById(R.id.album_image) != null
                && app.getString(R.string.no_pic_title).equals(placeholder(videos)));
        activity.findViewById(R.id.remote_image_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        // both tabs stand on the light tab ground, so the dark and the blue word both read
        assertEquals(R.drawable.photo_title_normal, shadowOf(activity.findViewById(R.id.loacl_album_text).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.photo_title_normal, shadowOf(activity.findViewById(R.id.remote_image_text).getBackground()).getCreatedFromResId());
        // a card is only downloaded from: the share and delete words go with their buttons
        activity.findViewById(R.id.select_text).performClick();
        assertNotNull(label(activity.findViewById(R.id.down_image)));
        assertNull(label(activity.findViewById(R.id.sharp_image)));
        assertNull(label(activity.findViewById(R.id.delete_image)));
        activity.findViewById(R.id.select_text).performClick();
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ezshare_video_line).getVisibility());

        // the local page, inside this host: a tap opens the photo, in edit mode it selects
        activity.findViewById(R.id.loacl_album_text).performClick();
        AlbumLocalFragment local = page(activity, AlbumLocalFragment.class);
        int at = 0;
        while (item(local, at).findViewById(R.id.select_image) == null) {
            at++;
        }
        item(local, at).performClick();
        assertEquals(AlbumBrowseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.select_text).performClick();
        item(local, at).performClick();
        assertTrue(local.isSelected());
        assertEquals(R.drawable.share_h_icon, shadowOf(((ImageView) activity.findViewById(R.id.sharp_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cardPagesListAndDownload() throws Exception {
        File dir = card();
        String host = System.getProperty("fos.share.host");
        ShareCardStandIn.start(host, dir.getParentFile()).stop();
        AlbumMainEZShareActivity activity = Robolectric.buildActivity(AlbumMainEZShareActivity.class,
                new Intent(app, AlbumMainEZShareActivity.class)).setup().get();
        AlbumEZShareImageFragment images = page(activity, AlbumEZShareImageFragment.class);
        AlbumEZShareVideoFragment videos = page(activity, AlbumEZShareVideoFragment.class);
        String noWifi = app.getString(R.string.no_wifi_title);
        waitFor(() -> noWifi.equals(placeholder(images)) && noWifi.equals(placeholder(videos)));

        // the card answers: pull to refresh lists its photo; it has no video
        card = ShareCardStandIn.start(host, dir.getParentFile());
        images.onRefresh();
        videos.onRefresh();
        waitFor(() -> item(images, 0) != null && item(images, 0).findViewById(R.id.album_image) != null
                && app.getString(R.string.no_pic_title).equals(placeholder(videos)));

        // select and download to the album
        activity.findViewById(R.id.remote_image_text).performClick();
        activity.findViewById(R.id.select_text).performClick();
        item(images, 0).performClick();
        activity.findViewById(R.id.down_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
        File photo = new File(SdcardUtils.getGuideRootFilePathByFullname(7, "IMG_0001.jpg", 1));
        AlbumDao dao = new AlbumDao(app);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.intent.album.changed".equals(i.getAction())
                && i.getIntExtra("album_message", 0) == 1));
        assertNotNull(dao.queryforName("IMG_0001.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(dir, "IMG_0001.jpg").toPath()), Files.readAllBytes(photo.toPath()));
        assertTrue(new File(SdcardUtils.getGuideRootFilePathByFullname(6, "IMG_0001.jpg", 1)).length() > 0);
        activity.findViewById(R.id.select_text).performClick();

        // a new video on the card; the album-changed broadcast 5 refreshes the video page
        byte[] clip = new byte[4000];
        new java.util.Random(7).nextBytes(clip);
        Files.write(new File(dir, "clip.mp4").toPath(), clip);
        // its thumbnail, as a download leaves it, shows on the page
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", SdcardUtils.CreateGuideFile(6, "clip.jpg", 1));
        app.sendBroadcast(new Intent("android.intent.album.changed").putExtra("album_message", 5));
        waitFor(() -> item(videos, 0) != null && item(videos, 0).findViewById(R.id.select_image) != null
                && ((BitmapDrawable) ((ImageView) item(videos, 0).findViewById(R.id.album_image)).getDrawable()).getBitmap().getWidth() == 8);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);

        // browse it, download it, play it
        item(videos, 0).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, browse.getIntExtra("browser_type", 0));
        AlbumEZShareBrowseActivity browser = Robolectric.buildActivity(AlbumEZShareBrowseActivity.class, browse).setup().get();
        assertEquals("clip.mp4", ((TextView) browser.findViewById(R.id.title_text)).getText().toString());
        for (int button : new int[] {R.id.note_text_image, R.id.camera_image, R.id.sharp_image, R.id.delete_image}) {
            assertNull(label(browser.findViewById(button)));
        }
        browser.findViewById(R.id.bigimage_status).performClick();
        waitFor(() -> dao.queryforName("clip.mp4") != null);
        assertEquals(DownLoadStatus.FINISH, MainApp.getMainApp().getEzShareItemObjList().get(0).getDownStatus());
        String video = SdcardUtils.getGuideRootFilePathByFullname(8, "clip.mp4", 1);
        assertArrayEquals(clip, Files.readAllBytes(new File(video).toPath()));
        assertEquals(1, dao.queryforName("clip.mp4").getFileType());
        browser.findViewById(R.id.bigimage_status).performClick();
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(AlbumVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("video_file_name"));
        assertNotNull(Robolectric.buildActivity(AlbumVideoActivity.class, play).setup().get());
    }
}
