/*
 * Holds one avatar record: ids with matching names for type, status and gallery, an order number,
 * a recent flag and the image link. Only the link can be read back here; the other fields have
 * setters only.
 */
package com.ea.gp.nbalivecompanion.models;

/**
 * One avatar entry of the account's avatar list. Link is the URL of the avatar image.
 */
public class UserAvatar {

    private int avatarId;
    private int orderNumber;
    private boolean isRecent;
    private String link;
    private int typeId;
    private String typeName;
    private int statusId;
    private String statusName;
    private int galleryId;
    private String galleryName;

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setIsRecent(boolean isRecent) {
        this.isRecent = isRecent;
    }

    /**
     * Null until setLink is called.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setGalleryId(int galleryId) {
        this.galleryId = galleryId;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }
}
