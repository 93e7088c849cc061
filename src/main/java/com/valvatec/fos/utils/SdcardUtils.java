package com.valvatec.fos.utils;

import android.os.Environment;

import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.model.LocalAlbum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's files under <storage>/nnpo/. The callers name a file by a type code and a storage
 * type (Constants.STORAGE_TYPE_*):
 * 0 note photo, 1 photo, 2 photo thumbnail, 3 note thumbnail, 4 video, 5 video thumbnail (kept
 * with the photo thumbnails), 6 share card thumbnail, 7 share card photo (kept with the photos),
 * 8 share card video and 9 recorded video (both kept with the videos).
 * A file name gets its type's extension unless it already ends with it.
 */
public class SdcardUtils {

    private static final String[] FOLDERS = {"Note", "Image", "Thumbnail", "NoteThumbnail",
            "Video", "Thumbnail", "ShareThumbnail", "Image", "Video", "Video"};
    private static final String[] EXTENSIONS = {".jpg", ".jpg", ".jpg", ".jpg", ".mp4", ".jpg",
            "", "", "", ".mp4"};

    private static File getStorageRoot(int storageType) {
        if (storageType == Constants.STORAGE_TYPE_EXTERNAL_SD) {
            // the removable card is the second volume; its root is the part before /Android/
            File[] dirs = MainApp.getContext().getExternalFilesDirs(null);
            if (dirs.length > 1 && dirs[1] != null) {
                String path = dirs[1].getAbsolutePath();
                return new File(path.substring(0, path.indexOf("/Android/")));
            }
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The folder of a file type, with a trailing separator; it is created if missing.
     */
    public static String getGuideRootFilePath(int fileType, int storageType) {
        File folder = new File(new File(getStorageRoot(storageType), Constants.APP_BASE_DIR_NAME),
                FOLDERS[fileType]);
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    public static String getGuideFullFileName(int fileType, String fileName) {
        String extension = EXTENSIONS[fileType];
        return fileName.endsWith(extension) ? fileName : fileName + extension;
    }

    public static String getGuideRootFilePathByFullname(int fileType, String fullName, int storageType) {
        return getGuideRootFilePath(fileType, storageType) + fullName;
    }

    public static String getGuideRootFilePath(int fileType, LocalAlbum localAlbum) {
        return getGuideRootFilePath(fileType, localAlbum.getStorageType())
                + getGuideFullFileName(fileType, localAlbum.getFileName());
    }

    /**
     * The file of that type and name; its folder exists, the file itself is not created.
     */
    public static File CreateGuideFile(int fileType, String fileName, int storageType) {
        return new File(getGuideRootFilePath(fileType, storageType) + getGuideFullFileName(fileType, fileName));
    }

    public static void createGuideFileRoot(int storageType) {
        for (int i = 0; i < FOLDERS.length; i++) {
            getGuideRootFilePath(i, storageType);
        }
    }

    /**
     * A new photo or video name from the current time, e.g. IFR_20240131_142501.
     */
    public static String createIfrImageVideoName() {
        return "IFR_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
