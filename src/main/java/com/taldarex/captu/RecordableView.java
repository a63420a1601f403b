package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.Future;

/**
 * A view whose rendered frames can be recorded to a video file.
 */
public interface RecordableView {
    /**
     * Starts recording into the given file. get() on the returned future ends the recording and
     * yields the file; cancel() stops it and discards the video.
     */
    @NonNull
    Future<File> recordVideo(@NonNull File file);
}
