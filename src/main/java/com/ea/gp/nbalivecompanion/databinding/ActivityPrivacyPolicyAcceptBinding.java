/*
 * Gives the privacy-policy-accept screen typed access to its root ConstraintLayout, a text view, a
 * switch and a button, with no expression binding. Construction runs mapBindings over the inflated
 * tree, casts slots 0 to 3 into fields and marks the binding dirty; later rebinds only clear the
 * dirty flags. Every static inflate overload ends in the constructor, either directly through bind
 * or through DataBindingUtil.inflate.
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

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.NBALive2019TextView;
import com.ea.gp.nbalivecompanion.views.StyledButton;

public class ActivityPrivacyPolicyAcceptBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot numbers here are indices into the array from mapBindings; the constructor casts
        // acceptSwitch from slot 2 and acceptButton from slot 3, so the two lists must stay in
        // step.
        sViewsWithIds.put(R.id.eula_accept_text_view, 1);
        sViewsWithIds.put(R.id.accept_switch, 2);
        sViewsWithIds.put(R.id.accept_button, 3);
    }

    @NonNull
    public final StyledButton acceptButton;
    @NonNull
    public final SwitchCompat acceptSwitch;
    @NonNull
    public final NBALive2019TextView eulaAcceptTextView;

    @NonNull
    private final ConstraintLayout mboundView0;

    /**
     * Any nonzero value means a rebind is pending; -1L sets all 64 bits before the constructor
     * narrows the value to 1L.
     */
    private long mDirtyFlags = -1L;

    public ActivityPrivacyPolicyAcceptBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);

        Object[] bindings = mapBindings(
                bindingComponent,
                root,
                4,
                sIncludes,
                sViewsWithIds
        );

        acceptButton = (StyledButton) bindings[3];
        acceptSwitch = (SwitchCompat) bindings[2];
        eulaAcceptTextView = (NBALive2019TextView) bindings[1];
        // The root of the inflated tree lands in slot 0; this cast throws ClassCastException if
        // the layout's root is not a ConstraintLayout.
        mboundView0 = (ConstraintLayout) bindings[0];
        mboundView0.setTag(null);

        // Registers this binding on the root view so it can be looked up from that view later.
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Schedules executeBindings rather than running it now; the flag set above makes
        // hasPendingBindings report true in the meantime.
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
            executeDirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so there is no local field id to match and every callback returns
        // false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @NonNull
    public static ActivityPrivacyPolicyAcceptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(
                inflater,
                root,
                attachToRoot,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityPrivacyPolicyAcceptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate inflates into root, honouring attachToRoot, and reaches this
        // class's constructor through its binding mapper.
        return DataBindingUtil.<com.ea.gp.nbalivecompanion.databinding.ActivityPrivacyPolicyAcceptBinding>inflate(inflater, R.layout.activity_privacy_policy_accept, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityPrivacyPolicyAcceptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(
                inflater,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityPrivacyPolicyAcceptBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(
                inflater.inflate(R.layout.activity_privacy_policy_accept, null, false),
                bindingComponent
        );
    }

    @NonNull
    public static ActivityPrivacyPolicyAcceptBinding bind(@NonNull View view) {
        return bind(
                view,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static ActivityPrivacyPolicyAcceptBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag must equal this layout's marker exactly; a null tag or one from another layout
        // throws, with the tag in the message.
        if (!"layout/activity_privacy_policy_accept_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.ea.gp.nbalivecompanion.databinding.ActivityPrivacyPolicyAcceptBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
