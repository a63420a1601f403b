/*
 * Holds the state and asset URLs of one player's head render, along with gender and sku, and moves
 * it between components either as a Parcel or through Java serialization. Instances come from
 * three routes. The status constructor sets only the metadata URL, the completion date and the
 * three flags. The Builder sets every URL except the metadata one, plus gender and sku. The Parcel
 * constructor restores everything writeToParcel wrote, reading the fields in the same order they
 * are written, so the two methods must always change together.
 */
package com.ea.gp.nbalivecompanion.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class PlayerRender implements Parcelable, Serializable {

    private String metaDataUrl;
    private String headGeometryUrl;
    private String headTextureUrl;
    private String eyeTextureUrl;
    private String leftEyeGeometryUrl;
    private String rightEyeGeometryUrl;
    private Date completionDate;

    private boolean renderInProgress;
    private boolean error;
    private boolean renderPendingApproval;
    private int gender;
    private String sku;

    /**
     * No-argument constructor leaves every field at its default: null URLs and date, false flags
     * and gender 0.
     */
    public PlayerRender() {}

    public PlayerRender(String metaDataUrl, Date completionDate,
                        boolean renderInProgress, boolean error, boolean renderPendingApproval) {
        this.metaDataUrl = metaDataUrl;
        this.completionDate = completionDate;
        this.renderInProgress = renderInProgress;
        this.error = error;
        this.renderPendingApproval = renderPendingApproval;
    }

    /**
     * Copies the builder's values; metaDataUrl has no builder counterpart, so objects built this
     * way always have it null.
     */
    private PlayerRender(Builder builder) {
        headGeometryUrl = builder.headGeometryUrl;
        eyeTextureUrl = builder.eyeTextureUrl;
        headTextureUrl = builder.headTextureUrl;
        leftEyeGeometryUrl = builder.leftEyeGeometryUrl;
        rightEyeGeometryUrl = builder.rightEyeGeometryUrl;
        completionDate = builder.completionDate;
        renderInProgress = builder.renderInProgress;
        error = builder.error;
        renderInProgress = builder.renderInProgress;
        renderPendingApproval = builder.pendingApproval;
        gender = builder.gender;
        sku = builder.sku;
    }

    /**
     * Order here mirrors writeToParcel: metadata URL, three flag bytes, five asset URLs,
     * completion time, gender, sku. Reading any field out of order would shift every field after
     * it.
     */
    public PlayerRender(Parcel in) {
        metaDataUrl = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        renderInProgress = in.readByte() != 0;
        error = in.readByte() != 0;
        renderPendingApproval = in.readByte() != 0;
        eyeTextureUrl = in.readString();
        headGeometryUrl = in.readString();
        headTextureUrl = in.readString();
        leftEyeGeometryUrl = in.readString();
        rightEyeGeometryUrl = in.readString();
        // Zero is the marker writeToParcel uses for a missing date, so it is mapped back to null;
        // a Date whose time is exactly zero milliseconds also comes back as null.
        long time = in.readLong();
        if (time != 0L) {
            completionDate = new Date(time);
        }
        gender = in.readInt();
        sku = in.readString();
    }

    public boolean isRenderInProgress() {
        return renderInProgress;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isRenderPendingApproval() {
        return renderPendingApproval;
    }

    public String getHeadTextureUrl() {
        return headTextureUrl;
    }

    public String getEyeTextureUrl() {
        return eyeTextureUrl;
    }

    public String getHeadGeometryUrl() {
        return headGeometryUrl;
    }

    public String getLeftEyeGeometryUrl() {
        return leftEyeGeometryUrl;
    }

    public String getRightEyeGeometryUrl() {
        return rightEyeGeometryUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Lets Android rebuild single PlayerRender objects and arrays of them from a Parcel,
     * delegating to the Parcel constructor.
     */
    public static final Creator<PlayerRender> CREATOR = new Creator<PlayerRender>() {
        @Override
        public PlayerRender createFromParcel(Parcel in) {
            return new PlayerRender(in);
        }

        @Override
        public PlayerRender[] newArray(int size) {
            return new PlayerRender[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metaDataUrl);
        dest.writeByte((byte) (renderInProgress ? 1 : 0));
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeByte((byte) (renderPendingApproval ? 1 : 0));
        dest.writeString(eyeTextureUrl);
        dest.writeString(headGeometryUrl);
        dest.writeString(headTextureUrl);
        dest.writeString(leftEyeGeometryUrl);
        dest.writeString(rightEyeGeometryUrl);
        // A null date is sent as 0L so the reader can tell it is absent; for example, a completion
        // at 1000 ms writes 1000 and reads back as new Date(1000).
        if (completionDate != null) {
            dest.writeLong(completionDate.getTime());
        } else {
            dest.writeLong(0L);
        }
        dest.writeInt(gender);
        dest.writeString(sku);
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    /**
     * Fluent builder: the completion date is required up front, each setter returns the same
     * Builder so calls can chain, and every call to build() produces a separate PlayerRender from
     * the current values.
     */
    public static class Builder {

        private String headGeometryUrl;
        private String eyeTextureUrl;
        private String headTextureUrl;
        private String leftEyeGeometryUrl;
        private String rightEyeGeometryUrl;
        private Date completionDate;
        private boolean renderInProgress;
        private boolean error;
        private boolean pendingApproval;
        private int gender;
        private String sku;

        public Builder(Date completionDate) {
            this.completionDate = completionDate;
        }

        public Builder setHeadTextureUrl(String headTextureUrl) {
            this.headTextureUrl = headTextureUrl;
            return this;
        }

        public Builder setEyeTextureUrl(String eyeTextureUrl) {
            this.eyeTextureUrl = eyeTextureUrl;
            return this;
        }

        public Builder setHeadGeometryUrl(String headGeometryUrl) {
            this.headGeometryUrl = headGeometryUrl;
            return this;
        }

        public Builder setLeftEyeGeometryUrl(String leftEyeGeometryUrl) {
            this.leftEyeGeometryUrl = leftEyeGeometryUrl;
            return this;
        }

        public Builder setRightEyeGeometryUrl(String rightEyeGeometryUrl) {
            this.rightEyeGeometryUrl = rightEyeGeometryUrl;
            return this;
        }

        public Builder setRenderInProgress(boolean renderInProgress) {
            this.renderInProgress = renderInProgress;
            return this;
        }

        public Builder setError(boolean error) {
            this.error = error;
            return this;
        }

        public Builder setPendingApproval(boolean pendingApproval) {
            this.pendingApproval = pendingApproval;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public PlayerRender build() {
            return new PlayerRender(this);
        }
    }

}
