/*
 * Describes an open camera: its field of view, size, facing, orientation and settings. It also
 * describes frames as raw bytes with width, height, per-plane strides and a format code. A
 * FrameProducer takes a FrameListener along with a Handler to deliver frames to.
 */
package com.taldarex.captu;

import android.os.Handler;
import android.support.annotation.NonNull;

public interface CaptureCamera {
    interface FrameProducer {

        interface FrameListener {
            void onFrame(@NonNull Frame frame);
        }

        void setFrameListener(FrameListener listener, Handler handler);
    }

    interface Frame {

        byte[] getData();
        int getWidth();
        int getHeight();
        /**
         * One stride per plane, so the array length follows the frame's format.
         */
        int[] getStrides();
        int getFormat();
    }

    float getFov();

    int getWidth();

    int getHeight();

    Facing getFacing();

    int getRotationToScreen();

    int getSensorOrientation();

    String getRawSettings();

    enum Facing {
        FRONT("front"),
        BACK("back");

        private final String description;

        Facing(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            // For example, FRONT prints as Facing{description='front'}.
            return "Facing{" +
                    "description='" + description + '\'' +
                    '}';
        }
    }
}
