/*
 * Stand-in for the native telemetry library behind TrackingHelper's external functions (native-lib): a
 * Robolectric shadow that records each call, e.g. "TrackPageView(Splash,Splash)", in EVENTS.
 */
package com.ea.gp.nbalivecompanion.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(className = "com.ea.gp.nbalivecompanion.tracking.TrackingHelper")
public class ShadowTrackingHelper
{
    /**
     * Every call, in order.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected void TrackLogin(String status, String type)
    {
        record("TrackLogin", status, type);
    }

    @Implementation
    protected void TrackLogout()
    {
        record("TrackLogout");
    }

    @Implementation
    protected void TrackPreviewApproval(String sku, String gender, String skintone)
    {
        record("TrackPreviewApproval", sku, gender, skintone);
    }

    @Implementation
    protected void TrackPreviewRejected(String sku, String gender, String skintone)
    {
        record("TrackPreviewRejected", sku, gender, skintone);
    }

    @Implementation
    protected void TrackFinalRenderApproval(String sku, String gender)
    {
        record("TrackFinalRenderApproval", sku, gender);
    }

    @Implementation
    protected void TrackFinalRenderRejected(String sku, String gender)
    {
        record("TrackFinalRenderRejected", sku, gender);
    }

    @Implementation
    protected void TrackRenderError(String sku, String gender, String errorType)
    {
        record("TrackRenderError", sku, gender, errorType);
    }

    @Implementation
    protected void TrackUIInteraction(String interactionType, String pageTitle)
    {
        record("TrackUIInteraction", interactionType, pageTitle);
    }

    @Implementation
    protected void TrackPageView(String pageType, String pageTitle)
    {
        record("TrackPageView", pageType, pageTitle);
    }

    private static void record(String name, String... arguments)
    {
        EVENTS.add(name + "(" + String.join(",", arguments) + ")");
    }
}
