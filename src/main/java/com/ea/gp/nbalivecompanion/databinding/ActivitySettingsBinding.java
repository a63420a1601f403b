/*
 * Wraps the settings layout, exposing its title text view, a LinearLayout and an opt-in switch as
 * fields while binding no data to them. The constructor hands the root to mapBindings, which fills
 * a four-slot array from the ID table below. It then casts each slot, tags the root with this
 * binding and requests a first rebind. Rebinding only takes and clears the dirty flags under the
 * lock.
 */
package com.ea.gp.nbalivecompanion.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.UnderlineTextView;

public class ActivitySettingsBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;

    /**
     * Only the root and the views whose IDs appear here are captured; any other ID in the layout
     * gets no field unless it is added here with a free slot and a matching cast.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title_text_view, 1);
        sViewsWithIds.put(R.id.crashlytics_layout, 2);
        sViewsWithIds.put(R.id.opt_in_data_collection_switch, 3);
    }

    @NonNull
    public final LinearLayout crashlyticsLayout;

    @NonNull
    private final ConstraintLayout mboundView0;

    @NonNull
    public final SwitchCompat optInDataCollectionSwitch;
    @NonNull
    public final UnderlineTextView titleTextView;

    private long mDirtyFlags = -1L;

    public ActivitySettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);

        // The count 4 must exceed the largest slot number used below, 3, or mapBindings has no
        // room for that view.
        Object[] bindings = mapBindings(
                bindingComponent,
                root,
                4,
                sIncludes,
                sViewsWithIds
        );

        crashlyticsLayout = (LinearLayout) bindings[2];
        mboundView0 = (ConstraintLayout) bindings[0];
        // After mapping, the root's layout tag is set to null, which is why a second bind on this
        // same view fails the tag check.
        mboundView0.setTag(null);
        optInDataCollectionSwitch = (SwitchCompat) bindings[3];
        titleTextView = (UnderlineTextView) bindings[1];

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with 1L; executeBindings reads no individual bits, so only the
            // nonzero state matters.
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
            // Doing the read and the reset in one synchronized block means an invalidateAll that
            // arrives after this block leaves the flags nonzero for the next pass.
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
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(
                inflater,
                root,
                attachToRoot,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<com.ea.gp.nbalivecompanion.databinding.ActivitySettingsBinding>inflate(inflater, R.layout.activity_settings, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(
                inflater,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false, the inflated root is returned on its own, and
        // bind then validates its tag.
        return bind(
                inflater.inflate(R.layout.activity_settings, null, false),
                bindingComponent
        );
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View view) {
        return bind(
                view,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The expected string is the tag this layout's root carries when inflated; any other
        // value, including null, throws a RuntimeException.
        if (!"layout/activity_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.ea.gp.nbalivecompanion.databinding.ActivitySettingsBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
