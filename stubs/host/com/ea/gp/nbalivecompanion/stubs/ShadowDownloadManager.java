/*
 * Stand-in for the device's download service behind android.app.DownloadManager, under Robolectric. It extends
 * Robolectric's own shadow (ids, requests, query with the status of an id): enqueue fetches the request's URL
 * to its destination file on a background thread, marks the request successful or failed, and then sends
 * ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID on the main looper, as the download service does.
 */
package com.ea.gp.nbalivecompanion.stubs;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(DownloadManager.class)
public class ShadowDownloadManager extends org.robolectric.shadows.ShadowDownloadManager
{
    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request)
    {
        final long id = super.enqueue(request);
        final ShadowRequest shadowRequest = Shadow.extract(request);
        // Marks the request running at once, whereas the download service first lists a new
        // download as pending.
        shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
        new Thread(() ->
        {
            shadowRequest.setStatus(fetch(shadowRequest.getUri(), shadowRequest.getDestination())
                    ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }, "download-" + id).start();
        return id;
    }

    private static boolean fetch(Uri from, Uri to)
    {
        // Only the URL and destination are used, so headers from addRequestHeader and
        // allowed-network limits are ignored, unlike the download service.
        try (InputStream in = new URL(from.toString()).openStream())
        {
            Files.copy(in, new File(to.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
