/*
 * Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric): records the kits the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric
{
    /**
     * Every kit passed to with, in order.
     */
    public static final List<Kit> KITS = Collections.synchronizedList(new ArrayList<Kit>());

    private Fabric()
    {
    }

    public static void with(Context context, Kit... kits)
    {
        // Ignores the context and only records the kits, whereas the real Fabric.with also
        // initializes each kit.
        Collections.addAll(KITS, kits);
    }
}
