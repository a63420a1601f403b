package com.taldarex.captu;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

/**
 * Renders a corresponding capture system.
 *
 * @param <T> Capture system type
 */
public interface CaptureRenderer<T extends CaptureSystem> {

    void setCaptureSystem(@Nullable T system);

    PointF getScreenToCameraLocation(@NonNull PointF xy, boolean isFrontFacing);

    void setDrawFlags(@NonNull Set<DrawFlag> drawFlags);

    @NonNull
    Set<DrawFlag> getDrawFlags();

    enum DrawFlag {
        /**
         * The bit values are distinct (1, 2 and 4), so flags can be combined with
         * bitwise OR into one int.
         */
        CAMERA(1 << 0),
        UI(1 << 1),
        DEBUG(1 << 2);

        final int bit;
        DrawFlag(int bit) {this.bit = bit;}
    }
}
