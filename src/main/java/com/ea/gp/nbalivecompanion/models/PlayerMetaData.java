/*
 * Holds render placement values: five PointF values for beard and hair, an eye colour string and a
 * skin tone int. It has setters only, and nothing in it checks the values, so any point or tone is
 * stored as given.
 */
package com.ea.gp.nbalivecompanion.models;

import android.graphics.PointF;

/**
 * Placement data that comes with a render: where the beard and hair sit on the head, the eye
 * colour and the skin tone. Fields that the server leaves out keep these defaults: null points,
 * a null eye colour and Asset.INVALID_SKIN_TONE.
 */
public class PlayerMetaData {

    /**
     * A PointF is kept by reference, so later changes to the passed point also show here.
     */
    private PointF beardOffset;
    private PointF beardPivot;
    private PointF beardScale;
    private PointF hairPivot;
    private PointF hairScale;
    private String eyeColor;
    /**
     * -1 marks a tone that was never set.
     */
    private int skintone = Asset.INVALID_SKIN_TONE;

    public void setBeardOffset(PointF beardOffset) {
        this.beardOffset = beardOffset;
    }

    public void setBeardPivot(PointF beardPivot) {
        this.beardPivot = beardPivot;
    }

    public void setBeardScale(PointF beardScale) {
        this.beardScale = beardScale;
    }

    public void setHairPivot(PointF hairPivot) {
        this.hairPivot = hairPivot;
    }

    public void setHairScale(PointF hairScale) {
        this.hairScale = hairScale;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public void setSkintone(int skintone) {
        this.skintone = skintone;
    }
}
