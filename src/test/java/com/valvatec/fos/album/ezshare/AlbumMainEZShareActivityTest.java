/*
 * Drives AlbumMainEZShareActivity, a three-page pager with a local page, a card photo page and a
 * card video page, against a local HTTP card server rooted at a temporary folder. card() builds
 * that folder, and the tests start and stop the server to make the card come and go. page() and
 * item() reach the fragments and their laid-out rows, and waitFor pumps the main looper while the
 * loads run on other threads. The tests share MainApp's item lists, AlbumDao rows and the
 * ImageLoader singleton, which two tests pause and tearDown resumes. heldServer serves downloads
 * that block until the test releases them.
 */
package com.valvatec.fos.album.ezshare;

import static com.valvatec.fos.album.AlbumTestSupport.label;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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

/** The EZShare album against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMainEZShareActivityTest {

    /**
     * JUnit deletes this folder after each test, so every test starts with an empty card.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Each test that keeps its server running assigns it here so tearDown can stop it; it stays
     * null while a test runs with no server.
     */
    private ShareCardStandIn card;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Two tests pause the singleton loader; without this resume, later tests would get no
        // thumbnails.
        ImageLoader.getInstance().resume();
        if (card != null) {
            card.stop();
        }
    }

    /**
     * Tries up to 600 rounds of 50 ms, about 30 s, running only the main-looper tasks that are due
     * without moving its clock. A final idle() and assert make a timeout fail instead of returning
     * quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first attached fragment of the given type, or throws an AssertionError that
     * names the type.
     */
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
        // Without an exact measure and layout, the RecyclerView creates no view holders and every
        // lookup returns null. At 1080x1800, only rows that fit on screen have holders.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        // The result is null both for a position past the adapter's end and for a row outside the
        // laid-out area.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String placeholder(Fragment page) {
        View v = item(page, 0);
        // A real item row has no exception_text view, so the result is null unless row 0 is the
        // empty or no-connection placeholder.
        TextView text = v == null ? null : v.findViewById(R.id.exception_text);
        return text == null ? null : text.getText().toString();
    }

    private File card() throws Exception {
        // The server is rooted at card/, so this photo is requested as
        // /dcim/100MEDIA/IMG_0001.jpg, as the later request check shows.
        File dir = tmp.newFolder("card", "100MEDIA");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "IMG_0001.jpg"));
        EZShare.wifichange2 = true;
        return dir;
    }

    @Test
    public void opensWithLocalAndCardPages() throws Exception {
        File dir = card();
        card = ShareCardStandIn.start(System.getProperty("fos.share.host"), dir.getParentFile());
        // A copy of the card photo in the local guide folder, together with its database row,
        // gives the local page at least one item.
        File photo = SdcardUtils.CreateGuideFile(7, "IFR_1.jpg", 1);
        Files.copy(new File(dir, "IMG_0001.jpg").toPath(), photo.toPath());
        new AlbumDao(app).add("IFR_1.jpg", 0, System.currentTimeMillis());
        // the card's thumbnail is held back until the card has lost the photo for a moment
        ImageLoader loader = ImageLoader.getInstance();
        // Both caches are emptied so the card thumbnail has to be fetched again, and the pause
        // holds that fetch back until the file has been moved away.
        loader.clearMemoryCache();
        loader.clearDiskCache();
        loader.pause();

        AlbumMainEZShareActivity activity = Robolectric.buildActivity(AlbumMainEZShareActivity.class,
                new Intent(app, AlbumMainEZShareActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The three pages are the local page and the card's photo and video pages.
        assertEquals(3, pager.getAdapter().getCount());
        AlbumEZShareImageFragment images = page(activity, AlbumEZShareImageFragment.class);
        AlbumEZShareVideoFragment videos = page(activity, AlbumEZShareVideoFragment.class);
        // The photo page shows a real row, and the video page shows the no-picture text because
        // the card holds no video.
        waitFor(() -> item(images, 0) != null && item(images, 0).findViewById(R.id.album_image) != null
                && app.getString(R.string.no_pic_title).equals(placeholder(videos)));
        // a thumbnail that failed is asked again when its row is bound again
        File shot = new File(dir, "IMG_0001.jpg");
        File away = new File(dir.getParentFile(), "away.jpg");
        // With the photo moved away, the fetch that starts on resume fails. The request log
        // confirms it was made, and the sleep and idle let the failure be delivered before the
        // file comes back.
        Files.move(shot.toPath(), away.toPath());
        loader.resume();
        waitFor(() -> card.requests().contains("GET /dcim/100MEDIA/IMG_0001.jpg"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Files.move(away.toPath(), shot.toPath());
        ((RecyclerView) images.getView().findViewById(R.id.recycler_list)).getAdapter().notifyDataSetChanged();
        // A width of 8 matches the 8x8 JPEG, so the drawable was decoded from the card's file and
        // is not a placeholder.
        waitFor(() -> ((BitmapDrawable) ((ImageView) item(images, 0).findViewById(R.id.album_image)).getDrawable()).getBitmap().getWidth() == 8);
        activity.findViewById(R.id.remote_image_text).performClick();
        // The remote tab leads to page 1, the card's photo page.
        assertEquals(1, pager.getCurrentItem());
        // both tabs stand on the light tab ground, so the dark and the blue word both read
        assertEquals(R.drawable.photo_title_normal, shadowOf(activity.findViewById(R.id.loacl_album_text).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.photo_title_normal, shadowOf(activity.findViewById(R.id.remote_image_text).getBackground()).getCreatedFromResId());
        // a card is only downloaded from: the share and delete words go with their buttons
        activity.findViewById(R.id.select_text).performClick();
        // In edit mode on a card page, only the download button shows its word; label() returns
        // null for hidden words.
        assertNotNull(label(activity.findViewById(R.id.down_image)));
        assertNull(label(activity.findViewById(R.id.sharp_image)));
        assertNull(label(activity.findViewById(R.id.delete_image)));
        // a selection left with edit mode is gone, and so is the lit download button
        item(images, 0).performClick();
        activity.findViewById(R.id.select_text).performClick();
        assertFalse(images.isSelected());
        assertEquals(R.drawable.down_icon, shadowOf(((ImageView) activity.findViewById(R.id.down_image)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ezshare_video_line).getVisibility());

        // the local page, inside this host: a tap opens the photo, in edit mode it selects
        activity.findViewById(R.id.loacl_album_text).performClick();
        AlbumLocalFragment local = page(activity, AlbumLocalFragment.class);
        int at = 0;
        // Rows without a select_image view are skipped, so the first real item is used.
        while (item(local, at).findViewById(R.id.select_image) == null) {
            at++;
        }
        item(local, at).performClick();
        // Outside edit mode a tap opens the photo in AlbumBrowseActivity; the intent is only
        // recorded, not run.
        assertEquals(AlbumBrowseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.select_text).performClick();
        item(local, at).performClick();
        assertTrue(local.isSelected());
        // Selecting a local photo lights the share button, which stays unlit on the card pages.
        assertEquals(R.drawable.share_h_icon, shadowOf(((ImageView) activity.findViewById(R.id.sharp_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cardPagesListAndDownload() throws Exception {
        File dir = card();
        String host = System.getProperty("fos.share.host");
        // The server is started and stopped at once, so the host has nothing listening when the
        // activity loads and both pages show the no-Wi-Fi text.
        ShareCardStandIn.start(host, dir.getParentFile()).stop();
        AlbumMainEZShareActivity activity = Robolectric.buildActivity(AlbumMainEZShareActivity.class,
                new Intent(app, AlbumMainEZShareActivity.class)).setup().get();
        AlbumEZShareImageFragment images = page(activity, AlbumEZShareImageFragment.class);
        AlbumEZShareVideoFragment videos = page(activity, AlbumEZShareVideoFragment.class);
        String noWifi = app.getString(R.string.no_wifi_title);
        waitFor(() -> noWifi.equals(placeholder(images)) && noWifi.equals(placeholder(videos)));

        // the card answers: pull to refresh lists its photo; it has no video
        card = ShareCardStandIn.start(host, dir.getParentFile());
        // onRefresh is called directly in place of a pull gesture, now that the server answers.
        images.onRefresh();
        videos.onRefresh();
        waitFor(() -> item(images, 0) != null && item(images, 0).findViewById(R.id.album_image) != null
                && app.getString(R.string.no_pic_title).equals(placeholder(videos)));

        // select and download to the album
        activity.findViewById(R.id.remote_image_text).performClick();
        activity.findViewById(R.id.select_text).performClick();
        item(images, 0).performClick();
        activity.findViewById(R.id.down_image).performClick();
        // right_text confirms the download in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
        File photo = new File(SdcardUtils.getGuideRootFilePathByFullname(7, "IMG_0001.jpg", 1));
        AlbumDao dao = new AlbumDao(app);
        // The download is taken as done when an album-changed broadcast with album_message 1 is
        // sent; the row and the file are checked only after that.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.intent.album.changed".equals(i.getAction())
                && i.getIntExtra("album_message", 0) == 1));
        assertNotNull(dao.queryforName("IMG_0001.jpg"));
        // The downloaded file must be byte-identical to the card's photo.
        assertArrayEquals(Files.readAllBytes(new File(dir, "IMG_0001.jpg").toPath()), Files.readAllBytes(photo.toPath()));
        // A non-empty file of the same name must also exist in guide folder 6, as well as the
        // photo in folder 7.
        assertTrue(new File(SdcardUtils.getGuideRootFilePathByFullname(6, "IMG_0001.jpg", 1)).length() > 0);
        activity.findViewById(R.id.select_text).performClick();

        // a new video on the card; the album-changed broadcast 5 refreshes the video page
        byte[] clip = new byte[4000];
        // The fixed seed 7 gives the same 4000 bytes on every run; they are compared with the
        // downloaded video later.
        new java.util.Random(7).nextBytes(clip);
        Files.write(new File(dir, "clip.mp4").toPath(), clip);
        // its thumbnail, as a download leaves it, shows on the page
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", SdcardUtils.CreateGuideFile(6, "clip.jpg", 1));
        app.sendBroadcast(new Intent("android.intent.album.changed").putExtra("album_message", 5));
        // The wait ends only when the video page has a real row whose thumbnail is the 8-wide JPEG
        // just written.
        waitFor(() -> item(videos, 0) != null && item(videos, 0).findViewById(R.id.select_image) != null
                && ((BitmapDrawable) ((ImageView) item(videos, 0).findViewById(R.id.album_image)).getDrawable()).getBitmap().getWidth() == 8);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        activity.findViewById(R.id.select_text).performClick();
        // Selecting the row and then leaving edit mode must clear the video page's selection, as
        // on the photo page.
        item(videos, 0).performClick();
        activity.findViewById(R.id.select_text).performClick();
        assertFalse(videos.isSelected());

        // browse it, download it (again once the card is back), play it
        item(videos, 0).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, browse.getIntExtra("browser_type", 0));
        AlbumEZShareBrowseActivity browser = Robolectric.buildActivity(AlbumEZShareBrowseActivity.class, browse).setup().get();
        assertEquals("clip.mp4", ((TextView) browser.findViewById(R.id.title_text)).getText().toString());
        // None of the note, camera, share or delete buttons shows a word on a card video.
        for (int button : new int[] {R.id.note_text_image, R.id.camera_image, R.id.sharp_image, R.id.delete_image}) {
            assertNull(label(browser.findViewById(button)));
        }
        // With the server stopped, the first download attempt must end FAILED on item 0 of the
        // list handed to the browser.
        card.stop();
        browser.findViewById(R.id.bigimage_status).performClick();
        waitFor(() -> MainApp.getMainApp().getEzShareItemObjList().get(0).getDownStatus() == DownLoadStatus.FAILED);
        card = ShareCardStandIn.start(host, dir.getParentFile());
        // The same button retries once the server is back, and the row is saved once the item is
        // finished.
        browser.findViewById(R.id.bigimage_status).performClick();
        waitFor(() -> dao.queryforName("clip.mp4") != null);
        assertEquals(DownLoadStatus.FINISH, MainApp.getMainApp().getEzShareItemObjList().get(0).getDownStatus());
        String video = SdcardUtils.getGuideRootFilePathByFullname(8, "clip.mp4", 1);
        assertArrayEquals(clip, Files.readAllBytes(new File(video).toPath()));
        // The saved row has file type 1, and the bytes in folder 8 must equal the random clip.
        assertEquals(1, dao.queryforName("clip.mp4").getFileType());
        // Once the video has been downloaded, the same button starts AlbumVideoActivity with the
        // local path, and that screen must build without throwing.
        browser.findViewById(R.id.bigimage_status).performClick();
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(AlbumVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("video_file_name"));
        assertNotNull(Robolectric.buildActivity(AlbumVideoActivity.class, play).setup().get());
    }

    /**
     * A file server on the card's host: each request waits for release, then gets the body whole
     * or, on a path with "cut", its first half and then a reset.
     */
    private static ServerSocket heldServer(byte[] body, CountDownLatch asked, CountDownLatch release) throws Exception {
        // Port 0 asks for any free port, and binding to the card's host lets the download URLs
        // point at this server. The accept loop ends when close() makes accept throw.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName(System.getProperty("fos.share.host")));
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (Socket c = s) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                            // The first line is the request line; a path containing "cut" selects
                            // the truncated reply.
                            boolean cut = in.readLine().contains("cut");
                            // Header lines are read until the blank line that ends them.
                            while (!in.readLine().isEmpty()) {
                            }
                            // Each arrived request counts down asked, then blocks until release
                            // opens, so the test controls when the replies flow.
                            asked.countDown();
                            release.await();
                            OutputStream out = c.getOutputStream();
                            // Content-Length always states the full length, so a cut reply is
                            // visibly short to the client.
                            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                            out.write(body, 0, cut ? body.length / 2 : body.length);
                            out.flush();
                            if (cut) {
                                // After a 1 s pause, a linger time of 0 makes the close send a
                                // reset rather than a normal end of stream.
                                Thread.sleep(1000);
                                c.setSoLinger(true, 0);
                            }
                        } catch (Exception e) {
                        }
                    }).start();
                }
            } catch (Exception closed) {
            }
        }).start();
        return server;
    }

    @Test
    public void downloadsKeepTheirRowsAcrossARefresh() throws Exception {
        File dir = card();
        // The card now holds two photos and two 100-byte videos, so each page has two rows.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "IMG_0002.jpg"));
        Files.write(new File(dir, "a.mp4").toPath(), new byte[100]);
        Files.write(new File(dir, "b.mp4").toPath(), new byte[100]);
        card = ShareCardStandIn.start(System.getProperty("fos.share.host"), dir.getParentFile());
        // The shared loader is paused here; tearDown resumes it.
        ImageLoader.getInstance().pause();
        AlbumMainEZShareActivity activity = Robolectric.buildActivity(AlbumMainEZShareActivity.class,
                new Intent(app, AlbumMainEZShareActivity.class)).setup().get();
        AlbumEZShareImageFragment images = page(activity, AlbumEZShareImageFragment.class);
        AlbumEZShareVideoFragment videos = page(activity, AlbumEZShareVideoFragment.class);
        // Polled until both pages have laid out their second row.
        waitFor(() -> item(images, 1) != null && item(videos, 1) != null);
        item(images, 0).performClick();
        // A tap outside edit mode hands that page's list to MainApp. The two captured lists shrink
        // at the refresh below, so they are the lists the pages themselves use.
        List<EZShareItemObj> imageList = MainApp.getMainApp().getEzShareItemObjList();
        item(videos, 0).performClick();
        List<EZShareItemObj> videoList = MainApp.getMainApp().getEzShareItemObjList();

        // the second photo and video come whole from a held server, the first video is cut off
        CountDownLatch asked = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        ServerSocket server = heldServer(Files.readAllBytes(new File(dir, "IMG_0001.jpg").toPath()), asked, release);
        String held = "http://" + System.getProperty("fos.share.host") + ":" + server.getLocalPort();
        // The downloads of these three items now go to the held server, which serves IMG_0001's
        // bytes for each of them.
        imageList.get(1).getEzFile().setImgURL(held + "/whole");
        videoList.get(0).getEzFile().setImgURL(held + "/cut");
        videoList.get(1).getEzFile().setImgURL(held + "/whole");
        EZShareItemObj cut = videoList.get(0);
        activity.findViewById(R.id.remote_image_text).performClick();
        activity.findViewById(R.id.select_text).performClick();
        item(images, 1).performClick();
        activity.findViewById(R.id.down_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        item(videos, 0).performClick();
        item(videos, 1).performClick();
        activity.findViewById(R.id.down_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
        // All three downloads have reached the server and are blocked there before the card loses
        // any files.
        assertTrue(asked.await(10, TimeUnit.SECONDS));

        // the card loses the first files; both pages are pulled to refresh while the downloads run
        assertTrue(new File(dir, imageList.get(0).getEzFile().getName()).delete());
        assertTrue(new File(dir, cut.getEzFile().getName()).delete());
        images.onRefresh();
        videos.onRefresh();
        waitFor(() -> imageList.size() == 1 && videoList.size() == 1);
        // The replies are released only after the refresh, so the downloads end on lists that no
        // longer hold all their items.
        release.countDown();
        AlbumDao dao = new AlbumDao(app);
        // each row is stored after its item is marked finished
        waitFor(() -> imageList.get(0).getDownStatus() == DownLoadStatus.FINISH
                && videoList.get(0).getDownStatus() == DownLoadStatus.FINISH && cut.getDownStatus() == DownLoadStatus.FAILED
                && dao.queryforName(imageList.get(0).getEzFile().getName()) != null
                && dao.queryforName(videoList.get(0).getEzFile().getName()) != null);
        // The failed video must leave neither a database row nor a file in folder 8.
        assertNull(dao.queryforName(cut.getEzFile().getName()));
        assertFalse(new File(SdcardUtils.getGuideRootFilePathByFullname(8, cut.getEzFile().getName(), 1)).exists());
        // Closing the socket makes accept throw, which ends the server thread.
        server.close();
    }
}
