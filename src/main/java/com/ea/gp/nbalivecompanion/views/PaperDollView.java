/*
 * Lays out a single head ImageView inside a relative layout and fills it with the bundle's head
 * bitmap, loaded by a background task. Two triggers, a nonzero size from onSizeChanged and a new
 * bundle from setAssetBundle, each run layoutIfNecessary and then loadPaperDollAssets. Layout
 * succeeds only once both a size and a bundle exist, and a load starts only after a successful
 * layout with no task stored. The finished task calls onBundleLoadComplete, which sets the bitmap
 * and notifies registered listeners. Setting a bundle or calling cancel drops any stored task
 * first.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ea.gp.nbalivecompanion.managers.HeadLayoutManager;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.tasks.PaperDollAssetBundleTask;
import com.ea.gp.nbalivecompanion.utils.AssetLoadSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaperDollView extends RelativeLayout
    implements IAssetBundleView, PaperDollAssetBundleTask.BundleLoadCompleteListener
{
    /**
     * Member Data
     */
    AssetBundle assetBundle;
    private ImageView headImageView;
    /**
     * True only when the latest onSizeChanged reported nonzero width and height.
     */
    private boolean hasDimensions;
    HeadLayoutManager headLayoutManager;
    /**
     * Set when a load starts and cleared only by cancelPendingBundleLoadIfNecessary. After a load
     * finishes, a size change alone therefore starts no new load until the next setAssetBundle.
     */
    private PaperDollAssetBundleTask assetBundleTask;
    /**
     * Plain list, so the same listener may be added more than once and is then called once per
     * registration.
     */
    private List<OnPaperDollBuiltListener> onPaperDollBuiltListeners = new ArrayList<OnPaperDollBuiltListener>();
    private boolean hasLayout;

    /**
     * Interfaces
     */
    public interface OnPaperDollBuiltListener {
        public void onPaperDollBuilt(Bitmap paperDollBitmap);
    }

    /**
     * Creation
     */
    public PaperDollView(Context context) {
        super(context);
        init(null, 0);
    }

    public PaperDollView(Context context, AttributeSet attrs) { super(context, attrs); init(attrs, 0); }

    public PaperDollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(final AttributeSet attrs, final int defStyle) {


        this.hasLayout = false;
        this.headLayoutManager = null;

        final Context context = this.getContext().getApplicationContext();

        // Lets the head draw past this layout's bounds when its measured width exceeds the
        // available width.
        setClipChildren(false);

        headImageView = new ImageView(context);
        addView(headImageView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A later change to zero size only clears this flag; the existing layout and any stored
        // task are left as they are.
        this.hasDimensions = w != 0 && h != 0;

        if (this.hasDimensions)
        {
           layoutIfNecessary();

            loadPaperDollAssets();
        }
    }

    private void layoutIfNecessary()
    {
        // Layout reruns for each new bundle or size. Without a bundle or a size, hasLayout is
        // cleared, so nothing is loaded.
        final boolean ready = this.hasDimensions && this.assetBundle != null;

        if (ready == false) {
            this.hasLayout = false;
            return;
        }

        final Context context = getContext().getApplicationContext();

        final PaperDollAssetManager manager = PaperDollAssetManager.getInstance(context);

        // Only horizontal padding is removed, because only the width is used to center the head.
        final float boundsWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float boundsHeight = getHeight();

        // Calculate subview rectangles to match asset aspect geometry

        final AssetBundle assetBundle = this.assetBundle;

        // Head asset
        final Asset headAsset = assetBundle.getAssetForType(AssetType.Head);
        final int headNaturalWidth = manager.getIntrinsicWidthForPaperDollAsset(headAsset);
        final int headNaturalHeight = manager.getIntrinsicHeightForPaperDollAsset(headAsset);

        // Calculate layout for the head image view
        this.headLayoutManager = HeadLayoutManager.newInstance(headNaturalWidth, headNaturalHeight,
                1.5f);

        final int headRenderWidth = this.headLayoutManager.getMeasuredHeadWidth();


        int leftMargin, topMargin = 0, rightMargin, bottomMargin = 0;


        // Anchored to the parent's top-left, so the margins alone decide the head's position.
        RelativeLayout.LayoutParams layout = getDefaultLayoutParams(headRenderWidth,
                this.headLayoutManager.getMeasuredHeadHeight());

        // center horizontally
        leftMargin = rightMargin = (int) ((boundsWidth - headRenderWidth) *.5f);

        layout.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        headImageView.setLayoutParams(layout);

        this.hasLayout = true;
    }

    private RelativeLayout.LayoutParams getDefaultLayoutParams(final int width, final int height)
    {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        return layout;
    }

    private void cancelPendingBundleLoadIfNecessary() {
        if (this.assetBundleTask != null) {
            // cancel(true) also allows interrupting the task's worker thread. Dropping the
            // reference lets loadPaperDollAssets start a new task.
            this.assetBundleTask.cancel(true);
            this.assetBundleTask = null;
        }
    }

    /**
     * Implementation
     */
    @Override
    public AssetBundle getAssetBundle() {
        return this.assetBundle;
    }

    @Override
    public void setAssetBundle(final AssetBundle assetBundle)
    {
        // Cancelling first clears the stored task, which would otherwise block the load for the
        // new bundle.
        cancelPendingBundleLoadIfNecessary();

        // Null is accepted; layoutIfNecessary then clears hasLayout, so no load starts.
        this.assetBundle = assetBundle;

        // Ensure layout accounts for size of any provided segments
        layoutIfNecessary();

        // Load the bitmaps for this new asset bundle. See onBundleLoadComplete.
        loadPaperDollAssets();
    }

    @Override
    public void cancel()
    {
        cancelPendingBundleLoadIfNecessary();
    }

    /**
     * Helpers
     */
    private void loadPaperDollAssets()
    {
        // A completed layout already implies a size and a bundle, so only the task check is added
        // here.
        final boolean ready = this.hasLayout && this.assetBundleTask == null;

        if (ready)
        {
            final HeadLayoutManager headManager = this.headLayoutManager;

            final int headWidth = headManager.getMeasuredHeadWidth();
            final int headHeight = headManager.getMeasuredHeadHeight();

            // We know we have an assetBundle & views of nonzero size. See callback for when the
            // assets are loaded.

            final AssetBundle assetBundle = this.assetBundle;

            final Asset asset = assetBundle.getAssetForType(AssetType.Head);

            // The bitmap is requested at exactly the width and height the head ImageView was given
            // in layoutIfNecessary.
            final AssetLoadSpec spec = AssetLoadSpec.newInstance(asset, headWidth, headHeight);

            final Context context = this.getContext().getApplicationContext();

            this.assetBundleTask = new PaperDollAssetBundleTask(context, this);

            this.assetBundleTask.execute(spec);
        }
    }

    @Override
    public void onBundleLoadComplete(Map<AssetType, Bitmap> bitmaps)
    {
        // A result without a Head entry keeps the current bitmap and notifies no listener.
        if (bitmaps.containsKey(AssetType.Head)) {
            Bitmap headBitmap = bitmaps.get(AssetType.Head);

            headImageView.setImageBitmap(headBitmap);

            // Every listener receives the same bitmap the ImageView now shows.
            for (OnPaperDollBuiltListener listener : this.onPaperDollBuiltListeners) {
                listener.onPaperDollBuilt(headBitmap);
            }
        }
    }

    /**
     * Api
     */
    public void addOnPaperDollBuiltListener(final OnPaperDollBuiltListener listener) {
        this.onPaperDollBuiltListeners.add(listener);
    }

    public void removeOnPaperDollBuiltListener(final OnPaperDollBuiltListener listener) {
        // List.remove drops one equal occurrence, so a listener added twice stays registered once.
        this.onPaperDollBuiltListeners.remove(listener);
    }
}
