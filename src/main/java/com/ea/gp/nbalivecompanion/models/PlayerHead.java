/*
 * Extends Asset with a head variant and a preview flag and writes both to the parcel after the
 * base fields. The constructor fixes the asset type to Head.
 */
package com.ea.gp.nbalivecompanion.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A head image asset with the URL it is downloaded from. Its asset type is always Head.
 */
public class PlayerHead extends Asset {

    /**
     * Parcelled by Java serialization, which records constant names.
     */
    public enum HeadType {
        SKINNY,
        AVERAGE,
        THUMBNAIL,
    }

    private HeadType headType;
    /**
     * This class has no setter for preview; only the Parcel constructor assigns it.
     */
    private boolean preview;

    public PlayerHead(int id, String key, String filename, Date date, String downloadUrl, HeadType headType) {
        // author is passed as null; downloadUrl goes to Asset unchanged.
        super(id, key, filename, AssetType.Head, date, null, downloadUrl);
        this.headType = headType;
    }

    /**
     * The base Asset fields are read first, then the head type and the preview flag, mirroring
     * writeToParcel.
     */
    public PlayerHead(Parcel in) {
        super(in);
        headType = (HeadType) in.readSerializable();
        // The flag travels as one byte, which writeToParcel writes as 1 for true and 0 for false.
        preview = in.readByte() != 0;
    }

    /**
     * AssetBundle rebuilds assets from their class name, so this CREATOR is what restores a head
     * inside a bundle.
     */
    public static final Parcelable.Creator<PlayerHead> CREATOR = new Parcelable.Creator<PlayerHead>() {
        @Override
        public PlayerHead createFromParcel(Parcel in) {
            return new PlayerHead(in);
        }

        @Override
        public PlayerHead[] newArray(int size) {
            return new PlayerHead[size];
        }
    };

    public HeadType getHeadType() {
        return headType;
    }

    /**
     * A preview head is one shown before the player approved it; it is false unless set.
     */
    public boolean isPreview() {
        return preview;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first. Changing this order would misalign the reads in
        // PlayerHead(Parcel).
        super.writeToParcel(dest, flags);
        dest.writeSerializable(headType);
        dest.writeByte((byte) (preview ? 1 : 0));
    }
}
