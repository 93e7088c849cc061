/*
 * Opens a local video the way a user would, then drives it through Robolectric's media shadows.
 * The album row, the file and the shadow media info are registered first, so that the browse
 * screen can hand its video_file_name intent to AlbumVideoActivity. Playback starts only when the
 * fake surface callbacks fire. The single captured MediaPlayer slot always holds the newest
 * player, so the check after the surface is destroyed and created again can tell a new player from
 * the first one.
 */
package com.valvatec.fos.album;

import static com.valvatec.fos.album.AlbumTestSupport.touch;
import static com.valvatec.fos.album.AlbumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvatec.fos.R;
import com.valvatec.fos.album.view.LineViewVideo;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.utils.SdcardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 24: a local video opened from its browser page plays, pauses, seeks and shows its time. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideoActivityTest {

    @Test
    public void videoPlaysPausesAndSeeks() throws Exception {
        // The row must exist before the browse intent is built, because queryforName reads it back
        // from the database as the album extra.
        new AlbumDao(null).add("IFR_clip", 1, 5000);
        File file = SdcardUtils.CreateGuideFile(4, "IFR_clip", 1);
        // The 2048 zero bytes are never decoded; the shadow retriever and player answer from the
        // info registered below, keyed by this same path.
        Files.write(file.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // MediaInfo(8000, 0) gives an 8000 ms duration and no preparation delay, so playback can
        // start as soon as the surface exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // A one-element array lets the lambda store each created player; a later player replaces
        // the earlier one.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        AlbumBrowseActivity browse = Robolectric.buildActivity(AlbumBrowseActivity.class, new Intent()
                .putExtra("browser_type", 1).putExtra("album", new AlbumDao(null).queryforName("IFR_clip"))).setup().get();
        // The button is polled, with the looper pumped, until the browse screen has built it.
        waitFor(() -> browse.findViewById(R.id.bigimage_status) != null);
        browse.findViewById(R.id.bigimage_status).performClick();
        Intent intent = shadowOf(browse).getNextStartedActivity();
        assertEquals(file.getPath(), intent.getStringExtra("video_file_name"));

        // The started intent is not run by Robolectric, so it is passed by hand to the video
        // activity.
        AlbumVideoActivity video = Robolectric.buildActivity(AlbumVideoActivity.class, intent).setup().get();
        assertEquals("IFR_clip", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
        // Robolectric never creates a real surface, so the helper calls surfaceCreated on every
        // registered callback.
        surface(video, true);
        assertTrue(player[0].isPlaying());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(player[0]).getTheAudioStreamType());
        LineViewVideo line = (LineViewVideo) ((FrameLayout) video.findViewById(R.id.line_frame_layout)).getChildAt(0);
        // With an 8000 ms clip, a percentage above 0.1 means the line has moved past 800 ms, which
        // waitFor's idleFor steps allow.
        waitFor(() -> line.getCurrentPrecent() > 0.1f); // the time line follows the playing video

        touch(line, MotionEvent.ACTION_DOWN, 12, 8); // the play/pause icon
        assertFalse(player[0].isPlaying());
        assertEquals(View.VISIBLE, video.findViewById(R.id.title_layout).getVisibility());
        touch(line, MotionEvent.ACTION_DOWN, 12, 8);
        assertTrue(player[0].isPlaying());

        // This is the position before the seek; the seek target must land well after it.
        int at = player[0].getCurrentPosition();
        touch(line, MotionEvent.ACTION_DOWN, line.getWidth() / 3f, 8); // on the line, past the thumb
        touch(line, MotionEvent.ACTION_UP, line.getWidth() / 3f, 8);
        // The target comes from the line's own percentage after UP, so the test does not depend on
        // how x maps to time; for example, 0.33 gives 2640 ms.
        int seekTo = (int) (line.getCurrentPrecent() * 8000);
        assertTrue(seekTo > at + 500);
        // A 300 ms tolerance is allowed because the clip keeps playing while the looper is pumped.
        waitFor(() -> Math.abs(player[0].getCurrentPosition() - seekTo) < 300);

        // the screen goes to the background and comes back: the video plays again, no thread fails
        List<Throwable> failed = new ArrayList<>();
        // The previous default handler is kept and restored in finally, so uncaught exceptions in
        // later tests are not collected into this list.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.add(e));
        try {
            MediaPlayer first = player[0];
            surface(video, false);
            Thread.sleep(200);
            surface(video, true);
            assertTrue(player[0] != first && player[0].isPlaying());
            assertEquals(List.of(), failed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aMissingVideoOpensAndClosesTheScreen() {
        // The file under the guide root is never created, so the screen must cope with a path that
        // has no file and no media info.
        Intent intent = new Intent().putExtra("video_file_name", SdcardUtils.getGuideRootFilePath(4, 1) + "gone.mp4");
        AlbumVideoActivity video = Robolectric.buildActivity(AlbumVideoActivity.class, intent).setup().get();
        // The title is the file name without its extension.
        assertEquals("gone", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
        // Creating and destroying the surface must pass without throwing; there is nothing else to
        // assert.
        surface(video, true);
        surface(video, false);
    }

    /**
     * Fakes the surface lifecycle: with true every callback gets surfaceCreated, with false every
     * callback gets surfaceDestroyed.
     */
    private static void surface(AlbumVideoActivity video, boolean created) {
        SurfaceView surface = video.findViewById(R.id.video_surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(surface.getHolder());
            } else {
                callback.surfaceDestroyed(surface.getHolder());
            }
        }
    }
}
