/*
 * A plain holder with no logic: each getter returns what its setter last stored. A new item starts
 * with no file, progress 0, all three flags false and a null download state until the setters fill
 * them in.
 */
package com.valvatec.fos.model;

import com.lz.share.EZFile;

/**
 * One entry of the share card's lists: a card file with its selection and download state, or a
 * placeholder row (empty folder, no Wi-Fi).
 */
public class EZShareItemObj {
    private EZFile ezFile;
    /**
     * Progress has no range check here; whatever value the setter is given is kept.
     */
    private int progress;
    private boolean isChecked;
    /**
     * Stays null until setDownStatus is called, so a new item has no state at all rather than
     * NODOWNLOAD.
     */
    private DownLoadStatus downStatus;
    private boolean isWifiConnectFailed;
    private boolean isEmpty;

    public EZFile getEzFile() {
        return ezFile;
    }

    public void setEzFile(EZFile ezFile) {
        this.ezFile = ezFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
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

    public void setWifiConnectFailed(boolean wifiConnectFailed) {
        isWifiConnectFailed = wifiConnectFailed;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }
}
