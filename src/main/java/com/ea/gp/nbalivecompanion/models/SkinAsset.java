/*
 * Specializes Asset for skin entries: the asset id doubles as the skin tone, the type is fixed to
 * AssetType.Skin, and a SkinType is carried alongside and appended after the parent's Parcel data.
 */
package com.ea.gp.nbalivecompanion.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SkinAsset extends Asset {

    private SkinType skinType;

    public SkinAsset(int skinId, String assetKey, String imageName,
                     Date lastModifiedDate, String author, SkinType skinType) {
        super(skinId, assetKey, imageName, AssetType.Skin, lastModifiedDate, author);
        this.skinType = skinType;
    }

    /**
     * Reads the parent's fields first, matching the order writeToParcel uses, then the serialized
     * SkinType.
     */
    public SkinAsset(Parcel in) {
        super(in);
        skinType = (SkinType) in.readSerializable();
    }

    public static final Parcelable.Creator<SkinAsset> CREATOR = new Parcelable.Creator<SkinAsset>() {
        @Override
        public SkinAsset createFromParcel(Parcel in) {
            return new SkinAsset(in);
        }

        @Override
        public SkinAsset[] newArray(int size) {
            return new SkinAsset[size];
        }
    };

    public int getSkintone() {
        return getAssetId();
    }

    public SkinType getSkinType() {
        return skinType;
    }

    @Override
    protected int compareIdTo(Asset asset) {
        if (asset instanceof SkinAsset) {
            return getSkintone() - ((SkinAsset) asset).getSkintone();
        } else {
            return super.compareIdTo(asset);
        }
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(skinType);
    }
}
