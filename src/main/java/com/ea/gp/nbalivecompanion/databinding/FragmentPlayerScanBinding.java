/*
 * Exposes the player scan screen's views as typed fields: the name row, brand and preview images,
 * the surface view, the processing indicator and the rescan, share and edit controls. Inflating or
 * binding reaches the constructor, which maps the tree into thirteen slots once and assigns the
 * fields. Nothing is rebound afterwards because the layout declares no variables and observes no
 * fields, so the dirty-flag methods only report and clear a pending rebind.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.NBALive2019TitleTextView;
import com.ea.gp.nbalivecompanion.views.hdl.HDLSurfaceView;

public class FragmentPlayerScanBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps twelve view ids to slots 1 through 12 for mapBindings; slot 0 stays reserved for the
     * RelativeLayout root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView brandImageView;
    @NonNull
    public final LinearLayout buttonLayout;
    @NonNull
    public final NBALive2019TitleTextView editImageView;
    @NonNull
    public final NBALive2019TitleTextView firstName;
    @NonNull
    public final NBALive2019TitleTextView lastName;
    /**
     * The layout root, found by its tag ending in _0 rather than by an id.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    private long mDirtyFlags;
    @NonNull
    public final LinearLayout nameLayout;
    @NonNull
    public final ImageView previewImageView;
    @NonNull
    public final LinearLayout processingScanLayout;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final NBALive2019TitleTextView rescanImageView;
    @NonNull
    public final NBALive2019TitleTextView shareImageView;
    @NonNull
    public final HDLSurfaceView surfaceView;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.name_layout, 1);
        sViewsWithIds.put(R.id.first_name, 2);
        sViewsWithIds.put(R.id.last_name, 3);
        sViewsWithIds.put(R.id.brand_image_view, 4);
        sViewsWithIds.put(R.id.surface_view, 5);
        sViewsWithIds.put(R.id.preview_image_view, 6);
        sViewsWithIds.put(R.id.processing_scan_layout, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
        sViewsWithIds.put(R.id.button_layout, 9);
        sViewsWithIds.put(R.id.rescan_image_view, 10);
        sViewsWithIds.put(R.id.share_image_view, 11);
        sViewsWithIds.put(R.id.edit_image_view, 12);
    }

    public FragmentPlayerScanBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // 13 slots cover the root at 0 and the twelve mapped ids, one more than the highest slot
        // number, 12.
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.brandImageView = (ImageView) bindings[4];
        this.buttonLayout = (LinearLayout) bindings[9];
        // Fields are assigned by slot, not layout order: editImageView comes from slot 12, the
        // last entry in the id table.
        this.editImageView = (NBALive2019TitleTextView) bindings[12];
        this.firstName = (NBALive2019TitleTextView) bindings[2];
        this.lastName = (NBALive2019TitleTextView) bindings[3];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Once mapped, the root's tag is reset to null, so bind's tag comparison fails for this
        // view from now on.
        this.mboundView0.setTag(null);
        this.nameLayout = (LinearLayout) bindings[1];
        this.previewImageView = (ImageView) bindings[6];
        this.processingScanLayout = (LinearLayout) bindings[7];
        this.progressBar = (ProgressBar) bindings[8];
        this.rescanImageView = (NBALive2019TitleTextView) bindings[10];
        this.shareImageView = (NBALive2019TitleTextView) bindings[11];
        this.surfaceView = (HDLSurfaceView) bindings[5];
        setRootTag(root);
        // invalidateAll overwrites the -1 set above with 1 and requests a rebind.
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
            // Any nonzero value counts as pending, including the -1 held briefly during
            // construction.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Zeroing inside the lock pairs with invalidateAll's locked write, so
            // hasPendingBindings sees either the earlier flags or 0.
            this.mDirtyFlags = 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so this reports no change for every id.
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @NonNull
    public static FragmentPlayerScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPlayerScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Uses the parent for inflation and attaches the root to it only when attachToRoot is
        // true.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_player_scan, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentPlayerScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPlayerScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached with a null parent, then hands the root to bind for the tag check and
        // construction.
        return bind(inflater.inflate(R.layout.fragment_player_scan, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentPlayerScanBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPlayerScanBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag must read layout/fragment_player_scan_0; any other value, null included, raises
        // a RuntimeException quoting it.
        if ("layout/fragment_player_scan_0".equals(view.getTag())) {
            return new FragmentPlayerScanBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
