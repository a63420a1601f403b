/*
 * Binds the open-source-licenses layout to typed view fields without evaluating any data
 * expressions. A static inflate or bind call produces the view tree and checks its root tag. The
 * constructor then uses mapBindings to collect the root plus three views found by ID into an
 * array, and casts each slot into a field. The dirty flags only track whether a rebind is pending;
 * executeBindings clears them and writes nothing to the views.
 */
package com.ea.gp.nbalivecompanion.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.NBALive2019TextView;

public class ActivityOpenSourceLicensesBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;

    /**
     * Maps each view ID to its slot in the array built by mapBindings. Slot 0 is the root, so
     * these IDs use 1 to 3, and the casts in the constructor must use the same numbers.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.open_source_licenses_text_view, 1);
        sViewsWithIds.put(R.id.app_version_text_view, 2);
        sViewsWithIds.put(R.id.help_text_view, 3);
    }

    @NonNull
    public final NBALive2019TextView appVersionTextView;
    @NonNull
    public final NBALive2019TextView helpTextView;

    @NonNull
    private final LinearLayout mboundView0;

    @NonNull
    public final NBALive2019TextView openSourceLicensesTextView;

    /**
     * Starts at -1L, with all 64 bits set, so the binding counts as pending even before
     * invalidateAll runs; any nonzero value means pending.
     */
    private long mDirtyFlags = -1L;

    public ActivityOpenSourceLicensesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);

        // 4 is the array size: the root at slot 0 plus the three ID slots. An ID mapped to slot 4
        // or higher would not fit.
        Object[] bindings = mapBindings(
                bindingComponent,
                root,
                4,
                sIncludes,
                sViewsWithIds
        );

        appVersionTextView = (NBALive2019TextView) bindings[2];
        helpTextView = (NBALive2019TextView) bindings[3];
        mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout tag on the root once it has been mapped; bind checks that tag, so
        // binding this same root a second time throws.
        mboundView0.setTag(null);
        openSourceLicensesTextView = (NBALive2019TextView) bindings[1];

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long executeDirtyFlags;

        synchronized (this) {
            // Reading and zeroing the flags under the lock ends the pending state that
            // hasPendingBindings reports.
            executeDirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @NonNull
    public static ActivityOpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(
                inflater,
                root,
                attachToRoot,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityOpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<com.ea.gp.nbalivecompanion.databinding.ActivityOpenSourceLicensesBinding>inflate(inflater, R.layout.activity_open_source_licenses, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityOpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(
                inflater,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityOpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no parent layout params, then runs the same
        // tag check as bind.
        return bind(
                inflater.inflate(R.layout.activity_open_source_licenses, null, false),
                bindingComponent
        );
    }

    @NonNull
    public static ActivityOpenSourceLicensesBinding bind(@NonNull View view) {
        return bind(
                view,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityOpenSourceLicensesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_open_source_licenses_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.ea.gp.nbalivecompanion.databinding.ActivityOpenSourceLicensesBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Holds no variables, so the id and value are ignored and true is still returned.
        return true;
    }
}
