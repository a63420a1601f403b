/*
 * Collects at most one asset per AssetType and parcels them as a count followed by each asset
 * tagged with its class. Both the Parcel constructor and callers add assets through putAsset, so
 * the same rules apply to a bundle read from a parcel and one built by hand.
 */
package com.ea.gp.nbalivecompanion.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The assets that make up one paper doll, at most one per AssetType.
 */
public class AssetBundle implements Parcelable {

    /**
     * An EnumMap iterates in AssetType declaration order, which fixes the order that getAllAssets
     * and writeToParcel see.
     */
    private final Map<AssetType, Asset> assets = new EnumMap<>(AssetType.class);

    public static AssetBundle newInstance() {
        return new AssetBundle();
    }

    /**
     * Private: new bundles come from newInstance, parcelled ones from CREATOR.
     */
    private AssetBundle() {
    }

    /**
     * Each asset is read back with the class name written next to it, so every concrete asset
     * class needs a CREATOR.
     */
    protected AssetBundle(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Asset's class loader resolves the written class name. A null read is dropped by
            // putAsset, so the bundle can end up holding fewer assets than count.
            putAsset((Asset) in.readParcelable(Asset.class.getClassLoader()));
        }
    }

    public static final Parcelable.Creator<AssetBundle> CREATOR = new Parcelable.Creator<AssetBundle>() {
        @Override
        public AssetBundle createFromParcel(Parcel in) {
            return new AssetBundle(in);
        }

        @Override
        public AssetBundle[] newArray(int size) {
            return new AssetBundle[size];
        }
    };

    /**
     * Replaces the asset of the same type. A null asset is ignored and leaves the bundle as it was.
     */
    public void putAsset(Asset asset) {
        if (asset != null) {
            // An asset whose type is null makes EnumMap.put throw NullPointerException.
            assets.put(asset.getAssetType(), asset);
        }
    }

    /**
     * Null when the bundle holds no asset of that type.
     */
    public Asset getAssetForType(AssetType assetType) {
        return assets.get(assetType);
    }

    /**
     * A new list in AssetType order (Head, Skin, Hair, FacialHair), without gaps for missing types.
     */
    public List<Asset> getAllAssets() {
        // A copy, so changing the returned list leaves the bundle unchanged.
        return new ArrayList<>(assets.values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size goes first so that the reader knows how many parcelables follow.
        dest.writeInt(assets.size());
        for (Asset asset : assets.values()) {
            dest.writeParcelable(asset, flags);
        }
    }
}
