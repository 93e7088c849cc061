package com.valvatec.fos.model;

/**
 * Download state of a remote (FTP or share card) file.
 */
public enum DownLoadStatus {
    NODOWNLOAD, WAITTIINGDOWNLOAD, DOWNLOADING, FINISH, FAILED, EXIST
}
