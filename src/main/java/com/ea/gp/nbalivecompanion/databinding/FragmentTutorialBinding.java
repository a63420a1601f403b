/*
 * Exposes the tutorial pager and its dot row from fragment_tutorial, with no data bound. The
 * constructor runs mapBindings once into a three-slot array and casts slot 1 to the ViewPager and
 * slot 2 to the LinearLayout. mDirtyFlags, guarded by the object's lock, connects invalidateAll,
 * hasPendingBindings and executeBindings so the library's rebind cycle runs, though
 * executeBindings only clears it. inflate and bind both lead to the layout-tag check before
 * construction.
 */
package com.ea.gp.nbalivecompanion.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ea.gp.nbalivecompanion.R;

/**
 * Holds references for fragment_tutorial: the tutorial pager and the row holding its page dots. No
 * variables are bound.
 */
public class FragmentTutorialBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings gets null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout pagerDotHolder;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    private final ViewGroup mboundView0;
    /**
     * 1 while a rebind is pending, 0 after executeBindings; only touched inside synchronized
     * (this).
     */
    private long mDirtyFlags;

    static {
        // Slot 0 is the root; the ids take slots 1 to 2. The constructor's casts read the same
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.pagerDotHolder, 2);
    }

    public FragmentTutorialBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // No observed fields, consistent with onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Size 3: root in slot 0, viewPager in 1, pagerDotHolder in 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // pagerDotHolder is read from slot 2 and viewPager from slot 1; the casts throw
        // ClassCastException if the layout puts another class at either id.
        this.pagerDotHolder = (LinearLayout) bindings[2];
        this.viewPager = (ViewPager) bindings[1];
        this.mboundView0 = (ViewGroup) bindings[0];
        // Removes the layout tag so this root fails the tag check if bind() is called on it again.
        this.mboundView0.setTag(null);
        // Makes the binding retrievable from its root view.
        setRootTag(root);
        // Starts with a rebind pending, which only resets the flag when it runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The read flags are not used further; clearing them ends the pending rebind.
     */
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reports success for every id and keeps nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @NonNull
    public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_tutorial, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is given, so the root's XML layout parameters are not applied; bind checks the
        // tag afterward.
        return bind(inflater.inflate(R.layout.fragment_tutorial, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentTutorialBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentTutorialBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Anything but this layout's root tag, including null or a root already bound, throws.
        if ("layout/fragment_tutorial_0".equals(view.getTag())) {
            return new FragmentTutorialBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
