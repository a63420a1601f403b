package com.taldarex.captu;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;

import net.sf.qualitycheck.Check;

import org.apache.commons.io.IOUtils;

/**
 * Copies assets to target directories.
 */
final class AssetCopier implements Callable<List<File>> {

  /**
   * Each listed path is used both to open the asset and as the file's relative path under the
   * target directory.
   */
  interface AssetLister {
    /**
     * @return Array of asset filenames
     */
    String[] assets() throws IOException;
  }

  private final AssetManager assetManager;
  private final File targetDir;
  private final Executor executor;
  private final AssetLister assetLister;

  private AssetCopier(AssetManager assetManager, File targetDir, Executor executor,
          AssetLister assetLister) {
    this.assetManager = assetManager;
    this.targetDir = targetDir;
    this.executor = executor;
    this.assetLister = assetLister;
  }

  /**
   * Copies exactly the named assets, and at least one name is required.
   */
  @NonNull
  public static AssetCopier create(@NonNull Context context, @NonNull File targetDir,
          @NonNull String... assets) {
    Check.notNull(context, "context");
    Check.notNull(targetDir, "targetDir");
    Check.notEmpty(assets, "assets");
    return new AssetCopier(context.getAssets(), targetDir, Executors.workerExecutor(),
            new DirectAssetLister(assets));
  }

  /**
   * Copies every entry listed in sourceDir, so each one is prefixed with sourceDir and a slash.
   */
  @NonNull
  public static AssetCopier create(@NonNull Context context, @NonNull String sourceDir,
          @NonNull File targetDir) {
    Check.notNull(context, "context");
    Check.notNull(targetDir, "targetDir");
    Check.notEmpty(sourceDir, "sourceDir");
    return new AssetCopier(context.getAssets(), targetDir, Executors.workerExecutor(),
            new DirectoryAssetLister(context.getAssets(), sourceDir));
  }

  /**
   * Copies the asset if it doesn't exist.
   * <p/>
   * If it already exists there's no need to copy it into the target folder.
   *
   * @param manager Asset manager
   * @param assetName Name of the asset to copy
   * @param targetDir Where the asset is copied to
   * @return Path to the extracted asset
   * @throws Exception
   */
  @NonNull
  private static File copyIfNeeded(@NonNull AssetManager manager, @NonNull String assetName,
          File targetDir) throws Exception {

    File targetFile = new File(targetDir, assetName);
    // An existing file counts as already copied, and its contents and size are not compared.
    if (targetFile.exists()) {
      return targetFile;
    }

    // Creates nested folders so asset paths containing '/' can be written. The mkdirs result is
    // not checked, so a failure shows up when the copy's file is created.
    new File(targetFile.getParent()).mkdirs();

    // The copy is written to a file of its own and given the target's name only once complete, so
    // a copy that fails or is killed partway is never taken for a copied asset later.
    File partFile = File.createTempFile("captu", ".part", targetFile.getParentFile());
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      inputStream = manager.open(assetName);
      outputStream = new FileOutputStream(partFile);
      IOUtils.copy(inputStream, outputStream);
    } catch (IOException e) {
      partFile.delete();
      throw e;
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }
      if (outputStream != null) {
        outputStream.close();
      }
    }
    if (!partFile.renameTo(targetFile)) {
      throw new IOException("Could not move " + partFile + " to " + targetFile);
    }

    return targetFile;
  }

  /**
   * @return The directory the assets are copied to.
   */
  public File getTargetDir() {
    return targetDir;
  }

  @Override
  @NonNull
  public List<File> call() throws Exception {
    // Results arrive in completion order, so the returned list need not follow the order of the
    // asset names.
    CompletionService<File> completionService = new ExecutorCompletionService<>(executor);
    final String[] assets = assetLister.assets();
    for (final String asset : assets) {
      completionService.submit(new Callable<File>() {
        @Override
        @NonNull
        public File call() throws Exception {
          return copyIfNeeded(assetManager, asset, targetDir);
        }
      });
    }

    // Wait for extraction to be complete.
    List<File> extractedAssets = new ArrayList<>();
    List<ExecutionException> exceptions = new ArrayList<>();
    // Takes exactly one result per submitted asset. An interrupt restores the flag and fails the
    // call, rather than returning a shorter list.
    for (int i = 0; i < assets.length; i++) {
      try {
        extractedAssets.add(completionService.take().get());
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw e;
      } catch (ExecutionException e) {
        exceptions.add(e);
      }
    }
    // Failures are collected instead of thrown at once, so every copy finishes before all of them
    // are reported together.
    if (exceptions.size() != 0) {
      throw new Exception("Could not copy all assets, exceptions: " + exceptions);
    }

    return extractedAssets;
  }

  private static final class DirectoryAssetLister implements AssetLister {

    private final AssetManager assetManager;
    private final String directory;

    public DirectoryAssetLister(AssetManager assetManager, String directory) {
      this.assetManager = assetManager;
      this.directory = directory;
    }

    @Override
    public String[] assets() throws IOException {
      final String[] fileNames = assetManager.list(directory);
      final String[] filePaths = new String[fileNames.length];
      for (int i = 0; i < fileNames.length; i++) {
        // AssetManager.list returns bare names, so the directory is prefixed to form paths that
        // AssetManager.open accepts.
        filePaths[i] = directory + '/' + fileNames[i];
      }
      return filePaths;
    }
  }

  private static final class DirectAssetLister implements AssetLister {

    private final String[] assets;

    public DirectAssetLister(String... assets) {
      this.assets = assets;
    }

    @Override
    public String[] assets() throws IOException {
      return assets;
    }
  }
}
