/*
 * Immutable value for one tutorial card: an image referenced by its drawable resource id, a
 * caption and call-to-action text, all fixed at construction and exposed through getters.
 */
package com.ea.gp.nbalivecompanion.models;

public class TutorialCard {

    private final String caption;
    private final int drawableId;
    private final String callToAction;

    public TutorialCard(int drawableId, String caption, String callToAction) {
        this.drawableId = drawableId;
        this.caption = caption;
        this.callToAction = callToAction;
    }

    public String getCaption() {
        return caption;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
