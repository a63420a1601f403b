/*
 * Copies a RelativeLayout.LayoutParams field by field into a new instance, so the copy can be
 * edited without changing the source.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.widget.RelativeLayout;

/**
 * Helpers for copying layout params, so a view can get changed params without touching the
 * instance it shares with its parent's last layout pass.
 */
public class LayoutParamsUtil {

    /**
     * A new instance with the same width, height, margins, alignWithParent flag and every rule
     * (including anchor view ids) as the source. Margins are copied as left/top/right/bottom only,
     * so a later setMargins on the copy is not overridden by a start or end margin.
     */
    public static RelativeLayout.LayoutParams cloneParams(RelativeLayout.LayoutParams source) {
        // Width and height are copied as raw values, so MATCH_PARENT and WRAP_CONTENT stay
        // symbolic instead of becoming pixel sizes.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(source.width, source.height);
        params.setMargins(source.leftMargin, source.topMargin, source.rightMargin, source.bottomMargin);
        params.alignWithParent = source.alignWithParent;

        // getRules is indexed by verb, and a value of 0 means the verb is unset. Only set verbs
        // are copied, each with its stored value (an anchor id or a flag) unchanged.
        int[] rules = source.getRules();
        for (int verb = 0; verb < rules.length; verb++) {
            if (rules[verb] != 0) {
                params.addRule(verb, rules[verb]);
            }
        }
        return params;
    }
}
