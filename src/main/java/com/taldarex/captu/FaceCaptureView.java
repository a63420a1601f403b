/*
 * Binds the generic CaptureView contract to the face capture system and face capture renderer
 * types.
 */
package com.taldarex.captu;

public interface FaceCaptureView extends CaptureView<FaceCaptureSystem, FaceCaptureRenderer> {
}
