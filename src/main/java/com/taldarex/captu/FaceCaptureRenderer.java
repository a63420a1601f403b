/*
 * Face capture renderer contract, adding a getter for the target face rectangle.
 */
package com.taldarex.captu;

import android.graphics.Rect;
import android.support.annotation.NonNull;

public interface FaceCaptureRenderer extends CaptureRenderer<FaceCaptureSystem> {
    @NonNull
    Rect getTargetFaceRect();
}
