/*
 * Lists the render status strings as constants and ties them to a @StringDef annotation, so lint
 * limits String values marked with it to these six; SOURCE retention keeps the annotation out of
 * compiled classes.
 */
package com.ea.gp.nbalivecompanion.models;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RenderStatus {
    public static final String QUEUED = "QUEUED";
    public static final String CREATED = "CREATED";
    public static final String FAILED = "FAILED";
    public static final String PENDING_APPROVAL = "PENDING_APPROVAL";
    public static final String DEAD_LETTER = "DEAD_LETTER";
    public static final String EXPIRED = "EXPIRED";

    @StringDef({
            QUEUED, CREATED, FAILED, PENDING_APPROVAL, DEAD_LETTER, EXPIRED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderStatusDef {
    }
}
