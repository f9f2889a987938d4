/*
 * Plain mutable record of one song with getter and setter pairs. Duration, album, year, type and
 * size have setters only, so they cannot be read back through this class.
 */
package com.jalnolix.bluetooth.bean;

/**
 * One song of the phone, as read from MediaStore by MusicService.
 */
public class MusicData {
    /**
     * Song id, stored as a long, the type MusicUtils.getArtwork takes for songId.
     */
    private long musicID;
    private String fileName;
    private String musicName;
    private String musicArtist;
    /**
     * Write-only here: there is no getter.
     */
    private int musicDuration;
    private String musicAlbum;
    private String musicYear;
    private String fileType;
    /**
     * Stored as text, not as a number.
     */
    private String fileSize;
    /**
     * Path of the audio file.
     */
    private String filePath;
    /**
     * Album id; MusicUtils.getArtwork takes an id like this and skips the album lookup when it is
     * negative.
     */
    private long album_id;

    public long getMusicID() {
        return musicID;
    }

    public void setMusicID(long musicID) {
        this.musicID = musicID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public void setMusicDuration(int musicDuration) {
        this.musicDuration = musicDuration;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public void setMusicYear(String musicYear) {
        this.musicYear = musicYear;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(long album_id) {
        this.album_id = album_id;
    }
}
