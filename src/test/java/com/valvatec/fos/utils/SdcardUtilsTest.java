/*
 * Pins that the path-building helpers agree with each other. For a given file, the type code used
 * by the writer (live view, recorder, downloader) and the codes used by the album to show, play,
 * share or delete must all resolve to one absolute path.
 */
package com.valvatec.fos.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.valvatec.fos.model.LocalAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Each screen names a file by its own type code; the codes for one file must meet.
 */
@RunWith(RobolectricTestRunner.class)
public class SdcardUtilsTest {

    /**
     * Storage type 1 matches the 1 passed as the last argument to the other helpers, so both sides
     * resolve against the same storage.
     */
    private static LocalAlbum album(String fileName) {
        LocalAlbum album = new LocalAlbum();
        album.setFileName(fileName);
        album.setStorageType(1);
        return album;
    }

    @Test
    public void photoTakenIsThePhotoTheAlbumShowsAndDeletes() {
        // the live view: root folder + full name, written by the camera library
        String slapPath = SdcardUtils.getGuideRootFilePath(1, 1) + SdcardUtils.getGuideFullFileName(1, "IFR_1");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "nnpo/Image/IFR_1.jpg").getAbsolutePath(), slapPath);
        assertEquals(slapPath, SdcardUtils.getGuideRootFilePathByFullname(1, "IFR_1.jpg", 1));
        assertEquals(slapPath, SdcardUtils.getGuideRootFilePath(1, album("IFR_1")));
        // the browser deletes root folder + name + ".jpg"
        assertEquals(slapPath, SdcardUtils.getGuideRootFilePath(1, 1) + "IFR_1" + ".jpg");
    }

    @Test
    public void videoRecordedIsTheVideoTheAlbumPlaysSharesAndDeletes() {
        // Recording uses code 9 and the album uses code 4; both give nnpo/Video/IFR_2.mp4.
        String recorded = SdcardUtils.CreateGuideFile(9, "IFR_2", 1).getAbsolutePath();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "nnpo/Video/IFR_2.mp4").getAbsolutePath(), recorded);
        assertEquals(recorded, SdcardUtils.getGuideRootFilePath(4, album("IFR_2")));
        assertEquals(recorded, SdcardUtils.CreateGuideFile(4, "IFR_2", 1).getAbsolutePath());
        assertEquals(recorded, SdcardUtils.getGuideRootFilePath(4, 1) + "IFR_2" + ".mp4");
        // a video downloaded from the device gets its thumbnail under the photo thumbnails' folder
        assertEquals(SdcardUtils.getGuideRootFilePath(2, 1) + "IR_0001.jpg",
                SdcardUtils.CreateGuideFile(5, "IR_0001", 1).getAbsolutePath());
    }

    @Test
    public void shareCardDownloadsKeepTheirNamesAndJoinTheAlbumFolders() {
        // Names passed to codes 7 and 8 already carry their extension. Only equality between the
        // codes is asserted here, not the folder itself.
        String photo = SdcardUtils.CreateGuideFile(7, "DSC_1.jpg", 1).getAbsolutePath();
        assertEquals(photo, SdcardUtils.getGuideRootFilePath(1, album("DSC_1.jpg")));
        assertEquals(photo, SdcardUtils.getGuideRootFilePath(7, album("DSC_1.jpg")));
        String video = SdcardUtils.CreateGuideFile(8, "MOV_1.mp4", 1).getAbsolutePath();
        assertEquals(video, SdcardUtils.getGuideRootFilePath(8, album("MOV_1.mp4")));
        assertEquals(video, SdcardUtils.getGuideRootFilePathByFullname(8, "MOV_1.mp4", 1));
    }
}
