/*
 * Extracts a fixed list of APK assets into a directory on first use, then just returns that
 * directory. The first getResourcesDir call runs the AssetCopier on the calling thread and waits
 * for every copy.
 */
package com.taldarex.captu;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.qualitycheck.Check;

final class CachingResourcesProvider implements ResourcesProvider {

  @NonNull
  private final AssetCopier assetCopier;

  @NonNull
  private AtomicBoolean resourcesCached = new AtomicBoolean();

  public CachingResourcesProvider(@NonNull Context context, @NonNull File targetDir,
          @NonNull String... assets) {
    Check.notNull(context, "context");
    Check.notNull(targetDir, "targetDir");
    Check.notEmpty(assets, "assets");
    this.assetCopier = AssetCopier.create(context, targetDir, assets);
  }

  @Override
  public File getResourcesDir() throws IOException {
    if (!resourcesCached.get()) {
      try {
        assetCopier.call();
      } catch (Exception e) {
        throw new IOException(e);
      }
      // The flag is set only after a successful copy. A failure surfaces as IOException, and the
      // next call retries; files already on disk are skipped.
      resourcesCached.set(true);
    }

    return assetCopier.getTargetDir();
  }
}
