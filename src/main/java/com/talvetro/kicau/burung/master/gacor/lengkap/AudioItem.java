package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a playlist. Its uri is an asset name under the playlist's folder, or a web address,
 * and is also the track's key in AudioCacheService.
 */
public class AudioItem implements Parcelable {

    /** The track types of the players' {@code _track_types} arrays. */
    public enum Type {
        /** A file under the playlist's folder in the app's assets. */
        ASSET,
        /** A remote audio file. */
        URL,
        /** A live SHOUTcast stream. */
        STREAM,
        /** A remote M3U list, replaced by its entries when the playlist is built. */
        M3U;

        /** The type named in a {@code _track_types} array, such as "asset". */
        static Type of(String name) {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        }

        public boolean isLiveStream() {
            return this == STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(null, null, null, Type.URL);

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public Type type;

    AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The item that stands for no track; it is the same as no other item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** True when the uri is a web address, which the share text then names. */
    public boolean isRemote() {
        return type != Type.ASSET;
    }

    /** True for a remote audio file, which may be downloaded and cached. */
    public boolean isDownloadable() {
        return type == Type.URL;
    }

    /** The same track: another item with this item's uri. */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri != null && uri.equals(other.uri);
    }

    /** As isSameAs; two nulls are the same too. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.type = Type.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
