/*
 * Saves a note on a local picture and reads it back both from the database and from the browser
 * that opened the note screen. open() stores an IFR_note album with storage type 1, builds
 * AlbumBrowseActivity for it, clicks a button and returns the intent it started. That intent is
 * then used to build the note screen. noteOfBrowser() needs the browse field set by open(), so
 * open() must run first in each test.
 */
package com.valvatec.fos.album;

import static com.valvatec.fos.album.AlbumTestSupport.resId;
import static com.valvatec.fos.album.AlbumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valvatec.fos.R;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.model.LocalAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 22 (text note) and 23 (photo note), opened from the local picture's browser. */
@RunWith(RobolectricTestRunner.class)
public class NotesActivitiesTest {

    /**
     * Set by open() and read by noteOfBrowser(); it is null until open() has run.
     */
    private AlbumBrowseActivity browse;

    private Intent open(int button) {
        LocalAlbum album = new LocalAlbum();
        album.setFileName("IFR_note");
        album.setStorageType(1);
        // The album is added before the browser is built, because the intent carries the copy that
        // queryforName returns.
        new AlbumDao(null).add(album);
        browse = Robolectric.buildActivity(AlbumBrowseActivity.class, new Intent().putExtra("browser_type", 1)
                .putExtra("album", new AlbumDao(null).queryforName("IFR_note"))).setup().get();
        browse.findViewById(button).performClick();
        return shadowOf(browse).getNextStartedActivity();
    }

    /**
     * Every call clicks the text-note button again and reads the album extra of the newly started
     * intent. This shows what the browser holds at that moment, which can differ from the database
     * row.
     */
    private LocalAlbum noteOfBrowser() {
        browse.findViewById(R.id.note_text_image).performClick();
        return (LocalAlbum) shadowOf(browse).getNextStartedActivity().getSerializableExtra("album");
    }

    @Test
    public void textNoteIsSavedAndReachesTheBrowser() throws Exception {
        Intent intent = open(R.id.note_text_image);
        assertEquals(NotesTextActivity.class.getName(), intent.getComponent().getClassName());
        NotesTextActivity notes = Robolectric.buildActivity(NotesTextActivity.class, intent).setup().get();
        ((EditText) notes.findViewById(R.id.notes_text_content)).setText("hot spot on the left valve");
        notes.findViewById(R.id.note_status_image).performClick();
        // After a save, the same button shows the clear icon, so the next click on it clears the
        // note.
        assertEquals(R.drawable.clear, resId(notes.findViewById(R.id.note_status_image)));
        assertEquals("hot spot on the left valve", new AlbumDao(notes).queryforName("IFR_note").getTextnote());
        // Polled, because the browser's copy is checked separately from the database row that was
        // just asserted.
        waitFor(() -> "hot spot on the left valve".equals(noteOfBrowser().getTextnote()));

        notes.findViewById(R.id.note_status_image).performClick(); // the clear button
        assertEquals("", ((EditText) notes.findViewById(R.id.notes_text_content)).getText().toString());
        // Clearing writes an empty string rather than removing the row, so queryforName still
        // returns the album.
        assertEquals("", new AlbumDao(notes).queryforName("IFR_note").getTextnote());
        waitFor(() -> "".equals(noteOfBrowser().getTextnote()));
    }

    @Test
    public void photoNoteIsTakenThroughThePreviewAndSaved() throws Exception {
        Intent intent = open(R.id.camera_image);
        assertEquals(NoteCameraActivity.class.getName(), intent.getComponent().getClassName());
        // The permissions are granted before the activity is built, so the camera setup during
        // setup() sees them already granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NoteCameraActivity camera = Robolectric.buildActivity(NoteCameraActivity.class, intent).setup().get();
        FrameLayout frame = camera.findViewById(R.id.video_frame_layout);
        // The preview SurfaceView is added to the frame later, so the frame is polled until it has
        // exactly one child.
        waitFor(() -> frame.getChildCount() == 1);
        SurfaceView preview = (SurfaceView) frame.getChildAt(0);
        // Robolectric's surface never reports itself created, so each callback is called by hand
        // to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.picture_image).performClick();
        String visnote = new AlbumDao(camera).queryforName("IFR_note").getVisnote();
        assertTrue(new File(visnote).exists());
        assertTrue(visnote.contains("IFR_note"));
        // The shutter button is enabled again once the photo has been saved.
        assertTrue(camera.findViewById(R.id.picture_image).isEnabled());
        waitFor(() -> visnote.equals(noteOfBrowser().getVisnote()));
    }
}
