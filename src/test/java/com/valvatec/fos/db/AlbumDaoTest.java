/*
 * Checks AlbumDao against the app's SQLite album table under Robolectric. The tests cover three
 * things: how rows are ordered, counted and looked up; how deleting a row also removes the files
 * named after it; and how a database file written at schema version 7 is upgraded when the helper
 * opens it. The counts in the first test hold only if the table starts empty, since they match
 * exactly the rows the test adds.
 */
package com.valvatec.fos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.valvatec.fos.MainApp;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.SdcardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumDaoTest {

    @Test
    public void rowsComeNewestFirstAndCountByType() {
        AlbumDao dao = new AlbumDao(MainApp.getContext());
        // Rows go in out of time order (2000, 3000, 1000), so a list that merely kept insertion
        // order would fail the ordering checks below.
        dao.add("middle", 0, 2000);
        dao.add("newest", 1, 3000);
        // Only this row uses the four-argument add with GpsInfo, so it is the one whose longitude
        // is read back by name below.
        dao.add("oldest", 0, 1000, new GpsInfo(31.5, 120.25));

        // With false the expected order is by descending fileDate: 3000 "newest", 2000 "middle",
        // 1000 "oldest". queryFirstAlbum must agree with the head of this list.
        List<LocalAlbum> rows = dao.queryAllOrderByTime(false);
        assertEquals("newest", rows.get(0).getFileName());
        assertEquals("middle", rows.get(1).getFileName());
        assertEquals("oldest", rows.get(2).getFileName());
        assertEquals("newest", dao.queryFirstAlbum().getFileName());
        // fileType 0 counts as an image and 1 as a video here: "middle" and "oldest" make 2
        // images, "newest" makes 1 video.
        assertEquals(2, dao.queryImageCount());
        assertEquals(1, dao.queryVideoCount());
        // A delta of 0 asks for an exact match, which works because 120.25 (120 plus a quarter) is
        // exact in binary floating point.
        assertEquals(120.25, dao.queryforName("oldest").getLongtitude(), 0);
        // A name with no row yields null rather than throwing, so callers must check the result.
        assertNull(dao.queryforName("absent"));
    }

    /**
     * Deleting a row removes the photo and its thumbnail, or the recorded video and its
     * thumbnail, as the live view saved them.
     */
    @Test
    public void deleteRemovesRowAndItsFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AlbumDao dao = new AlbumDao(activity);
        File photo = SdcardUtils.CreateGuideFile(1, "IFR_1", 1);
        File photoThumb = SdcardUtils.CreateGuideFile(2, "IFR_1", 1);
        File video = SdcardUtils.CreateGuideFile(9, "IFR_2", 1);
        File videoThumb = SdcardUtils.CreateGuideFile(5, "IFR_2", 1);
        for (File file : new File[] {photo, photoThumb, video, videoThumb}) {
            // createNewFile returns false if the file is already there, so this also proves
            // nothing was left over before the rows are added.
            assertTrue(file.createNewFile());
        }
        dao.add("IFR_1", 0, 1000);
        dao.add("IFR_2", 1, 2000);

        // delete takes the row object, so each row is looked up by name first; the files go
        // because their names are built from that row's fileName.
        dao.delete(dao.queryforName("IFR_1"));
        dao.delete(dao.queryforName("IFR_2"));

        assertEquals(0, dao.queryAllOrderByTime(true).size());
        for (File file : new File[] {photo, photoThumb, video, videoThumb}) {
            // The file name is the failure message, so a failing run says which of the four files
            // survived.
            assertFalse(file.getName(), file.exists());
        }
    }

    @Test
    public void upgradeFromVersion7KeepsRowsAndAddsAddr() {
        MainApp app = MainApp.getMainApp();
        // The shared helper's connection is closed first, so the old-schema file can be written
        // directly without another connection holding it.
        DatabaseHelper.closeDatabase();
        // The file name must be the one DatabaseHelper opens, or the upgrade below would never see
        // this row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("guidecamera.db"), null);
        // The version-7 table has no addr column; this row only gets one through the upgrade.
        old.execSQL("CREATE TABLE `localalbum` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `fileName` VARCHAR,"
                + " `fileType` INTEGER, `fileDate` BIGINT, `storageType` INTEGER, `fileStar` INTEGER,"
                + " `latitude` DOUBLE PRECISION, `longtitude` DOUBLE PRECISION, `textnote` VARCHAR, `visnote` VARCHAR)");
        ContentValues row = new ContentValues();
        row.put("fileName", "IFR_old");
        row.put("fileType", 0);
        row.put("fileDate", 5000L);
        old.insert("localalbum", null, row);
        // Marking the file as version 7 makes the next open by the helper run its upgrade from 7
        // instead of creating the schema anew.
        old.setVersion(7);
        old.close();

        // After reopening, the old row keeps its fileDate of 5000, and the addr column added for
        // it reads as an empty string, not null.
        DatabaseHelper.openDatabase(app);
        LocalAlbum album = new AlbumDao(app).queryforName("IFR_old");
        assertEquals(5000L, album.getFileDate());
        assertEquals("", album.getAddr());
    }
}
