/*
 * Gives typed access to the root and ten identified views of the face capture preview layout, so
 * callers use fields instead of findViewById. Every static inflate or bind method ends in the
 * constructor, which has the data binding library walk the view tree once, drop each identified
 * view into a numbered slot, and copy those slots into the public fields. The layout has no
 * binding variables or observed fields, so mDirtyFlags only records whether a rebind is pending
 * and executeBindings changes nothing on screen.
 */
package com.ea.gp.nbalivecompanion.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.GameFaceImageButton;
import com.ea.gp.nbalivecompanion.views.NBALive2019ScanTitleTextView;
import com.ea.gp.nbalivecompanion.views.NBALive2019TitleTextView;
import com.ea.gp.nbalivecompanion.views.SkintonePicker;
import com.taldarex.captu.FaceModelView;

public class FragmentFaceCapturePreviewBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view resource id to its slot in the array mapBindings fills; slot 0 is kept for
     * the layout root, so the ids start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout buttonLayout;
    @NonNull
    public final NBALive2019TitleTextView continueButton;
    @NonNull
    public final View divider;
    @NonNull
    public final GameFaceImageButton infoButton;
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Nonzero means a rebind is pending; the binding methods read and reset it under synchronized
     * (this).
     */
    private long mDirtyFlags;
    @NonNull
    public final FaceModelView modelPreview;
    @NonNull
    public final NBALive2019TitleTextView rescanButton;
    @NonNull
    public final LinearLayout skintoneGroup;
    @NonNull
    public final SkintonePicker skintonePicker;
    @NonNull
    public final NBALive2019TitleTextView skintoneText;
    @NonNull
    public final NBALive2019ScanTitleTextView titleTextView;

    static {
        // The constructor requests 11 slots: slot 0 for the root plus the ten ids below, numbered
        // 1 to 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_text_view, 1);
        sViewsWithIds.put(R.id.divider, 2);
        sViewsWithIds.put(R.id.infoButton, 3);
        sViewsWithIds.put(R.id.modelPreview, 4);
        sViewsWithIds.put(R.id.button_layout, 5);
        sViewsWithIds.put(R.id.rescanButton, 6);
        sViewsWithIds.put(R.id.skintoneGroup, 7);
        sViewsWithIds.put(R.id.skintonePicker, 8);
        sViewsWithIds.put(R.id.skintoneText, 9);
        sViewsWithIds.put(R.id.continueButton, 10);
    }

    public FragmentFaceCapturePreviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // mapBindings walks the tree from root and stores each view whose id appears in
        // sViewsWithIds at its slot, so R.id.modelPreview lands in bindings[4]; the root goes to
        // slot 0 because its tag ends in _0.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.buttonLayout = (LinearLayout) bindings[5];
        this.continueButton = (NBALive2019TitleTextView) bindings[10];
        this.divider = (View) bindings[2];
        this.infoButton = (GameFaceImageButton) bindings[3];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clearing the root's layout tag after mapping means bind's tag check no longer matches
        // this view.
        this.mboundView0.setTag(null);
        this.modelPreview = (FaceModelView) bindings[4];
        this.rescanButton = (NBALive2019TitleTextView) bindings[6];
        this.skintoneGroup = (LinearLayout) bindings[7];
        this.skintonePicker = (SkintonePicker) bindings[8];
        this.skintoneText = (NBALive2019TitleTextView) bindings[9];
        this.titleTextView = (NBALive2019ScanTitleTextView) bindings[1];
        setRootTag(root);
        // Replaces the all-bits-set -1 with 1 and schedules the first executeBindings pass.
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

    protected void executeBindings() {
        synchronized (this) {
            // Reading and resetting inside one lock means an invalidateAll that runs afterwards
            // leaves the flags at 1 for the next pass instead of being wiped.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @NonNull
    public static FragmentFaceCapturePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFaceCapturePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a parent, the library inflates the layout, attaches it only when attachToRoot is
        // true, and creates this binding from the layout id.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_face_capture_preview, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentFaceCapturePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFaceCapturePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Without a parent the inflater gets null and false, so the root's XML layout params are
        // not resolved against any container, and the result still goes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_face_capture_preview, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentFaceCapturePreviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFaceCapturePreviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this exact tag; a view inflated from another layout, such as one
        // tagged layout/fragment_info_0, makes this throw with its tag in the message.
        if ("layout/fragment_face_capture_preview_0".equals(view.getTag())) {
            return new FragmentFaceCapturePreviewBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
