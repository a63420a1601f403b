package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ea.gp.nbalivecompanion.drawable.AssetBundlePlaceholderDrawable;
import com.ea.gp.nbalivecompanion.managers.PaperDollAssetManager;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.tasks.PaperDollAssetBundleTask;
import com.ea.gp.nbalivecompanion.utils.AssetLoadSpec;

import java.util.List;
import java.util.Map;

/**
 * Using a specified {@link AssetBundle}, this class will asynchronously load the bundle's assets,
 * sizing each one according to an {@link IAssetMeasureStrategy}.
 * <p/>
 * If a bundle is set before the view has dimensions, a placeholder drawable built from the bundle
 * is shown. Once the skin asset loads, it replaces whatever the base image view shows.
 */

public class AssetBundleView extends FrameLayout implements
        PaperDollAssetBundleTask.BundleLoadCompleteListener,
        IAssetBundleView {

    private static final String TAG = AssetBundleView.class.getName();

    protected ImageView baseImageView;
    private AssetBundle assetBundle;
    private PaperDollAssetBundleTask assetBundleTask;
    private IAssetMeasureStrategy assetMeasureStrategy;

    boolean hasDimensions;

    public AssetBundleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AssetBundleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AssetBundleView(Context context) {
        super(context);
        init();
    }

    /**
     * Sets the default asset measure strategy and creates the base image view.
     */

    protected void init() {
        hasDimensions = false;

        Context ctx = getContext().getApplicationContext();
        assetMeasureStrategy = new DefaultAssetMeasureStrategy(ctx);

        baseImageView = createDefaultImageView();
        addView(baseImageView);
    }

    protected ImageView createDefaultImageView() {
        ImageView ret = new ImageView(getContext());
        ret.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return ret;
    }

    /**
     * Only a 0x0 size is ignored. A size with one nonzero side still counts as having dimensions
     * and triggers a load.
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (newWidth == 0 && newHeight == 0) {
            return;
        }

        hasDimensions = true;

        loadAssets();
    }

    /**
     * Starts at most one load, and only when the view has dimensions, a bundle is set and no task
     * exists. The task is cleared only by cancelPendingLoadIfNecessary. So after a load starts,
     * later size changes do not reload the same bundle; setting a bundle again does.
     */
    private void loadAssets() {
        // No point in loading if we don't have dimensions yet.
        if (hasDimensions && assetBundle != null && assetBundleTask == null) {
            Context context = getContext();
            List<Asset> assets = assetBundle.getAllAssets();
            // An empty bundle starts no task, and the base image view keeps what it already shows.
            if (assets.size() > 0) {
                AssetLoadSpec[] loadSpecs = new AssetLoadSpec[assets.size()];
                for (int i = 0; i < loadSpecs.length; i++) {
                    // Bounds come from the current view size. When one side is 0, the strategy
                    // falls back to the asset's intrinsic size.
                    int width = getWidth();
                    int height = getHeight();
                    Asset currentAsset = assets.get(i);
                    Rect bounds = assetMeasureStrategy.computeAssetBounds(currentAsset, width, height);

                    AssetLoadSpec spec = AssetLoadSpec.newInstance(currentAsset, bounds.width(), bounds.height());
                    loadSpecs[i] = spec;
                }

                assetBundleTask = new PaperDollAssetBundleTask(context, this);
                assetBundleTask.execute(loadSpecs);
            }
        }
    }

    /**
     * Also forgets the bundle, so after cancel() a later size change has nothing to load.
     */
    private void cancelPendingLoadIfNecessary() {
        if (assetBundleTask != null) {
            assetBundleTask.cancel(true);
            assetBundleTask = null;
        }

        assetBundle = null;
    }

    @Override
    public void cancel() {
        cancelPendingLoadIfNecessary();
    }

    @Override
    public AssetBundle getAssetBundle() {
        return assetBundle;
    }

    @Override
    public void setAssetBundle(AssetBundle bundle) {
        // Cancelling first keeps the old task's result from arriving after the new bundle is set.
        // It also clears the task so loadAssets is not blocked by it.
        cancelPendingLoadIfNecessary();
        assetBundle = bundle;

        // Before layout there is no size to load into, so a placeholder built from the bundle is
        // shown until onSizeChanged starts the load.
        if (!hasDimensions) {
            Context ctx = getContext().getApplicationContext();
            AssetBundlePlaceholderDrawable placeholderDrawable = new AssetBundlePlaceholderDrawable(ctx, bundle);
            baseImageView.setImageDrawable(placeholderDrawable);
        }

        loadAssets();
    }

    /**
     * Only affects loads started after this call.
     */
    public void setAssetMeasureStrategy(IAssetMeasureStrategy strategy) {
        assetMeasureStrategy = strategy;
    }

    @Override
    public void onBundleLoadComplete(Map<AssetType, Bitmap> map) {
        this.onAssetBundleLoaded(map);
    }

    /**
     * Only the skin bitmap is used and other types in the map are ignored. A missing skin leaves
     * the current image in place.
     */
    public void onAssetBundleLoaded(Map<AssetType, Bitmap> bitmapMap) {
        Bitmap skinBitmap = bitmapMap.get(AssetType.Skin);
        if (skinBitmap != null) {
            baseImageView.setImageBitmap(skinBitmap);
        }
    }

    /**
     * Classes that implement this interface can provide Rect instances defining the boundaries of
     * each asset in an asset bundle, so that the assets can be rendered into the same drawable area
     * without being distorted or having their aspect ratio changed.
     */
    public interface IAssetMeasureStrategy {
        Rect computeAssetBounds(Asset asset, int w, int h);
    }

    public static class DefaultAssetMeasureStrategy implements IAssetMeasureStrategy {
        private Context context;

        public DefaultAssetMeasureStrategy(Context ctx) {
            context = ctx.getApplicationContext();
        }

        protected Context getContext() {
            return context;
        }

        @Override
        public Rect computeAssetBounds(Asset asset, int w, int h) {
            Rect ret = new Rect();
            // With both sides known, every asset fills the whole view area.
            if (w != 0 && h != 0) {
                ret.set(0, 0, w, h);
            } else {
                PaperDollAssetManager assetManager = PaperDollAssetManager.getInstance(context);
                int intrinsicW = assetManager.getIntrinsicWidthForPaperDollAsset(asset);
                int intrinsicH = assetManager.getIntrinsicHeightForPaperDollAsset(asset);

                // Scale by whichever dimension is known, never enlarging the asset.
                float ratio = w == 0 ? h / (float) intrinsicH : w / (float) intrinsicW;
                // Example: w=0, h=300 and an intrinsic size of 200x400 give a ratio of 0.75 and
                // bounds of 150x300. With h=600 the ratio of 1.5 is capped to 1, giving 200x400.
                // If both sides are 0 the ratio is 0 and the bounds are empty.
                ratio = Math.min(ratio, 1.0f);
                int scaledW = (int) (intrinsicW * ratio);
                int scaledH = (int) (intrinsicH * ratio);
                ret.set(0, 0, scaledW, scaledH);
            }
            return ret;
        }
    }
}
