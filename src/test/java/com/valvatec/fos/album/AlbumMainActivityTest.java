/*
 * Opens AlbumMainActivity and drives its local and remote grids by clicks, touches and broadcasts,
 * waiting with waitFor because loading, downloads and deletions finish asynchronously. Local rows
 * are added through AlbumDao with picture files written at SdcardUtils.CreateGuideFile paths.
 * Device files are written into the folder AlbumTestSupport.deviceRoot serves and located by find,
 * which maps a file name through indexOf to the adapter position and then to the on-screen cell.
 * status reads a cell's download icon. Edit mode (select_text) changes what a cell click does,
 * from opening AlbumBrowseActivity to toggling the selection that the share, download and delete
 * buttons act on.
 */
package com.valvatec.fos.album;

import static com.valvatec.fos.album.AlbumTestSupport.PICTURE;
import static com.valvatec.fos.album.AlbumTestSupport.indexOf;
import static com.valvatec.fos.album.AlbumTestSupport.label;
import static com.valvatec.fos.album.AlbumTestSupport.resId;
import static com.valvatec.fos.album.AlbumTestSupport.touch;
import static com.valvatec.fos.album.AlbumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvatec.fos.Constants;
import com.valvatec.fos.R;
import com.valvatec.fos.album.adpter.AlbumLocalAdapter;
import com.valvatec.fos.album.fragment.AlbumLocalFragment;
import com.valvatec.fos.album.fragment.AlbumRemoteImageFragment;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.model.LocalSelectAlbum;
import com.valvatec.fos.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/** Jobs 20 (local grid) and 25 (remote tab), from AlbumMainActivity as the gallery button opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumMainActivityTest {

    /**
     * Each test assigns this field before the click and grid helpers read it.
     */
    private AlbumMainActivity activity;

    private RecyclerView grid(Class<? extends Fragment> type) {
        return AlbumTestSupport.grid(activity, type);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * right_text is the confirm button of the latest dialog.
     */
    private void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.right_text).performClick();
    }

    /**
     * Adds a row of file type 0 with the given date and writes the picture where the local grid
     * looks for it.
     */
    private static File photo(String name, long date) throws Exception {
        new AlbumDao(null).add(name, 0, date);
        File file = SdcardUtils.CreateGuideFile(1, name, 1);
        Files.write(file.toPath(), PICTURE);
        return file;
    }

    @Test
    public void localGridShowsRowsNewestFirstAndSharesAndDeletesTheSelection() throws Exception {
        activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
        RecyclerView grid = grid(AlbumLocalFragment.class);
        waitFor(() -> grid.getChildCount() == 1);
        // With no rows, the grid holds a single placeholder cell that carries no_pic_title.
        assertEquals(activity.getString(R.string.no_pic_title),
                ((TextView) grid.getChildAt(0).findViewById(R.id.exception_text)).getText().toString());

        // These rows are added after the grid loaded, so they appear only after a refresh.
        photo("IFR_old", 1000);
        File newer = photo("IFR_new", 2000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        // A press near the top dragged down to y 500 and released starts the pull-to-refresh
        // spinner.
        touch(swipe, MotionEvent.ACTION_DOWN, 100, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 30);
        touch(swipe, MotionEvent.ACTION_MOVE, 100, 500);
        touch(swipe, MotionEvent.ACTION_UP, 100, 500);
        assertTrue(swipe.isRefreshing());
        // the pull's listener runs when the spinner's view animation ends, which needs real drawing;
        // the album-changed broadcast (new photo, download) takes the same refresh()
        activity.sendBroadcast(new Intent(Constants.ANDROID_INTENT_ALBUM_CHANGED)
                .putExtra(Constants.ALBUM_MESSAGE, Constants.ALBUM_ADD_TYPE));
        // Both rows are shown and the spinner has stopped, which shows the broadcast ended the
        // refresh.
        waitFor(() -> grid.getChildCount() == 2 && !swipe.isRefreshing());

        grid.getChildAt(0).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The first cell is IFR_new, dated 2000, ahead of IFR_old, dated 1000: newest first.
        assertEquals("IFR_new", ((LocalAlbum) browse.getSerializableExtra("album")).getFileName());

        click(R.id.select_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_layout).getVisibility());
        // no download on the local tab, word included
        assertNull(label(activity.findViewById(R.id.down_image)));
        click(R.id.select_all_text);
        waitFor(() -> grid.getChildAt(1).findViewById(R.id.select_image).getVisibility() == View.VISIBLE);
        // With every cell selected, the delete button shows its active icon; after inverting, none
        // is selected and the plain icon returns.
        assertEquals(R.drawable.delete_h_icon, resId(activity.findViewById(R.id.delete_image)));
        click(R.id.select_invert_text);
        waitFor(() -> grid.getChildAt(1).findViewById(R.id.select_image).getVisibility() != View.VISIBLE);
        assertEquals(R.drawable.delete_icon, resId(activity.findViewById(R.id.delete_image)));

        // In edit mode a cell click selects the row instead of opening it.
        grid.getChildAt(0).performClick();
        click(R.id.sharp_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A RESULT_OK from the chooser clears the selection.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.select_image).getVisibility() != View.VISIBLE);

        grid.getChildAt(0).performClick();
        click(R.id.delete_image);
        confirmDialog();
        // The newest row is deleted, so only IFR_old is left in the grid.
        waitFor(() -> grid.getChildCount() == 1);
        assertFalse(newer.exists());
        assertNull(new AlbumDao(activity).queryforName("IFR_new"));
        assertNotNull(new AlbumDao(activity).queryforName("IFR_old"));

        // the last row deleted, the placeholder shows again
        grid.getChildAt(0).performClick();
        click(R.id.delete_image);
        confirmDialog();
        waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.exception_text) != null);
    }

    @Test
    public void aVideoCellBoundElsewhereLoadsItsThumbnailAgain() throws Exception {
        activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
        // The type 9 file gets one byte and the type 5 file of the same name gets the picture,
        // which the thumbnail shows.
        Files.write(SdcardUtils.CreateGuideFile(9, "IFR_v", 1).toPath(), new byte[1]);
        Files.write(SdcardUtils.CreateGuideFile(5, "IFR_v", 1).toPath(), PICTURE);
        List<LocalSelectAlbum> rows = new ArrayList<>();
        for (String name : new String[] {"IFR_v", "IFR_nothumb"}) {
            LocalAlbum album = new LocalAlbum();
            album.setFileName(name);
            album.setFileType(1);
            rows.add(new LocalSelectAlbum());
            rows.get(rows.size() - 1).setLocalAlbum(album);
        }
        RecyclerView grid = grid(AlbumLocalFragment.class);
        // The adapter is built and bound by hand, so one cell can be rebound to different rows in
        // a set order.
        AlbumLocalAdapter adapter = new AlbumLocalAdapter(activity, ImageLoader.getInstance(), grid);
        adapter.setAdapterData(rows);
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(grid, 1);
        ImageView thumbnail = cell.itemView.findViewById(R.id.album_video_image);
        // A bitmap 7 pixels wide counts as the loaded thumbnail.
        BooleanSupplier loaded = () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 7;
        adapter.onBindViewHolder(cell, 0);
        waitFor(loaded);
        adapter.onBindViewHolder(cell, 1);
        // IFR_nothumb has no type 5 file, so the same cell falls back to default_image.
        assertEquals(R.drawable.default_image, resId(thumbnail));
        adapter.onBindViewHolder(cell, 0);
        // Binding row 0 again must load the thumbnail anew rather than keep the default left by
        // row 1.
        waitFor(loaded);
    }

    @Test
    public void remoteTabListsDownloadsAndDeletesTheDevicesFiles() throws Exception {
        File root = AlbumTestSupport.deviceRoot();
        File picture = new File(root, "image/R_pic.jpg");
        File video = new File(root, "video/R_vid.mp4");
        Files.write(picture.toPath(), PICTURE);
        Files.write(video.toPath(), new byte[64 * 1024]);
        Files.write(new File(root, "image/R_notes.txt").toPath(), new byte[1]);
        // The .txt file and the upper-case .JPG must stay out of the list.
        Files.write(new File(root, "image/R_UP.JPG").toPath(), PICTURE);
        try {
            activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
            click(R.id.remote_image_text);
            // Only the remote tab shows the download button.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.down_image).getVisibility());
            RecyclerView grid = grid(AlbumRemoteImageFragment.class);
            waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.album_image) != null);
            // Before edit mode, a click on a device cell opens AlbumBrowseActivity.
            grid.getChildAt(0).performClick();
            assertEquals(AlbumBrowseActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // only .jpg and .mp4 files are listed
            waitFor(() -> find(grid, "R_vid.mp4") != null);
            assertNull(find(grid, "R_notes.txt"));
            assertNull(find(grid, "R_UP.JPG"));
            ImageView thumbnail = find(grid, "R_pic.jpg").findViewById(R.id.album_image);
            waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 7);

            click(R.id.select_text);
            assertEquals(activity.getString(R.string.album_download), label(activity.findViewById(R.id.down_image)));
            find(grid, "R_pic.jpg").performClick();
            // Selecting a device file activates the download button.
            assertEquals(R.drawable.down_h_icon, resId(activity.findViewById(R.id.down_image)));
            click(R.id.down_image);
            confirmDialog();
            File local = new File(SdcardUtils.getGuideRootFilePath(1, 1), "R_pic.jpg");
            waitFor(() -> new AlbumDao(activity).queryforName("R_pic") != null);
            waitFor(() -> resId(find(grid, "R_pic.jpg").findViewById(R.id.download_status_image))
                    == R.drawable.remote_down_succ);
            assertTrue(local.exists());
            // A downloaded picture is saved with file type 0; videos get 1.
            assertEquals(0, new AlbumDao(activity).queryforName("R_pic").getFileType());

            find(grid, "R_vid.mp4").performClick();
            click(R.id.delete_image);
            confirmDialog();
            // Deleting removes the video from the served folder and drops its cell, while the
            // picture stays.
            waitFor(() -> !video.exists() && find(grid, "R_vid.mp4") == null);
            assertTrue(picture.exists());
        } finally {
            picture.delete();
            video.delete();
            new File(root, "image/R_notes.txt").delete();
            new File(root, "image/R_UP.JPG").delete();
        }
    }

    @Test
    public void downloadsShowTheirOwnEndWhileTheGridChanges() throws Exception {
        File root = AlbumTestSupport.deviceRoot();
        Files.write(new File(root, "image/D_a.jpg").toPath(), PICTURE);
        // 32 << 20 is 33,554,432 bytes, large enough that the download is still running while the
        // picture is deleted.
        Files.write(new File(root, "video/D_big.mp4").toPath(), new byte[32 << 20]);
        Files.write(new File(root, "video/D_empty.mp4").toPath(), new byte[0]);
        try {
            activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
            click(R.id.remote_image_text);
            RecyclerView grid = grid(AlbumRemoteImageFragment.class);
            // Three cells: the picture and the two videos.
            waitFor(() -> grid.getChildCount() == 3);
            // the message of the second folder's listing is handled too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            grid.getChildAt(0).performClick();
            click(R.id.select_text);
            find(grid, "D_big.mp4").performClick();
            find(grid, "D_empty.mp4").performClick();
            click(R.id.down_image);
            confirmDialog();
            // while they download, the picture listed before them is deleted
            grid.getChildAt(0).performClick();
            click(R.id.delete_image);
            confirmDialog();
            // D_big's success icon must land on its own cell, even though deleting D_a moved every
            // position up by one.
            waitFor(() -> find(grid, "D_a.jpg") == null && status(grid, "D_big.mp4") == R.drawable.remote_down_succ);
            // an empty video fails its check
            waitFor(() -> status(grid, "D_empty.mp4") == R.drawable.remote_down_failed);
        } finally {
            new File(root, "image/D_a.jpg").delete();
            new File(root, "video/D_big.mp4").delete();
            new File(root, "video/D_empty.mp4").delete();
        }
    }

    /** The download icon shown on a device file's cell, 0 for none. */
    private static int status(RecyclerView grid, String name) {
        // status returns 0 when the cell is not on screen or its icon is hidden.
        View cell = find(grid, name);
        ImageView icon = cell == null ? null : cell.findViewById(R.id.download_status_image);
        return icon == null || icon.getVisibility() != View.VISIBLE ? 0 : resId(icon);
    }

    /** The grid cell of a device file. */
    private static View find(RecyclerView grid, String name) {
        // An unknown name gives -1, which skips the loop; a file whose cell is not laid out also
        // yields null.
        int position = indexOf(name);
        for (int i = 0; i < grid.getChildCount() && position >= 0; i++) {
            if (grid.getChildAdapterPosition(grid.getChildAt(i)) == position) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void remoteTabShowsNoWifiWithoutTheDeviceAndPicturesBesideAnEmptyVideoFolder() throws Exception {
        String host = System.getProperty("fos.device.host");
        File root = AlbumTestSupport.deviceRoot();
        // Starting and then stopping the server leaves nothing at the host.
        DeviceStandIn.start(host, root).stop();
        try {
            activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
            RecyclerView grid = grid(AlbumRemoteImageFragment.class);
            waitFor(() -> grid.getChildCount() == 1 && activity.getString(R.string.no_wifi_title).equals(
                    ((TextView) grid.getChildAt(0).findViewById(R.id.exception_text)).getText().toString()));
            // Without the device, the grid shows one placeholder with the no-Wi-Fi text and icon.
            assertEquals(R.drawable.nowife, resId(grid.getChildAt(0).findViewById(R.id.excetion_image)));

            // This folder holds only an image folder and no video folder, and its one picture must
            // still be listed.
            File pictureOnly = Files.createTempDirectory("device-ftp").toFile();
            new File(pictureOnly, "image").mkdirs();
            Files.write(new File(pictureOnly, "image/only.jpg").toPath(), PICTURE);
            DeviceStandIn.start(host, pictureOnly);
            activity = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
            RecyclerView listed = grid(AlbumRemoteImageFragment.class);
            waitFor(() -> listed.getChildCount() == 1 && listed.getChildAt(0).findViewById(R.id.album_image) != null);
            // The server is stopped again before finally restarts it from the shared folder.
            DeviceStandIn.start(host, root).stop();
        } finally {
            // The server is left running from the shared folder for the other tests.
            DeviceStandIn.start(host, root);
        }
    }
}
