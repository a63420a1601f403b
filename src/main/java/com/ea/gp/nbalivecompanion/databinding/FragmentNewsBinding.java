/*
 * Gives the news tab layout typed fields for its player image, title and description text, and
 * get-the-game button, filled once when the constructor maps the inflated view tree. The inflate
 * and bind factories both end in that constructor, and the dirty-flag methods keep only a
 * pending-rebind flag since the layout defines no variables.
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
import android.widget.ImageView;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.views.GameFaceTextView;
import com.ea.gp.nbalivecompanion.views.StyledButton;
import com.ea.gp.nbalivecompanion.views.UnderlineTextView;

public class FragmentNewsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Four ids occupy slots 1 to 4; the ConstraintLayout root takes slot 0, giving the 5 slots the
     * constructor requests.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final StyledButton getTheGameButton;
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Starts at -1, becomes 1 in invalidateAll, and returns to 0 once executeBindings runs.
     */
    private long mDirtyFlags;
    @NonNull
    public final GameFaceTextView newsTabDescriptionTextView;
    @NonNull
    public final UnderlineTextView newsTabTitleTextView;
    @NonNull
    public final ImageView playerImageView;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player_image_view, 1);
        sViewsWithIds.put(R.id.news_tab_title_text_view, 2);
        sViewsWithIds.put(R.id.news_tab_description_text_view, 3);
        sViewsWithIds.put(R.id.get_the_game_button, 4);
    }

    public FragmentNewsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Each slot is cast to the view type the layout declares for it; if the layout changes the
        // view type behind an id, the matching cast throws ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.getTheGameButton = (StyledButton) bindings[4];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clearing the root tag after mapping stops bind's tag check from accepting this same view
        // twice.
        this.mboundView0.setTag(null);
        this.newsTabDescriptionTextView = (GameFaceTextView) bindings[3];
        this.newsTabTitleTextView = (UnderlineTextView) bindings[2];
        this.playerImageView = (ImageView) bindings[1];
        setRootTag(root);
        // Schedules the first executeBindings pass, which only clears the flags.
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
            // The snapshot is taken and the flags zeroed in one synchronized block, so
            // hasPendingBindings flips to false in a single step.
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
    public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The library inflates with the given parent and creates this binding from the layout id.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_news, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A parentless inflate, after which bind verifies the root tag before constructing the
        // binding.
        return bind(inflater.inflate(R.layout.fragment_news, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentNewsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentNewsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view tagged layout/fragment_news_0 passes; otherwise the RuntimeException message
        // carries whatever tag was found.
        if ("layout/fragment_news_0".equals(view.getTag())) {
            return new FragmentNewsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
