/*
 * Application subclass that stores itself in a static field so any code can reach the app context
 * and this object. onCreate relaxes the StrictMode VM policy, opens the database, configures the
 * shared ImageLoader with an FTP-capable downloader, applies the saved language on older releases
 * and installs the crash handler; onTerminate closes the database. The remaining members are plain
 * fields with getters and setters that hold cross-screen state, with no copying or
 * synchronization.
 */
package com.valvatec.fos;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.valvatec.fos.db.DatabaseHelper;
import com.valvatec.fos.language.LanguageUtil;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.utils.CrashHandler;
import com.valvatec.fos.utils.XmlSharepreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MainApp extends Application {

  public final static String TAG = "IR517";
  private static MainApp instance = null;
  private boolean isAutoBcOpen;
  private ArrayList<EZShareItemObj> ezShareItemObjList;
  private boolean isEZshare;
  private boolean isLocalDataChange;
  private int[] palletArray;
  private boolean isRgbToYuv;
  private ArrayList<FtpItemObj> ftpItemObjList;

  public MainApp() {
    // Set in the constructor, which runs before onCreate, so getContext and getMainApp return this
    // object during onCreate and for the rest of the process's life.
    instance = this;
  }

  //application 的context
  public static Context getContext() {
    return instance;
  }

  public static MainApp getMainApp() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= 24) {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
    }
    //创建或打开数据库
    DatabaseHelper.openDatabase(instance);

      /*ImageLoader 配置 初始化应用中只需要初始化一次*/
    File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/Cache/ImageLoader");
    // The memory cache limit works out to 8,388,608 bytes; decoded images kept in memory are
    // capped at 720x1280; three loader threads run at priority NORM_PRIORITY - 2 = 3; LIFO order
    // serves the most recently requested image first.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this) // maxwidth, max height
        .memoryCacheExtraOptions(720, 1280)
        .threadPoolSize(3)//设置用来显示图片的线程数 3
        .threadPriority(Thread.NORM_PRIORITY - 2)//设置线程的优先级
        .denyCacheImageMultipleSizesInMemory()//默认设置下，当同一个Uri获取不同大小的图片时，缓存只缓存一张
        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024 * 4)) /*8M*/
        .diskCache(new UnlimitedDiskCache(cacheDir)) /* 设置硬盘缓存目录*/
        .diskCacheFileCount(200)
        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())	/* 硬盘缓存文件命名规则*/
        .tasksProcessingOrder(QueueProcessingType.LIFO) /*设置加载显示图片队列的排序*/
        .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000) {
          @Override
          protected java.io.InputStream getStreamFromOtherSource(String imageUri, Object extra) throws java.io.IOException {
            // the camera's files are shown from their ftp:// addresses (FTPUtils.constructorFtpPath)
            return imageUri.startsWith("ftp://") ? com.valvatec.fos.utils.FTPUtils.openStream(imageUri)
                : super.getStreamFromOtherSource(imageUri, extra);
          }
        }) /*设置图片下载器,超时时间*/
        .build();
    /* 初始化Imageload的ImageLoaderConfiguration*/
    ImageLoader.getInstance().init(config);
    //设置当前语言
    String language = XmlSharepreferenceUtils.getInstance(MainApp.getContext()).get("default_language", "en");
    // The saved language, defaulting to "en", is applied here only below API 24; on newer releases
    // this method reads it but does nothing with it.
    if (Build.VERSION.SDK_INT < 24) {
      LanguageUtil.changeAppLanguage(MainApp.getContext(), language);
    }
    CrashHandler.getInstance().init(this);
  }

  @Override
  public void onTerminate() {
    // closes the database that onCreate opened (called only where the process is emulated)
    DatabaseHelper.closeDatabase();
    super.onTerminate();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  public void setAutoBc(boolean isopen) {
    isAutoBcOpen = isopen;
  }

  public boolean isAutoBcOpen() {
    return isAutoBcOpen;
  }

  /**
   * Returns the stored list itself, not a copy, so changes made by one caller are seen by every
   * other reader; null until the setter runs.
   */
  public ArrayList<EZShareItemObj> getEzShareItemObjList() {
    return ezShareItemObjList;
  }

  public void setEzShareItemObjList(ArrayList<EZShareItemObj> ezShareItemObjList) {
    this.ezShareItemObjList = ezShareItemObjList;
  }

  public boolean isEZshare() {
    return isEZshare;
  }

  public void setEZshare(boolean EZshare) {
    isEZshare = EZshare;
  }

  public boolean isLocalDataChange() {
    return isLocalDataChange;
  }

  public void setLocalDataChange(boolean localDataChange) {
    isLocalDataChange = localDataChange;
  }

  public void setPalletArray(int[] palletArray) {
    this.palletArray = palletArray;
  }

  /**
   * Returns the same array instance that was passed in; null until setPalletArray is called.
   */
  public int[] getPalletArray() {
    return palletArray;
  }

  public void setRgbYuv(boolean rgbToYuv) {
    isRgbToYuv = rgbToYuv;
  }

  public boolean isRgbToYuv() {
    return isRgbToYuv;
  }

  public ArrayList<FtpItemObj> getFtpItemObjList() {
    return ftpItemObjList;
  }

  public void setFtpItemObjList(ArrayList<FtpItemObj> ftpItemObjList) {
    this.ftpItemObjList = ftpItemObjList;
  }
}
