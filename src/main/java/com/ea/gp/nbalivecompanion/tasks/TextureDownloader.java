/*
 * Fetches the five files of a PlayerRender (eye texture, head geometry, head texture and both eye
 * geometries) through the system DownloadManager into the app's external files directory.
 * downloadTextures checks that all five URLs are present, then queues each one and keeps the
 * returned ids in referenceIds. The public onDownloadsCompleteReceiver only hears completion
 * broadcasts once something registers it. It matches each broadcast against those ids and counts
 * successes down from five. It then tells the listener either of the first failure or, after the
 * fifth success, that the render is complete.
 */
package com.ea.gp.nbalivecompanion.tasks;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ea.gp.nbalivecompanion.models.PlayerRender;

import java.io.File;
import java.util.ArrayList;

public class TextureDownloader {

    public interface DownloadCompleteListener {
        void onDownloadError(String errorMessage);

        void onDownloadsComplete(PlayerRender render);
    }

    private final static String TAG = TextureDownloader.class.getCanonicalName();

    private Context context;
    private DownloadCompleteListener listener;
    /**
     * Ids returned by enqueue. The receiver removes each one as its broadcast arrives, so a
     * repeated or unrelated broadcast finds no match and is ignored.
     */
    private ArrayList<Long> referenceIds = new ArrayList<>();
    private PlayerRender render;
    /**
     * Counts down by one per successful download, starting at five to match the five URLs queued
     * by downloadTextures.
     */
    private int totalTexturesToDownload = 5;
    private boolean isPreview;

    public TextureDownloader(DownloadCompleteListener listener, Context context, PlayerRender render,
                             boolean isPreview) {
        this.context = context;
        this.listener = listener;
        this.render = render;
        this.isPreview = isPreview;
    }

    public void downloadTextures() {
        // First make sure we have everything necessary to download textures
        if (TextUtils.isEmpty(render.getEyeTextureUrl()) ||
                TextUtils.isEmpty(render.getHeadGeometryUrl()) ||
                TextUtils.isEmpty(render.getHeadTextureUrl()) ||
                TextUtils.isEmpty(render.getLeftEyeGeometryUrl()) ||
                TextUtils.isEmpty(render.getRightEyeGeometryUrl())) {
            // Nothing is queued here, so no completion broadcast will follow for this render.
            listener.onDownloadError("One or more textures are missing unable to download");
        } else {
            addTextureToQueue(context, render.getEyeTextureUrl());
            addTextureToQueue(context, render.getHeadGeometryUrl());
            addTextureToQueue(context, render.getHeadTextureUrl());
            addTextureToQueue(context, render.getLeftEyeGeometryUrl());
            addTextureToQueue(context, render.getRightEyeGeometryUrl());
        }
    }

    private void addTextureToQueue(Context context, String textureUrl) {
        Uri uri = Uri.parse(textureUrl);
        String fileName = uri.getLastPathSegment();

        // If the file name contains a query string we have to strip it off before we can use the name
        if (fileName.contains("?")) {
            // The '?' is escaped because split takes a regular expression; a segment such as
            // head.png?v=2 becomes head.png.
            fileName = fileName.split("\\?")[0];
        }

        File externalFilesDir = context.getExternalFilesDir(null);

        if (externalFilesDir != null) {
            final String absolutePath = externalFilesDir.getAbsolutePath();

            // check for existing file first.
            if (externalFilesDir.exists()) {

                File file = new File(absolutePath, fileName);
                // An earlier file with the stripped name is deleted before the new download is
                // queued; a failed delete is only logged.
                if (file.exists()) {
                    if (file.delete()) {
                        Log.d(TAG, "Existing File Deleted: " + fileName);
                    } else {
                        Log.d(TAG, "Unable to delete file: " + fileName);
                    }
                }
            }

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Downloads may use mobile data or Wi-Fi, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setTitle("Downloading Textures...");
            request.setDescription("Downloading textures for GameFace HD");
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalFilesDir(context, null, uri.getLastPathSegment());

            // add the request to our queue and store a reference to it
            if (downloadManager != null) {
                // The returned id is what the completion broadcast carries in EXTRA_DOWNLOAD_ID,
                // which is how the receiver recognises this instance's downloads.
                referenceIds.add(downloadManager.enqueue(request));
            }
        } else {
            // Without an external files directory this URL is not queued. Since downloadTextures
            // calls this method five times, the error can be reported up to five times.
            listener.onDownloadError("Unable to download files");
        }
    }

    public BroadcastReceiver onDownloadsCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The id boxes to Long, so this removes by value rather than by index. Only the
            // downloads this instance queued count, each once.
            if (!referenceIds.remove(downloadId)) {
                return;
            }
            Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(new DownloadManager.Query().setFilterById(downloadId));
            // Success needs a row for the id whose status is STATUS_SUCCESSFUL; a null cursor, an
            // empty result or any other status counts as a failure.
            boolean successful = cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            if (cursor != null) {
                cursor.close();
            }
            // The first failed download is reported once; the others are no longer counted.
            if (!successful) {
                referenceIds.clear();
                listener.onDownloadError("Unable to download files");
                return;
            }
            // Every successful download of this instance counts as one texture. The listener
            // fires once the count reaches zero.
            totalTexturesToDownload--;

            if (totalTexturesToDownload <= 0) {
                listener.onDownloadsComplete(render);
            }
        }
    };

}
