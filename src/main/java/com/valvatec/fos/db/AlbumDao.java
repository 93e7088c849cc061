/*
 * Keeps the album table of photo and video records in step with the files on storage, using
 * ORMLite's runtime-exception DAO taken from the DatabaseHelper singleton. The add overloads fill
 * a LocalAlbum with internal-SD storage and star 0, then all go through add(LocalAlbum), which
 * inserts under a lock on this instance. Lookups by name, counts per fileType and the date-ordered
 * listing print any SQLException and return null or 0. delete(LocalAlbum) removes the row first,
 * then the files whose paths SdcardUtils resolves, sending a media-scanner broadcast for each file
 * it removes.
 */
package com.valvatec.fos.db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valvatec.fos.Constants;
import com.valvatec.fos.model.GpsInfo;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.FileUtil;
import com.valvatec.fos.utils.SdcardUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class AlbumDao {

    /**
     * Column names used in the where clauses; they must match the column names mapped on
     * LocalAlbum.
     */
    private static final String FILE_TYPE = "fileType";
    private static final String FILE_NAME = "fileName";
    private RuntimeExceptionDao<LocalAlbum, Long> localAlbumDao;
    /**
     * Only delete(LocalAlbum) uses this, casting it to Activity to send broadcasts, so callers
     * that delete files must pass an Activity.
     */
    private Context context;

    public AlbumDao(Context context) {
        this.context = context;
        localAlbumDao = DatabaseHelper.getInstance().getAlbumDao();
    }


    /**
     * Locking on this makes the check and insert of createIfNotExists one step against other adds
     * through the same AlbumDao, but separate AlbumDao instances do not share the lock; the insert
     * is skipped when a row with the same id already exists.
     */
    public void add(final LocalAlbum localAlbum) {
        synchronized (this) {
            localAlbumDao.createIfNotExists(localAlbum);
        }
    }

    /**
     * New rows start unstarred and on internal storage; fileDate is stored as given, so the
     * ordering in queryAllOrderByTime relies on callers using one unit.
     */
    public void add(final String fileName, final int fileType, final long fileDate) {
        LocalAlbum localAlbum = new LocalAlbum();
        localAlbum.setFileName(fileName);
        localAlbum.setFileType(fileType);
        localAlbum.setStorageType(Constants.STORAGE_TYPE_INNER_SD);
        localAlbum.setFileStar(0);
        localAlbum.setFileDate(fileDate);
        add(localAlbum);
    }

    /**
     * gpsInfo must not be null, since its getters are called without a check.
     */
    public void add(final String fileName, final int fileType, final long fileDate, final GpsInfo gpsInfo){
        LocalAlbum localAlbum = new LocalAlbum();
        localAlbum.setFileName(fileName);
        localAlbum.setFileType(fileType);
        localAlbum.setStorageType(Constants.STORAGE_TYPE_INNER_SD);
        localAlbum.setFileStar(0);
        localAlbum.setFileDate(fileDate);
        localAlbum.setLatitude(gpsInfo.getLatitude());
        localAlbum.setLongtitude(gpsInfo.getLongitude());
        add(localAlbum);
    }

    /**
     * Removes every row whose fileName matches, so duplicate names all go; unlike
     * delete(LocalAlbum), no files on storage are touched.
     */
    public void delete(String fileName) {
        DeleteBuilder<LocalAlbum, Long> deleteBuilder = localAlbumDao.deleteBuilder();
        Where<LocalAlbum, Long> where = deleteBuilder.where();
        try {
            where.eq(FILE_NAME, fileName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is deleted by id before any file step, so a failing file step still leaves the row
     * gone.
     */
    public void delete(LocalAlbum localAlbum) {
        localAlbumDao.delete(localAlbum);

        // fileType 1 rows are the ones queryVideoCount counts; two files are tried: the path of
        // kind 5, then the path of kind 4 or, when that is absent, kind 9.
        if (localAlbum.getFileType() == 1) {
            String videoThumbPath = SdcardUtils.getGuideRootFilePath(5, localAlbum);
            File videoFile = new File(videoThumbPath);
            if (videoFile.exists()) {
                FileUtil.deleteFile(videoFile);
                // Scanning a path whose file is now gone lets the media store drop its entry.
                Uri data = Uri.fromFile(videoFile);
                ((Activity) context).sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
            }
            String videoPath = SdcardUtils.getGuideRootFilePath(4, localAlbum);
            videoFile = new File(videoPath);
            // fall back to the recorded video's location
            if (!videoFile.exists()){
                videoPath =SdcardUtils.getGuideRootFilePath(9,localAlbum);
                videoFile = new File(videoPath);
            }
            if (videoFile.exists()) {
                FileUtil.deleteFile(videoFile);
                Uri data = Uri.fromFile(videoFile);
                ((Activity) context).sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
            }
        } else if (localAlbum.getFileType() == 0) {
            String imagePath = SdcardUtils.getGuideRootFilePath(1, localAlbum);
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                imageFile.delete();
                Uri data = Uri.fromFile(imageFile);
                ((Activity) context).sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
            }
            String thumbPath = SdcardUtils.getGuideRootFilePath(2, localAlbum);
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                thumbFile.delete();
                Uri data = Uri.fromFile(thumbFile);
                ((Activity) context).sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,data));
            }
        }
    }

    /**
     * Loads every row into memory and deletes them in one call; files on storage stay.
     */
    public void deleteAll() {
        List<LocalAlbum> localAlbumList = localAlbumDao.queryForAll();
        localAlbumDao.delete(localAlbumList);
    }

    /**
     * When several rows share the name, the first is returned; null when none match or the query
     * fails, and a RuntimeException is swallowed without a trace.
     */
    public LocalAlbum queryforName(String fileName) {
        LocalAlbum localAlbum = null;
        try {
            QueryBuilder<LocalAlbum, Long> queryBuilder = localAlbumDao.queryBuilder();
            Where<LocalAlbum, Long> where = queryBuilder.where();
            where.eq(FILE_NAME, fileName);
            List<LocalAlbum> query = queryBuilder.query();
            if (query != null && query.size() != 0) {
                localAlbum = query.get(0);
            }
        } catch (RuntimeException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return localAlbum;
    }

    /**
     * Any failure yields 0, so a 0 result does not prove there are no fileType 0 rows.
     */
    public int queryImageCount() {
        int result = 0;
        try {
            QueryBuilder<LocalAlbum, Long> queryBuilder = localAlbumDao.queryBuilder();
            Where<LocalAlbum, Long> where = queryBuilder.where();
            where.eq(FILE_TYPE, 0);
            result = (int) queryBuilder.countOf();
        } catch (RuntimeException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int queryVideoCount() {
        int result = 0;
        try {
            QueryBuilder<LocalAlbum, Long> queryBuilder = localAlbumDao.queryBuilder();
            Where<LocalAlbum, Long> where = queryBuilder.where();
            where.eq(FILE_TYPE, 1);
            result = (int) queryBuilder.countOf();
        } catch (RuntimeException e) {

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ascending true puts the smallest fileDate first; a failed query returns null, not an empty
     * list.
     */
    public List<LocalAlbum> queryAllOrderByTime(boolean ascending) {
        QueryBuilder<LocalAlbum, Long> queryBuilder = localAlbumDao.queryBuilder().orderBy("fileDate", ascending);
        List<LocalAlbum> albumList = null;
        try {
            albumList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return albumList;
    }

    /**
     * Sorting descending puts the largest fileDate first: with dates 100, 300 and 200 the 300 row
     * is returned; null if the table is empty or the query failed.
     */
    public LocalAlbum queryFirstAlbum() {
        List<LocalAlbum> query = queryAllOrderByTime(false);
        if (query != null && query.size() > 0) {
            return query.get(0);
        }
        return null;
    }


    /**
     * Writes all current field values to the row with localAlbum's id.
     */
    public void update(LocalAlbum localAlbum) {
        localAlbumDao.update(localAlbum);
    }
}
