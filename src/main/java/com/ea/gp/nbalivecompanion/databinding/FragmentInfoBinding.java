/*
 * Binds the info screen layout once and exposes its app name and version text views and its six
 * styled buttons as public fields. Callers go through inflate or bind, which reach the
 * constructor; it maps the view tree into nine slots and assigns each field from its slot. Without
 * binding variables, the remaining methods only manage the pending-rebind flag.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.StyledButton;

public class FragmentInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table for mapBindings; the ids take slots 1 to 8 because the ScrollView root owns
     * slot 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView appNameTextView;
    @NonNull
    public final TextView appVersionTextView;
    @NonNull
    public final StyledButton customerSupportTextView;
    @NonNull
    public final StyledButton forumsTextView;
    @NonNull
    public final StyledButton legalAgreementsTextView;
    @NonNull
    public final StyledButton legalNoticesTextView;
    @NonNull
    public final StyledButton logoutButton;
    @NonNull
    private final ScrollView mboundView0;
    private long mDirtyFlags;
    @NonNull
    public final StyledButton usageSharingTextView;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_name_text_view, 1);
        sViewsWithIds.put(R.id.app_version_text_view, 2);
        sViewsWithIds.put(R.id.customer_support_text_view, 3);
        sViewsWithIds.put(R.id.forums_text_view, 4);
        sViewsWithIds.put(R.id.legal_agreements_text_view, 5);
        sViewsWithIds.put(R.id.legal_notices_text_view, 6);
        sViewsWithIds.put(R.id.usage_sharing_text_view, 7);
        sViewsWithIds.put(R.id.logout_button, 8);
    }

    public FragmentInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Nine slots hold the root at 0 and eight ids; logoutButton is slot 8 while
        // usageSharingTextView is slot 7, so the slot, not field order, decides each cast.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.appNameTextView = (TextView) bindings[1];
        this.appVersionTextView = (TextView) bindings[2];
        this.customerSupportTextView = (StyledButton) bindings[3];
        this.forumsTextView = (StyledButton) bindings[4];
        this.legalAgreementsTextView = (StyledButton) bindings[5];
        this.legalNoticesTextView = (StyledButton) bindings[6];
        this.logoutButton = (StyledButton) bindings[8];
        this.mboundView0 = (ScrollView) bindings[0];
        // The root's layout/fragment_info_0 tag is cleared once mapped, so it will not match
        // bind's check again.
        this.mboundView0.setTag(null);
        this.usageSharingTextView = (StyledButton) bindings[7];
        // Records this binding on the root view so the library can find it from that view later.
        setRootTag(root);
        // Moves mDirtyFlags from -1 to 1 and asks for a rebind, which executeBindings then clears
        // to 0.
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
            // True from construction until executeBindings runs, and again after each
            // invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no observed field change triggers a rebind.
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @NonNull
    public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Delegates inflation and binding to the library, which attaches to root only when
        // attachToRoot is true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then reuses bind so the same tag check
        // applies.
        return bind(inflater.inflate(R.layout.fragment_info, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag, null included, whenever the view is not
        // the root of fragment_info.
        if ("layout/fragment_info_0".equals(view.getTag())) {
            return new FragmentInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
