/*
 * Plain data holder for one scanned video. Its fields are public and are set directly by callers.
 */
package com.solneno.model;

/**
 * One video found on the device: its file path, display name, duration in milliseconds and the
 * album (bucket) it belongs to.
 */
public class VideoData {
    public String videoPath;
    public String videoName;
    public long videoDuration;
    public String videoBucketName;
}
