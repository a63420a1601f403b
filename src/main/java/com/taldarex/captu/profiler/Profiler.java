package com.taldarex.captu.profiler;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Profiles and submits device and camera information to be recorded.
 */
public final class Profiler {
    /**
     * Named flag so that calls read submit(report, BLOCKING) or submit(report, !BLOCKING).
     */
    private static final boolean BLOCKING = true;
    /**
     * One cached pool is shared by every Profiler. It starts threads on demand and reuses idle
     * ones, so non-blocking calls do not queue behind one another.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Device device;
    private final ApiClient apiClient;
    private final ProfileStore profileStore;

    private Profiler(Device device, ApiClient apiClient, ProfileStore profileStore) {
        this.device = device;
        this.apiClient = apiClient;
        this.profileStore = profileStore;
        // Every new Profiler immediately starts a background attempt to resend saved profiles.
        flush();
    }

    /**
     * Creates a new instance of {@link Profiler} with the default {@link Configuration}.
     *
     * @param context the {@link Context} to use
     * @return a new instance of {@link Profiler}
     */
    public static Profiler create(Context context) {
        return create(context, Configuration.DEFAULT);
    }

    /**
     * Creates a new instance of {@link Profiler}.
     *
     * @param context the {@link Context} to use
     * @param configuration the {@link Configuration} for the {@link Profiler} client
     * @return a new instance of {@link Profiler}
     */
    public static Profiler create(Context context, Configuration configuration) {
        return new Builder(context, configuration).build();
    }

    /**
     * Submits a new profile.
     *
     * @param profile the profile to submit
     */
    public void submit(@NonNull Profile profile) {
        submit(Report.create(device, profile));
    }

    /**
     * Submits a new profile and blocks until the request completes.
     *
     * @param profile the profile to submit
     */
    public void submitBlocking(@NonNull Profile profile) {
        submitBlocking(Report.create(device, profile));
    }

    /**
     * Submits a new report.
     *
     * @param report the report to submit
     */
    public void submit(@NonNull Report report) {
        submit(report, !BLOCKING);
    }

    /**
     * Submits a new report and blocks until the request completes.
     *
     * @param report the report to submit
     */
    public void submitBlocking(@NonNull Report report) {
        submit(report, BLOCKING);
    }

    /**
     * Flushes any saved reports that have not been successfully submitted.
     */
    public void flush() {
        flush(!BLOCKING);
    }

    /**
     * Flushes any saved reports that have not been successfully submitted and blocks until done.
     */
    public void flushBlocking() {
        flush(BLOCKING);
    }

    /**
     * Blocking variants run on the caller's thread and return only after every delivery has been
     * attempted.
     */
    private void flush(boolean blocking) {
        if (blocking) {
            deliverSaved();
        } else {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    deliverSaved();
                }
            });
        }
    }

    private void submit(@NonNull final Report report, boolean blocking) {
        if (blocking) {
            deliver(report);
        } else {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(report);
                }
            });
        }
    }

    private void deliver(@NonNull Report report) {
        try {
            // Only an ApiException saves the profile for a later flush; any other exception is
            // logged and the report is dropped. Only the Profile is stored, and its Device comes
            // from this Profiler when it is resent.
            apiClient.submit(report);
            Logger.info(String.format("Successfully delivered report: %s", report));
        } catch (ApiException e) {
            Logger.error("Report could not be delivered due to API error", e);
            profileStore.save(report.getProfile());
        } catch (Exception e) {
            Logger.error("Exception sending report", e);
        }
    }

    private void deliverSaved() {
        // If reading fails, the map stays empty and the loop below sends nothing.
        Map<File, Profile> saved = Collections.emptyMap();
        try {
            saved = profileStore.getSaved();
        } catch (IOException e) {
            Logger.error("Exception reading saved profiles", e);
        }

        for (Map.Entry<File, Profile> entry : saved.entrySet()) {
            Profile profile = entry.getValue();
            File file = entry.getKey();
            Report report = Report.create(device, profile);

            try {
                Logger.info("Submitting saved profile " + profile);
                apiClient.submit(report);

                // Delete saved profile on successful submission
                Logger.info("Deleting delivered profile file " + file);
                file.delete();
            } catch (ApiException e) {
                Logger.error("Could not send previously saved profile, will try again later", e);
            } catch (Exception e) {
                Logger.error("Exception sending saved profile", e);

                // Other exceptions delete the file too, so that profile is not retried on every
                // flush. Only an ApiException keeps the file.
                file.delete();
            }
        }
    }

    /**
     * Builds instances of {@link Profiler}.
     */
    public static final class Builder {
        private final Context context;
        private final Configuration configuration;
        private ApiClient apiClient;
        private ProfileStore profileStore;

        public Builder(Context context) {
            this(context, Configuration.DEFAULT);
        }

        public Builder(Context context, Configuration configuration) {
            // Holding only the application context keeps a Profiler from retaining an Activity.
            this.context = context.getApplicationContext();
            this.configuration = configuration;
        }

        /**
         * Each dependency can be set once. build fills in any left unset from the configuration
         * and the shared Gson.
         */
        public Builder apiClient(ApiClient apiClient) {
            if (this.apiClient != null) {
                throw new IllegalStateException("ApiClient is already set");
            }

            this.apiClient = apiClient;
            return this;
        }

        public Builder profileStore(ProfileStore profileStore) {
            if (this.profileStore != null) {
                throw new IllegalStateException("ProfileStore is already set");
            }

            this.profileStore = profileStore;
            return this;
        }

        public Profiler build() {
            if (apiClient == null) {
                apiClient = new RetrofitApiClient(RestAdapters.create(configuration, GsonUtils.getGson()));
            }

            if (profileStore == null) {
                profileStore = new DefaultProfileStore(context, GsonUtils.getGson());
            }

            return new Profiler(Device.create(context), apiClient, profileStore);
        }
    }
}
