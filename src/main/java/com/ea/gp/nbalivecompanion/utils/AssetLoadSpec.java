/*
 * Holds an Asset with the width and height it should be loaded at; newInstance just calls the
 * constructor. The three fields are set only in the constructor, and the class exposes nothing but
 * getters.
 */
package com.ea.gp.nbalivecompanion.utils;

import com.ea.gp.nbalivecompanion.models.Asset;

public class AssetLoadSpec {

    private Asset asset;
    private int requestedWidth;
    private int requestedHeight;

    public static AssetLoadSpec newInstance(Asset asset, int width, int height) {
        return new AssetLoadSpec(asset, width, height);
    }

    public AssetLoadSpec(Asset asset, int width, int height) {
        this.asset = asset;
        this.requestedWidth = width;
        this.requestedHeight = height;
    }

    public Asset getAsset() {
        return asset;
    }

    public int getRequestedWidth() {
        return requestedWidth;
    }

    public int getRequestedHeight() {
        return requestedHeight;
    }
}
