/*
 * Owns the SQLite database and its single LocalAlbum table through ORMLite, held as one helper in
 * a static field. getInstance opens it lazily with the last remembered context, or the MainApp
 * context if there is none, via OpenHelperManager. closeDatabase releases it and forgets the
 * context, so the next getInstance opens it again. The album DAO is cached per helper and cleared
 * in close.
 */
package com.valvatec.fos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valvatec.fos.MainApp;
import com.valvatec.fos.model.LocalAlbum;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Last context passed to openDatabase; getInstance reuses it to open the helper again after a
     * release.
     */
    private static Context mAppContext = null;
    private static final String DatabaseName = "guidecamera.db";
    /**
     * Raising this makes onUpgrade run on existing databases, so the version check there must be
     * kept in step.
     */
    private static final int DatabaseVersion = 8;
    private static DatabaseHelper instance = null;

    private RuntimeExceptionDao<LocalAlbum,Long> albumDao=null;

    public DatabaseHelper(Context context) {
        super(context, DatabaseName, null, DatabaseVersion);
    }

    public DatabaseHelper(){
        super(MainApp.getContext(), DatabaseName, null, DatabaseVersion);
    }

    /**
     * Opens only while instance is null, so repeated calls return the same helper until
     * closeDatabase; the check is not synchronized.
     */
    public final static DatabaseHelper getInstance() {

        if (instance == null && mAppContext != null)
            openDatabase(mAppContext);
        else if (instance == null && mAppContext == null) {
            mAppContext = MainApp.getContext();
            openDatabase(mAppContext);
        }
        return instance;
    }

    /**
     * releaseHelper lowers OpenHelperManager's use count and closes the helper at zero; instance
     * is nulled so getInstance opens it again.
     */
    private static final void releaseDatabase() {
        if (instance != null) {
            OpenHelperManager.releaseHelper();
            instance = null;
        }
    }

    public static final void closeDatabase() {
        releaseDatabase();
        mAppContext = null;
    }

    /**
     * A null context changes nothing; each call takes another counted use of OpenHelperManager's
     * shared helper, which only releases balance.
     */
    public static final void openDatabase(Context context) {
        if (context == null)
            return;

        if (mAppContext != context)
            mAppContext = context;
        instance = OpenHelperManager.getHelper(context,
                DatabaseHelper.class);
    }

    /**
     * Runs only when the database file is first created, building the table from LocalAlbum's
     * mapping.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocalAlbum.class);
        } catch (SQLException e) {
        }
    }

    /**
     * Any oldVersion below 8 gets the addr column with an empty default; for example, going from 7
     * to 8 runs the single ALTER.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int
            newVersion) {
        if(oldVersion < 8){
            getAlbumDao().executeRaw("ALTER TABLE `localalbum` ADD COLUMN addr VARCHAR DEFAULT '';");
        }
    }

    public RuntimeExceptionDao<LocalAlbum,Long> getAlbumDao(){
        if(albumDao==null){
            albumDao=getRuntimeExceptionDao(LocalAlbum.class);
        }
        return albumDao;
    }

    @Override
    public void close() {
        albumDao =null;
        super.close();
    }

    /**
     * Removes every row but keeps the table; errors are printed, not thrown.
     */
    public void clearAllTable() {
        try {
            TableUtils.clearTable(connectionSource,LocalAlbum.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
