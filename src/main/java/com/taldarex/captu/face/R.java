package com.taldarex.captu.face;

public final class R {
    public static final class attr {
        public static final int captu_maxModelRotation = 0x7f040052;
        public static final int captu_modelScale = 0x7f040053;
        public static final int captu_opaque = 0x7f040054;
        public static final int captu_touchPanEnabled = 0x7f040055;
        public static final int captu_touchScaleEnabled = 0x7f040056;
    }
    public static final class string {
        public static final int app_name = 0x7f100028;
    }
    public static final class styleable {
        public static final int[] captu_FaceModelView = {
            0x7f040052, 0x7f040053, 0x7f040054, 0x7f040055,
            0x7f040056
        };
        public static final int captu_FaceModelView_captu_maxModelRotation = 0;
        public static final int captu_FaceModelView_captu_modelScale = 1;
        public static final int captu_FaceModelView_captu_opaque = 2;
        public static final int captu_FaceModelView_captu_touchPanEnabled = 3;
        public static final int captu_FaceModelView_captu_touchScaleEnabled = 4;
    }
}
