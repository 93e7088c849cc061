/*
 * Central set of static constants shared across the app: preference keys, directory names, device
 * network endpoints, FTP operation result codes, album broadcast codes and type flags. Most values
 * are compile-time constants inlined into callers, but the device host, the addresses built from
 * it and the FTP server paths are computed once when the class loads.
 */
package com.valvatec.fos;

import java.io.File;

public class Constants {
  public static final String KEY_LONGITUDE = "keyLongitude";//经度
  public static final String KEY_LATITUE = "keyLatitude";//纬度
  public static final String KEY_ALTITUDE = "keyAltitude";//海拔
  //目录相关
  public static final String APP_BASE_DIR_NAME = "nnpo";//app根目录
  public static final String APP_LOG_DIR_NAME = "Log";//日志目录
  public static final String APP_LOG_CRASH_DIR_NAME = "Crash";//crash日志目录
  public static final String APP_LOG_DEBUG_DIR_NAME = "Debug";//debug日志目录
  //wifi定义
  public static final String WIFI_HOST = System.getProperty("fos.device.host", "192.168.0.1");//wifi 主机
  public static final int WIFI_PORT = 23021;//wifi端口

  //ftp定义
  public static final String FTP_HOST = WIFI_HOST;//ftp主机
  public static final int FTP_PORT = 21;//ftp端口
  public static final String FTP_USERNAME = "root";//ftp用户名
  public static final String FTP_PASSWORD = "";//ftp密码
  public static final String FTP_LIST = "ftplist";
  //rtsp地址
  public static final String RTSP_ADDRESS = "rtsp://" + WIFI_HOST + ":554/live/track0";
  //ifr mode
  public static final int NORMAL_MODE = 0;//普通模式
  public static final int IFR_MODE = 1;// ifr 模式
  //ftp 操作类型
  public static final int FTP_CONNECT_SUCCESS = 0;//连接成功
  public static final int FTP_CONNECT_FAIL = 1;//连接失败
  public static final int FTP_DISCONNECT_SUCCESS = 2;//断开连接成功
  public static final int FTP_FILE_NOTEXISTS = 3;//文件不存在
  public static final int FTP_UPLOAD_SUCCESS = 4;//ftp上传成功
  public static final int FTP_UPLOAD_FAIL = 5;//ftp上传失败
  public static final int FTP_UPLOAD_LOADING = 6;// ftp上传中
  public static final int FTP_DOWN_LOADING = 7;// ftp下载中
  public static final int FTP_DOWN_SUCCESS = 8;//ftp下载成功
  public static final int FTP_DOWN_FAIL = 9;//ftp下载失败
  public static final int FTP_DELETEFILE_SUCCESS = 16;//文件删除成功
  public static final int FTP_DELETEFILE_FAIL = 17;//文件删除失败
  public static final int FTP_LISTFILE_SUCCESS = 18;//文件列表成功
  public static final int FTP_LISTFILE_FAIL = 19;//文件列表失败
  public static final int FTP_LISTFILE_FORDER_NO_FILE = 20;//文件夹无图片/视频文件
  // 对相册的消息分发
  public static final int MESSAGE_OFFSET = 1192737;//消息偏移位
  public static final int IMAGE_LOAD_SUCCESS = 1193046;//消息:显示图片加载
  public static final int TUMBNAIL_LOAD_SUCCESS = 31278578;//消息:显示缩略图加载
  public static final String ANDROID_INTENT_ALBUM_CHANGED = "android.intent.album.changed";
  /**
   * Intent extra key whose int value is one of the ALBUM_*_TYPE codes, carried by the
   * ANDROID_INTENT_ALBUM_CHANGED broadcast.
   */
  public static final String ALBUM_MESSAGE = "album_message";
  public static final String ALBUM = "album";
  public static final String BROWSER_TYPE = "browser_type";
  public static final String VIDEO_FILE_NAME = "video_file_name";


  public static final int STORAGE_TYPE_EXTERNAL_SD = 0;//外置卡
  public static final int STORAGE_TYPE_INNER_SD = 1;//内置卡
  //laser 类型
  public static final int LASER_CLOSE = 0;//关
  public static final int LASER_RED = 1;//激光颜色:红
  public static final int LASER_GREEN = 2;//激光颜色:绿
  public static final int ALBUM_ADD_TYPE = 1;//增加
  public static final int ALBUM_DELETE_TYPE = 2;//刪除
  public static final int LASER_BLUE = 3;//激光颜色:蓝
  public static final int ALBUM_DATECHANGE_TYPE = 3;//修改
  public static final int ALBUM_REMOUNT_IMAGE_DELETE_TYPE = 4;
  public static final int ALBUM_REMOUNT_VIDEO_DELETE_TYPE = 5;
  /**
   * Album source kinds are numbered from 1, unlike STORAGE_TYPE_* and MEDIA_TYPE_*, which start at
   * 0.
   */
  public static final int TYPE_LOCAL = 1;//用于区分相册本地
  public static final int TYPE_REMOTE_IMAGE = 2;//用于区分相册远程图片
  public static final int TYPE_REMOTE_VIDEO = 3;//用于区分相册远程视频
  public static final int TYPE_ZESHARE_IMAGE = 4;//用于区分相册分享图片
  public static final int TYPE_ZESHARE_VIDEO = 5;//用于区分相册分享视频
  /**
   * Log levels ordered by severity, from debug at 1 to error at 4.
   */
  public static final int LOG_FILE_DEBUG = 1;
  public static final int LOG_FILE_INFO = 2;
  public static final int LOG_FILE_WARNING = 3;
  public static final int LOG_FILE_ERROR = 4;
  //文件原始图片
  public static final String FTP_SERVER_PATH_IMAGE = "/SourceImage" + File.separator;
  /**
   * 视频
   */
  public static final String FTP_SERVER_PATH_VIDEO = "/SourceVideo" + File.separator;
  /**
   * Remote folder paths begin and end with a separator; File.separator is "/" on Android, so a
   * file name can be appended directly.
   */
  public static final String FTP_SERVER_PATH_TUMBNAIL = "/ThumbnailImage" + File.separator;//文件缩略图片

  //media
  public static final int MEDIA_TYPE_IMAGE = 0;
  public static final int MEDIA_TYPE_VIDEO = 1;
}
