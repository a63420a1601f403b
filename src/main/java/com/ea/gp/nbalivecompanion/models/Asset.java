/*
 * Holds the identity and metadata of one paper-doll asset and carries it across Parcel boundaries.
 * writeToParcel and the Parcel constructor share one field order, and subclasses extend it by
 * appending their own fields after the call to super. equals uses compareIdTo, but hashCode never
 * looks at the id. A subclass can therefore change how ids compare without breaking the rule that
 * equal objects hash alike.
 */
package com.ea.gp.nbalivecompanion.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

/**
 * Base of the paper-doll assets. Each concrete subclass supplies its own CREATOR and reads the
 * base fields first through the Parcel constructor. Two assets are equal when type, id (as
 * compareIdTo sees it) and key match, so assets can be used as HashMap keys and with indexOf.
 */
public abstract class Asset implements Parcelable {

    /**
     * -1 stands for no skin tone; Player and PlayerMetaData start their tone fields from it.
     */
    public static final int INVALID_SKIN_TONE = -1;
    public static final int BLANK_HAIR_ID = -1;
    public static final int BLANK_FACIAL_HAIR_ID = -1;

    private int assetId;
    private String assetKey;
    private String imageName;
    private AssetType assetType;
    private Date lastModified;
    private String author;
    private String downloadUrl;

    /**
     * Assets made this way have no download URL.
     */
    public Asset(int assetId, String assetKey, String imageName, AssetType assetType,
                 Date lastModified, String author) {
        this(assetId, assetKey, imageName, assetType, lastModified, author, null);
    }

    /**
     * Protected, so only subclasses such as PlayerHead can pass a download URL.
     */
    protected Asset(int assetId, String assetKey, String imageName, AssetType assetType,
                    Date lastModified, String author, String downloadUrl) {
        this.assetId = assetId;
        this.assetKey = assetKey;
        this.imageName = imageName;
        this.assetType = assetType;
        this.lastModified = lastModified;
        this.author = author;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A stored 0 means "no date",
     * as in PlayerRender.
     */
    public Asset(Parcel in) {
        assetId = in.readInt();
        assetKey = in.readString();
        imageName = in.readString();
        // A null type that was written comes back as null.
        assetType = (AssetType) in.readSerializable();
        long time = in.readLong();
        // A date of exactly epoch 0 cannot be told apart from no date and comes back as null.
        if (time != 0L) {
            lastModified = new Date(time);
        }
        author = in.readString();
        downloadUrl = in.readString();
    }

    public int getAssetId() {
        return assetId;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public AssetType getAssetType() {
        return assetType;
    }

    /**
     * Null when the asset has nothing to download.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Orders two assets by id, for example ids 3 and 5 give -2. Subclasses may compare another
     * number that identifies them.
     */
    protected int compareIdTo(Asset asset) {
        // The difference is zero exactly when the ids are equal, even if the subtraction wraps,
        // and zero is all that equals checks.
        return assetId - asset.assetId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Asset)) {
            return false;
        }
        Asset asset = (Asset) o;
        // == is enough for enum constants. TextUtils.equals treats two null keys as equal.
        return assetType == asset.assetType
                && compareIdTo(asset) == 0
                && TextUtils.equals(assetKey, asset.assetKey);
    }

    /**
     * Built from the type and key only, which equal assets always share.
     */
    @Override
    public int hashCode() {
        // Assets that differ only in id fall into the same bucket and are told apart by equals.
        int result = assetType != null ? assetType.hashCode() : 0;
        result = 31 * result + (assetKey != null ? assetKey.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the Parcel constructor. Subclasses call this first and
     * write their own fields after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(assetId);
        dest.writeString(assetKey);
        dest.writeString(imageName);
        dest.writeSerializable(assetType);
        // A null date is written as 0, which the Parcel constructor turns back into null.
        dest.writeLong(lastModified != null ? lastModified.getTime() : 0L);
        dest.writeString(author);
        dest.writeString(downloadUrl);
    }
}
