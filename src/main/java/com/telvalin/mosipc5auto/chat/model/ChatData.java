/*
 * Plain holder with public fields and getters and setters; a chat cursor fills the stored fields,
 * and the screen changes the selection, transfer and playback fields as the user acts. Every
 * string starts empty and every flag and number starts false or zero until a setter or direct
 * field write changes it.
 */
package com.telvalin.mosipc5auto.chat.model;

/**
 * One row of the one-to-one chat list, filled from a chat cursor. timestamp is epoch milliseconds
 * as text. The transfer and playback fields are screen state only and are not stored.
 */
public class ChatData {

    /**
     * The empty defaults mean a row whose text fields were never set still shows empty text rather
     * than null.
     */
    public String chatId = "", message = "", thumbnail = "", timestamp = "", fileName = "", uploadFilePath = "", contentType = "";
    /**
     * messageType holds the chatType ordinal from the chat row, for example 4 for an image, 7 for
     * a document and 8 for audio, so the enum order must not change.
     */
    public int messageStatus, messageType;
    /**
     * All four flags start false; only sender comes from the stored row, the others are set by the
     * screen.
     */
    public boolean sender, chatSelected, mediaDownloadingOrUploading, originalImageLoaded;
    public int mediaUploadingOrDownloadingPercentage, audioProgress;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean isSender() {
        return sender;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public boolean isChatSelected() {
        return chatSelected;
    }

    public void setChatSelected(boolean chatSelected) {
        this.chatSelected = chatSelected;
    }

    public boolean isMediaDownloadingOrUploading() {
        return mediaDownloadingOrUploading;
    }

    public void setMediaDownloadingOrUploading(boolean mediaDownloadingOrUploading) {
        this.mediaDownloadingOrUploading = mediaDownloadingOrUploading;
    }

    public boolean isOriginalImageLoaded() {
        return originalImageLoaded;
    }

    public void setOriginalImageLoaded(boolean originalImageLoaded) {
        this.originalImageLoaded = originalImageLoaded;
    }

    /**
     * These two fields have setters but no getters, so readers take the public fields directly.
     */
    public void setMediaUploadingOrDownloadingPercentage(int mediaUploadingOrDownloadingPercentage) {
        this.mediaUploadingOrDownloadingPercentage = mediaUploadingOrDownloadingPercentage;
    }

    public void setAudioProgress(int audioProgress) {
        this.audioProgress = audioProgress;
    }
}
