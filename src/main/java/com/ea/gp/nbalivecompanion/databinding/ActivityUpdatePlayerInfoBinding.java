/*
 * Binds the update-player-info layout, whose only captured view is the root RelativeLayout,
 * exposed as content; no data expressions are evaluated. mapBindings runs with a one-slot array
 * and no ID table, and the root is cast into content. The dirty flag merely records that a rebind
 * is due until executeBindings clears it.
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
import android.widget.RelativeLayout;

import com.ea.gp.nbalivecompanion.R;

public class ActivityUpdatePlayerInfoBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;

    /**
     * Null because no child view IDs are mapped; mapBindings then fills only the root slot.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final RelativeLayout content;

    private long mDirtyFlags = -1L;

    public ActivityUpdatePlayerInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);

        // Size 1 holds just slot 0, the root.
        Object[] bindings = mapBindings(
                bindingComponent,
                root,
                1,
                sIncludes,
                sViewsWithIds
        );

        content = (RelativeLayout) bindings[0];
        // Clearing the root's tag after mapping means the same view cannot pass bind's tag check
        // again.
        content.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marking the binding dirty before requestRebind keeps hasPendingBindings true until
            // the scheduled pass runs.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true for both -1L and 1L, and false only after executeBindings has set 0L.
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
            executeDirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so the only branch returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @NonNull
    public static ActivityUpdatePlayerInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(
                inflater,
                root,
                attachToRoot,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityUpdatePlayerInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Uses DataBindingUtil so the layout is inflated into root according to attachToRoot, and
        // the binding is created through its binding mapper.
        return DataBindingUtil.<com.ea.gp.nbalivecompanion.databinding.ActivityUpdatePlayerInfoBinding>inflate(inflater, R.layout.activity_update_player_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityUpdatePlayerInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(
                inflater,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityUpdatePlayerInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(
                inflater.inflate(R.layout.activity_update_player_info, null, false),
                bindingComponent
        );
    }

    @NonNull
    public static ActivityUpdatePlayerInfoBinding bind(@NonNull View view) {
        // Passes DataBindingUtil's default component, which may be null, as the component.
        return bind(
                view,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityUpdatePlayerInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view not inflated from this layout, or one whose tag was already cleared, throws here
        // with its current tag in the message.
        if (!"layout/activity_update_player_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.ea.gp.nbalivecompanion.databinding.ActivityUpdatePlayerInfoBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
