/*
 * Static file helpers covering existence checks and writes and reads in the app's private storage
 * through an Activity, packing a directory into a tar, recursive deletion, reading a whole file
 * into bytes, saving a bitmap as PNG and making sure a directory exists. Most helpers catch
 * IOException and report failure by logging and returning null or false; readFileToByteArray is
 * the one that passes the exception on to its caller.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

public class FileUtil
{
    /** Static only. No instances. */
    private FileUtil()
    {
        // Throwing also blocks instantiation through reflection, which the private constructor
        // alone does not stop.
        throw new AssertionError("No instances");
    }

    private static final String TAG = FileUtil.class.getName();
    /**
     * Matches the 36-character hyphenated text form of a UUID.
     */
    private static final int GUID_SIZE = 36;

    // @param filename A non-null filename
    public static boolean FileExists(Activity activity, String filename)
    {
        Boolean exists = false;
        // fileList names the files in the app's private files directory, and the match below is
        // exact and case-sensitive.
        String[] files = activity.fileList();

        for (String existingFileName : files)
        {
            if (existingFileName.equals(filename))
            {
                                exists = true;
                                break;
            }
        }

        Log.d(TAG, "FileUtil::FileExists() -- filename: " + filename + ", exists: " + exists);
        return exists;
    }

    // @param filename A non-null filename
    public static void CreateFile(Activity activity, String filename, String content)
    {
        try
        {
            // MODE_PRIVATE replaces any existing content instead of appending; the bytes use the
            // platform default charset.
            FileOutputStream outputStream = activity.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // @param filename A non-null filename
    public static String ReadFile(Activity activity, String filename)
    {
        try
        {
                        FileInputStream inputStream = activity.openFileInput(filename);

                        // read the guid
                        byte[] guid = new byte[GUID_SIZE];
                        // Only the first GUID_SIZE bytes are read, so anything after the
                        // identifier is ignored. A missing file raises FileNotFoundException,
                        // which lands in the catch, and the method returns null.
                        inputStream.read(guid, 0, GUID_SIZE);
                        inputStream.close();
                        return new String(guid);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Tars the contents of a directory.
     *
     * @param dirFile The directory.
     * @param outputTarFileName  Output file name. Gets added as relative path to the file being written.
     * @return Packaged tar file.
     */
    public static File tarDirectory(File dirFile, String outputTarFileName)
    {
        TarOutputStream outputTar = null;
        File tarFile = null;

        try
        {
            // The tar is created inside the directory being archived, so it shows up in listFiles
            // and has to be skipped in the loop.
            tarFile = new File(dirFile, outputTarFileName);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tarFile));
            outputTar = new TarOutputStream(bufferedOutputStream);

            File[] filesToTar;
            if (dirFile.isDirectory())
            {
                filesToTar = dirFile.listFiles();
            }
            else
            {
                filesToTar = new File[]{dirFile};
            }

            for(File file : filesToTar)
            {
                String thisFileName = file.getName();

                // Skip the tar file itself
                if (thisFileName.equalsIgnoreCase(outputTarFileName))
                {
                    continue;
                }

                // Add the file to the folder
                TarEntry tarAdd = new TarEntry(file, thisFileName);
                outputTar.putNextEntry(tarAdd);

                BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));
                try
                {
                    // Copies in 2048-byte chunks, writing only the count each read returned.
                    byte data[] = new byte[2048];
                    int count;

                    while ((count = fileInputStream.read(data)) != -1)
                    {
                        outputTar.write(data, 0, count);
                    }

                    outputTar.flush();
                }
                finally
                {
                    fileInputStream.close();
                }
            }
            // Closed here on success; the finally block closes again in case an exception skipped
            // this line.
            outputTar.close();

            Log.d(TAG, "Tar file written at location: " + tarFile.getName());
        }
        catch (IOException ioe)
        {
            Log.d(TAG, "Failed to write tar file.");
            Log.d(TAG, ioe.toString());
        }
        finally
        {
            try
            {
                if (outputTar != null)
                {
                    outputTar.close();
                }
            }
            catch (IOException ioe)
            {
                // we have done are best to try and close it.
            }
        }

        // The File is returned even when writing failed and the failure was only logged.
        return tarFile;
    }

    public static boolean deleteDirectoryRecursively(File directory) {
        // Returns false for a missing path or a plain file, and stops at the first child that
        // cannot be deleted, leaving the rest and the directory in place.
        if (directory.exists() && directory.isDirectory()) {

            // go through each child and destroy it; the recursive call deletes a child directory
            // itself as well.
            for (File child : directory.listFiles()) {
                boolean success = child.isDirectory() ? deleteDirectoryRecursively(child) : child.delete();
                if (!success) {
                    return false;
                }
            }

            return directory.delete();
        }
        return false;
    }

    public static byte[] readFileToByteArray(File f) throws IOException
    {
        // The file length is cast to int and sizes the buffer exactly; the loop advances offset by
        // each read's count until the buffer is full.
        int length = (int)f.length();
        byte[] bytes = new byte[length];
        int offset = 0;

        FileInputStream inputStream = new FileInputStream(f);
        try
        {
            while (offset < length)
            {
                int max = length - offset;
                try
                {
                    offset += inputStream.read(bytes, offset, max);
                }
                catch (IOException e)
                {
                    throw e;
                }
            }
        }
        finally
        {
            // Runs on both success and exception, so the stream is never left open.
            inputStream.close();
        }

        return bytes;
    }

    public static boolean saveBitmapToDisk(File output, Bitmap bitmap)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(output);
            // PNG is lossless, so the quality argument has no effect; the result is whatever
            // compress reports.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException ioe)
        {
            // Reached when the output file cannot be opened, and the method then returns false.
            Log.d(TAG, "Error writing bitmap to disk at path: " + output.getAbsolutePath());
        }
        finally
        {
            try
            {
                if (out != null)
                 out.close();
            }
            catch (IOException ioe)
            {
                //don't have a lot we can do if we can't close the file.
            }
        }

        return false;
    }

    public static boolean ensureDirectory(File dir)
    {
        // Returns true when the path already exists, even if it is a plain file, and otherwise
        // whether mkdirs created it.
        if (!dir.exists())
        {
            return dir.mkdirs();
        }
        return true;
    }
}
