/*
 * Sends a profiling report to a REST backend through Retrofit's blocking interface. submit checks
 * whether the device exists with a HEAD request and creates it with PUT on 404. It then posts the
 * profile to get a server id and uploads each asset as a multipart part under that id. If an asset
 * upload throws ApiException, the profile is deleted before the error is rethrown. Other Retrofit
 * failures are wrapped as ApiException with the NETWORK_ERROR reason.
 */
package com.taldarex.captu.profiler;

import android.support.annotation.NonNull;

import java.io.File;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.HEAD;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

final class RetrofitApiClient implements ApiClient {

    private final ProfilerApi api;

    RetrofitApiClient(RestAdapter restAdapter) {
        // Builds a proxy whose methods issue the annotated HTTP calls against the adapter's
        // configured endpoint.
        this.api = restAdapter.create(ProfilerApi.class);
    }

    @Override
    public void submit(@NonNull Report report) throws ApiException {

        Device device = report.getDevice();
        if (!deviceExists(device.getId())) {
            // The device returned by the server replaces the local one, so the profile below is
            // filed under the returned device's id.
            device = createDevice(device);
        }

        // The profile must exist before its assets can be uploaded, because each asset path needs
        // this id.
        String profileId = createDeviceProfile(device.getId(), report.getProfile());
        try {
            uploadProfileAssets(profileId, report.getProfile().getAssetBundle());
        } catch (ApiException e) {
            // If this delete fails too, its ApiException propagates and e is not rethrown.
            deleteProfile(profileId);
            throw e;
        }
    }

    private boolean deviceExists(@NonNull String deviceId) throws ApiException {
        try {
            api.checkDevice(deviceId);
            // Reaching this line means the HEAD call returned without a RetrofitError; the
            // response itself is not inspected.
            return true;
        } catch (RetrofitError e) {
            Response response = e.getResponse();
            // A null response means no HTTP reply was received, so it is reported as a network
            // error rather than a missing device.
            if (response != null && response.getStatus() == 404) {
                // Non-existent device is a special case. We need to do this to differentiate between other
                // network errors that might otherwise be ambiguous between server returning 404 and the request
                // never reaching the server.
                return false;
            } else {
                throw new ApiException(e, ApiException.Reason.NETWORK_ERROR);
            }
        }
    }

    private Device createDevice(@NonNull Device device) throws ApiException {
        try {
            return api.createDevice(device.getId(), device);
        } catch (RetrofitError e) {
            throw new ApiException(e, ApiException.Reason.NETWORK_ERROR);
        }
    }

    private String createDeviceProfile(@NonNull String deviceId, @NonNull Profile profile) throws ApiException {
        // Only these three fields are sent; the asset bundle is uploaded separately once the id is
        // known.
        ProfileRequest profileRequest = new ProfileRequest(profile.getCaptureClientVersion(),
                profile.getDeviceState(), profile.getCamera());
        try {
            return api.createProfileForDevice(deviceId, profileRequest).id;
        } catch (RetrofitError e) {
            throw new ApiException(e, ApiException.Reason.NETWORK_ERROR);
        }
    }

    private void deleteProfile(@NonNull String profileId) throws ApiException {
        try {
            api.deleteProfile(profileId);
        } catch (RetrofitError e) {
            throw new ApiException(e, ApiException.Reason.NETWORK_ERROR);
        }
    }

    private void uploadProfileAssets(@NonNull String profileId, @NonNull AssetBundle bundle) throws ApiException {
        // Uploads run one after another, and the first failure stops the loop.
        for (AssetBundle.Entry entry : bundle.getEntries()) {
            uploadProfileAssetEntry(profileId, entry);
        }
    }

    private void uploadProfileAssetEntry(@NonNull String profileId, @NonNull AssetBundle.Entry entry)
            throws ApiException {
        AssetBundle.Entry.MediaType mediaType = entry.getMediaType();
        TypedFile typedFile;
        // Only these two media types are accepted. Any other type throws IllegalArgumentException,
        // which submit does not catch, so the profile is not deleted in that case.
        switch (mediaType) {
            case PLAIN_TEXT:
                typedFile = new TypedFile(entry.getMediaType().mimeType(), new File(entry.getPath()));
                break;
            case MP4_VIDEO:
                typedFile = new TypedFile(entry.getMediaType().mimeType(), new File(entry.getPath()));
                break;
            default:
                throw new IllegalArgumentException("Unexpected media type: " + mediaType);
        }
        try {
            api.uploadProfileAsset(profileId, typedFile);
        } catch (RetrofitError e) {
            throw new ApiException(e, ApiException.Reason.NETWORK_ERROR);
        }
    }

    private interface ProfilerApi {

        @HEAD("/devices/{deviceId}") Response checkDevice(@Path("deviceId") String deviceId) throws RetrofitError;

        @PUT("/devices/{deviceId}") Device createDevice(@Path("deviceId") String deviceId, @Body Device device)
                throws RetrofitError;

        @POST("/devices/{deviceId}/profiles") ProfileResponse createProfileForDevice(
                @Path("deviceId") String deviceId, @Body ProfileRequest profile) throws RetrofitError;

        /**
         * The Void return type means no response body is converted.
         */
        @DELETE("/profiles/{profileId}") Void deleteProfile(@Path("profileId") String profileId)
                throws RetrofitError;

        @Multipart
        @POST("/profiles/{profileId}/assets") Void uploadProfileAsset(
                @Path("profileId") String profileId, @Part("file") TypedFile data) throws RetrofitError;
    }

    /**
     * The id field is filled by the adapter's converter from the response body and read directly
     * by the enclosing class.
     */
    static final class ProfileResponse {
        private String id;
    }

    /**
     * Serialized as the JSON body of the profile creation request.
     */
    static final class ProfileRequest {
        @NonNull private final String captureClientVersion;
        @NonNull private final DeviceState deviceState;
        @NonNull private final Camera camera;

        private ProfileRequest(@NonNull String captureClientVersion, @NonNull DeviceState deviceState,
                @NonNull Camera camera) {
            this.captureClientVersion = captureClientVersion;
            this.deviceState = deviceState;
            this.camera = camera;
        }
    }
}
