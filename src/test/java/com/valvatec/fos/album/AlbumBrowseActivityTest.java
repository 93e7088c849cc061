/*
 * Opens AlbumBrowseActivity the way the grids do and drives it with taps, swipes and clicks. A
 * local picture is a row added through AlbumDao, with the picture bytes written where
 * SdcardUtils.CreateGuideFile points, and is browsed with browser_type 1 and that row as the album
 * extra. Device files are served from AlbumTestSupport.deviceRoot. They are reached either by
 * clicking the remote grid of AlbumMainActivity or, with browser_type 3, from the FtpItemObj list
 * set on MainApp. The tests wait on page() before touching a page's views, and gesture turns
 * fractions of the window into pixels.
 */
package com.valvatec.fos.album;

import static com.valvatec.fos.album.AlbumTestSupport.PICTURE;
import static com.valvatec.fos.album.AlbumTestSupport.indexOf;
import static com.valvatec.fos.album.AlbumTestSupport.label;
import static com.valvatec.fos.album.AlbumTestSupport.resId;
import static com.valvatec.fos.album.AlbumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.fragment.AlbumRemoteImageFragment;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.map.GoogleMapsActivity;
import com.valvatec.fos.map.GuideMapActivity;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.GpsExifPrase;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.DeviceStandIn;

/** Jobs 21 (browse a local picture) and 26 (browse the device's files), as the grids open them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseActivityTest {

    /**
     * Each test assigns this field before the text, page and gesture helpers read it.
     */
    private AlbumBrowseActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page shown: the pager's child at its scroll position, once laid out. */
    private View page() {
        ViewPager pager = activity.findViewById(R.id.imagepage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // While any layout is pending, child positions are stale, so null tells waitFor to try
            // again.
            if (pager.isLayoutRequested() || pager.getChildAt(i).isLayoutRequested()) {
                return null;
            }
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the one whose left edge equals the pager's scroll; with 480-pixel
            // pages and a scroll of 480, the second child is chosen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private void gesture(float... fractions) {
        View decor = activity.getWindow().getDecorView();
        // The array is copied so the caller's values stay unscaled.
        float[] xy = fractions.clone();
        for (int i = 0; i < xy.length; i++) {
            // Even indexes are x values scaled by the width, odd ones y values scaled by the
            // height; for example .25, .25 on a 480x800 window gives (120, 200).
            xy[i] *= i % 2 == 0 ? decor.getWidth() : decor.getHeight();
        }
        AlbumTestSupport.gesture(decor, xy);
    }

    /**
     * Adds a row with storage type 1 and writes the picture file, then returns the row as read
     * back by name rather than the object built here.
     */
    private static LocalAlbum photo(String name, long date, double latitude, double longitude, String addr) throws Exception {
        LocalAlbum album = new LocalAlbum();
        album.setFileName(name);
        album.setFileDate(date);
        album.setStorageType(1);
        album.setLatitude(latitude);
        album.setLongtitude(longitude);
        album.setAddr(addr);
        new AlbumDao(null).add(album);
        Files.write(SdcardUtils.CreateGuideFile(1, name, 1).toPath(), PICTURE);
        return new AlbumDao(null).queryforName(name);
    }

    /**
     * browser_type 1 together with the album extra opens a single local row.
     */
    private AlbumBrowseActivity browse(LocalAlbum album) {
        return Robolectric.buildActivity(AlbumBrowseActivity.class, new Intent()
                .putExtra("browser_type", 1).putExtra("album", album)).setup().get();
    }

    @Test
    public void localPictureBrowsesSharesShowsItsPlaceAndDeletes() throws Exception {
        LocalAlbum gps = photo("IFR_gps", 2000, 31.2, 121.5, "");
        // This row has no coordinates but has an address, which the place line shows instead of
        // coordinates (see 377).
        photo("IFR_addr", 1000, 0, 0, "1 Harbour Road");
        activity = browse(gps);
        assertEquals("IFR_gps", text(R.id.title_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_layout).getVisibility());
        // gpsToString takes longitude first, then latitude.
        assertEquals(GpsExifPrase.gpsToString(121.5, 31.2), text(R.id.gps_text));

        // Four values give one point twice, i.e. a tap at a quarter of the width and height; the
        // first tap hides the title bar and the next one brings it back.
        gesture(.25f, .25f, .25f, .25f);
        waitFor(() -> activity.findViewById(R.id.title_layout).getVisibility() == View.INVISIBLE);
        Thread.sleep(300); // a second tap within 250 ms would make a double tap
        gesture(.25f, .25f, .25f, .25f);
        waitFor(() -> activity.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.gps_layout).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("IFR_gps", ((LocalAlbum) map.getSerializableExtra("album")).getFileName());
        // The map screen opens without finishing straight away.
        assertFalse(Robolectric.buildActivity(GoogleMapsActivity.class, map).setup().get().isFinishing());

        // The swipe runs from 80% to 10% of the width at mid height, ending on a repeated point,
        // and moves to the next page.
        gesture(.8f, .5f, .5f, .5f, .1f, .5f, .1f, .5f);
        waitFor(() -> "IFR_addr".equals(text(R.id.title_text)));
        assertEquals("1 Harbour Road", text(R.id.gps_text));

        activity.findViewById(R.id.sharp_image).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File file = SdcardUtils.CreateGuideFile(1, "IFR_addr", 1);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.delete_image).performClick();
        // right_text is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
        assertFalse(file.exists());
        assertNull(new AlbumDao(activity).queryforName("IFR_addr"));
        // Once IFR_addr is gone, the pager falls back to the remaining picture.
        waitFor(() -> "IFR_gps".equals(text(R.id.title_text)));
    }

    @Test
    public void inChineseTheMapIsTheAMapScreen() throws Exception {
        // With "zh" stored, the place button opens GuideMapActivity instead of GoogleMapsActivity
        // (compare 371).
        XmlSharepreferenceUtils.getInstance(com.valvatec.fos.MainApp.getContext()).put("default_language", "zh");
        activity = browse(photo("IFR_zh", 3000, 31.2, 121.5, "上海"));
        activity.findViewById(R.id.gps_layout).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideMapActivity.class.getName(), map.getComponent().getClassName());
        GuideMapActivity screen = Robolectric.buildActivity(GuideMapActivity.class, map).setup().get();
        assertFalse(screen.isFinishing());
        // open throws if the asset is missing, which fails the test.
        screen.getAssets().open("ap2d.data").close(); // the map's own data, packed with the app
        // the marker stands at the photo's point (moved by AMap's own offset, within 0.01 degree)
        List<Marker> markers = ((MapView) screen.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // The 0.01 degree tolerance covers the shift the map applies to the point.
        assertEquals(31.2, markers.get(0).getPosition().latitude, 0.01);
        assertEquals(121.5, markers.get(0).getPosition().longitude, 0.01);
    }

    @Test
    public void devicePictureAndVideoDownloadPlayAndDelete() throws Exception {
        File root = AlbumTestSupport.deviceRoot();
        File picture = new File(root, "image/B_pic.jpg");
        File video = new File(root, "video/B_vid.mp4");
        Files.write(picture.toPath(), PICTURE);
        // The video is 100 KiB of zeros.
        Files.write(video.toPath(), new byte[100 * 1024]);
        try {
            AlbumMainActivity album = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
            RecyclerView grid = AlbumTestSupport.grid(album, AlbumRemoteImageFragment.class);
            // Waiting for more than one child with album_image means real cells are shown, not the
            // placeholder.
            waitFor(() -> grid.getChildCount() > 1 && grid.getChildAt(0).findViewById(R.id.album_image) != null);
            grid.getChildAt(0).performClick();
            int index = indexOf("B_pic.jpg");
            int videoIndex = indexOf("B_vid.mp4");
            // The click on cell 0 only supplies the browse intent; postion is overwritten with the
            // picture's index, since cell 0 need not be B_pic.
            Intent open = shadowOf(album).getNextStartedActivity().putExtra("postion", index);
            activity = Robolectric.buildActivity(AlbumBrowseActivity.class, open).setup().get();
            assertEquals("B_pic", text(R.id.title_text));
            // the camera's files can only be deleted: no word stands without its button
            assertNull(label(activity.findViewById(R.id.note_text_image)));
            assertNull(label(activity.findViewById(R.id.camera_image)));
            assertNull(label(activity.findViewById(R.id.sharp_image)));
            assertEquals(activity.getString(R.string.album_delete), label(activity.findViewById(R.id.delete_image)));

            waitFor(() -> page() != null);
            // The status button on a device picture downloads it; the wait ends once the row
            // exists and the button is hidden, and the file then lies under
            // getGuideRootFilePath(1, 1).
            page().findViewById(R.id.bigimage_status).performClick();
            waitFor(() -> new AlbumDao(activity).queryforName("B_pic") != null
                    && page() != null && page().findViewById(R.id.bigimage_status).getVisibility() == View.INVISIBLE);
            assertTrue(new File(SdcardUtils.getGuideRootFilePath(1, 1), "B_pic.jpg").exists());

            // One swipe per position moves from the picture's index to the video's.
            for (int i = index; i < videoIndex; i++) {
                gesture(.8f, .25f, .5f, .25f, .1f, .25f, .1f, .25f);
            }
            waitFor(() -> "B_vid".equals(text(R.id.title_text)) && page() != null);
            page().findViewById(R.id.bigimage_status).performClick();
            waitFor(() -> new AlbumDao(activity).queryforName("B_vid") != null
                    && page() != null && resId(page().findViewById(R.id.bigimage_status)) == R.drawable.play_icon_big);
            assertEquals(1, new AlbumDao(activity).queryforName("B_vid").getFileType());
            page().findViewById(R.id.bigimage_status).performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(AlbumVideoActivity.class.getName(), play.getComponent().getClassName());
            // A second click plays the downloaded copy under getGuideRootFilePath(4, 1), not the
            // device file.
            assertEquals(SdcardUtils.getGuideRootFilePath(4, 1) + "B_vid.mp4", play.getStringExtra("video_file_name"));

            activity.findViewById(R.id.delete_image).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
            // Deleting from this screen removes the file from the served folder but leaves the
            // picture.
            waitFor(() -> !video.exists());
            assertTrue(picture.exists());
            // the camera grid behind drops the deleted video
            waitFor(() -> grid.getChildCount() == 1);
        } finally {
            // The served folder is shared between tests, so the files are removed even when an
            // assertion fails.
            picture.delete();
            video.delete();
        }
    }

    /**
     * Builds a list entry as the remote list would: timestamped now, marked as a picture only for
     * "/image/", and not yet downloaded.
     */
    private static FtpItemObj deviceFile(String name, String dir) {
        FTPFile file = new FTPFile();
        file.setName(name);
        file.setTimestamp(Calendar.getInstance());
        FtpItemObj item = new FtpItemObj();
        item.setFtpFile(file);
        item.setFtpRemoteDir(dir);
        item.setPicture(dir.equals("/image/"));
        item.setDownStatus(DownLoadStatus.NODOWNLOAD);
        return item;
    }

    @Test
    public void aDeviceVideoListedByItsThumbnailDownloadsAgainAfterAFailedTry() throws Exception {
        String host = System.getProperty("fos.device.host");
        File root = AlbumTestSupport.deviceRoot();
        File video = new File(root, "video/B_clip.mp4");
        Files.write(video.toPath(), new byte[4096]);
        // the device's video thumbnails (.jpg) stand for its videos, as the remote video list holds them
        FtpItemObj clip = deviceFile("B_clip.jpg", "/video/");
        List<FtpItemObj> items = new ArrayList<>(List.of(clip, deviceFile("B_other.jpg", "/image/")));
        // The cast holds because items is an ArrayList.
        MainApp.getMainApp().setFtpItemObjList((ArrayList<FtpItemObj>) items);
        activity = Robolectric.buildActivity(AlbumBrowseActivity.class, new Intent()
                .putExtra("browser_type", 3).putExtra("postion", 0)).setup().get();
        try {
            // Starting and then stopping the server leaves nothing at the host, so the first
            // download attempt fails.
            DeviceStandIn.start(host, root).stop(); // the device drops out: the download call throws
            waitFor(() -> page() != null);
            page().findViewById(R.id.bigimage_status).performClick();
            // After the failure the item goes back to NODOWNLOAD, so it can be tried again.
            waitFor(() -> clip.getDownStatus() == DownLoadStatus.NODOWNLOAD);
            shadowOf(Looper.getMainLooper()).idle(); // the message that follows the status
            gesture(.8f, .25f, .5f, .25f, .1f, .25f, .1f, .25f); // paging is free again
            waitFor(() -> "B_other".equals(text(R.id.title_text)) && page() != null);
            // Swiping to B_other and back to position 0 shows that the failed download did not
            // leave paging locked.
            gesture(.1f, .25f, .5f, .25f, .8f, .25f, .8f, .25f);
            waitFor(() -> ((ViewPager) activity.findViewById(R.id.imagepage)).getCurrentItem() == 0 && page() != null);

            // The server comes back, so the second attempt succeeds.
            DeviceStandIn.start(host, root);
            page().findViewById(R.id.bigimage_status).performClick();
            waitFor(() -> clip.getDownStatus() == DownLoadStatus.FINISH && new AlbumDao(activity).queryforName("B_clip") != null);
            LocalAlbum album = new AlbumDao(activity).queryforName("B_clip");
            assertEquals(1, album.getFileType());
            // so that deleting it locally removes the downloaded file
            assertTrue(new File(SdcardUtils.getGuideRootFilePath(4, 1) + album.getFileName() + ".mp4").exists());
        } finally {
            // The server is restarted from the shared folder and left running for the other tests.
            DeviceStandIn.start(host, root);
            video.delete();
        }
    }
}
