/*
 * Lists the four asset kinds; AssetBundle keys and orders its map by these constants.
 */
package com.ea.gp.nbalivecompanion.models;

/**
 * The kinds of paper-doll asset. Asset parcels this enum by Java serialization, which records
 * constant names, so both sides must share the same names.
 */
public enum AssetType {
    Head,
    Skin,
    Hair,
    FacialHair,
}
