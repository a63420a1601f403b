/*
 * Binds the EULA screen layout, whose root holds a web view and a close button, to typed view
 * fields. The static table gives each view with an id a slot. The constructor fills the fields
 * from the array that mapBindings builds, and every inflate and bind factory ends in that
 * constructor. No variables or observable fields are bound, so a rebind only clears the dirty
 * flags.
 */
package com.ea.gp.nbalivecompanion.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.R;

public class ActivityEulaViewScreenBinding extends ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is taken by the root layout, so the ids start at 1; the count of 3 passed to
        // mapBindings must cover the root plus both ids.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.web_view, 1);
        sViewsWithIds.put(R.id.close_button, 2);
    }
    // views
    @NonNull
    public final com.ea.gp.nbalivecompanion.views.StyledButton closeButton;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final android.webkit.WebView webView;

    public ActivityEulaViewScreenBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.closeButton = (com.ea.gp.nbalivecompanion.views.StyledButton) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared after mapping, and setRootTag then attaches this binding to
        // the root view.
        this.rootLayout.setTag(null);
        this.webView = (android.webkit.WebView) bindings[1];
        setRootTag(root);
        // The mDirtyFlags initializer ran after super returned and set every bit; this call
        // narrows the flags to 1 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks the binding as pending; requestRebind then schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset under the same lock that invalidateAll uses, so a
            // rebind and an invalidation cannot interleave; nothing is written to any view.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ActivityEulaViewScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityEulaViewScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityEulaViewScreenBinding>inflate(inflater, R.layout.activity_eula_view_screen, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityEulaViewScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityEulaViewScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so that the tag
        // check applies.
        return bind(inflater.inflate(R.layout.activity_eula_view_screen, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityEulaViewScreenBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityEulaViewScreenBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's root tag, such as one from another layout, is
        // rejected with a RuntimeException.
        if (!"layout/activity_eula_view_screen_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityEulaViewScreenBinding(bindingComponent, view);
    }
}
