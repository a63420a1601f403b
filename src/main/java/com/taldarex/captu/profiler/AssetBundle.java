/*
 * Describes a set of file references, each tagged with a media type that maps to a MIME string.
 * The static with and withX methods return a Builder seeded with one entry. Further add calls
 * chain on that Builder, and build wraps the collected set read-only. Entries are equal when both
 * media type and absolute path match, so adding the same file twice keeps one. Bundle equality is
 * set equality, so the order in which entries are added never matters.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AssetBundle {
    @NonNull
    private final Set<Entry> entries;

    /**
     * Wraps the given set in a read-only view rather than copying it, so getEntries callers cannot
     * add or remove entries through it.
     */
    private AssetBundle(@NonNull Set<Entry> entries) {
        this.entries = Collections.unmodifiableSet(entries);
    }

    /**
     * Returns a fresh Builder that already holds this one entry, so further add calls can chain on
     * the result.
     */
    public static Builder with(@NonNull Entry entry) {
        Builder builder = new Builder();

        builder.add(entry);

        return builder;
    }

    public static Builder with(@NonNull Entry.MediaType mediaType, @NonNull File file) {
        return with(Entry.create(mediaType, file));
    }

    public static Builder withPlainText(@NonNull File file) {
        return with(Entry.MediaType.PLAIN_TEXT, file);
    }

    public static Builder withMp4Video(@NonNull File file) {
        return with(Entry.MediaType.MP4_VIDEO, file);
    }

    /**
     * Uses the JDK's immutable empty set, so any two empty bundles compare equal and hash to 0.
     */
    public static AssetBundle empty() {
        return new AssetBundle(Collections.<Entry>emptySet());
    }

    /**
     * Builds straight from a caller-supplied set, skipping the Builder; the set is wrapped, not
     * copied.
     */
    public static AssetBundle with(@NonNull Set<Entry> entries) {
        return new AssetBundle(entries);
    }

    @NonNull
    public Set<Entry> getEntries() {
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AssetBundle)) {
            return false;
        }
        AssetBundle assetBundle = (AssetBundle) o;
        // Set equality, so two bundles holding the same entries in any insertion order are equal.
        return entries.equals(assetBundle.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return "AssetBundle{" +
                "entries=" + entries +
                '}';
    }

    public static final class Entry {
        @NonNull
        private final MediaType mediaType;
        @NonNull
        private final String path;

        public Entry(@NonNull MediaType mediaType, @NonNull String path) {
            this.mediaType = mediaType;
            this.path = path;
        }

        /**
         * Stores the absolute path, so a relative File and its absolute form yield equal entries.
         */
        public static Entry create(@NonNull MediaType mediaType, @NonNull File file) {
            return create(mediaType, file.getAbsolutePath());
        }

        public static Entry create(@NonNull MediaType mediaType, @NonNull String path) {
            return new Entry(mediaType, path);
        }

        @NonNull
        public MediaType getMediaType() {
            return mediaType;
        }

        @NonNull
        public String getPath() {
            return path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) o;
            // Enum constants are singletons, so comparing them by identity is exact.
            if (mediaType != entry.mediaType) {
                return false;
            }
            return path.equals(entry.path);
        }

        @Override
        public int hashCode() {
            // Combines the two fields that equals compares: 31 times the media type hash plus the
            // path hash. Enum hashCode is identity-based, so the value can differ between runs.
            int result = mediaType.hashCode();
            result = 31 * result + path.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "mediaType=" + mediaType +
                    ", file=" + path +
                    '}';
        }

        /**
         * Each constant carries its MIME string; for example, MP4_VIDEO.mimeType() returns
         * "video/mp4".
         */
        public static enum MediaType {
            MP4_VIDEO("video/mp4"),
            PLAIN_TEXT("text/plain");

            private final String mimeType;

            MediaType(String value) {
                this.mimeType = value;
            }

            public String mimeType() {
                return mimeType;
            }

            @Override
            public String toString() {
                return "MediaType{" +
                        "mimeType='" + mimeType + '\'' +
                        '}';
            }
        }
    }

    /**
     * Collects entries in a HashSet, so an equal entry added twice is kept once; every add returns
     * this for chaining.
     */
    public static final class Builder {
        @NonNull
        private final Set<Entry> entries;

        public Builder() {
            this.entries = new HashSet<Entry>();
        }

        @NonNull
        public Builder add(@NonNull Entry entry) {
            entries.add(entry);
            return this;
        }

        @NonNull
        public Builder add(@NonNull Entry.MediaType mediaType, @NonNull File file) {
            return add(Entry.create(mediaType, file));
        }

        @NonNull
        public Builder addPlainText(@NonNull File file) {
            return add(Entry.create(Entry.MediaType.PLAIN_TEXT, file));
        }

        @NonNull
        public Builder addMp4Video(@NonNull File file) {
            return add(Entry.create(Entry.MediaType.MP4_VIDEO, file));
        }

        @NonNull
        public AssetBundle build() {
            return new AssetBundle(entries);
        }
    }
}
