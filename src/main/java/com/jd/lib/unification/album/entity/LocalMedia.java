/*
 * Describes one picture or video on the device and makes it passable between Android components
 * through Parcel. Equality and hashing depend only on path, so lists and sets treat two objects
 * with the same path as the same media whatever their other fields. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jd.lib.unification.album.utils.PictureMimeType;

/**
 * 本地媒体（图片或视频）。两个对象路径相同即视为同一媒体。
 */
public class LocalMedia implements Parcelable {
    private String path;
    private long duration;
    private long date;
    private int type;
    private String pictureType;
    private boolean picked;
    /**
     * Stays true unless the three-argument constructor or setPicture changes it; the other
     * constructors do not touch it.
     */
    private boolean picture = true;

    public LocalMedia() {
    }

    public LocalMedia(String path, long duration, boolean picked, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.picked = picked;
        this.pictureType = pictureType;
    }

    public LocalMedia(String path, boolean picked, boolean isPicture) {
        // A picture is always tagged image/jpeg whatever its extension. A video gets its mime from
        // the extension, e.g. clip.3gp gives video/3gp. Duration is set to 0.
        this(path, 0, picked, isPicture ? "image/jpeg" : PictureMimeType.createVideoType(path));
        this.picture = isPicture;
    }

    public LocalMedia(String path, long duration, long date, int type, String pictureType) {
        // Records from this constructor start unpicked, and only this constructor sets date and
        // type.
        this(path, duration, false, pictureType);
        this.date = date;
        this.type = type;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        date = in.readLong();
        type = in.readInt();
        pictureType = in.readString();
        picked = in.readByte() != 0;
        picture = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(date);
        dest.writeInt(type);
        dest.writeString(pictureType);
        dest.writeByte((byte) (picked ? 1 : 0));
        dest.writeByte((byte) (picture ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public long getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    @Override
    public boolean equals(Object o) {
        // A media whose path is null equals no object. Otherwise the other object only needs to be
        // a LocalMedia with an equal path string.
        return o instanceof LocalMedia && path != null && path.equals(((LocalMedia) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
