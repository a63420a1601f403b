/*
 * Binds the legal agreements layout to typed fields: a button row plus the EULA and privacy policy
 * buttons. The static id table assigns slots, mapBindings fills an array of that size from the
 * root, and the constructor casts the entries. The inflate and bind variants all reach the
 * constructor, and bind checks the root tag first. Nothing is bound to data.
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

public class ActivityLegalAgreementsBinding extends ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 3 hold the button row and the two buttons and slot 0 holds the root, which
        // matches the size of 4 passed to mapBindings.
        sViewsWithIds.put(R.id.button_layout, 1);
        sViewsWithIds.put(R.id.eula_view_button, 2);
        sViewsWithIds.put(R.id.privacy_policy_button, 3);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout buttonLayout;
    @NonNull
    public final com.ea.gp.nbalivecompanion.views.StyledButton eulaViewButton;
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;
    @NonNull
    public final com.ea.gp.nbalivecompanion.views.StyledButton privacyPolicyButton;

    public ActivityLegalAgreementsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.buttonLayout = (android.widget.LinearLayout) bindings[1];
        this.eulaViewButton = (com.ea.gp.nbalivecompanion.views.StyledButton) bindings[2];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // The root is kept only as a private field, and its tag is cleared once mapping is done.
        this.rootLayout.setTag(null);
        this.privacyPolicyButton = (com.ea.gp.nbalivecompanion.views.StyledButton) bindings[3];
        setRootTag(root);
        // The mDirtyFlags initializer ran once super returned and set every bit; invalidateAll now
        // replaces that value with 1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags are read under the lock, matching the writes in invalidateAll and
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so any id is accepted and nothing is stored.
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
            dirtyFlags = mDirtyFlags;
            // Clearing the flags is the whole rebind: no view is updated.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ActivityLegalAgreementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLegalAgreementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityLegalAgreementsBinding>inflate(inflater, R.layout.activity_legal_agreements, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityLegalAgreementsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLegalAgreementsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached with a null parent, so the caller must add the root view itself.
        return bind(inflater.inflate(R.layout.activity_legal_agreements, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityLegalAgreementsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityLegalAgreementsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Stops a view from a different layout being bound; the exception message carries the tag
        // that was found.
        if (!"layout/activity_legal_agreements_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLegalAgreementsBinding(bindingComponent, view);
    }
}
