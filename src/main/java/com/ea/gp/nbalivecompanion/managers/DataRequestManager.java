package com.ea.gp.nbalivecompanion.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.constants.Gender;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerMetaData;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.UserAvatar;
import com.ea.gp.nbalivecompanion.network.OkHttpStack;
import com.ea.gp.nbalivecompanion.utils.PathUtil;
import com.ea.gp.nbalivecompanion.utils.RequestBuilderUtil;
import com.ea.gp.nbalivecompanion.utils.ResponseParserUtil;
import com.ea.gp.nbalivecompanion.views.SkintonePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The listenerMap filled below and the notifyListener calls come from ListenerManager; bounding it
 * by IDataRequestListener lets one map hold lists for every listener interface declared in this
 * class.
 */
public class DataRequestManager extends ListenerManager<DataRequestManager.IDataRequestListener>
{
    private static final String TAG = "DataRequestManager";
    /**
     * Sent in the create-transaction body together with the registration id read from preferences.
     */
    private static final String APP_ID = "NBA19AND";
    private final Context appContext;
    /**
     * Stays null until getRequestQueue first runs; every request in this class is added through
     * that method.
     */
    private RequestQueue requestQueue;
    private final PathUtil pathUtil = new PathUtil();

    /**
     * Static, so it is read once when the class loads, from the application singleton's string
     * resources; GameFaceApplication.getInstance() must already return the running application by
     * the time this class is first used.
     */
    private static final String ORIGIN_ENV = GameFaceApplication.getInstance().getApplicationContext().getString(R.string.origin_env);
    /**
     * The environment string is concatenated straight in front of the domain with no separator, so
     * any non-empty value has to carry its own trailing dot for the host name to come out well
     * formed.
     */
    private final String ORIGIN_BASE_URL = PathUtil.onThisMachine("https://accounts." + ORIGIN_ENV + "ea.com");
    /**
     * Token endpoint that requestAccessToken POSTs the form-encoded authorization code to.
     */
    private final String ORIGIN_AUTH_TOKEN_URL = ORIGIN_BASE_URL + "/connect/token";
    /**
     * Auth endpoint used twice: getBaseOriginAuthUrl hands it out as is, and requestNucleusCode
     * appends a query with client id, response type and access token.
     */
    private final String ORIGIN_AUTH_URL = ORIGIN_BASE_URL + "/connect/auth";

    private static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    private static final String CONTENT_TYPE_XML = "application/xml";
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Static, so the value set through setNumberOfScans is shared by every instance and kept until
     * set again; kickoffRenderPipeline sends it in the pipeline body and it defaults to 1.
     */
    private static int numberOfScans = 1;

    /**
     * Sent as the X-TOKEN-TYPE value on the ByteVault requests, next to the client-id-and-token
     * Authorization value.
     */
    private static final String NUCLEUS_ACCESS_TOKEN_TYPE = "NUCLEUS_ACCESS_TOKEN";
    /**
     * Same header name as AUTHORIZATION, but this one carries "MOBILE " plus the token from
     * loadAuthToken on the transaction and render requests.
     */
    private static final String NUCLEUS_AUTH_HEADER = "Authorization";
    /**
     * Only getAvatar uses this header, and it carries the bare access token with no prefix.
     */
    private static final String AVATAR_AUTH_HEADER = "AuthToken";
    /**
     * Used by the ByteVault requests, where the value is the client id and access token joined by
     * a semicolon.
     */
    private static final String AUTHORIZATION = "Authorization";
    private static final String X_TOKEN_TYPE = "X-TOKEN-TYPE";

    /**
     * These strings are handed to notifyListener as callback names, so each must stay spelled
     * exactly like the interface method it stands for; renaming a listener method without changing
     * its constant here breaks that notification.
     */
    private static final String ON_PREVIEWS_LOADED = "onPreviewsLoaded";
    private static final String ON_PREVIEW_REQUEST_FAILED = "onPreviewRequestFailed";
    private static final String ON_FINAL_RENDER_LOADED = "onFinalRenderLoaded";
    private static final String ON_FINAL_RENDER_REQUEST_FAILED = "onFinalRenderRequestFailed";
    private static final String ON_PREVIEW_APPROVED = "onPreviewApproved";
    private static final String ON_PREVIEW_REJECTED = "onPreviewRejected";
    private static final String ON_PREVIEW_APPROVAL_REQUEST_FAILED = "onPreviewApprovalRequestFailed";
    private static final String ON_NUCLEUS_CODE_REQUEST_FAILED = "onNucleusCodeRequestFailed";
    private static final String ON_NUCLEUS_CODE_RECEIVED = "onNucleusCodeReceived";
    private static final String ON_UPLOAD_INITIATED = "onUploadInitiated";
    private static final String ON_UPLOAD_COMPLETE = "onUploadComplete";
    private static final String ON_UPLOAD_FAILED = "onUploadFailed";
    private static final String ON_META_DATA_LOADED = "onMetaDataLoaded";
    private static final String ON_META_DATA_LOAD_FAILED = "onMetaDataLoadFailed";
    private static final String ON_AVATAR_REQUEST_FAILED = "onAvatarRequestFailed";
    private static final String ON_AVATAR_REQUEST_SUCCESS = "onAvatarRequestSuccess";
    private static final String ON_PLAYER_DATA_SAVED = "onPlayerDataSaved";
    private static final String ON_PLAYER_DATA_SAVE_FAIL = "onPlayerDataSaveFail";
    private static final String ON_PLAYER_DATA_LOADED = "onPlayerDataLoaded";
    private static final String ON_PLAYER_DATA_REQUEST_FAIL = "onPlayerDataRequestFail";
    private static final String ON_IN_GAME_PLAYER_AVATAR_LOADED = "onInGamePlayerAvatarLoaded";
    private static final String ON_IN_GAME_PLAYER_AVATAR_REQUEST_FAIL = "onInGamePlayerAvatarRequestFail";
    private static final String ON_XBOX_IN_GAME_PLAYER_DISPLAY_LOADED = "onXBoxInGamePlayerDisplayLoaded";
    private static final String ON_XBOX_IN_GAME_PLAYER_DISPLAY_REQUEST_FAIL = "onXBoxInGamePlayerDisplayRequestFail";
    private static final String ON_PS_IN_GAME_PLAYER_DISPLAY_LOADED = "onPSInGamePlayerDisplayLoaded";
    private static final String ON_PS_IN_GAME_PLAYER_DISPLAY_REQUEST_FAIL = "onPSInGamePlayerDisplayRequestFail";

    /**
     * Appended as the ownerType query value on every ByteVault URL, after the ownerId taken from
     * AuthenticationManager.getPID().
     */
    private static final String OWNER_TYPE = "NUCLEUS_USER";

    /**
     * Marker type with no methods; it exists so listenerMap and ListenerManager can hold every
     * listener interface below under one bound.
     */
    protected interface IDataRequestListener
    {
    }

    public interface NucleusCodeListener extends IDataRequestListener
    {
        void onNucleusCodeReceived(String nucleusCode);
        void onNucleusCodeRequestFailed(String errorMessage);
    }

    public interface PreviewRequestListener extends IDataRequestListener
    {
        void onPreviewsLoaded(PlayerRender playerRender);
        /**
         * renderInProgress is false when no transaction id is stored or the server answered with
         * an error, and it carries the stored preference flag when the token failed or no response
         * arrived at all, so a listener can keep polling in those cases.
         */
        void onPreviewRequestFailed(Boolean renderInProgress, String errorMessage);
    }

    public interface FinalRenderRequestListener extends IDataRequestListener
    {
        void onFinalRenderLoaded(PlayerRender playerRender);
        void onFinalRenderRequestFailed(String errorMessage);
    }

    public interface AvatarRequestListener extends IDataRequestListener
    {
        void onAvatarRequestSuccess(UserAvatar userAvatar);
        void onAvatarRequestFailed(String errorMessage);
    }

    public interface PreviewApprovalListener extends IDataRequestListener
    {
        void onPreviewApproved();
        void onPreviewRejected();
        void onPreviewApprovalRequestFailed(String errorMessage);
    }

    public interface PlayerDataSaveListener extends IDataRequestListener
    {
        void onPlayerDataSaved(Player player);
        void onPlayerDataSaveFail(String errorMessage);
    }

    public interface PlayerDataLoadListener extends IDataRequestListener
    {
        void onPlayerDataLoaded(Player player);
        void onPlayerDataRequestFail(String errorMessage);
    }

    /**
     * One interface carries the avatar image result and both console metadata results, so a
     * listener registered for it must implement all six callbacks even if it uses one.
     */
    public interface InGamePlayerDisplayLoadListener extends IDataRequestListener
    {
        void onInGamePlayerAvatarLoaded(Bitmap avatar);
        void onInGamePlayerAvatarRequestFail(String ErrorMessage);
        void onXBoxInGamePlayerDisplayLoaded(String metaData);
        void onPSInGamePlayerDisplayLoaded(String metaData);
        void onXBoxInGamePlayerDisplayRequestFail(String ErrorMessage);
        void onPSInGamePlayerDisplayRequestFail(String ErrorMessage);

    }

    public interface UploadListener extends IDataRequestListener
    {
        /**
         * waitTime is the value parsed from the create-transaction response; it is only sent when
         * that value is not Long.MIN_VALUE.
         */
        void onUploadInitiated(Long waitTime);
        void onUploadComplete();
        void onUploadFailed();
    }

    public interface MetaDataListener extends IDataRequestListener
    {
        void onMetaDataLoaded(PlayerMetaData playerMetaData);
        void onMetaDataLoadFailed(String errorMessage);
    }

    public interface PaperDollMetaDataListener extends IDataRequestListener
    {
        void onPaperDollMetaDataLoadSuccess(List<Asset> assets, JSONObject metaDataJson);
        void onPaperDollMetaDataLoadFailure(String errorMessage);
    }

    /**
     * The map must be filled here before any listener registers, since each interface needs its
     * own list entry to exist.
     */
    public DataRequestManager(Context appContext)
    {
        this.appContext = appContext;
        initializeListenerMap();
    }

    @Override
    public void initializeListenerMap()
    {
        // Keys are the interfaces' fully qualified names and each starts with an empty list;
        // notifyListener is always called with the interface class, which matches these keys.
        listenerMap.put(NucleusCodeListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(PreviewRequestListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(PreviewApprovalListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(UploadListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(MetaDataListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(FinalRenderRequestListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(AvatarRequestListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(PaperDollMetaDataListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(PlayerDataSaveListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(PlayerDataLoadListener.class.getName(), new ArrayList<IDataRequestListener>());
        listenerMap.put(InGamePlayerDisplayLoadListener.class.getName(), new ArrayList<IDataRequestListener>());
    }

    /**
     * Returns the auth endpoint without any query string; requestNucleusCode builds its own query
     * on the same base.
     */
    public String getBaseOriginAuthUrl()
    {
        return ORIGIN_AUTH_URL;
    }

    /**
     * Volley.newRequestQueue also starts the queue, so the first call both creates it and begins
     * dispatching; every later call returns the same queue.
     */
    private RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(appContext, new OkHttpStack());
        }

        return requestQueue;
    }

    private void sendRequest(Request request)
    {
        // 5000 ms timeout, zero retries and a zero backoff multiplier: a request with no answer
        // within five seconds fails once through its error listener and is not resent. Every
        // request in this class goes through this default.
        sendRequest(request, new DefaultRetryPolicy(5000, 0, 0f));
    }

    private void sendRequest(Request request, RetryPolicy retryPolicy)
    {
        // The policy has to be set before the request is added, because the queue uses it once the
        // request starts running.
        request.setRetryPolicy(retryPolicy);
        getRequestQueue().add(request);
    }

    /**
     * Writes the static field, so the change affects the next pipeline kickoff from any instance.
     */
    public void setNumberOfScans(int value)
    {
        numberOfScans = value;
    }

    /**
     * Starts the upload chain; the outcome arrives later through UploadListener as
     * onUploadInitiated (optional) followed by onUploadComplete or onUploadFailed.
     */
    public void upload(File file, Gender gender)
    {
        createTransactionEndpoint(file, gender);
    }

    private void createTransactionEndpoint(final File fileToUpload, final Gender gender)
    {
        // The create-transaction URL comes from PathUtil and is also reused in the error log.
        final String url = pathUtil.getCreateTransactionPath();

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.w(TAG, "Create Transaction Endpoint Successful");
                Log.w(TAG, response.toString());

                // All three values come from the same response; uploadUrl and id decide whether
                // the archive is sent, and the wait time decides whether onUploadInitiated fires.
                String uploadUrl = ResponseParserUtil.parseUploadUrl(response);
                Long estimatedWaitTime = ResponseParserUtil.parseWaitTime(response);
                String id = ResponseParserUtil.parseId(response);

                //Only notify upload initiated if we actually get a wait time
                if (estimatedWaitTime != Long.MIN_VALUE)
                {
                    notifyListener(UploadListener.class, ON_UPLOAD_INITIATED, new Parameter(estimatedWaitTime, Long.class));
                }
                //If Upload url and id are found, actually upload the image tar file
                if (uploadUrl != null && id != null)
                {
                    Log.e(TAG, "UPLOAD URL: " + uploadUrl);
                    // uploadImageTarFile only reads the file and queues the PUT, so control
                    // returns here and the id below is saved before that PUT can answer;
                    // kickoffRenderPipeline later reads that saved id to build its URL.
                    uploadImageTarFile(uploadUrl, fileToUpload, gender);
                }
                else
                {
                    Log.d(TAG, "Upload URL or id not found in create transaction response.");
                    notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
                }

                //If Id is found, save to prefs
                if (id != null)
                {
                    // The id is saved even when the upload URL was missing and onUploadFailed was
                    // sent, so getPendingRender and the approve and reject calls will use this
                    // transaction afterwards.
                    GameFaceApplication.getInstance().getPreferenceManager().saveTransactionId(id);
                }
            }
        };

        // Covers both HTTP errors and timeouts; networkResponse is only logged when the server
        // actually answered.
        Response.ErrorListener errorListener = (VolleyError errorResponse) ->
        {
            Log.d(TAG, "Create Transaction Endpoint Error");
            Log.d(TAG, url);
            Log.d(TAG, errorResponse.toString());
            if (errorResponse.networkResponse != null)
            {
                Log.d(TAG, errorResponse.networkResponse.toString());
            }
            notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
        };

        // The body is built once, before the token request, and captured by the callback below so
        // the token fetch cannot change it.
        final JSONObject requestBody = RequestBuilderUtil.buildCreateTransactionRequest(APP_ID, GameFaceApplication.getInstance().getPreferenceManager().getGcmRegistrationId());

        GameFaceApplication.getInstance().getAuthenticationManager().loadAuthToken(new AuthenticationManager.NucleusTokenCallback()
        {
            @Override
            public void onTokenReceived(String nucleusToken)
            {
                // A JSONObject body selects the overload that serializes it; "MOBILE " plus the
                // token goes in the Authorization header.
                JsonObjectRequest request = createJsonObjectRequestWithAuth(Request.Method.POST, url, nucleusToken, requestBody, responseListener, errorListener);

                sendRequest(request);
            }

            @Override
            public void onTokenFailed(String errorMessage)
            {
                // A token failure ends the chain here with the same callback as a network error,
                // and no transaction is created.
                notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
            }
        });
    }

    /**
     * The PUT goes to the URL returned by create-transaction and carries no auth header; its
     * success starts the render pipeline with the gender passed in from upload.
     */
    private void uploadImageTarFile(String url, File fileToUpload, final Gender gender)
    {
        try
        {
            Response.Listener<String> responseListener = new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d(TAG, "Tar file uploaded successfully! \n" + response);
                    kickoffRenderPipeline(gender);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    Log.d(TAG, "Error uploading image tar file.\n" + volleyError.getMessage());
                    notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
                }
            };

            // The whole file is read into one array sized from its length; a file larger than
            // Integer.MAX_VALUE bytes would not fit this cast.
            byte[] byteArray = new byte[(int) fileToUpload.length()];
            FileInputStream fis = new FileInputStream(fileToUpload);
            fis.read(byteArray);
            fis.close();

            //Debug option: corrupt the data so the render upload fails
            if (GameFaceApplication.getInstance().getPreferenceManager().getShouldCauseRenderUploadsToFail())
            {
                //overwrite each byte with a randomly picked byte of the file
                for (int j = 0, n = byteArray.length; j < n; j++)
                {
                    // Math.random() is in [0, 1), so the index is 0 to n-1; with n = 4 and a
                    // random value of 0.8, floor(3.2) gives index 3. Indices below j may already
                    // hold replaced bytes when they are picked.
                    byteArray[j] = byteArray[(int) Math.floor(Math.random() * n)];
                }
            }

            Log.d(TAG, "Uploading " + byteArray.length + " bytes");
            // Sent as raw bytes with an explicit Content-Length, through the octet-stream request
            // builder.
            sendRequest(createOctetStreamRequest(Request.Method.PUT, url, byteArray, responseListener, errorListener));
        }
        catch (IOException ioExcept)
        {
            // Catches failures from opening, reading or closing the file and ends the chain with
            // onUploadFailed; nothing is sent in that case.
            Log.d(TAG, "Tar image file not found for upload");
            notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
        }
    }

    /**
     * Final step of the upload chain: a PUT to the update-transaction URL built from the stored
     * id, whose success sends onUploadComplete.
     */
    private void kickoffRenderPipeline(Gender gender)
    {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d(TAG, "Successfully kicked off HDL pipeline.");
                notifyListener(UploadListener.class, ON_UPLOAD_COMPLETE);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Log.d(TAG, "Error kicking off HDL pipeline.\n" + volleyError.getMessage());
                notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
            }
        };

        //Gender value sent to the pipeline: "0" male, "1" female
        String gdfGender = "0";
        // Any gender other than FEMALE, null included, keeps the initial "0".
        if (gender == Gender.MALE)
        {
            gdfGender = "0";
        }
        else if (gender == Gender.FEMALE)
        {
            gdfGender = "1";
        }
        // Skin tone is read from SkintonePicker at this moment, not when upload was called, and
        // the scan count is the static field.
        final JSONObject requestBody = RequestBuilderUtil.buildUpdateTransactionRequest(SkintonePicker.GetSkintoneValue(),gdfGender,numberOfScans);

        // A null body means the pipeline cannot be started, so the chain ends with onUploadFailed
        // and no request is sent.
        if (requestBody == null)
        {
            Log.d(TAG, "Unable to notify that tar upload successful.");
            notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
        }
        else
        {
            Log.d(TAG, "Pipeline kickoff JSON: " + requestBody.toString());
            // Read from preferences rather than passed along, so this relies on
            // createTransactionEndpoint having saved it earlier in the same chain.
            final String id = GameFaceApplication.getInstance().getPreferenceManager().getTransactionId();
            final String url = pathUtil.getUpdateTransactionPath(id);

            GameFaceApplication.getInstance().getAuthenticationManager().loadAuthToken(new AuthenticationManager.NucleusTokenCallback()
            {
                @Override
                public void onTokenReceived(String nucleusToken)
                {
                    JsonObjectRequest request = createJsonObjectRequestWithAuth(Request.Method.PUT, url, nucleusToken, requestBody, responseListener, errorListener);

                    sendRequest(request);
                }

                @Override
                public void onTokenFailed(String errorMessage)
                {
                    notifyListener(UploadListener.class, ON_UPLOAD_FAILED);
                }
            });

        }
    }

    /**
     * Polls the render for the stored transaction; the result arrives through
     * PreviewRequestListener as onPreviewsLoaded or onPreviewRequestFailed.
     */
    public void getPendingRender()
    {
        String id = GameFaceApplication.getInstance().getPreferenceManager().getTransactionId();

        // With no stored transaction there is nothing to poll, so failure is reported at once with
        // renderInProgress false and an empty message, and no token is fetched.
        if (id == null || id.isEmpty())
        {
            notifyListener(PreviewRequestListener.class, ON_PREVIEW_REQUEST_FAILED,
                    new Parameter(false, Boolean.class),
                    new Parameter("", String.class));
            return;
        }

        // The pending path takes the transaction id and the fixed "NBA19" value.
        final String url = pathUtil.getPendingEndpointPath(id, "NBA19");

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d(TAG, "GetPendingRender Response: " + url + "----------");
                Log.d(TAG, response.toString());

                PlayerRender render = ResponseParserUtil.parsePendingPreviews(response);
                notifyListener(PreviewRequestListener.class, ON_PREVIEWS_LOADED, new Parameter(render, PlayerRender.class));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                // errorData is only used for the log line below; listeners get the Volley error
                // message instead.
                String errorData;
                try
                {
                    errorData = "{}";
                    // A networkResponse means the server answered with an error status, which is
                    // reported with renderInProgress false.
                    if (errorResponse != null && errorResponse.networkResponse != null)
                    {
                        // UTF-8 decoding of the error body, kept only for the log.
                        errorData = new String(errorResponse.networkResponse.data, "utf-8");
                        notifyListener(PreviewRequestListener.class, ON_PREVIEW_REQUEST_FAILED,
                                new Parameter(false, Boolean.class),
                                new Parameter(errorResponse.getMessage(), String.class));
                    }
                    else
                    {
                        // No answer at all (timeout, no network): the stored flag is reported, so
                        // polling goes on while a render is in progress.
                        boolean renderInProgress = GameFaceApplication.getInstance().getPreferenceManager().getRenderInProgress();
                        notifyListener(PreviewRequestListener.class, ON_PREVIEW_REQUEST_FAILED,
                                new Parameter(renderInProgress, Boolean.class),
                                new Parameter(errorResponse == null ? "" : errorResponse.getMessage(), String.class));
                    }
                    // Logged after the listener has been notified, so the body shows up in the log
                    // even though listeners never see it.
                    Log.d(TAG, "Error: " + url + " ----------\n" + errorData);
                }
                catch (UnsupportedEncodingException uee)
                {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run; when it does, only the log line is written.
                    Log.e(TAG, "Cannot parse render error data");
                }
            }
        };

        GameFaceApplication.getInstance().getAuthenticationManager().loadAuthToken(new AuthenticationManager.NucleusTokenCallback()
        {
            @Override
            public void onTokenReceived(String nucleusToken)
            {
                // The empty string selects the String-body overload; the GET still carries the
                // "MOBILE " auth header.
                JsonObjectRequest request = createJsonObjectRequestWithAuth(Request.Method.GET, url, nucleusToken, "", responseListener, errorListener);
                sendRequest(request);
            }

            @Override
            public void onTokenFailed(String errorMessage)
            {
                // This path and a request with no answer report the stored render-in-progress
                // flag. The other failure paths always pass false.
                boolean renderInProgress = GameFaceApplication.getInstance().getPreferenceManager().getRenderInProgress();
                notifyListener(PreviewRequestListener.class, ON_PREVIEW_REQUEST_FAILED,
                        new Parameter(renderInProgress, Boolean.class),
                        new Parameter(errorMessage, String.class));
            }
        });
    }

    /**
     * Fetches the final render's assets for the fixed "NBA19" value; the result arrives through
     * FinalRenderRequestListener.
     */
    public void getFinal3DAssets(final Context context)
    {
        final String url = pathUtil.getFinal3DAssetsEndpointPath("NBA19");
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d(TAG, "Response: " + url + "----------");
                Log.d(TAG, response.toString());

                // The context is forwarded to the parser, which is why this method takes one
                // instead of using appContext.
                PlayerRender finalRender = ResponseParserUtil.parseFinal3DAssets(context, response);
                notifyListener(FinalRenderRequestListener.class, ON_FINAL_RENDER_LOADED, new Parameter(finalRender, PlayerRender.class));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + url + " ----------\n" + errorResponse.getMessage());
                // The error message is passed as a bare String here rather than wrapped in a
                // Parameter as in the success case.
                notifyListener(FinalRenderRequestListener.class, ON_FINAL_RENDER_REQUEST_FAILED, errorResponse.getMessage());
            }
        };

        GameFaceApplication.getInstance().getAuthenticationManager().loadAuthToken(new AuthenticationManager.NucleusTokenCallback()
        {
            @Override
            public void onTokenReceived(String nucleusToken)
            {
                JsonObjectRequest request = createJsonObjectRequestWithAuth(Request.Method.GET, url, nucleusToken, "", responseListener, errorListener);

                sendRequest(request);
            }

            @Override
            public void onTokenFailed(String errorMessage)
            {
                // A token failure reaches the same failure callback as a request error, carrying
                // the token error message.
                notifyListener(FinalRenderRequestListener.class, ON_FINAL_RENDER_REQUEST_FAILED, errorMessage);
            }
        });
    }

    /**
     * Rejects the render of the stored transaction; the outcome arrives through
     * PreviewApprovalListener as onPreviewRejected or onPreviewApprovalRequestFailed.
     */
    public void declineFinalRender(PlayerRender render)
    {
        String id = GameFaceApplication.getInstance().getPreferenceManager().getTransactionId();

        // The SKU is only checked for this log line; it plays no part in building the request.
        if (TextUtils.isEmpty(render.getSku()))
        {
            Log.i(TAG, "Sku is empty, defaulting to NBA19");
        }

        // The rejected path is built from the transaction id alone.
        final String url = pathUtil.getFinalRenderRejectedEndpointPath(id);

        Response.Listener<JSONObject> responseListener = (JSONObject response) ->
        {
            Log.d(TAG, "Response: " + url + "---------");
            Log.d(TAG, response.toString());

            notifyListener(PreviewApprovalListener.class, ON_PREVIEW_REJECTED);
        };

        Response.ErrorListener errorListener = (VolleyError errorResponse) ->
        {
            Log.d(TAG, "Error: " + url + "-----------\n" + errorResponse.getMessage());
            notifyListener(PreviewApprovalListener.class, ON_PREVIEW_APPROVAL_REQUEST_FAILED, errorResponse.getMessage());
        };

        // The player comes from the current user held by UserDataManager, not from an argument.
        Player player = GameFaceApplication.getInstance().getUserDataManager().getUser().getPlayer();

        String playerSaveData = "";

        // Without a player the DELETE body stays the empty string.
        if( player != null ){
            playerSaveData = RequestBuilderUtil.buildPlayerInfoSaveRequest(player,appContext);
        }


        // Copied into a final local so the anonymous callback below can capture it.
        final String finalPlayerData = playerSaveData;

        GameFaceApplication.getInstance().getAuthenticationManager().loadAuthToken(new AuthenticationManager.NucleusTokenCallback()
        {
            @Override
            public void onTokenReceived(String nucleusToken)
            {
                // The player data goes as the body of a DELETE, through the String-body overload.
                JsonObjectRequest request = createJsonObjectRequestWithAuth(Request.Method.DELETE, url, nucleusToken, finalPlayerData, responseListener, errorListener);
                sendRequest(request);
            }

            @Override
            public void onTokenFailed(String errorMessage)
            {
                notifyListener(PreviewApprovalListener.class, ON_PREVIEW_APPROVAL_REQUEST_FAILED, errorMessage);
            }
        });
    }

    /**
     * Accepts the render of the stored transaction and saves the given player with it; success
     * stores the render's completion date and sends onPreviewApproved.
     */
    public void approveFinalRender(PlayerRender render, Player player)
    {
        String id = GameFaceApplication.getInstance().getPreferenceManager().getTransactionId();

        final String url = pathUtil.getPreviewsEndpointPath(id, "NBA19");

        // The success handler casts appContext to GameFaceApplication, so this manager must be
        // constructed with the application instance itself or approval throws on success.
        Response.Listener<JSONObject> responseListener = (JSONObject response) ->
        {
            Log.d(TAG, "Response: " + url + "----------");
            Log.d(TAG, response.toString());


            ((GameFaceApplication) appContext).getPreferenceManager().saveLastCompletionDate(render.getCompletionDate());
            notifyListener(PreviewApprovalListener.class, ON_PREVIEW_APPROVED);
        };

        Response.ErrorListener errorListener = (VolleyError errorResponse) ->
        {
            Log.d(TAG, "Error: " + url + " ----------\n" + errorResponse.getMessage());
            notifyListener(PreviewApprovalListener.class, ON_PREVIEW_APPROVAL_REQUEST_FAILED, errorResponse.getMessage());
        };

        // Gender and skin tone of the passed player are replaced with the values stored for the
        // last render, so the saved player data matches that render rather than any later change.
        PreferenceManager prefs = GameFaceApplication.getInstance().getPreferenceManager();
        player.setGender(prefs.getLastRenderGender());
        player.setSkintone(prefs.getLastRenderSkintone());

        String playerSaveData = "";

        // When a player is present, the body holds the save data built from the overwritten gender
        // and skin tone.
        if( player != null ){
            playerSaveData = RequestBuilderUtil.buildPlayerInfoSaveRequest(player,appContext);
        }
        final String finalPlayerData = playerSaveData;

        GameFaceApplication.getInstance().getAuthenticationManager().loadAuthToken(new AuthenticationManager.NucleusTokenCallback()
        {
            @Override
            public void onTokenReceived(String nucleusToken)
            {
                // A PUT to the previews path carries the player data as its body.
                JsonObjectRequest request = createJsonObjectRequestWithAuth(Request.Method.PUT, url, nucleusToken, finalPlayerData, responseListener, errorListener);
                sendRequest(request);
            }

            @Override
            public void onTokenFailed(String errorMessage)
            {
                notifyListener(PreviewApprovalListener.class, ON_PREVIEW_APPROVAL_REQUEST_FAILED, errorMessage);
            }
        });

    }

    /**
     * Starts the three-step sign-in chain; the result arrives through NucleusCodeListener as
     * onNucleusCodeReceived or onNucleusCodeRequestFailed.
     */
    public void retrieveNucleusCode(String baseUrl, String clientId, String clientSecret)
    {
        requestAuthCode(baseUrl, clientId, clientSecret);
    }

    /**
     * First step: a plain GET to the given URL, with no auth header, whose JSON must contain an
     * auth code.
     */
    private void requestAuthCode(final String baseURL, final String clientId, final String clientSecret)
    {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d(TAG, "Response: " + baseURL + "----------");
                Log.d(TAG, response.toString());

                // A missing code sends the same localized login error that notifyLoginError sends.
                String nucleusAuthCode = ResponseParserUtil.parseAuthCode(response);
                if (nucleusAuthCode != null)
                {
                    requestAccessToken(nucleusAuthCode, clientId, clientSecret);
                }
                else
                {
                    notifyListener(NucleusCodeListener.class, ON_NUCLEUS_CODE_REQUEST_FAILED, appContext.getResources().getString(R.string.error_login));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + baseURL + " ----------\n" + errorResponse.getMessage());
                notifyLoginError();
            }
        };

        // Built directly rather than through the helpers, so it has no custom headers and no
        // empty-body handling.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, baseURL, responseListener, errorListener);
        sendRequest(request);
    }

    /**
     * Second step: exchanges the auth code for an access token by a form POST to
     * ORIGIN_AUTH_TOKEN_URL; the client secret is used only here.
     */
    private void requestAccessToken(final String authCode, final String clientId, final String clientSecretKey)
    {
        final String url = ORIGIN_AUTH_TOKEN_URL;

        Response.Listener<String> responseListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "Response: " + url + "----------");

                // The response is handled as a raw String, so the parser itself extracts the
                // token; null counts as a login failure.
                String token = ResponseParserUtil.parseAccessToken(response);
                if (token == null)
                {
                    notifyLoginError();
                }
                else
                {
                    requestNucleusCode(token, clientId);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + url + " ----------\n" + errorResponse.getMessage());
                notifyLoginError();
            }
        };

        // Volley's default getBody URL-encodes the map returned by getParams, which is why the
        // content type below is the form type.
        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, errorListener)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "authorization_code");
                params.put("code", authCode);
                params.put("client_id", clientId);
                params.put("client_secret", clientSecretKey);
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                // the params are sent form-encoded
                return CONTENT_TYPE_FORM;
            }
        };

        sendRequest(request);
    }

    /**
     * Third step: a GET to ORIGIN_AUTH_URL with the client id, response type "code" and the access
     * token as query parameters.
     */
    private void requestNucleusCode(final String accessToken, final String clientId)
    {
        final String url = ORIGIN_AUTH_URL + "?client_id=" + clientId + "&response_type=code&access_token=" + accessToken;

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // the full url carries the access token, so only the base url is logged
                Log.d(TAG, "Response: " + ORIGIN_AUTH_URL + "----------");
                Log.d(TAG, response.toString());

                // The same parser as the first step reads the code from this response.
                String nucleusCode = ResponseParserUtil.parseAuthCode(response);
                if (nucleusCode != null)
                {
                    // The code is passed as a bare String; this is the only success exit of the
                    // sign-in chain.
                    notifyListener(NucleusCodeListener.class, ON_NUCLEUS_CODE_RECEIVED, nucleusCode);
                }
                else
                {
                    notifyLoginError();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + ORIGIN_AUTH_URL + " ----------\n" + errorResponse.getMessage());
                notifyLoginError();
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, responseListener, errorListener);
        sendRequest(request);
    }

    /**
     * Fetches and parses an XML avatar document from the given URL; the result arrives through
     * AvatarRequestListener.
     */
    public void getAvatar(final String url)
    {
        Response.Listener<String> responseListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String responseXml)
            {
                UserAvatar userAvatar = ResponseParserUtil.parseAvatarResponseXml(responseXml);
                notifyListener(AvatarRequestListener.class, ON_AVATAR_REQUEST_SUCCESS, new Parameter(userAvatar, UserAvatar.class));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                notifyListener(AvatarRequestListener.class, ON_AVATAR_REQUEST_FAILED, errorResponse.getMessage());
            }
        };

        // Uses requestAccessToken instead of loadAuthToken, the same token call the ByteVault
        // requests use.
        GameFaceApplication.getInstance().getAuthenticationManager().requestAccessToken(new AuthenticationManager.RequestAccessTokenCallback()
        {
            @Override
            public void onRequestAccessTokenSuccess(String authToken)
            {
                Map<String, String> requestHeaders = new HashMap<>();
                // The bare access token goes in the AuthToken header, with no prefix or client id.
                requestHeaders.put(DataRequestManager.AVATAR_AUTH_HEADER, authToken);

                // createStringRequest turns an empty response body into "{}", so an empty answer
                // still reaches the XML parser, as that string.
                StringRequest request = createStringRequest(Request.Method.GET, url, requestHeaders, responseListener, errorListener);
                sendRequest(request);
            }

            @Override
            public void onRequestAccessTokenFailed(String errorMessage)
            {
                notifyListener(AvatarRequestListener.class, ON_AVATAR_REQUEST_FAILED, errorMessage);
            }
        });
    }

    //-------------------------------------------------------
    // PlayerData ByteVault Requests Manager
    //-------------------------------------------------------

    // XBox Player //

    /**
     * Loads the player's face data from the ByteVault service.
     * <p>
     * This always uses the Xbox save path.
     */
    public void loadPlayerData()
    {
        // The PID from AuthenticationManager becomes the ownerId query value.
        String pid = GameFaceApplication.getInstance().getAuthenticationManager().getPID();
        String path = pathUtil.getByteVaultSaveXboxPath();
        // With a PID of "123" the URL is the Xbox save path followed by
        // "?ownerId=123&ownerType=NUCLEUS_USER".
        final String finalUrl = path + "?ownerId=" + pid + "&ownerType=" + OWNER_TYPE;

        Response.Listener<String> responseListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "Response: " + pathUtil.getByteVaultSaveXboxPath() + "----------");
                Log.d(TAG, response);

                // The raw XML response is parsed into a Player before listeners get it.
                Player player = ResponseParserUtil.parsePlayerXml(response);

                notifyListener(PlayerDataLoadListener.class, ON_PLAYER_DATA_LOADED, new Parameter(player, Player.class));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + finalUrl + " ----------\n" + errorResponse.getMessage());
                notifyListener(PlayerDataLoadListener.class, ON_PLAYER_DATA_REQUEST_FAIL, errorResponse.getMessage());
            }
        };

        // A null player means an empty XML body; the helper fetches the token and adds the
        // ByteVault headers.
        makeByteVaultPlayerDataRequest(Request.Method.GET, null, finalUrl, responseListener, errorListener);
    }

    //-------------------------------------------------------
    // InGamePlayerDisplay ByteVault Requests Manager
    //-------------------------------------------------------

    public void loadInGamePlayerAvatar(InGamePlayerDisplayInfo ingamePlayerDisplayInfo)
    {
        // The Xbox avatar path is the default for any console type other than the one checked
        // below.
        String xboxPath = pathUtil.getByteVaultLoadAvatarXboxPath();

        // A null info object sends no request and no callback, so a listener waiting on this call
        // hears nothing.
        if (ingamePlayerDisplayInfo != null)
        {
            String ingamePlayerDisplayInfoPath;
            // Only an exact, case-sensitive match on the console type selects the PS path;
            // anything else, null included, uses the Xbox path.
            if ("ps4".equals(ingamePlayerDisplayInfo.getConsoleType()))
            {
                String psPath = pathUtil.getByteVaultLoadAvatarPsPath();
                ingamePlayerDisplayInfoPath = psPath + ingamePlayerDisplayInfo.getImageRecordValue();
            }
            else
            {
                ingamePlayerDisplayInfoPath = xboxPath + ingamePlayerDisplayInfo.getImageRecordValue();
            }
            // Every "{index}" in the joined path is replaced with the info's index; an image
            // record value of "img_{index}" with index "2" becomes "img_2".
            ingamePlayerDisplayInfoPath = ingamePlayerDisplayInfoPath.replace("{index}", ingamePlayerDisplayInfo.getIndex());
            String pid = GameFaceApplication.getInstance().getAuthenticationManager().getPID();

            // The owner query is appended after the index substitution, so it is never affected by
            // the replace.
            final String finalUrl = ingamePlayerDisplayInfoPath + "?ownerId=" + pid + "&ownerType=" + OWNER_TYPE;

            Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>()
            {
                @Override
                public void onResponse(Bitmap response)
                {
                    Log.d(TAG, "Response: " + pathUtil.getByteVaultLoadAvatarXboxPath() + finalUrl + "----------");
                    Log.d(TAG, response.toString());

                    notifyListener(InGamePlayerDisplayLoadListener.class, ON_IN_GAME_PLAYER_AVATAR_LOADED, new Parameter(response, Bitmap.class));
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError errorResponse)
                {
                    Log.d(TAG, "Error: " + finalUrl + " ----------\n" + errorResponse.getMessage());
                    notifyListener(InGamePlayerDisplayLoadListener.class, ON_IN_GAME_PLAYER_AVATAR_REQUEST_FAIL, errorResponse.getMessage());
                }
            };

            // The image helper fetches the token itself and passes a token failure to the error
            // listener above as a VolleyError.
            makeByteVaultInGamePlayerImageRequest(finalUrl, responseListener, errorListener);
        }
    }

    /**
     * Loads the Xbox console record as raw text and passes it on unparsed through
     * onXBoxInGamePlayerDisplayLoaded.
     */
    public void loadXBoxInGamePlayerDisplayInfo()
    {
        String pid = GameFaceApplication.getInstance().getAuthenticationManager().getPID();
        String path = pathUtil.getByteVaultLoadConsoleDataXboxPath();
        final String finalUrl = path + "?ownerId=" + pid + "&ownerType=" + OWNER_TYPE;

        Response.Listener<String> responseListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "Response: " + pathUtil.getByteVaultLoadConsoleDataXboxPath() + "----------");
                Log.d(TAG, response);

                // Listeners receive the raw response string; no parsing happens in this class.
                notifyListener(InGamePlayerDisplayLoadListener.class, ON_XBOX_IN_GAME_PLAYER_DISPLAY_LOADED, new Parameter(response, String.class));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + finalUrl + " ----------\n" + errorResponse.getMessage());
                notifyListener(InGamePlayerDisplayLoadListener.class, ON_XBOX_IN_GAME_PLAYER_DISPLAY_REQUEST_FAIL, errorResponse.getMessage());
            }
        };

        makeByteVaultPlayerDataRequest(Request.Method.GET, null, finalUrl, responseListener, errorListener);

    }

    /**
     * Same flow as the Xbox loader but with the PS console-data path and the PS callbacks.
     */
    public void loadPSInGamePlayerDisplayInfo()
    {
        String pid = GameFaceApplication.getInstance().getAuthenticationManager().getPID();
        String path = pathUtil.getByteVaultLoadConsoleDataPsPath();
        final String finalUrl = path + "?ownerId=" + pid + "&ownerType=" + OWNER_TYPE;

        Response.Listener<String> responseListener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "Response: " + pathUtil.getByteVaultLoadConsoleDataPsPath() + "----------");
                Log.d(TAG, response);

                notifyListener(InGamePlayerDisplayLoadListener.class, ON_PS_IN_GAME_PLAYER_DISPLAY_LOADED, new Parameter(response, String.class));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                Log.d(TAG, "Error: " + finalUrl + " ----------\n" + errorResponse.getMessage());
                notifyListener(InGamePlayerDisplayLoadListener.class, ON_PS_IN_GAME_PLAYER_DISPLAY_REQUEST_FAIL, errorResponse.getMessage());
            }
        };

        makeByteVaultPlayerDataRequest(Request.Method.GET, null, finalUrl, responseListener, errorListener);

    }

    //-------------------------------------------------------
    //  ByteVault Utility
    //-------------------------------------------------------

    private void makeByteVaultPlayerDataRequest(final int method, final Player playerData, final String url, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener)
    {
        // Shared by the ByteVault text requests: it fetches an access token, adds the two
        // ByteVault headers, builds an XML body from playerData when there is one, and queues the
        // request.
        final AuthenticationManager authenticationManager = GameFaceApplication.getInstance().getAuthenticationManager();
        authenticationManager.requestAccessToken(new AuthenticationManager.RequestAccessTokenCallback()
        {
            @Override
            public void onRequestAccessTokenSuccess(String accessToken)
            {
                // A client id of "abc" and a token of "xyz" give the Authorization value
                // "abc;xyz".
                String token = authenticationManager.getOriginClientID() + ";" + accessToken;

                Map<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put(DataRequestManager.X_TOKEN_TYPE, DataRequestManager.NUCLEUS_ACCESS_TOKEN_TYPE);
                requestHeaders.put(DataRequestManager.AUTHORIZATION, token);

                String xmlString = "";

                // Only a non-null player produces XML; the GET callers pass null and send an empty
                // body.
                if( playerData != null ){
                    xmlString = RequestBuilderUtil.buildPlayerInfoSaveRequest(playerData,appContext);
                }


                StringRequest request = createXMLRequest(method, url, requestHeaders, xmlString, responseListener, errorListener);

                sendRequest(request);
            }

            @Override
            public void onRequestAccessTokenFailed(String errorMessage)
            {
                // A token failure is turned into a VolleyError and sent to the caller's own error
                // listener, so callers see it as a request failure with this message.
                errorListener.onErrorResponse(new VolleyError("Auth token request failed"));
            }
        });
    }

    /**
     * Same token and header steps as the text helper, but the request decodes the answer into a
     * Bitmap and sends no body.
     */
    private void makeByteVaultInGamePlayerImageRequest(final String url, final Response.Listener<Bitmap> responseListener, final Response.ErrorListener errorListener)
    {
        final AuthenticationManager authenticationManager = GameFaceApplication.getInstance().getAuthenticationManager();
        authenticationManager.requestAccessToken(new AuthenticationManager.RequestAccessTokenCallback()
        {
            @Override
            public void onRequestAccessTokenSuccess(String accessToken)
            {
                String token = authenticationManager.getOriginClientID() + ";" + accessToken;

                Map<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put(DataRequestManager.X_TOKEN_TYPE, DataRequestManager.NUCLEUS_ACCESS_TOKEN_TYPE);
                requestHeaders.put(DataRequestManager.AUTHORIZATION, token);

                ImageRequest request = createImageRequest(url, requestHeaders, responseListener, errorListener);

                sendRequest(request);
            }

            @Override
            public void onRequestAccessTokenFailed(String errorMessage)
            {
                errorListener.onErrorResponse(new VolleyError("Auth token request failed"));
            }
        });
    }

    //-------------------------------------------------------
    // Request Generation
    //-------------------------------------------------------

    private StringRequest createOctetStreamRequest(int requestMethod, String url, final byte[] bodyBytes, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        // The PUT body is the given bytes, sent as they are with the octet-stream content type.
        return new StringRequest(requestMethod, url, listener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                // Content-Length is set from the array length; this map replaces the default
                // headers, so no auth header is sent.
                headers.put("Content-Length", Integer.toString(bodyBytes.length));
                return headers;
            }

            @Override
            public byte[] getBody()
            {
                return bodyBytes;
            }

            @Override
            public String getBodyContentType()
            {
                return CONTENT_TYPE_OCTET_STREAM;
            }
        };
    }

    /**
     * Wraps a token into the Authorization header and selects the body overload by type; the two
     * token overloads differ only in taking a JSONObject or a String body.
     */
    private JsonObjectRequest createJsonObjectRequestWithAuth(int requestMethod, String url, String authToken, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> requestHeaders = new HashMap<>();
        // The token is prefixed with "MOBILE " and a space, so a token "t1" gives "MOBILE t1".
        requestHeaders.put(NUCLEUS_AUTH_HEADER, "MOBILE " + authToken);

        return createJsonObjectRequestWithAuth(requestMethod, url, body, requestHeaders, listener, errorListener);
    }

    private JsonObjectRequest createJsonObjectRequestWithAuth(int requestMethod, String url, String authToken, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(NUCLEUS_AUTH_HEADER, "MOBILE " + authToken);

        return createJsonObjectRequestWithAuth(requestMethod, url, body, requestHeaders, listener, errorListener);
    }

    /**
     * Checks the method code, then builds a JsonObjectRequest whose headers are the given map and
     * whose empty responses are parsed as an empty JSON object.
     */
    private JsonObjectRequest createJsonObjectRequestWithAuth(int requestMethod, String url, JSONObject body, Map<String, String> requestHeaders, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {

        String method = null;
        // Only GET, POST, PUT and DELETE map to a name; any other Volley method code leaves method
        // null.
        switch (requestMethod)
        {
            case Request.Method.GET:
                method = "GET";
                break;
            case Request.Method.POST:
                method = "POST";
                break;
            case Request.Method.PUT:
                method = "PUT";
                break;
            case Request.Method.DELETE:
                method = "DELETE";
                break;
            default:
                break;

        }

        // For an unsupported method code this returns null instead of a request, after logging.
        if (TextUtils.isEmpty(method))
        {
            Log.e(TAG, "Request must have a method type, aborting");
            return null;
        }

        Log.d(TAG, "Request - Method: " + method + " URL: " + url + "JSON BODY: " + body.toString());

        // JsonObjectRequest serializes the JSONObject body to a string for sending.
        return new JsonObjectRequest(requestMethod, url, body, listener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Returns the caller's map itself, so these are the only headers Volley sends with
                // this request.
                return requestHeaders;
            }

            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response)
            {
                try
                {
                    //Manually create an empty json body if we get no response data
                    byte[] jsonData;
                    // Without this, an empty body fails JSON parsing and reaches the error
                    // listener; with it, a success status and an empty body reach the success
                    // listener as an empty JSONObject.
                    if (response.data.length == 0)
                    {
                        String json = "{}";
                        jsonData = json.getBytes("UTF8");
                        // The rebuilt response keeps the status code, headers and not-modified
                        // flag; only the data is swapped for "{}".
                        response = new com.android.volley.NetworkResponse(response.statusCode, jsonData, response.headers, response.notModified);
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Error parsing json response.");
                    Log.d(TAG, e.toString());
                }

                // The parent parser runs on the new response, or on the original one when the body
                // was not empty or the swap threw.
                return super.parseNetworkResponse(response);
            }
        };
    }

    /**
     * Same checks and empty-body handling as the JSONObject version, but the body string is sent
     * as given, so an empty string sends an empty body.
     */
    private JsonObjectRequest createJsonObjectRequestWithAuth(int requestMethod, String url, String body, Map<String, String> requestHeaders, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String method = null;
        switch (requestMethod)
        {
            case Request.Method.GET:
                method = "GET";
                break;
            case Request.Method.POST:
                method = "POST";
                break;
            case Request.Method.PUT:
                method = "PUT";
                break;
            case Request.Method.DELETE:
                method = "DELETE";
                break;
            default:
                break;

        }

        if (TextUtils.isEmpty(method))
        {
            Log.e(TAG, "Request must have a method type, aborting");
            return null;
        }

        Log.d(TAG, "Request - METHOD: " + method + " URL: " + url + " BODY: " + body);

        // JsonObjectRequest accepts a String body directly, so no serialization step happens here.
        return new JsonObjectRequest(requestMethod, url, body, listener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return requestHeaders;
            }

            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response)
            {
                try
                {
                    //Manually create an empty json body if we get no response data
                    byte[] jsonData;
                    if (response.data.length == 0)
                    {
                        String json = "{}";
                        jsonData = json.getBytes("UTF8");
                        response = new com.android.volley.NetworkResponse(response.statusCode, jsonData, response.headers, response.notModified);
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Error parsing json response.");
                    Log.d(TAG, e.toString());
                }

                return super.parseNetworkResponse(response);
            }
        };
    }

    /**
     * Builds a StringRequest with only the given headers; an empty response body is handed to the
     * listener as "{}".
     */
    private StringRequest createStringRequest(int requestMethod, String url, final Map<String, String> requestHeaders, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        return new StringRequest(requestMethod, url, listener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return requestHeaders;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    //Manually create a "{}" body if we get no response data
                    byte[] stringData;
                    // The "{}" string replaces the body, so callers parsing XML or text receive
                    // that string rather than an empty one.
                    if (response.data.length == 0)
                    {
                        String json = "{}";
                        stringData = json.getBytes("UTF8");
                        response = new NetworkResponse(response.statusCode, stringData, response.headers, response.notModified);
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Error parsing string response.");
                    Log.d(TAG, e.toString());
                }

                return super.parseNetworkResponse(response);
            }
        };
    }

    /**
     * Sends the given XML string with the XML content type and only the given headers.
     */
    private StringRequest createXMLRequest(int requestMethod, String url, final Map<String, String> requestHeaders, String xmlString, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        return new StringRequest(requestMethod, url, listener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return requestHeaders;
            }

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // String.getBytes() with no argument uses the platform default charset, which is
                // UTF-8 on Android.
                return xmlString.getBytes();
            }

            @Override
            public String getBodyContentType()
            {
                return CONTENT_TYPE_XML;
            }
        };
    }

    /**
     * Decodes the answer into an ARGB_8888 Bitmap scaled down to fit 512 by 1024 while keeping its
     * aspect ratio.
     */
    private ImageRequest createImageRequest(String url, final Map<String, String> requestHeaders, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener)
    {
        // With CENTER_INSIDE the image keeps its aspect ratio within these bounds, so a 2048 by
        // 2048 image comes out as 512 by 512, since 512 is the tighter limit.
        int maxWidth = 512;
        int maxHeight = 1024;

        return new ImageRequest(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return requestHeaders;
            }
        };
    }

    /**
     * Single exit for login failures in the access-token and second-code steps, and for a network
     * error in the first step, each sending the localized error_login string.
     */
    private void notifyLoginError()
    {
        notifyListener(NucleusCodeListener.class, ON_NUCLEUS_CODE_REQUEST_FAILED, appContext.getResources().getString(R.string.error_login));
    }
}
