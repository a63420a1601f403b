/*
 * Keeps the current User and its Player, passes the results of player data, render, metadata,
 * origin-info and in-game display requests on to registered listeners, and holds the choice lists
 * for player edit fields. The constructor registers the instance with DataRequestManager for four
 * callback types. Each incoming callback updates the user where needed, then calls notifyListener
 * with one of the method-name constants. A final render starts a TextureDownloader only when
 * isNewRender accepts it, and the download's completion saves the render date so the same render
 * is not fetched again. The option fields are filled by a background AsyncTask and stay null until
 * getPlayerOptionsLoaded() returns true.
 */
package com.ea.gp.nbalivecompanion.managers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.InGamePlayerDisplayInfo;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerMetaData;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.User;
import com.ea.gp.nbalivecompanion.models.UserAvatar;
import com.ea.gp.nbalivecompanion.tasks.TextureDownloader;
import com.ea.gp.nbalivecompanion.utils.ResponseParserUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Manages user data and handles data requests.
 */
public class UserDataManager extends ListenerManager<UserDataManager.IUserDataListener> implements
        DataRequestManager.FinalRenderRequestListener,
        AuthenticationManager.UserOriginInfoRequestListener,
        DataRequestManager.PlayerDataLoadListener,
        DataRequestManager.MetaDataListener,
        DataRequestManager.InGamePlayerDisplayLoadListener,
        TextureDownloader.DownloadCompleteListener {

    /**
     * Log tag; the full class name is used, not the simple name.
     */
    private static final String TAG = UserDataManager.class.getName();

    /**
     * Each constant spells the name of a callback method declared in one of the listener
     * interfaces below, and is passed to notifyListener together with that interface; a renamed
     * interface method must be renamed here as well.
     */
    private static final String ON_USER_DATA_CHANGE = "onUserDataChange";
    private static final String ON_RENDER_DATA_LOAD = "onRenderDataLoad";
    private static final String ON_RENDER_DATA_LOAD_FAILED = "onRenderDataLoadFailed";
    private static final String ON_PLAYER_DATA_LOAD = "onPlayerDataLoad";
    private static final String ON_PLAYER_DATA_LOAD_FAILED = "onPlayerDataLoadFailed";
    private static final String ON_IN_GAME_PLAYER_AVATAR_LOAD = "onInGamePlayerAvatarLoad";
    private static final String ON_IN_GAME_PLAYER_AVATAR_REQUEST_FAIL = "onInGamePlayerAvatarRequestFail";
    private static final String ON_PLAYER_OPTIONS_LOADED = "onPlayerOptionsLoaded";
    private static final String ON_USER_ORIGIN_INFO_SUCCESS = "onUserOriginInfoSuccess";
    private static final String ON_USER_ORIGIN_INFO_FAILURE = "onUserOriginInfoFailure";
    private static final String ON_IN_GAME_PLAYER_DISPLAY_LOAD = "onInGamePlayerDisplayLoad";

    /**
     * Current application context.
     */
    private final Context context;

    /**
     * Manager for data requests.
     */
    private final DataRequestManager dataRequestManager;

    /**
     * Current user
     */
    private User user;

    /**
     * Player options ArrayLists
     */
    private ArrayList<String> playerCommentaryNameOptions;
    /**
     * Like the commentary list, the team and school lists are set from the background task and
     * read through synchronized accessors.
     */
    private ArrayList<String> playerTeamOptions;
    private ArrayList<String> playerSchoolOptions;

    /**
     * Map used for country options. Maps country strings to a map of state strings to city strings.
     */
    private Map<String, Map<String, ArrayList<String>>> playerCountryOptions;

    /**
     * Built synchronously in loadPlayerOptions from string resources, so unlike the other option
     * lists it is ready as soon as the constructor returns.
     */
    private ArrayList<String> handednessOptions;

    /**
     * Set to true in LoadUserOptionsAsyncTask.onPostExecute only after all four option setters
     * have run; callers check it before reading the options.
     */
    private boolean playerOptionsLoaded;

    /**
     * Flag for whether new metadata is pending
     */
    private boolean pendingMetaData;

    /**
     * Holds the running download so that onDownloadsComplete and onDownloadError can unregister
     * the same receiver that downloadPlayerRenderImages registered.
     */
    private TextureDownloader textureDownloader;
    /**
     * The two flags are cleared by downloadLatestInGamePlayerDisplay and set by the load callback
     * or the fail callback of their feed; the merged result is sent only when both are true.
     */
    private boolean psInGamePlayerDisplayLoaded;
    private boolean xboxInGamePlayerDisplayLoaded;
    /**
     * The last XML received for each feed. A failed request leaves the field holding whatever it
     * held before, which getLatestInGameDisplayInfo then parses again.
     */
    private String xboxInGamePlayerDisplayXml;
    private String psInGamePlayerDisplayXml;

    /**
     * The user starts as an empty User rather than null. initializeListenerMap must run before
     * anything calls notifyListener, so the three listener keys exist when the options task
     * finishes. That task is started last, and the in-game display flags start out false by
     * default.
     */
    public UserDataManager(Context context, DataRequestManager dataRequestManager) {
        this.context = context;
        this.dataRequestManager = dataRequestManager;
        this.user = new User();
        dataRequestManager.addListener(this, DataRequestManager.FinalRenderRequestListener.class);
        dataRequestManager.addListener(this, DataRequestManager.PlayerDataLoadListener.class);
        dataRequestManager.addListener(this, DataRequestManager.MetaDataListener.class);
        dataRequestManager.addListener(this, DataRequestManager.InGamePlayerDisplayLoadListener.class);

        initializeListenerMap();
        loadPlayerOptions();
        pendingMetaData = false;
    }

    /**
     * Common base type so that ListenerManager can be typed once over all three public listener
     * interfaces.
     */
    protected interface IUserDataListener {
    }

    /**
     * Interface of user data callbacks.
     */
    public interface UserDataChangeListener extends IUserDataListener {
        void onUserDataChange();

        void onRenderDataLoad(PlayerRender render);

        void onRenderDataLoadFailed(String msg);

        void onPlayerDataLoad(Player player);

        void onPlayerDataLoadFailed(String msg);

        void onInGamePlayerAvatarLoad(Bitmap bitmap);

        void onInGamePlayerAvatarRequestFail(String msg);

        void onInGamePlayerDisplayLoad(InGamePlayerDisplayInfo inGamePlayerDisplayInfo);
    }

    public interface UserOriginInfoListener extends IUserDataListener {
        void onUserOriginInfoSuccess(UserAvatar userAvatar);

        void onUserOriginInfoFailure(String msg);
    }

    public interface PlayerOptionsListener extends IUserDataListener {
        void onPlayerOptionsLoaded();
    }

    /**
     * Creates an empty list for each of the three public listener types, keyed by class name;
     * notifyListener and addListener look the lists up under these keys.
     */
    @Override
    public void initializeListenerMap() {
        listenerMap.put(UserDataChangeListener.class.getName(), new ArrayList<>());
        listenerMap.put(UserOriginInfoListener.class.getName(), new ArrayList<>());
        listenerMap.put(PlayerOptionsListener.class.getName(), new ArrayList<>());
    }

    /**
     * True once the background task has filled the option lists; before that, the option getters
     * have no data to return.
     */
    public boolean getPlayerOptionsLoaded() {
        return playerOptionsLoaded;
    }

    /**
     * The username is copied again from the authentication manager on every call, so it follows
     * the currently signed-in account. The same User object is returned each time.
     */
    public User getUser() {
        String userDisplayName = GameFaceApplication.getInstance().getAuthenticationManager().getCurrentUserDisplayName();
        user.setUsername(userDisplayName);
        return user;
    }

    /**
     * Unlike clearUser, this notifies UserDataChangeListener listeners with onUserDataChange after
     * storing the player.
     */
    public void updatePlayer(Player player) {
        user.setPlayer(player);
        notifyListener(UserDataChangeListener.class, ON_USER_DATA_CHANGE);
    }

    /**
     * Replaces the stored player with an empty one and drops the in-game avatar, e.g. on logout.
     */
    public void clearUser() {
        user.setPlayer(new Player());
        user.setInGameAvatar(null);
    }

    /**
     * The result comes back through UserOriginInfoListener; the request listener registered here
     * is removed again in both callbacks below.
     */
    public void loadUserOriginInfo() {
        // The listener is added before the load is started, so a result that arrives quickly still
        // reaches this object.
        AuthenticationManager authenticationManager = GameFaceApplication.getInstance().getAuthenticationManager();
        authenticationManager.addListener(this, AuthenticationManager.UserOriginInfoRequestListener.class);
        authenticationManager.loadCurrentUserOriginInfo();
    }

    @Override
    public void onUserOriginInfoRequestSuccess(UserAvatar userAvatar) {
        // The listener is removed first, so a later loadUserOriginInfo call adds it again without
        // a double registration staying behind.
        GameFaceApplication.getInstance().getAuthenticationManager().removeListener(this, AuthenticationManager.UserOriginInfoRequestListener.class);
        notifyListener(UserOriginInfoListener.class, ON_USER_ORIGIN_INFO_SUCCESS, new ListenerManager.Parameter<>(userAvatar, UserAvatar.class));
    }

    @Override
    public void onUserOriginInfoRequestFailure(String msg) {
        GameFaceApplication.getInstance().getAuthenticationManager().removeListener(this, AuthenticationManager.UserOriginInfoRequestListener.class);
        notifyListener(UserOriginInfoListener.class, ON_USER_ORIGIN_INFO_FAILURE, msg);
    }

    /*
     * Initiate a new final 3D assets request
     */
    public void downloadLatest3DAssets(Context context) {
        // The outcome comes back through onFinalRenderLoaded or onFinalRenderRequestFailed.
        dataRequestManager.getFinal3DAssets(context);
    }

    /**
     * Both flags are reset before both requests go out, so checkInGamePlayerDisplayCompleted waits
     * for a fresh answer from each feed. Either request failing still counts as an answer.
     */
    public void downloadLatestInGamePlayerDisplay() {
        xboxInGamePlayerDisplayLoaded = false;
        psInGamePlayerDisplayLoaded = false;
        dataRequestManager.loadXBoxInGamePlayerDisplayInfo();
        dataRequestManager.loadPSInGamePlayerDisplayInfo();
    }

    @Override
    public void onInGamePlayerAvatarLoaded(Bitmap bitmap) {
        // The bitmap is passed on but is not stored on the user. The general onUserDataChange then
        // follows the specific callback.
        notifyListener(UserDataChangeListener.class, ON_IN_GAME_PLAYER_AVATAR_LOAD, new ListenerManager.Parameter<>(bitmap, Bitmap.class));
        notifyListener(UserDataChangeListener.class, ON_USER_DATA_CHANGE);
    }

    @Override
    public void onInGamePlayerAvatarRequestFail(String msg) {
        notifyListener(UserDataChangeListener.class, ON_IN_GAME_PLAYER_AVATAR_REQUEST_FAIL, msg);
    }

    /**
     * Passes the render on for the new-render check: a newer render starts texture downloads,
     * otherwise listeners get the render already stored on the player.
     */
    @Override
    public void onFinalRenderLoaded(PlayerRender render) {
        //render data loaded successfully
        downloadPlayerRenderImages(render);
    }

    @Override
    public void onFinalRenderRequestFailed(String msg) {
        // Listeners are told through onRenderDataLoadFailed, the same callback used for failed
        // metadata and failed texture downloads.
        Log.e(TAG, "Player Info download failed: " + msg);
        notifyListener(UserDataChangeListener.class, ON_RENDER_DATA_LOAD_FAILED, msg);
    }

    @Override
    public void onPlayerDataLoaded(Player player) {
        // The player is stored before listeners are told, so they can read it back through
        // getUser.
        user.setPlayer(player);
        notifyListener(UserDataChangeListener.class, ON_PLAYER_DATA_LOAD, new ListenerManager.Parameter<>(player, Player.class));
        notifyListener(UserDataChangeListener.class, ON_USER_DATA_CHANGE);
    }

    @Override
    public void onPlayerDataRequestFail(String msg) {
        notifyListener(UserDataChangeListener.class, ON_PLAYER_DATA_LOAD_FAILED, msg);
    }

    /**
     * Each of the four feed callbacks marks its feed as answered, then checks whether both are
     * done. For example, if the PS answer comes first, nothing is sent until this one arrives.
     */
    @Override
    public void onXBoxInGamePlayerDisplayLoaded(String xboxInGamePlayerDisplayXml) {
        Log.d(TAG, "onXBoxInGamePlayerDisplayLoaded() called");
        xboxInGamePlayerDisplayLoaded = true;
        this.xboxInGamePlayerDisplayXml = xboxInGamePlayerDisplayXml;
        checkInGamePlayerDisplayCompleted();
    }

    @Override
    public void onXBoxInGamePlayerDisplayRequestFail(String msg) {
        Log.d(TAG, "onXBoxInGamePlayerDisplayRequestFail() called");
        // A failure leaves xboxInGamePlayerDisplayXml as it was, so the merge below can still use
        // earlier data for this feed.
        xboxInGamePlayerDisplayLoaded = true;
        checkInGamePlayerDisplayCompleted();
    }

    @Override
    public void onPSInGamePlayerDisplayLoaded(String psInGamePlayerDisplayXml) {
        Log.d(TAG, "onPSInGamePlayerDisplayLoaded() called");
        psInGamePlayerDisplayLoaded = true;
        this.psInGamePlayerDisplayXml = psInGamePlayerDisplayXml;
        checkInGamePlayerDisplayCompleted();
    }

    @Override
    public void onPSInGamePlayerDisplayRequestFail(String msg) {
        Log.d(TAG, "onPSInGamePlayerDisplayRequestFail() called");
        psInGamePlayerDisplayLoaded = true;
        checkInGamePlayerDisplayCompleted();
    }

    /**
     * Fires once for each pair of answers. The info sent may be null when neither feed yields a
     * parseable lastUpdated date.
     */
    private void checkInGamePlayerDisplayCompleted() {
        if (psInGamePlayerDisplayLoaded && xboxInGamePlayerDisplayLoaded) {
            InGamePlayerDisplayInfo latestInGameDisplayInfo = getLatestInGameDisplayInfo();
            notifyListener(UserDataChangeListener.class, ON_IN_GAME_PLAYER_DISPLAY_LOAD, new Parameter<>(latestInGameDisplayInfo, InGamePlayerDisplayInfo.class));
            notifyListener(UserDataChangeListener.class, ON_USER_DATA_CHANGE);
        }
    }

    /**
     * Parses both stored XML strings and picks one feed. With two dates, the later one wins and a
     * tie goes to ps. For example, an xbox date of 2017-03-05T14:30 and a ps date of
     * 2017-03-05T14:30 give ps, because after() is false for equal dates. With one date, that feed
     * is used; with none, null is returned. A feed with an imagerecord but no lastUpdated is
     * therefore never chosen.
     */
    public InGamePlayerDisplayInfo getLatestInGameDisplayInfo() {
        String xboxLastUpdatedString;
        String xboxImageRecord = null;
        Date xboxLastUpdatedDate = null;
        String xboxIndex = null;
        // Dates are read to the minute, with a literal T between the date and the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

        try {
            if (xboxInGamePlayerDisplayXml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xboxInGamePlayerDisplayXml));
                int event = parser.getEventType();
                String name;
                // Walks every start tag in the document. When a tag name appears more than once,
                // the last value read wins.
                while (event != XmlPullParser.END_DOCUMENT) {

                    if (event == XmlPullParser.START_TAG) {
                        name = parser.getName();
                        if ("imagerecord".equals(name)) {
                            xboxImageRecord = parser.nextText();
                        } else if ("lastUpdated".equals(name)) {
                            xboxLastUpdatedString = parser.nextText();
                            // A parse failure here jumps to the catch below and ends parsing for
                            // this feed, keeping only the values read before it.
                            xboxLastUpdatedDate = sdf.parse(xboxLastUpdatedString);
                        } else if ("index".equals(name)) {
                            xboxIndex = parser.nextText();
                        }
                    }
                    event = parser.next();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting xbox in-game player display.", e);
        }

        String psLastUpdatedString;
        String psImageRecord = null;
        Date psLastUpdatedDate = null;
        String psIndex = null;

        try {
            // Same parsing as above, applied to the ps feed, with the same shared date format.
            if (psInGamePlayerDisplayXml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(psInGamePlayerDisplayXml));
                int event = parser.getEventType();
                String name;
                while (event != XmlPullParser.END_DOCUMENT) {

                    if (event == XmlPullParser.START_TAG) {
                        name = parser.getName();
                        if ("imagerecord".equals(name)) {
                            psImageRecord = parser.nextText();
                        } else if ("lastUpdated".equals(name)) {
                            psLastUpdatedString = parser.nextText();
                            psLastUpdatedDate = sdf.parse(psLastUpdatedString);
                        } else if ("index".equals(name)) {
                            psIndex = parser.nextText();
                        }
                    }
                    event = parser.next();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting xbox in-game player display.", e);
        }

        InGamePlayerDisplayInfo inGamePlayerDisplayInfo = null;

        // The console type string stored here tells callers which feed the image record, date and
        // index came from.
        if (xboxLastUpdatedDate != null && psLastUpdatedDate != null) {
            if (xboxLastUpdatedDate.after(psLastUpdatedDate)) {
                //use xbox
                inGamePlayerDisplayInfo = new InGamePlayerDisplayInfo();
                inGamePlayerDisplayInfo.setImageRecordValue(xboxImageRecord);
                inGamePlayerDisplayInfo.setUpdateDate(xboxLastUpdatedDate);
                inGamePlayerDisplayInfo.setIndex(xboxIndex);
                inGamePlayerDisplayInfo.setConsoleType("xone");
            } else {
                //use ps
                inGamePlayerDisplayInfo = new InGamePlayerDisplayInfo();
                inGamePlayerDisplayInfo.setImageRecordValue(psImageRecord);
                inGamePlayerDisplayInfo.setUpdateDate(psLastUpdatedDate);
                inGamePlayerDisplayInfo.setIndex(psIndex);
                inGamePlayerDisplayInfo.setConsoleType("ps4");
            }
        } else if (xboxLastUpdatedDate != null) {
            //use xbox
            inGamePlayerDisplayInfo = new InGamePlayerDisplayInfo();
            inGamePlayerDisplayInfo.setImageRecordValue(xboxImageRecord);
            inGamePlayerDisplayInfo.setUpdateDate(xboxLastUpdatedDate);
            inGamePlayerDisplayInfo.setIndex(xboxIndex);
            inGamePlayerDisplayInfo.setConsoleType("xone");
        } else {
            if (psLastUpdatedDate != null) {
                //use ps
                inGamePlayerDisplayInfo = new InGamePlayerDisplayInfo();
                inGamePlayerDisplayInfo.setImageRecordValue(psImageRecord);
                inGamePlayerDisplayInfo.setUpdateDate(psLastUpdatedDate);
                inGamePlayerDisplayInfo.setIndex(psIndex);
                inGamePlayerDisplayInfo.setConsoleType("ps4");
            }
        }

        return inGamePlayerDisplayInfo;
    }

    public void downloadLatestPlayerInfo() {

    }

    @Override
    public void onMetaDataLoaded(PlayerMetaData metaData) {

        // Each guard returns without notifying, so metadata that arrives before a player with a
        // render is stored is dropped.
        if (user == null) {
            return;
        }

        if (user.getPlayer() == null) {
            return;
        }

        if (user.getPlayer().getRender() == null) {
            return;
        }

        //Metadata loaded successfully
        if (pendingMetaData) {
            pendingMetaData = false;
            notifyListener(UserDataChangeListener.class, ON_RENDER_DATA_LOAD, new ListenerManager.Parameter<>(user.getPlayer().getRender(), PlayerRender.class));
        }
    }

    @Override
    public void onMetaDataLoadFailed(String msg) {
        // Reported through the same render-failure callback as onFinalRenderRequestFailed.
        notifyListener(UserDataChangeListener.class, ON_RENDER_DATA_LOAD_FAILED, msg);
    }

    /**
     * Load all available options for player model fields.
     */
    private void loadPlayerOptions() {
        // Cleared before the task starts, so getPlayerOptionsLoaded is false until onPostExecute
        // runs. Handedness holds three entries with the default first, in this order and unsorted.
        playerOptionsLoaded = false;
        handednessOptions = new ArrayList<>();
        handednessOptions.add(context.getResources().getString(R.string.default_value));
        handednessOptions.add(context.getResources().getString(R.string.right_handedness));
        handednessOptions.add(context.getResources().getString(R.string.left_handedness));

        new LoadUserOptionsAsyncTask().execute();
    }

    /**
     * Download in-game images based on the given render. If the given render is not new, listeners are
     * notified with the current render.
     *
     * @param render {@link PlayerRender} used to generate in-game images.
     */
    private void downloadPlayerRenderImages(PlayerRender render) {
        // The completion date is saved only once the textures have downloaded, so a render whose
        // download failed is still new when it is requested again. A null render takes the else
        // branch, which reports the render already stored on the player.
        if (render != null && (isNewRender(render))) {
            textureDownloader = new TextureDownloader(this, context, render, false);
            // The receiver is registered before downloads start so the completion broadcast cannot
            // arrive unheard. onDownloadsComplete and onDownloadError unregister it through the
            // same textureDownloader field.
            context.registerReceiver(textureDownloader.onDownloadsCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            textureDownloader.downloadTextures();
        } else {
            notifyListener(UserDataChangeListener.class, ON_RENDER_DATA_LOAD, new ListenerManager.Parameter<>(user.getPlayer().getRender(), PlayerRender.class));
        }

    }


    /**
     * Checks whether the given render is newer than the last completed render.
     *
     * @return true if the render is newer than the last completed render
     */
    private boolean isNewRender(PlayerRender render) {

        // Compares against the completion date saved by onDownloadsComplete. With no saved date,
        // any render counts as new. A render whose date equals the saved one is not new: for
        // example, a saved 10:00 and a render at 10:00 give false, because after() is strict.
        Date compDate = ((GameFaceApplication) context.getApplicationContext()).getPreferenceManager().getLastCompletionDate();

        if (compDate == null) {
            return true;
        } else if (render.getCompletionDate().after(compDate)) {
            return true;
        }

        return false;
    }

    @Override
    public void onDownloadsComplete(PlayerRender render) {
        // Unregistered first, so the receiver is gone before listeners react and perhaps start
        // another download.
        context.unregisterReceiver(textureDownloader.onDownloadsCompleteReceiver);
        Log.e(TAG, "Player head assets downloaded successfully.");
        // The render is stored on the player before listeners are told, so they can read it back
        // through getUser(). getPlayer() returns a copy, so the copy is saved back.
        Player player = user.getPlayer();
        player.setRender(render);
        user.setPlayer(player);
        // Saving this date is what makes isNewRender reject this same render next time.
        GameFaceApplication.getInstance().getPreferenceManager().saveLastCompletionDate(render.getCompletionDate());
        GameFaceApplication.getInstance().getPreferenceManager().saveInCustomization(false);
        notifyListener(UserDataChangeListener.class, ON_RENDER_DATA_LOAD, new ListenerManager.Parameter<>(user.getPlayer().getRender(), PlayerRender.class));
    }

    @Override
    public void onDownloadError(String err) {
        // The failed download's receiver goes with it; a further error of the same download finds
        // it already gone.
        if (textureDownloader != null) {
            context.unregisterReceiver(textureDownloader.onDownloadsCompleteReceiver);
            textureDownloader = null;
        }
        notifyListener(UserDataChangeListener.class, ON_RENDER_DATA_LOAD_FAILED, err);
    }

    /**
     * @return ArrayList list of available options for handedness.
     */
    public ArrayList<String> getHandednessOptions() {
        // The stored list itself is returned, so changes made by a caller show up in later calls.
        return handednessOptions;
    }

    /**
     * Initializes the {@link #playerCommentaryNameOptions} ArrayList with the given list
     *
     * @param playerCommentaryNameOptions list of available commentary name options.
     */
    private synchronized void setCommentaryNameOptions(ArrayList<String> playerCommentaryNameOptions) {
        this.playerCommentaryNameOptions = playerCommentaryNameOptions;
    }

    /**
     * @return ArrayList of available commentary name options.
     */
    public synchronized ArrayList<String> getCommentaryNameOptions() {
        return playerCommentaryNameOptions;
    }

    /**
     * Initializes the {@link #playerTeamOptions} ArrayList with the given list
     *
     * @param playerTeamOptions list of available team name options.
     */
    private synchronized void setTeamOptions(ArrayList<String> playerTeamOptions) {
        this.playerTeamOptions = playerTeamOptions;
    }

    /**
     * @return ArrayList of available team options.
     */
    public synchronized ArrayList<String> getTeamOptions() {
        return playerTeamOptions;
    }

    /**
     * Initializes the {@link #playerSchoolOptions} ArrayList with the given list
     *
     * @param playerSchoolOptions list of available school name options.
     */
    private synchronized void setSchoolOptions(ArrayList<String> playerSchoolOptions) {
        this.playerSchoolOptions = playerSchoolOptions;
    }

    /**
     * @return ArrayList of available school options.
     */
    public synchronized ArrayList<String> getSchoolOptions() {
        return playerSchoolOptions;
    }

    /**
     * Initialize the {@link #playerCountryOptions} Map with the given map
     *
     * @param playerCountryOptions map of available country, state, and city options.
     */
    private synchronized void setCountryOptions(Map<String, Map<String, ArrayList<String>>> playerCountryOptions) {
        this.playerCountryOptions = playerCountryOptions;
    }

    /**
     * @return ArrayList of available country options, alphabetically sorted.
     */
    public synchronized ArrayList<String> getCountryOptions() {
        // A new sorted list built from the map keys on every call, with no default entry added,
        // unlike the state and city lists. playerCountryOptions is null until the options task has
        // run.
        ArrayList<String> countries = new ArrayList<>();
        countries.addAll(playerCountryOptions.keySet());
        Collections.sort(countries);
        return countries;
    }

    /**
     * @param country specific country string used to retrieve state options.
     * @return ArrayList of available state options for the given country, alphabetically sorted.
     */
    public synchronized ArrayList<String> getStateOptionsByCountry(String country) {
        // Returns null for an unknown country, and for a country whose map has only a null key,
        // meaning it has no states. Otherwise the keys come back sorted with the default placed
        // first: keys B and A give [default, A, B]. Because the list is built fresh, the default
        // never ends up stored in the map.
        Map<String, ArrayList<String>> map = playerCountryOptions.get(country);
        if (null != map) {
            ArrayList<String> states = new ArrayList<>();

            //Return null if the only state key is null
            if (map.size() == 1) {
                if (map.containsKey(null)) {
                    return null;
                }
            }

            states.addAll(map.keySet());
            Collections.sort(states);
            String defaultStr = context.getResources().getString(R.string.default_value);
            if (!states.contains(defaultStr)) {
                states.add(0, defaultStr);
            }

            return states;
        }

        return null;
    }

    /**
     * @param state   specific state string used to retrieve city options.
     * @param country specific country string used to retrieve city options.
     * @return ArrayList of available city options for the given state and country, alphabetically sorted.
     */
    public synchronized ArrayList<String> getCityOptionsByStateAndCountry(String state, String country) {
        // Returns null when the state has no cities or an empty list. The stored list itself is
        // sorted and gets the default inserted, so the contains check keeps a second call from
        // adding the default again. The default sits at index 0 only until the next sort, because
        // each call sorts the list before checking.
        ArrayList<String> cities = playerCountryOptions.get(country).get(state);
        if (null != cities && !cities.isEmpty()) {
            Collections.sort(cities);
            String defaultStr = context.getResources().getString(R.string.default_value);
            if (!cities.contains(defaultStr)) {
                cities.add(0, defaultStr);
            }

            return cities;
        }

        return null;
    }

    private class LoadUserOptionsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread and hands each finished list to a synchronized setter. The
            // default entry is added before sorting, so it ends up in alphabetical position rather
            // than first.
            String defaultStr = context.getResources().getString(R.string.default_value);
            String defaultCommentaryName = context.getResources().getString(R.string.default_commentary_name);
            String defaultTeam = context.getResources().getString(R.string.default_desired_team);

            //commentary name options
            JSONObject commentaryNameJson = loadOptionsJson(R.raw.commentary_name);
            ArrayList<String> commentaryNameOptions = ResponseParserUtil.parseCommentaryNameOptions(commentaryNameJson);
            if (!commentaryNameOptions.contains(defaultCommentaryName)) {
                commentaryNameOptions.add(0, defaultCommentaryName);
            }
            Collections.sort(commentaryNameOptions);
            setCommentaryNameOptions(commentaryNameOptions);

            //desired team options
            JSONObject teamOptions = loadOptionsJson(R.raw.desired_team);
            ArrayList<String> teams = ResponseParserUtil.parseTeamOptions(teamOptions);
            if (!teams.contains(defaultTeam)) {
                teams.add(0, defaultTeam);
            }
            Collections.sort(teams);
            setTeamOptions(teams);

            //school name options
            JSONObject schoolOptions = loadOptionsJson(R.raw.school_name);
            ArrayList<String> schools = ResponseParserUtil.parseSchoolOptions(schoolOptions);
            if (!schools.contains(defaultStr)) {
                schools.add(0, defaultStr);
            }
            Collections.sort(schools);
            setSchoolOptions(schools);

            //country, state, and city options
            JSONObject countryOptions = loadOptionsJson(R.raw.country);
            // The map goes in unsorted; ordering is done by the country, state and city getters
            // when they are read.
            Map<String, Map<String, ArrayList<String>>> countries = ResponseParserUtil.parseCountryOptions(countryOptions);
            setCountryOptions(countries);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {

        }

        @Override
        protected void onPostExecute(Void value) {
            // Runs on the UI thread after doInBackground, so by the time listeners hear
            // onPlayerOptionsLoaded all four option fields are set.
            playerOptionsLoaded = true;
            notifyListener(PlayerOptionsListener.class, ON_PLAYER_OPTIONS_LOADED);
        }


        /**
         * Reads the whole raw resource in one read of available() bytes, decoded as UTF-8. If the
         * read returns fewer bytes than that, or the text is not valid JSON, the method returns
         * null. The stream is closed in every case.
         */
        protected JSONObject loadOptionsJson(int res) {
            InputStream is = context.getResources().openRawResource(res);

            JSONObject options = null;

            try {
                int size = is.available();
                byte[] buffer = new byte[size];
                // A short read is not retried; options stays null in that case.
                if (is.read(buffer, 0, size) == size) {
                    String json = new String(buffer, "UTF-8");
                    options = new JSONObject(json);
                }
            } catch (IOException e) {
                Log.d(TAG, "Error reading options json.");
            } catch (JSONException e) {
                // This message is logged for a JSON error in any of the four resources, not only
                // the country file.
                Log.d(TAG, "Error parsing country options json.");
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }

            return options;
        }
    }
}
