/*
 * Keeps one shared instance that records the available head assets and resolves each asset's image
 * by its key. It looks first in the disk image cache and then in a packaged drawable with the same
 * name. Bitmaps are decoded downsampled toward a requested size, and intrinsic sizes come from a
 * bounds-only decode. Heads must be registered through addAvailableAsset before
 * getAssetBundleForPlayer can find one; until then the bundle receives a null head.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.AssetBundle;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerHead;
import com.ea.gp.nbalivecompanion.models.SkinType;
import com.ea.gp.nbalivecompanion.tasks.AssetDownloader;
import com.ea.gp.nbalivecompanion.utils.BitmapDecodeUtil;
import com.ea.gp.nbalivecompanion.utils.DiskImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaperDollAssetManager
        extends ListenerManager<PaperDollAssetManager.PaperDollAssetManagerListener>
        implements AssetDownloader.DownloadCompleteListener
{

    private static final String TAG  = PaperDollAssetManager.class.getName();

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static PaperDollAssetManager instance;

    private Context                      context;
    /**
     * Set to false in the constructor and exposed read-only through
     * getHasDownloadedAssetsFromNetwork.
     */
    private boolean                      hasDownloadedAssetsFromNetwork;

    private static final          String    JSON_FILE                    = "paper-doll-metadata.json";
    private static final          String    JSON_FILE_DIR                = "cache/json/";
    private static final          int       DEFAULT_SKIN_TONE            = 1;
    private static final          SkinType  DEFAULT_SKIN_TYPE            = SkinType.Average;
    private static final          int       INVALID_RES_ID               = -1;
    /**
     * One static Rect shared by every intrinsic-size lookup, so each call overwrites the previous
     * result.
     */
    private static final          Rect      intrinsicBoundsRect          = new Rect();

    /**
     * Holds only non-preview Head assets, in the order they were added. Adding the same asset
     * twice stores it twice.
     */
    private ArrayList<Asset>     headAssets;


    private AssetDownloader assetDownloader;

    /**
     * Synchronized so that concurrent first calls build a single instance. The ctx argument is
     * used only on that first call; later calls ignore it.
     */
    public static synchronized PaperDollAssetManager getInstance(final Context ctx) {
        if (instance == null) {
            instance = new PaperDollAssetManager(ctx);
        }

        return instance;
    }

    private PaperDollAssetManager(final Context ctx) {
        // The application context is kept instead of the caller's context, so this long-lived
        // singleton never holds a reference to an Activity.
        context = ctx.getApplicationContext();

        headAssets = new ArrayList<>();

        // Registers an empty listener list under the listener interface's class name, which is the
        // key ListenerManager's map is filled with.
        initializeListenerMap();

        hasDownloadedAssetsFromNetwork = false;
    }

    @Override
    public void initializeListenerMap() {
        listenerMap.put(PaperDollAssetManagerListener.class.getName(), new ArrayList<PaperDollAssetManagerListener>());
    }

    @Override
    public void onAssetDownloadComplete(List<Asset> assets) {

    }

    public interface PaperDollAssetManagerListener {

    }

    public boolean getHasDownloadedAssetsFromNetwork() {
        return hasDownloadedAssetsFromNetwork;
    }


    private File getPaperDollAssetJsonCacheFile() {
        // The directory sits under the app-specific external files directory. This method builds
        // the path only and does not create the JSON file itself.
        File cacheJsonDir = new File(context.getExternalFilesDir(null), JSON_FILE_DIR);

        if (!cacheJsonDir.exists()) {
            cacheJsonDir.mkdir();
        }

        return new File(cacheJsonDir, JSON_FILE);
    }


    public void addAvailableAsset(Asset asset) {
        final AssetType assetType = asset.getAssetType();

        // The cast to PlayerHead is made only after the type check confirms a Head asset. Preview
        // heads are dropped, and every other asset type is ignored.
        if (assetType == AssetType.Head && !((PlayerHead) asset).isPreview()) {
            headAssets.add(asset);
        }
    }

    /**
     * This should be run on a worker thread since it checks the disk for the presence of the asset with the key
     */
    public boolean hasFileForPaperDollAsset(Asset asset) {
        // A null asset returns false without touching the disk cache. A non-null asset performs a
        // disk lookup on each call.
        return asset != null && DiskImageCache.getInstance(context).hasImageWithKey(asset.getAssetKey());
    }

    public File getFileForPaperDollAsset(Asset asset) {
        // The presence check runs again here, so a call costs two disk lookups; null comes back
        // when the asset is null or its key is not cached.
        return asset != null && hasFileForPaperDollAsset(asset) ? DiskImageCache.getInstance(context).getFileForImageWithKey(asset.getAssetKey()) : null;
    }

    private boolean hasResIdForPaperDollAsset(Asset asset) {
        return getResIdForPaperDollAsset(asset) != INVALID_RES_ID;
    }

    /**
     * Looks up a drawable in this package whose resource name equals the asset key. INVALID_RES_ID
     * comes back for a null asset, a null key or a key with no such drawable (getIdentifier's 0).
     */
    public int getResIdForPaperDollAsset(Asset asset) {
        if (asset != null) {
            final String assetKey = asset.getAssetKey();

            if (assetKey != null) {
                int resId = context.getResources().getIdentifier(
                        assetKey,
                        "drawable",
                        context.getPackageName());
                return resId != 0 ? resId : INVALID_RES_ID;
            }
        }
        return INVALID_RES_ID;
    }

    public Bitmap getBitmapForPaperDollAsset(Asset asset, int reqWidth, int reqHeight) {
        Bitmap result = null;

        // A cached file takes priority over a bundled drawable with the same key. With neither
        // available, or with a null asset, the result stays null.
        if (hasFileForPaperDollAsset(asset)) {
            result = BitmapDecodeUtil.decodeSampledBitmapFromFile(getFileForPaperDollAsset(asset), reqWidth, reqHeight);
        } else if (hasResIdForPaperDollAsset(asset)) {
            final int resId = getResIdForPaperDollAsset(asset);
            result = BitmapDecodeUtil.decodeSampledBitmapFromResource(context.getResources(), resId, reqWidth, reqHeight);
        }

        return result;
    }

    private Rect getIntrinsicBoundsForPaperDollAsset(Asset asset) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode fills only outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;

        if (hasFileForPaperDollAsset(asset)) {
            BitmapFactory.decodeFile(getFileForPaperDollAsset(asset).getPath(), options);
        } else if (hasResIdForPaperDollAsset(asset)) {
            final int resId = getResIdForPaperDollAsset(asset);
            BitmapFactory.decodeResource(context.getResources(), resId, options);
        }

        // The shared Rect is returned, so callers must read its width or height before the next
        // lookup replaces it; the two getters below do this immediately.
        intrinsicBoundsRect.set(0, 0, options.outWidth, options.outHeight);

        return intrinsicBoundsRect;
    }

    public int getIntrinsicWidthForPaperDollAsset(Asset asset) {
        return getIntrinsicBoundsForPaperDollAsset(asset).width();
    }

    public int getIntrinsicHeightForPaperDollAsset(Asset asset) {
        return getIntrinsicBoundsForPaperDollAsset(asset).height();
    }

    /************************************
     *  Asset Lookup APIs
     ***********************************/

    public PlayerHead.HeadType getHeadTypeForSkinType(SkinType st) {
        // Returns AVERAGE for every input, so the skin type passed in does not change which head
        // is chosen.
        return PlayerHead.HeadType.AVERAGE;
    }

    public Asset getHeadAssetForSkinType(SkinType st) {
        final PlayerHead.HeadType       headType      = getHeadTypeForSkinType(st);

        // Linear scan that returns the first registered head whose type matches. Every entry can
        // be cast because addAvailableAsset stores only Head assets.
        for (Asset asset : headAssets) {
            PlayerHead playerHead = (PlayerHead) asset;

            if (playerHead.getHeadType() == headType) {
                return playerHead;
            }
        }

        return null;
    }


    public AssetBundle getAssetBundleForPlayer(Player player) {
        AssetBundle assetBundle = AssetBundle.newInstance();

        int skinTone = player.getSkintone();
        if (skinTone == Asset.INVALID_SKIN_TONE) {

            skinTone = DEFAULT_SKIN_TONE;
        }


        SkinType skinType = player.getSkinType();
        // A player whose skin type is Invalid is treated as Average before the head lookup.
        if (skinType == SkinType.Invalid) {
            skinType = DEFAULT_SKIN_TYPE;
        }

        // When no head matches, getHeadAssetForSkinType returns null, and that null is passed to
        // putAsset unchanged.
        assetBundle.putAsset(getHeadAssetForSkinType(skinType));

        return assetBundle;
    }

    public void clearDynamicAssets() {
    }
}
