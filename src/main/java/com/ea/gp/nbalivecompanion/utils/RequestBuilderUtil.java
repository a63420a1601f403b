/*
 * Builds the request bodies the app sends: two small JSON objects for creating and updating a scan
 * transaction, and an XML document that describes a player's profile and appearance. Each builder
 * is static and keeps no state. The JSON builders return null when org.json rejects a value, while
 * the XML builder always returns the writer's contents, so a serializer failure yields a partial
 * or empty string. Player text fields pass through getValue, which turns null and the default
 * placeholder string into empty element text.
 */
package com.ea.gp.nbalivecompanion.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.models.Asset;
import com.ea.gp.nbalivecompanion.models.Player;
import com.ea.gp.nbalivecompanion.models.SkinType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class RequestBuilderUtil {

    private static final String TAG = RequestBuilderUtil.class.getName();

    private static final String JSON_KEY_SKU = "sku";
    private static final String JSON_KEY_CLIENT = "client";
    private static final String JSON_KEY_SLOT = "slot";
    private static final String JSON_KEY_MOBILE_PUSH_TOKEN = "mobilePushToken";
    private static final String JSON_KEY_SKIN_COLOR = "skinColor";
    private static final String JSON_KEY_GENDER = "gender";
    private static final String JSON_KEY_NUMBER_OF_CLIENT_SCANS = "numberOfClientScans";
    private static final String JSON_KEY_MOBILE_APP_ID = "mobileAppId";

    private static final String XML_TAG_CAP_DEFAULTS = "capdefaults";
    private static final String XML_TAG_GUID = "guid";
    private static final String XML_TAG_FIRST_NAME = "firstname";
    private static final String XML_TAG_LAST_NAME = "lastname";
    private static final String XML_TAG_COMMENTARY_NAME = "commentaryname";
    private static final String XML_TAG_COUNTRY = "country";
    private static final String XML_TAG_STATE = "state";
    private static final String XML_TAG_GENDER = "gender";
    private static final String XML_TAG_CITY = "city";
    private static final String XML_TAG_SCHOOL = "school";
    private static final String XML_TAG_JERSEY_NUMBER = "jerseynumber";
    private static final String XML_TAG_HANDEDNESS = "handedness";
    private static final String XML_TAG_DESIRED_TEAM = "desiredteam";

    private static final String XML_TAG_BODY_TYPE = "bodytype";
    private static final String XML_TAG_SKIN_TONE = "skintone";
    private static final String XML_TAG_HAIR = "hair";
    private static final String XML_TAG_FACIAL_HAIR = "facialhair";

    /**
     * The sku is always NBA19 and the slot always 1; only clientId and mobilePushToken vary with
     * the call.
     */
    public static JSONObject buildCreateTransactionRequest(String clientId, String mobilePushToken) {
        JSONObject request = null;

        try {
            request = new JSONObject();
            request.put(JSON_KEY_SKU, "NBA19");
            request.put(JSON_KEY_CLIENT, clientId);
            request.put(JSON_KEY_SLOT, 1);
            // With org.json, putting a null value removes the key instead of storing JSON null, so
            // a null push token leaves mobilePushToken out of the body.
            request.put(JSON_KEY_MOBILE_PUSH_TOKEN, mobilePushToken);
        } catch (JSONException e) {
            Log.e(TAG, "Error building pipeline kickoff request.");
            return null;
        }

        return request;
    }

    /**
     * Each argument is boxed, so any of them may be null, and a null one is dropped by
     * JSONObject.put. For example, (3, null, 2) yields only skinColor and numberOfClientScans.
     */
    public static JSONObject buildUpdateTransactionRequest(Integer skinColor, String gender, Integer numberOfScans) {
        JSONObject request = null;

        try {
            request = new JSONObject();
            request.put(JSON_KEY_SKIN_COLOR, skinColor);
            request.put(JSON_KEY_GENDER, gender);
            request.put(JSON_KEY_NUMBER_OF_CLIENT_SCANS, numberOfScans);
        } catch (JSONException e) {
            Log.e(TAG, "Error building pipeline kickoff request.");
            return null;
        }

        return request;
    }

    /**
     * Writes the elements in a fixed order inside one capdefaults root: guid, then the name,
     * place, school, jersey, handedness and team fields, then body type, hair, facial hair, skin
     * tone and gender. The player must be non-null; the context is used only to read the default
     * placeholder resource.
     */
    public static String buildPlayerInfoSaveRequest(Player player, Context context) {
        Context ctx = context.getApplicationContext();
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            // The XML prolog declares UTF-8 encoding with standalone set to true.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", XML_TAG_CAP_DEFAULTS);

            serializer.startTag("", XML_TAG_GUID);
            // A fresh random UUID is made on each call, so two saves of the same player carry
            // different guids.
            serializer.text(UUID.randomUUID().toString());
            serializer.endTag("", XML_TAG_GUID);

            serializer.startTag("", XML_TAG_FIRST_NAME);
            serializer.text(getValue(player.getFirstName(), ctx));
            serializer.endTag("", XML_TAG_FIRST_NAME);

            serializer.startTag("", XML_TAG_LAST_NAME);
            serializer.text(getValue(player.getLastName(), ctx));
            serializer.endTag("", XML_TAG_LAST_NAME);

            serializer.startTag("", XML_TAG_COMMENTARY_NAME);
            serializer.text(getValue(player.getCommentaryName(), ctx));
            serializer.endTag("", XML_TAG_COMMENTARY_NAME);

            serializer.startTag("", XML_TAG_COUNTRY);
            serializer.text(getValue(player.getCountry(), ctx));
            serializer.endTag("", XML_TAG_COUNTRY);

            serializer.startTag("", XML_TAG_STATE);
            serializer.text(getValue(player.getState(), ctx));
            serializer.endTag("", XML_TAG_STATE);

            serializer.startTag("", XML_TAG_CITY);
            serializer.text(getValue(player.getCity(), ctx));
            serializer.endTag("", XML_TAG_CITY);

            serializer.startTag("", XML_TAG_SCHOOL);
            serializer.text(getValue(player.getSchool(), ctx));
            serializer.endTag("", XML_TAG_SCHOOL);

            serializer.startTag("", XML_TAG_JERSEY_NUMBER);
            serializer.text(getValue(player.getJerseyNumber(), ctx));
            serializer.endTag("", XML_TAG_JERSEY_NUMBER);

            serializer.startTag("", XML_TAG_HANDEDNESS);
            serializer.text(getValue(player.getHandedness(), ctx));
            serializer.endTag("", XML_TAG_HANDEDNESS);

            serializer.startTag("", XML_TAG_DESIRED_TEAM);
            serializer.text(getValue(player.getTeam(), ctx));
            serializer.endTag("", XML_TAG_DESIRED_TEAM);

            serializer.startTag("", XML_TAG_BODY_TYPE);
            // Body type is always Muscular, since stringFromSkinType ignores its argument.
            serializer.text(getValue(stringFromSkinType(player.getSkinType()), ctx));
            serializer.endTag("", XML_TAG_BODY_TYPE);

            serializer.startTag("", XML_TAG_HAIR);
            // When the id equals the blank sentinel, the element is still written but left without
            // text, so the document always has a hair element. The facial hair block below follows
            // the same rule with its own sentinel.
            if (player.getHairId() != Asset.BLANK_HAIR_ID) {
                serializer.text(getValue(Integer.toString(player.getHairId()), ctx));
            }
            serializer.endTag("", XML_TAG_HAIR);

            serializer.startTag("", XML_TAG_FACIAL_HAIR);
            if (player.getFacialHairId() != Asset.BLANK_FACIAL_HAIR_ID) {
                serializer.text(getValue(Integer.toString(player.getFacialHairId()), ctx));
            }
            serializer.endTag("", XML_TAG_FACIAL_HAIR);

            serializer.startTag("", XML_TAG_SKIN_TONE);
            // Skin tone and gender are ints written as decimal strings, so 3 becomes "3". Unlike
            // hair, they have no blank sentinel.
            serializer.text(getValue(Integer.toString(player.getSkintone()), ctx));
            serializer.endTag("", XML_TAG_SKIN_TONE);

            serializer.startTag("", XML_TAG_GENDER);
            serializer.text(getValue(Integer.toString(player.getGender()), ctx));
            serializer.endTag("", XML_TAG_GENDER);

            serializer.endTag("", XML_TAG_CAP_DEFAULTS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(TAG, "There was an error building player XML.");
        }

        return writer.toString();
    }

    private static String stringFromSkinType(SkinType skinType) {
        // The body type is always the same, whatever the skin type.
        return "Muscular";
    }

    /**
     * Returns val unchanged unless it is null or exactly equals the default_value string resource,
     * case included; in those cases it returns the empty string. A value that differs only in case
     * passes through.
     */
    private static String getValue(String val, Context context) {
        return val != null && !val.equals(context.getResources().getString(R.string.default_value)) ? val : "";
    }
}
