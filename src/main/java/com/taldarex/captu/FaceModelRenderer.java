/*
 * Renderer contract for face models whose drawing style is chosen by a set of DrawFlag values.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.util.EnumSet;
import java.util.Set;

public interface FaceModelRenderer extends ModelRenderer<FaceModel> {
    @NonNull
    Set<DrawFlag> getDrawFlags();

    void setDrawFlags(@NonNull Set<DrawFlag> flags);

    enum DrawFlag {
        /**
         * Each flag has its own bit, so a set can fold into a mask: TEXTURED is 1, LIT is 2, and
         * both give 3.
         */
        TEXTURED(1 << 0), LIT(1 << 1);

        public static final EnumSet<DrawFlag> ONLY_LIT = EnumSet.of(LIT);
        public static final EnumSet<DrawFlag> ONLY_TEXTURED = EnumSet.of(TEXTURED);
        public static final EnumSet<DrawFlag> TEXTURED_LIT = EnumSet.allOf(DrawFlag.class);
        final int bit;

        DrawFlag(int bit) {
            this.bit = bit;
        }
    }
}
