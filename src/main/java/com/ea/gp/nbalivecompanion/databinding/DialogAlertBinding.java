/*
 * Binds the alert dialog layout, giving typed access to its root RelativeLayout plus the title and
 * message views, with no data bound to them. The constructor maps the tree into a three-slot
 * array, casts each slot to its field, clears the root tag, registers itself on the root and
 * schedules a rebind. executeBindings only resets the dirty flags, and setVariable accepts any id
 * without storing anything.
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
import android.widget.TextView;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.UnderlineTextView;

public class DialogAlertBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;

    /**
     * Title goes to slot 1 and message to slot 2; the constructor reads the same slots when
     * casting.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.message, 2);
    }

    @NonNull
    private final RelativeLayout mboundView0;

    @NonNull
    public final TextView message;
    @NonNull
    public final UnderlineTextView title;

    /**
     * Nonzero means a rebind is pending; -1L holds from field initialisation until invalidateAll
     * sets 1L.
     */
    private long mDirtyFlags = -1L;

    public DialogAlertBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);

        // Three slots: the root, title and message.
        Object[] bindings = mapBindings(
                bindingComponent,
                root,
                3,
                sIncludes,
                sViewsWithIds
        );

        mboundView0 = (RelativeLayout) bindings[0];
        mboundView0.setTag(null);
        message = (TextView) bindings[2];
        // Throws ClassCastException if the view with the title ID is not an UnderlineTextView.
        title = (UnderlineTextView) bindings[1];

        // Lets DataBindingUtil.getBinding return this object from the root view.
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
            // Zeroing the flags under the lock ends the pending state that hasPendingBindings
            // reports.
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
    public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(
                inflater,
                root,
                attachToRoot,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<com.ea.gp.nbalivecompanion.databinding.DialogAlertBinding>inflate(inflater, R.layout.dialog_alert, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(
                inflater,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then routes through bind so the same tag check applies.
        return bind(
                inflater.inflate(R.layout.dialog_alert, null, false),
                bindingComponent
        );
    }

    @NonNull
    public static DialogAlertBinding bind(@NonNull View view) {
        return bind(
                view,
                DataBindingUtil.getDefaultComponent()
        );
    }

    @NonNull
    public static DialogAlertBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/dialog_alert_0".equals(view.getTag())) {
            // Throws for any tag other than the dialog layout's marker, such as null after an
            // earlier bind has cleared it.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.ea.gp.nbalivecompanion.databinding.DialogAlertBinding(bindingComponent, view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored, and the result is true for every variable id.
        return true;
    }
}
