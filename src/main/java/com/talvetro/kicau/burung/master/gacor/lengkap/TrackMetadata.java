package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * What the track-info dialog shows of a track: the status of a live SHOUTcast stream (the fields
 * of its server's 7.html page) or the tags of a file.
 */
public class TrackMetadata {

    private static final TrackMetadata EMPTY = new TrackMetadata();

    // The fields of a 7.html status line. streamStatus 1 means a source is connected.
    public int currentListeners;
    public int streamStatus;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    String songTitle;

    // The tags of a file
    public String title;
    public String artist;
    public String album;
    public String year;

    /**
     * The one result that stands for "no metadata". Callers compare with ==, so this always
     * returns the same object.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    /** The song the stream is playing, "" when there is none. Never null. */
    public String getSongTitle() {
        return songTitle == null ? "" : songTitle;
    }
}
