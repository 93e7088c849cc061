/*
 * Holds the per-row state of one FTP listing entry: the remote FTPFile with its directory path, a
 * transfer progress value, the checkbox selection, a DownLoadStatus, and flags for reconnecting,
 * for whether the directory is fully downloaded and for whether the file is a picture. It is a
 * plain mutable bean with no checks, and each setter stores its argument as given. The int and
 * boolean fields start at 0 and false, and the object fields start null until set.
 */
package com.valvatec.fos.model;

import org.apache.commons.net.ftp.FTPFile;

public class FtpItemObj {
    // 文件实体
    private FTPFile ftpFile;
    // 当前下载进度|上传进度
    private int progress;
    // CheckBox开关
    private boolean isChecked;
    // 下载文件状态
    private DownLoadStatus downStatus;
    // 是否需要再次连接该FTP
    private boolean isWifiConnectFailed;
    // 该目录下的文件是否全部下载完成
    private boolean isftpEmpty;
    // 下载文件是不是图片文件
    private boolean isPicture;
    // 下载文件远程路径
    private String ftpRemoteDir;
    
    public FTPFile getFtpFile() {
        return ftpFile;
    }
    
    public void setFtpFile(FTPFile ftpFile) {
        this.ftpFile = ftpFile;
    }
    
    public int getProgress() {
        return progress;
    }
    
    /**
     * Stores any int unchanged; no range is enforced here.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public boolean isChecked() {
        return isChecked;
    }
    
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    
    public DownLoadStatus getDownStatus() {
        return downStatus;
    }
    
    public void setDownStatus(DownLoadStatus downStatus) {
        this.downStatus = downStatus;
    }
    
    public boolean isWifiConnectFailed() {
        return isWifiConnectFailed;
    }
    
    public void setWifiConnectFailed(boolean isWifiConnectFailed) {
        this.isWifiConnectFailed = isWifiConnectFailed;
    }

    public boolean isIsftpEmpty() {
        return isftpEmpty;
    }

    public void setIsftpEmpty(boolean isftpEmpty) {
        this.isftpEmpty = isftpEmpty;
    }

    public boolean isPicture() {
        return isPicture;
    }

    public void setPicture(boolean isPicture) {
        this.isPicture = isPicture;
    }

    public String getFtpRemoteDir() {
        return ftpRemoteDir;
    }

    public void setFtpRemoteDir(String ftpRemoteDir) {
        this.ftpRemoteDir = ftpRemoteDir;
    }
}
