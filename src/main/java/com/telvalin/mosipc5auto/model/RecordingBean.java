package com.telvalin.mosipc5auto.model;

/**
 * One call recording: row id, file path, the other party's number, duration in seconds and the
 * recording time in epoch milliseconds, all kept as the strings stored in RecordingsDB.
 */
public class RecordingBean {
    public String id;
    public String path;
    public String number;
    public String duration;
    public String time;

    public RecordingBean(String id, String path, String number, String duration, String time) {
        this.id = id;
        this.path = path;
        this.number = number;
        this.duration = duration;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getNumber() {
        return number;
    }

    public String getDuration() {
        return duration;
    }

    public String getTime() {
        return time;
    }
}
