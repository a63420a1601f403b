/*
 * Turns server responses into the app's model objects: JSON yields auth codes, tokens, ids, wait
 * times, preview metadata, render states and option lists, while XML strings yield Player and
 * UserAvatar records. Every member is static and no mutable state is kept between calls, but
 * getPlayerRender writes the render gender into the application's preference manager and
 * parseRenderInProgress reads a stored flag from it. Most parse failures are absorbed: methods log
 * and return null, a sentinel, an empty collection or a partly filled object. The render parsers
 * share getPlayerRender, which gathers five asset URLs by type and builds a PlayerRender only when
 * all are present. Filename helpers pull keys, skintones and body types out of asset names with
 * the regular expressions declared at the top.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ea.gp.nbalivecompanion.GameFaceApplication;
import com.ea.gp.nbalivecompanion.models.AssetType;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.PlayerHead;
import com.ea.gp.nbalivecompanion.models.PlayerMetaData;
import com.ea.gp.nbalivecompanion.models.PlayerRender;
import com.ea.gp.nbalivecompanion.models.SkinType;
import com.ea.gp.nbalivecompanion.models.UserAvatar;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds only static members; the key constants are declared at the bottom but, as compile-time
 * constants, they can still serve as case labels in the switches above.
 */
public class ResponseParserUtil {
    private static final String TAG = ResponseParserUtil.class.getCanonicalName();

    /**
     * The capitalized "Muscular" differs in case from the other values, so exact string
     * comparisons against these must keep that spelling.
     */
    public static final String SKIN_TYPE_AVERAGE    = "average";
    public static final String SKIN_TYPE_THIN       = "thin";
    public static final String SKIN_TYPE_SLENDER    = "slender";
    public static final String SKIN_TYPE_MUSCULAR   = "Muscular";
    public static final String SKIN_TYPE_VERY_MUSCULAR = "very_muscular";

    /**
     * Matched against the lowercased input in assetTypeFromString, so these values must stay
     * lowercase; the facial hair value contains a space.
     */
    private static final String ASSET_TYPE_SKIN        = "skin";
    private static final String ASSET_TYPE_HAIR        = "hair";
    private static final String ASSET_TYPE_FACIAL_HAIR = "facial hair";

    /**
     * The greedy group runs up to the last dot, so the extension after it is dropped, e.g.
     * "Hair_A.tar.png" captures "Hair_A.tar".
     */
    private static final Pattern FILENAME_REGEX_ASSET_KEY = Pattern.compile("^(.*)\\..*$");
    /**
     * The leading .* is greedy, so with several underscore-wrapped digit runs the last one wins:
     * "skin_3_thin.png" captures 3, "a_12_b_7_c.png" captures 7. The digits must be followed by an
     * underscore.
     */
    private static final Pattern FILENAME_REGEX_SKINTONE = Pattern.compile("^.*_(\\d+)_.*$");
    /**
     * Captures the text between the underscore after the digits and the last dot, e.g.
     * "skin_3_very_muscular.png" captures "very_muscular".
     */
    private static final Pattern FILENAME_REGEX_SKIN_TYPE = Pattern.compile("^.*_\\d+_(.*)\\..*$");

    /**
     * Text that is not a JSON object is logged and gives null; a valid object without the code key
     * also gives null through the JSONObject overload.
     */
    public static String parseAuthCode(String string) {
        try {
            return parseAuthCode(new JSONObject(string));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing auth code.");
            return null;
        }
    }

    /**
     * A missing or unreadable key is logged and null is returned, so callers must null-check the
     * result.
     */
    public static String parseAuthCode(JSONObject json) {
        String authCode = null;
        try {
            authCode = json.getString(JSON_KEY_CODE);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing auth code.");
        }
        return authCode;
    }

    /**
     * Same contract as parseAuthCode: invalid JSON or a missing access_token key both give null.
     */
    public static String parseAccessToken(String string) {
        try {
            return parseAccessToken(new JSONObject(string));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing access token.");
            return null;
        }
    }

    public static String parseAccessToken(JSONObject json) {
        String accessToken = null;
        try {
            accessToken = json.getString(JSON_KEY_ACCESS_TOKEN);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing access token.");
        }
        return accessToken;
    }

    /**
     * Logs the id at debug level on success; a missing key is logged and returns null.
     */
    public static String parseId(JSONObject json) {
        String id = null;
        try {
            id = json.getString(JSON_KEY_ID);
            Log.d(TAG, "Id: " + id);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing id.");
        }
        return id;
    }

    /**
     * Like parseId: null when the uploadUrl key is absent.
     */
    public static String parseUploadUrl(JSONObject json) {
        String uploadUrl = null;
        try {
            uploadUrl = json.getString(JSON_KEY_UPLOAD_URL);
            Log.d(TAG, "Upload Url: " + uploadUrl);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing upload URL.");
        }
        return uploadUrl;
    }

    public static long parseWaitTime(JSONObject json) {
        // Long.MIN_VALUE is the failure sentinel returned when the key is missing or not numeric;
        // callers should test for it before using the value as a number of seconds.
        long waitTime = Long.MIN_VALUE;
        try {
            waitTime = json.getLong(JSON_KEY_MEDIAN_WAIT_TIME);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing wait time.");
        }
        return waitTime;
    }

    /**
     * Each field sits in its own try block, so one malformed entry is logged and skipped while the
     * rest still fill the object; an absent key simply leaves its setter uncalled.
     */
    public static PlayerMetaData parsePlayerMetaData(JSONObject json) {
        PlayerMetaData playerMetaData = new PlayerMetaData();

        // beardOffset
        try {
            if (json.has(JSON_KEY_BEARD_OFFSET)) {
                // Pairs are read as [x, y]; an array shorter than two elements or a non-numeric
                // entry throws JSONException and drops only this field, while extra elements are
                // ignored. Doubles are narrowed to float, so [0.5, -1.25] becomes PointF(0.5f,
                // -1.25f).
                float x = (float) json.getJSONArray(JSON_KEY_BEARD_OFFSET).getDouble(0);
                float y = (float) json.getJSONArray(JSON_KEY_BEARD_OFFSET).getDouble(1);
                playerMetaData.setBeardOffset(new PointF(x, y));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview beard offset.");
        }

        // beardPivot
        try {
            if (json.has(JSON_KEY_BEARD_PIVOT)) {
                float x = (float) json.getJSONArray(JSON_KEY_BEARD_PIVOT).getDouble(0);
                float y = (float) json.getJSONArray(JSON_KEY_BEARD_PIVOT).getDouble(1);
                playerMetaData.setBeardPivot(new PointF(x, y));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview beard pivot.");
        }

        // beardScale
        try {
            if (json.has(JSON_KEY_BEARD_SCALE)) {
                float x = (float) json.getJSONArray(JSON_KEY_BEARD_SCALE).getDouble(0);
                float y = (float) json.getJSONArray(JSON_KEY_BEARD_SCALE).getDouble(1);
                playerMetaData.setBeardScale(new PointF(x, y));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview beard scale.");
        }

        // hairPivot
        try {
            if (json.has(JSON_KEY_HAIR_PIVOT)) {
                float x = (float) json.getJSONArray(JSON_KEY_HAIR_PIVOT).getDouble(0);
                float y = (float) json.getJSONArray(JSON_KEY_HAIR_PIVOT).getDouble(1);
                playerMetaData.setHairPivot(new PointF(x, y));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview hair pivot.");
        }

        // hairScale
        try {
            if (json.has(JSON_KEY_HAIR_SCALE)) {
                float x = (float) json.getJSONArray(JSON_KEY_HAIR_SCALE).getDouble(0);
                float y = (float) json.getJSONArray(JSON_KEY_HAIR_SCALE).getDouble(1);
                playerMetaData.setHairScale(new PointF(x, y));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview hair scale.");
        }

        // eye
        try {
            if (json.has(JSON_KEY_EYE)) {
                playerMetaData.setEyeColor(json.getString(JSON_KEY_EYE));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview eye color.");
        }

        // skintone
        try {
            if (json.has(JSON_KEY_SKINTONE)) {
                // A value that cannot be read as an int is logged and skintone is left unset.
                playerMetaData.setSkintone(json.getInt(JSON_KEY_SKINTONE));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing preview skintone.");
        }

        return playerMetaData;
    }

    /**
     * Only the first element of the data array is read; a missing or empty array, or a first item
     * without previewLocation or metadataLocation, throws JSONException and the method returns
     * null.
     */
    public static PlayerRender parseFinalPreviews(JSONObject jsonObject) {
        PlayerRender result = null;
        try {
            JSONObject firstPreview = jsonObject.getJSONArray(JSON_KEY_DATA).getJSONObject(0);
            String headTextureUrl = firstPreview.getString(JSON_KEY_PREVIEW_LOCATION);
            String metaDataUrl = firstPreview.getString(JSON_KEY_METADATA_LOCATION);
            PlayerHead.HeadType headType = PlayerHead.HeadType.AVERAGE;
            // For AVERAGE this yields "average_head", so the filename becomes "average_head.png",
            // stamped with the current time.
            String key = createAssetKeyForHeadType(headType);
            String filename = key + ".png";
            Date date = new Date();
            PlayerHead head = new PlayerHead(0, key, filename, date, headTextureUrl, headType);

            List<PlayerHead> heads = new ArrayList<>();
            heads.add(head);

            Date previewDate = null;
            // lastModified is optional: when it is missing or does not parse, the render is still
            // built, with a null date.
            if (jsonObject.has(JSON_KEY_LAST_MODIFIED)) {
                String lastModifiedDateString = jsonObject.getString(JSON_KEY_LAST_MODIFIED);
                if (lastModifiedDateString!= null) {
                    // The trailing Z means the text must carry a numeric zone offset such as +0000
                    // after the milliseconds; the zone-less patterns used elsewhere in this class
                    // would not accept that suffix the same way.
                    SimpleDateFormat previewDatePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    try {
                        previewDate = previewDatePattern.parse(lastModifiedDateString);
                    } catch (ParseException e) {
                        Log.i(TAG, "Error parsing completion date " + lastModifiedDateString);
                    }
                }
            }

            // Only the metadata URL and date are passed on here, with all three boolean flags
            // false.
            result = new PlayerRender(metaDataUrl, previewDate, false, false, false);
        } catch (JSONException e) {
            Log.i(TAG, "Cannot parse preview data.");
        }
        return result;
    }

    /**
     * Delegates to getPlayerRender in final mode (data array, lastModified date) and returns the
     * render only when all five asset URLs are non-empty, otherwise null.
     */
    public static PlayerRender parseFinal3DAssets(Context context, JSONObject jsonObject) {
        PlayerRender playerRender = getPlayerRender(jsonObject, false);
        if (playerRender != null &&
                !TextUtils.isEmpty(playerRender.getHeadGeometryUrl()) &&
                !TextUtils.isEmpty(playerRender.getHeadTextureUrl()) &&
                !TextUtils.isEmpty(playerRender.getEyeTextureUrl()) &&
                !TextUtils.isEmpty(playerRender.getLeftEyeGeometryUrl()) &&
                !TextUtils.isEmpty(playerRender.getRightEyeGeometryUrl())) {

            return playerRender;
        }
        return null;
    }

    /**
     * Reads renderComplete with a zone-less pattern, so the text is interpreted in the device's
     * default time zone; a missing key, a JSON error or unparsable text gives null.
     */
    private static Date getCompletionDate(JSONObject jsonObject) {
        Date renderDate = null;
        try {
            if (jsonObject.has(JSON_KEY_COMPLETION_DATE)) {
                String renderDateString = jsonObject.getString(JSON_KEY_COMPLETION_DATE);
                if (renderDateString!= null) {
                    SimpleDateFormat renderDatePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    try {
                        renderDate = renderDatePattern.parse(renderDateString);
                    } catch (ParseException e) {
                        Log.i(TAG, "Error parsing completion date " + renderDateString);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return renderDate;
    }

    /**
     * isPending selects the response shape: true reads the previews array and the renderComplete
     * date, false reads the data array and lastModified. The result is null unless all five URL
     * types are present and non-empty, or if any JSONException occurs.
     */
    private static PlayerRender getPlayerRender(JSONObject jsonObject, boolean isPending) {
        PlayerRender playerRender = null;

        String headTextureUrl = null;
        String eyeTextureUrl = null;
        String headGeometryUrl = null;
        String leftEyeGeometryUrl = null;
        String rightEyeGeometryUrl = null;
        JSONArray dataArray = null;
        try {
            if (isPending) {
                dataArray = jsonObject.getJSONArray(JSON_KEY_PREVIEWS);
            } else {
                dataArray = jsonObject.getJSONArray(JSON_KEY_DATA);
            }

            // Items are matched by their type string; unknown types are ignored and a repeated
            // type overwrites the earlier URL, so the last occurrence wins. An item missing type
            // or url throws and aborts the whole parse, returning null.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.getJSONObject(i);
                String itemType = item.getString(JSON_KEY_TYPE);
                String itemUrl = item.getString(JSON_KEY_URL);

                switch (itemType) {
                    case JSON_KEY_HEAD_TEXTURE:
                        headTextureUrl = itemUrl;
                        break;
                    case JSON_KEY_EYE_TEXTURE:
                        eyeTextureUrl = itemUrl;
                        break;
                    case JSON_KEY_HEAD_GEOMETRY:
                        headGeometryUrl = itemUrl;
                        break;
                    case JSON_KEY_LEFT_EYE_GEOMETRY:
                        leftEyeGeometryUrl = itemUrl;
                        break;
                    case JSON_KEY_RIGHT_EYE_GEOMETRY:
                        rightEyeGeometryUrl = itemUrl;
                        break;
                }
            }

            String lastModifiedDateString = null;
            if (isPending) {
                if (jsonObject.has(JSON_KEY_COMPLETION_DATE)) {
                    lastModifiedDateString = jsonObject.getString(JSON_KEY_COMPLETION_DATE);
                }
            } else {
                if (jsonObject.has(JSON_KEY_LAST_MODIFIED)) {
                    lastModifiedDateString = jsonObject.getString(JSON_KEY_LAST_MODIFIED);
                }
            }

            // Gender falls back to 0 when the key is absent; sku below falls back to null.
            int gender = 0;
            if (jsonObject.has(JSON_KEY_GENDER)) {
                gender = jsonObject.getInt(JSON_KEY_GENDER);
            }

            String sku = null;
            if (jsonObject.has(JSON_KEY_SKU)) {
                sku = jsonObject.getString(JSON_KEY_SKU);
            }

            Date renderDate = null;
            // The pattern has no zone, so the date is read in the device's default time zone;
            // unparsable text leaves renderDate null without failing the render.
            if (!TextUtils.isEmpty(lastModifiedDateString)) {
                SimpleDateFormat renderDatePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                try {
                    renderDate = renderDatePattern.parse(lastModifiedDateString);
                } catch (ParseException e) {
                    Log.i(TAG, "Error parsing completion date " + lastModifiedDateString);
                }
            }

            if (!TextUtils.isEmpty(headGeometryUrl) &&
                    !TextUtils.isEmpty(headTextureUrl) &&
                    !TextUtils.isEmpty(eyeTextureUrl) &&
                    !TextUtils.isEmpty(leftEyeGeometryUrl) &&
                    !TextUtils.isEmpty(rightEyeGeometryUrl)) {
                PlayerRender.Builder builder = new PlayerRender.Builder(renderDate);
                builder.setEyeTextureUrl(eyeTextureUrl);
                builder.setHeadGeometryUrl(headGeometryUrl);
                builder.setHeadTextureUrl(headTextureUrl);
                builder.setLeftEyeGeometryUrl(leftEyeGeometryUrl);
                builder.setRightEyeGeometryUrl(rightEyeGeometryUrl);
                builder.setSku(sku);
                // The gender is persisted only when a complete render is built, so an incomplete
                // response leaves the stored gender untouched.
                GameFaceApplication.getInstance().getPreferenceManager().saveLastRenderGender(gender);

                // Pending renders are marked as awaiting approval with the error and in-progress
                // flags cleared; final renders keep whatever the builder starts with.
                if (isPending) {
                    // We are updating the corresponding flags manually
                    builder.setPendingApproval(true);
                    builder.setError(false);
                    builder.setRenderInProgress(false);
                }
                playerRender = builder.build();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return playerRender;
    }


    /**
     * Maps the job status to a render state. The match is exact and case-sensitive, so "queued"
     * falls through. A missing status, or any value not listed, returns a render with all three
     * flags false; PENDING_APPROVAL can return null when getPlayerRender finds an incomplete set
     * of URLs.
     */
    public static PlayerRender parsePendingPreviews(JSONObject jsonObject) {
        try {
            String status = jsonObject.getString(JSON_KEY_STATUS);
            switch (status) {
                case "CREATED":
                case "QUEUED":
                    // Queued statuses set the first of the three boolean arguments, failure
                    // statuses below set the second; neither carries URLs or a date.
                    return new PlayerRender(null, null, true, false, false);
                case "PENDING_APPROVAL":
                    return getPlayerRender(jsonObject, true);
                case "FAILED":
                case "EXPIRED":
                case "DEAD_LETTER":
                    return new PlayerRender(null, null, false, true, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new PlayerRender(null, null, false, false, false);
    }

    /**
     * Starts from the value stored in preferences, so a response without renderInProgress keeps
     * the last known state; a present but unreadable value is logged and also keeps the stored
     * value.
     */
    public static boolean parseRenderInProgress(JSONObject jsonObject) {
        boolean pending = GameFaceApplication.getInstance().getPreferenceManager().getRenderInProgress();
        try {
            if (jsonObject.has(JSON_KEY_RENDER_PENDING)) {
                pending = jsonObject.getBoolean(JSON_KEY_RENDER_PENDING);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot parse render error data");
        }
        return pending;
    }

    /**
     * Walks the XML event stream once, matching start tags case-insensitively against the XML_TAG_
     * constants and copying each element's text into the Player; unknown tags are skipped and a
     * repeated tag overwrites the earlier value. Any exception, from malformed XML to an element
     * with child tags (which makes nextText throw), stops the walk and returns the Player with
     * only the fields read so far.
     */
    public static Player parsePlayerXml(String response) {
        Player player = new Player();

        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns the raw tag name, prefix included, so
            // a prefixed tag would not match the constants.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(new StringReader(response));

            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase(XML_TAG_FIRST_NAME)) {
                        // nextText leaves the parser on the matching END_TAG, so the next() at the
                        // bottom of the loop moves past the element.
                        String tagValue = parser.nextText();
                        player.setFirstName(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_LAST_NAME)) {
                        String tagValue = parser.nextText();
                        player.setLastName(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_COMMENTARY_NAME)) {
                        String tagValue = parser.nextText();
                        player.setCommentaryName(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_COUNTRY)) {
                        String tagValue = parser.nextText();
                        player.setCountry(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_STATE)) {
                        String tagValue = parser.nextText();
                        player.setState(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_CITY)) {
                        String tagValue = parser.nextText();
                        player.setCity(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_SCHOOL)) {
                        String tagValue = parser.nextText();
                        player.setSchool(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_JERSEY_NUMBER)) {
                        String tagValue = parser.nextText();
                        player.setJerseyNumber(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_HANDEDNESS)) {
                        String tagValue = parser.nextText();
                        player.setHandedness(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_DESIRED_TEAM)) {
                        String tagValue = parser.nextText();
                        player.setTeam(tagValue);
                    } else if (name.equalsIgnoreCase(XML_TAG_BODY_TYPE)) {
                        SkinType skinType = ResponseParserUtil.skinTypeFromString(parser.nextText());
                        player.setSkinType(skinType);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error parsing XML: " + e.getMessage());
        }
        return player;
    }

    /**
     * Same single-pass walk as parsePlayerXml. Numeric tags go through Integer.parseInt, so empty
     * or non-numeric text throws NumberFormatException, which the catch swallows, ending the parse
     * with only the fields set before it. isRecent uses Boolean.parseBoolean, which yields true
     * only for "true" in any letter case.
     */
    public static UserAvatar parseAvatarResponseXml(String response) {
        UserAvatar userAvatar = new UserAvatar();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    // START_DOCUMENT needs no action; only start tags carry data.
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase(XML_TAG_AVATAR_ID)) {
                            userAvatar.setAvatarId(Integer.parseInt(
                                    parser.nextText()));
                        } else if (name.equalsIgnoreCase(XML_TAG_ORDER_NUMBER)) {
                            userAvatar.setOrderNumber(Integer.parseInt(
                                    parser.nextText()));
                        } else if (name.equalsIgnoreCase(XML_TAG_IS_RECENT)) {
                            userAvatar.setIsRecent(Boolean.parseBoolean(
                                    parser.nextText()));
                        } else if (name.equalsIgnoreCase(XML_TAG_LINK)) {
                            userAvatar.setLink(parser.nextText());
                        } else if (name.equalsIgnoreCase(XML_TAG_TYPE_ID)) {
                            userAvatar.setTypeId(Integer.parseInt(
                                    parser.nextText()));
                        } else if (name.equalsIgnoreCase(XML_TAG_TYPE_NAME)) {
                            userAvatar.setTypeName(parser.nextText());
                        } else if (name.equalsIgnoreCase(XML_TAG_STATUS_ID)) {
                            userAvatar.setStatusId(Integer.parseInt(
                                    parser.nextText()));
                        } else if (name.equalsIgnoreCase(XML_TAG_STATUS_NAME)) {
                            userAvatar.setStatusName(parser.nextText());
                        } else if (name.equalsIgnoreCase(XML_TAG_GALLERY_ID)) {
                            userAvatar.setGalleryId(Integer.parseInt(
                                    parser.nextText()));
                        } else if (name.equalsIgnoreCase(XML_TAG_GALLERY_NAME)) {
                            userAvatar.setGalleryName(parser.nextText());
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.d(TAG, "Error parsing XML: " + e.getMessage());
        }
        return userAvatar;
    }


    public static SkinType skinTypeFromString(String string) {
        return SkinType.Muscular;
    }

    /**
     * Lowercases the input before matching, so "Facial Hair" maps to FacialHair; unknown strings
     * return null and a null argument throws NullPointerException. toLowerCase uses the default
     * locale.
     */
    public static AssetType assetTypeFromString(String string) {
        switch (string.toLowerCase()) {
            case ASSET_TYPE_SKIN:
                return AssetType.Skin;
            case ASSET_TYPE_HAIR:
                return AssetType.Hair;
            case ASSET_TYPE_FACIAL_HAIR:
                return AssetType.FacialHair;
        }
        return null;
    }

    /**
     * A missing COMMENTARY_NAME array gives an empty list; an unreadable entry is logged and
     * skipped while the rest are kept, so the list can be shorter than the array.
     */
    public static ArrayList<String> parseCommentaryNameOptions(JSONObject jsonObject) {
        ArrayList<String> firstNames = new ArrayList<>();
        try {
            JSONArray names = jsonObject.getJSONArray(COMMENTARY_NAME);
            int numNames = names.length();
            for (int i = 0; i < numNames; i++) {
                try {
                    String name = names.getString(i);
                    firstNames.add(name);
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing commentary names");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing commentary names");
        }
        return firstNames;
    }

    /**
     * Same pattern as parseCommentaryNameOptions, reading the Desired_Team array.
     */
    public static ArrayList<String> parseTeamOptions(JSONObject jsonObject) {
        ArrayList<String> teams = new ArrayList<>();
        try {
            JSONArray teamNames = jsonObject.getJSONArray(DESIRED_TEAM);
            int numNames = teamNames.length();
            for (int i = 0; i < numNames; i++) {
                try {
                    String name = teamNames.getString(i);
                    teams.add(name);
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing team options");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing team options");
        }
        return teams;
    }

    /**
     * Same pattern again, reading the School_Name array.
     */
    public static ArrayList<String> parseSchoolOptions(JSONObject jsonObject) {
        ArrayList<String> schools = new ArrayList<>();
        try {
            JSONArray schoolNames = jsonObject.getJSONArray(SCHOOL_NAME);
            int numNames = schoolNames.length();
            for (int i = 0; i < numNames; i++) {
                try {
                    String name = schoolNames.getString(i);
                    schools.add(name);
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing school options");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing school options");
        }
        return schools;
    }

    /**
     * Builds a three-level lookup, country name to a map of state name to its city list, from an
     * array of country objects each holding a states array. Failures are contained per level: a
     * bad city is skipped, a bad state drops only that state, a bad country drops only that
     * country. Duplicate names overwrite earlier ones in both HashMaps.
     */
    public static Map<String, Map<String, ArrayList<String>>> parseCountryOptions(JSONObject jsonObject) {
        Map<String, Map<String, ArrayList<String>>> allCountries = new HashMap<String, Map<String, ArrayList<String>>>();

        try {
            JSONArray countries = jsonObject.getJSONArray(COUNTRIES);
            for (int i = 0, n = countries.length(); i < n; i++) {
                try {
                    JSONObject countryObject = countries.getJSONObject(i);

                    String countryName = countryObject.getString(COUNTRY);
                    JSONArray statesArray = countryObject.getJSONArray(STATES);

                    Map<String, ArrayList<String>> states = new HashMap<String, ArrayList<String>>();

                    for (int j = 0, m = statesArray.length(); j < m; j++) {
                        try {
                            JSONObject stateObject = statesArray.getJSONObject(j);

                            // A JSON null state becomes a null map key, which HashMap accepts, so
                            // those cities are looked up with get(null).
                            String state = stateObject.isNull(STATE) ? null : stateObject.getString(STATE);
                            // The cities array is read from the key held in CITIES, which is
                            // "city", not "cities".
                            JSONArray citiesJson = stateObject.getJSONArray(CITIES);
                            ArrayList<String> cities = new ArrayList<String>();
                            for (int k = 0, q = citiesJson.length(); k < q; k++) {
                                try {
                                    String city = citiesJson.getString(k);
                                    cities.add(city);
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error parsing city option");
                                }
                            }
                            states.put(state, cities);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error parsing state option");
                        }
                    }
                    allCountries.put(countryName, states);
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing country option");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing country options");
        }
        return allCountries;
    }


    /**
     * Extract the asset key from the filename.
     *
     * @param filename Filename of the asset
     * @return key extracted from the filename
     */
    public static String extractAssetKeyFromFilename(String filename) {
        // The captured prefix is lowercased, so "Hair_A.png" gives "hair_a"; a name without a dot
        // fails matches() and returns null.
        Matcher matcher = FILENAME_REGEX_ASSET_KEY.matcher(filename);
        if (matcher.matches() && matcher.groupCount() > 0) {
            return matcher.group(1).toLowerCase();
        }
        return null;
    }

    /**
     * Extract the skintone from the filename.
     *
     * @param filename Filename of the asset
     * @return skintone extracted from the filename
     */
    public static int extractSkintoneFromFilename(String filename) {
        // Returns INVALID_SKINTONE (-1) when no underscore-wrapped digit run exists, e.g.
        // "skin.png". A digit run too long for an int, such as eleven nines, makes Integer.valueOf
        // throw NumberFormatException to the caller.
        Matcher matcher = FILENAME_REGEX_SKINTONE.matcher(filename);
        if (matcher.matches() && matcher.groupCount() > 0) {
            return Integer.valueOf(matcher.group(1));
        }
        return INVALID_SKINTONE;
    }

    /**
     * Extract the skin type (body type) from the filename.
     *
     * @param filename Filename of the asset
     * @return skin type extracted from the filename
     */
    public static SkinType extractSkinTypeFromFilename(String filename) {
        // The captured body-type text, e.g. "thin" from "skin_3_thin.png", is handed to
        // skinTypeFromString; names without a _digits_ segment and a dot return null.
        Matcher matcher = FILENAME_REGEX_SKIN_TYPE.matcher(filename);
        if (matcher.matches() && matcher.groupCount() > 0) {
            return skinTypeFromString(matcher.group(1));
        }
        return null;
    }

    /**
     * Every head type other than SKINNY and AVERAGE falls to "thumbnail_head"; a null headType
     * throws NullPointerException at the switch.
     */
    public static String createAssetKeyForHeadType(PlayerHead.HeadType headType) {
        String key;
        switch (headType) {
            case SKINNY:
                key = "skinny_head";
                break;
            case AVERAGE:
                key = "average_head";
                break;
            default:
                key = "thumbnail_head";
        }

        return key;
    }


    // Invalid values
    private static final int INVALID_ASSET_ID = -1;
    /**
     * Returned by extractSkintoneFromFilename on no match; the regex captures only unsigned
     * digits, so a parsed skintone is never negative and -1 cannot collide with it.
     */
    private static final int INVALID_SKINTONE = -1;

    // JSON Keys
    private final static String JSON_KEY_CODE = "code";
    /**
     * Keys looked up in JSON responses by the parse methods above; JSONObject lookups are exact
     * and case-sensitive.
     */
    private final static String JSON_KEY_ACCESS_TOKEN = "access_token";
    private final static String JSON_KEY_ID = "id";
    private final static String JSON_KEY_UPLOAD_URL = "uploadUrl";
    private final static String JSON_KEY_MEDIAN_WAIT_TIME = "medianWaitTimeInSeconds";
    private final static String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_ASSET_ID = "assetId";
    private static final String JSON_KEY_ASSET_TYPE = "assetType";
    private static final String JSON_KEY_FILES = "files";
    private static final String JSON_KEY_PREVIEWS = "previews";
    private static final String JSON_KEY_FILENAME = "filename";
    private final static String JSON_KEY_METADATA_URL = "previewMetadataUrl";
    private final static String JSON_KEY_BEARD_OFFSET = "beardOffset";
    private final static String JSON_KEY_BEARD_PIVOT = "beardPivot";
    private final static String JSON_KEY_HAIR_PIVOT = "hairPivot";
    private final static String JSON_KEY_BEARD_SCALE = "beardScale";
    private final static String JSON_KEY_HAIR_SCALE = "hairScale";
    private final static String JSON_KEY_EYE = "eye";
    private final static String JSON_KEY_SKINTONE = "skintone";
    private final static String JSON_KEY_RENDER_PENDING = "renderInProgress";
    private final static String JSON_KEY_PREVIEW_LOCATION = "previewLocation";
    private final static String JSON_KEY_METADATA_LOCATION = "metadataLocation";
    /**
     * renderComplete is the date key for pending renders, read by getCompletionDate and
     * getPlayerRender; final renders use lastModified instead.
     */
    private final static String JSON_KEY_COMPLETION_DATE = "renderComplete";
    private static final String JSON_KEY_LAST_MODIFIED = "lastModified";
    private static final String JSON_KEY_METADATA_ERRORS = "errors";
    private static final String JSON_KEY_TIMESTAMP = "timestamp";
    private final static String JSON_KEY_GENDER = "gender";
    private final static String JSON_KEY_SKU = "sku";
    private static final String JSON_KEY_STATUS = "status";


    // XML Keys
    private static final String XML_TAG_AVATAR_ID = "avatarId";
    /**
     * XML element names, compared with equalsIgnoreCase, so the response may use any letter case
     * for them.
     */
    private static final String XML_TAG_ORDER_NUMBER = "orderNumber";
    private static final String XML_TAG_IS_RECENT = "isRecent";
    private static final String XML_TAG_LINK = "link";
    private static final String XML_TAG_TYPE_ID = "typeId";
    private static final String XML_TAG_TYPE_NAME = "typeName";
    private static final String XML_TAG_STATUS_ID = "statusId";
    private static final String XML_TAG_STATUS_NAME = "statusName";
    private static final String XML_TAG_GALLERY_ID = "galleryId";
    private static final String XML_TAG_GALLERY_NAME = "galleryName";

    private static final String XML_TAG_GUID = "guid";
    private static final String XML_TAG_FIRST_NAME = "firstname";
    private static final String XML_TAG_LAST_NAME = "lastname";
    private static final String XML_TAG_COMMENTARY_NAME = "commentaryname";
    private static final String XML_TAG_COUNTRY = "country";
    private static final String XML_TAG_STATE = "state";
    private static final String XML_TAG_CITY = "city";
    private static final String XML_TAG_JERSEY_NUMBER = "jerseynumber";
    private static final String XML_TAG_DESIRED_TEAM = "desiredteam";
    private static final String XML_TAG_SCHOOL = "school";
    private static final String XML_TAG_HANDEDNESS = "handedness";
    private static final String XML_TAG_BODY_TYPE = "bodytype";
    private static final String XML_TAG_HAIR = "hair";
    private static final String XML_TAG_FACIAL_HAIR = "facialhair";
    private static final String XML_TAG_CAP_DEFAULTS = "capdefaults";
    private static final String XML_TAG_SKIN_TONE = "skintone";
    private static final String XML_TAG_GENDER = "gender";

    // Custom JSON Keys for commentary names, country etc.
    private static final String COMMENTARY_NAME = "COMMENTARY_NAME";
    /**
     * Top-level keys for the option arrays; their mixed case must match the response exactly.
     */
    private static final String DESIRED_TEAM = "Desired_Team";
    private static final String SCHOOL_NAME = "School_Name";
    private static final String COUNTRIES = "countries";
    private static final String COUNTRY = "country";
    private static final String STATES = "states";
    private static final String STATE = "state";
    private static final String CITIES = "city";

    //PlayerRender Template IDs
    private static final String JSON_KEY_HEAD_TEXTURE = "TEXTURE";
    /**
     * Asset type identifiers compared exactly in getPlayerRender's switch; all five must appear in
     * a response for a render to be built.
     */
    private static final String JSON_KEY_EYE_TEXTURE = "EYE_TEXTURE";
    private static final String JSON_KEY_HEAD_GEOMETRY = "HEAD_GEO";
    private static final String JSON_KEY_LEFT_EYE_GEOMETRY = "LEFT_EYE_GEO";
    private static final String JSON_KEY_RIGHT_EYE_GEOMETRY = "RIGHT_EYE_GEO";

}
