package com.valvatec.fos.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One photo (fileType 0) or video (fileType 1) of the local album: a row of the table
 * localalbum. The column names are the field names (AlbumDao queries fileName, fileType and
 * fileDate); addr was added in database version 8.
 */
@DatabaseTable(tableName = "localalbum")
public class LocalAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private Long id;
    // 文件名(不含扩展名)
    @DatabaseField
    private String fileName;
    // 0:图片 1:视频
    @DatabaseField
    private int fileType;
    // 拍摄/下载时间(毫秒)
    @DatabaseField
    private long fileDate;
    // 存储位置 0:外置卡 1:内置卡
    @DatabaseField
    private int storageType;
    @DatabaseField
    private int fileStar;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longtitude;
    // 文字备注
    @DatabaseField
    private String textnote;
    // 照片备注
    @DatabaseField
    private String visnote;
    // 地址
    @DatabaseField
    private String addr;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileDate() {
        return fileDate;
    }

    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public void setFileStar(int fileStar) {
        this.fileStar = fileStar;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getTextnote() {
        return textnote;
    }

    public void setTextnote(String textnote) {
        this.textnote = textnote;
    }

    public String getVisnote() {
        return visnote;
    }

    public void setVisnote(String visnote) {
        this.visnote = visnote;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * Takes over every value of the given album (an edited copy of this row).
     */
    public void setAlbum(LocalAlbum album) {
        id = album.id;
        fileName = album.fileName;
        fileType = album.fileType;
        fileDate = album.fileDate;
        storageType = album.storageType;
        fileStar = album.fileStar;
        latitude = album.latitude;
        longtitude = album.longtitude;
        textnote = album.textnote;
        visnote = album.visnote;
        addr = album.addr;
    }
}
