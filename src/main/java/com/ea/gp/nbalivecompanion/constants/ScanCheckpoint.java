/*
 * Steps of a scan and render flow, each mapped to a lowercase snake_case identifier that
 * getCheckpoint returns, so callers receive that string rather than the enum name.
 */
package com.ea.gp.nbalivecompanion.constants;

public enum ScanCheckpoint
{
    SCAN_FAILURE("scan_failure"),
    SCAN_PREVIEW_REJECT("scan_preview_reject"),
    SCAN_RENDER_ACCEPT("scan_render_accept"),
    SCAN_RENDER_REJECT("scan_render_reject"),
    SCAN_RENDER_FAILURE("scan_render_failure"),
    SCAN_RENDER_START("scan_render_start"),
    SCAN_RENDER_SUCCESS("scan_render_success"),
    SCAN_SUCCESS("scan_success"),
    START_SCAN("start_scan");

    private final String checkpoint;

    ScanCheckpoint(final String checkpoint)
    {
        this.checkpoint = checkpoint;
    }

    public String getCheckpoint()
    {
        return checkpoint;
    }
}
