/*
 * Carries album-screen options between Android components as a Parcelable: writeToParcel writes
 * every public field, and the Parcel constructor reads them back through CREATOR. A Parcel has no
 * field names, so both methods must list the fields in exactly the same order and with the same
 * types. Adding a field means adding it at the same position in both.
 */
package com.jd.lib.unification.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 相册参数
 */
public class AlbumParam implements Parcelable {
    public String source;
    /** 相机视频拍摄功能(0.无 1.拍摄+录制 2.只拍摄 3.只录制) */
    public int cameraOrVideoAction;
    /** 资源加载（0.全部 1.只加载图片 2.只加载视频） */
    public int loadCameraOrVideo;
    public int videoEditorAction;
    /**
     * Kept as strings, unlike the int times in VideoParam. These defaults only apply to objects
     * made with the no-arg constructor, because the Parcel constructor overwrites them.
     */
    public String videoMinTime = "3";
    public String videoMaxTime = "10";
    public int canSelectMediaCount;
    public boolean needEditorPic;
    public boolean showAnimatePic;
    /** 0 矩形，1 圆形，-1 不裁剪 */
    public int cropShape = -1;
    public float cropCircleRadius;
    public float cropRectX;
    public float cropRectY;
    public ArrayList<LocalMedia> selectedMedia;
    public String coverImagePath;
    public boolean isCoverImageBg;
    public int cameraSupport;

    public AlbumParam() {
    }

    protected AlbumParam(Parcel in) {
        source = in.readString();
        cameraOrVideoAction = in.readInt();
        loadCameraOrVideo = in.readInt();
        videoEditorAction = in.readInt();
        videoMinTime = in.readString();
        videoMaxTime = in.readString();
        canSelectMediaCount = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, matching writeToParcel.
        needEditorPic = in.readByte() != 0;
        showAnimatePic = in.readByte() != 0;
        cropShape = in.readInt();
        cropCircleRadius = in.readFloat();
        cropRectX = in.readFloat();
        cropRectY = in.readFloat();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        selectedMedia = in.createTypedArrayList(LocalMedia.CREATOR);
        coverImagePath = in.readString();
        isCoverImageBg = in.readByte() != 0;
        cameraSupport = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeInt(cameraOrVideoAction);
        dest.writeInt(loadCameraOrVideo);
        dest.writeInt(videoEditorAction);
        dest.writeString(videoMinTime);
        dest.writeString(videoMaxTime);
        dest.writeInt(canSelectMediaCount);
        dest.writeByte((byte) (needEditorPic ? 1 : 0));
        dest.writeByte((byte) (showAnimatePic ? 1 : 0));
        dest.writeInt(cropShape);
        dest.writeFloat(cropCircleRadius);
        dest.writeFloat(cropRectX);
        dest.writeFloat(cropRectY);
        dest.writeTypedList(selectedMedia);
        dest.writeString(coverImagePath);
        dest.writeByte((byte) (isCoverImageBg ? 1 : 0));
        dest.writeInt(cameraSupport);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumParam> CREATOR = new Creator<AlbumParam>() {
        @Override
        public AlbumParam createFromParcel(Parcel in) {
            return new AlbumParam(in);
        }

        @Override
        public AlbumParam[] newArray(int size) {
            return new AlbumParam[size];
        }
    };
}
