/*
 * Builds Gson instances that write profiler objects by reflection and read them back through
 * hand-written deserializers, because the model classes are built only through builders and
 * factories. The underscore naming policy turns a field such as freeMemory into free_memory on
 * output, which is why every KEY constant below uses underscores. ProfileDeserializer is the entry
 * point for a whole profile: it hands each nested object to the context, which routes it to the
 * DeviceState, Camera or AssetBundle deserializer registered here, and AssetBundle in turn routes
 * each element to the Entry deserializer.
 */
package com.taldarex.captu.profiler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

final class GsonUtils {
    /**
     * Built once when the class loads; Profiler's builder passes this same instance to both the
     * REST adapter and the default profile store.
     */
    private static final Gson GSON = createGson(true);

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private GsonUtils() {
        throw new AssertionError("No instances");
    }

    public static Gson createGson() {
        return createGson(true);
    }

    /**
     * Each call returns a new Gson. The registered deserializers only affect reading; writing
     * still uses the fields.
     */
    public static Gson createGson(boolean serializeNulls) {
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .registerTypeAdapter(AssetBundle.class, new AssetBundleDeserializer())
                .registerTypeAdapter(AssetBundle.Entry.class, new AssetBundleEntryDeserializer())
                .registerTypeAdapter(Camera.class, new CameraDeserializer())
                .registerTypeAdapter(DeviceState.class, new DeviceStateDeserializer())
                .registerTypeAdapter(Profile.class, new ProfileDeserializer())
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        // Nullable fields are then written as explicit JSON null rather than left out. The
        // deserializers call get(key) and then isJsonNull() on the result, so every key they read
        // must be present.
        if (serializeNulls) {
            builder.serializeNulls();
        }

        return builder.create();
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Expects an object with an entries array. Any other shape fails on the cast or on
     * getAsJsonArray().
     */
    static final class AssetBundleDeserializer implements JsonDeserializer<AssetBundle> {
        public static final String KEY_ENTRIES = "entries";

        @Override
        public AssetBundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonArray jsonEntries = ((JsonObject) json).get(KEY_ENTRIES).getAsJsonArray();
            // A HashSet keeps entries that are equal under Entry.equals only once, and it loses
            // their order.
            Set<AssetBundle.Entry> entries = new HashSet<AssetBundle.Entry>();
            for (JsonElement entry : jsonEntries) {
                AssetBundle.Entry deserializedEntry = context.deserialize(entry, AssetBundle.Entry.class);
                // A JSON null element deserializes to null and is dropped instead of being added
                // to the set.
                if (deserializedEntry != null) {
                    entries.add(deserializedEntry);
                }
            }

            return AssetBundle.with(entries);
        }
    }

    static final class AssetBundleEntryDeserializer implements JsonDeserializer<AssetBundle.Entry> {
        public static final String KEY_MEDIA_TYPE = "media_type";
        public static final String KEY_PATH = "path";

        @Override
        public AssetBundle.Entry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject jsonEntity = (JsonObject) json;
            // media_type must spell an enum constant name exactly; otherwise valueOf throws
            // IllegalArgumentException.
            return AssetBundle.Entry.create(AssetBundle.Entry.MediaType.valueOf(jsonEntity.get(KEY_MEDIA_TYPE).getAsString()),
                    jsonEntity.get(KEY_PATH).getAsString());
        }

    }

    static final class CameraDeserializer implements JsonDeserializer<Camera> {
        public static final String KEY_FACING = "facing";
        public static final String KEY_WIDTH = "width";
        public static final String KEY_HEIGHT = "height";
        public static final String KEY_ROTATION_TO_SCREEN = "rotation_to_screen";
        public static final String KEY_SENSOR_ORIENTATION = "sensor_orientation";
        public static final String KEY_FOV = "fov";
        public static final String KEY_RAW_SETTINGS = "raw_settings";

        @Override
        public Camera deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonCamera = (JsonObject) json;
            // Facing and every numeric field are required. Only raw_settings may be JSON null,
            // which maps to a null setting.
            return (new Camera.Builder(Camera.Facing.valueOf(jsonCamera.get(KEY_FACING).getAsString())))
                    .width(jsonCamera.get(KEY_WIDTH).getAsInt())
                    .height(jsonCamera.get(KEY_HEIGHT).getAsInt())
                    .fov(jsonCamera.get(KEY_FOV).getAsFloat())
                    .rotationToScreen(jsonCamera.get(KEY_ROTATION_TO_SCREEN).getAsInt())
                    .sensorOrientation(jsonCamera.get(KEY_SENSOR_ORIENTATION).getAsInt())
                    .rawSettings(!jsonCamera.get(KEY_RAW_SETTINGS).isJsonNull() ? jsonCamera.get(KEY_RAW_SETTINGS).getAsString() : null)
                    .build();
        }
    }

    static final class DeviceStateDeserializer implements JsonDeserializer<DeviceState> {
        public static final String KEY_FREE_MEMORY = "free_memory";
        public static final String KEY_DISPLAY_ROTATION = "display_rotation";
        public static final String KEY_BATTERY_LEVEL = "battery_level";
        public static final String KEY_FREE_DISK = "free_disk";
        public static final String KEY_CHARGING = "charging";

        @Override
        public DeviceState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // free_memory and display_rotation must be numbers. The other three keys map JSON null
            // to Java null, mirroring DeviceState's nullable fields. For example,
            // {"free_memory":1048576,"display_rotation":90,"battery_level":null,"free_disk":2048,"charging":true}
            // yields a state with battery level null and free disk 2048.
            JsonObject jsonDeviceState = (JsonObject) json;
            return (new DeviceState.Builder())
                    .freeMemory(jsonDeviceState.get(KEY_FREE_MEMORY).getAsLong())
                    .displayRotation(jsonDeviceState.get(KEY_DISPLAY_ROTATION).getAsInt())
                    .freeDisk(!jsonDeviceState.get(KEY_FREE_DISK).isJsonNull() ?
                            jsonDeviceState.get(KEY_FREE_DISK).getAsLong() : null)
                    .batteryLevel(!jsonDeviceState.get(KEY_BATTERY_LEVEL).isJsonNull() ?
                            jsonDeviceState.get(KEY_BATTERY_LEVEL).getAsFloat() : null)
                    .charging(!jsonDeviceState.get(KEY_CHARGING).isJsonNull() ?
                            jsonDeviceState.get(KEY_CHARGING).getAsBoolean() : null)
                    .build();
        }
    }

    static final class ProfileDeserializer implements JsonDeserializer<Profile> {
        public static final String KEY_CAPTURE_CLIENT_VERSION = "capture_client_version";
        public static final String KEY_DEVICE_STATE = "device_state";
        public static final String KEY_CAMERA = "camera";
        public static final String KEY_ASSET_BUNDLE = "asset_bundle";

        @Override
        public Profile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonProfile = (JsonObject) json;

            // The version is read directly as a string; the three nested objects go through the
            // context so that the registered deserializers handle them.
            String captureClientVersion = jsonProfile.get(KEY_CAPTURE_CLIENT_VERSION).getAsString();
            // If the key is absent, the context receives null and returns null.
            // Profile.Builder.build then throws because deviceState is unset.
            DeviceState deviceState = context.deserialize(jsonProfile.get(KEY_DEVICE_STATE), DeviceState.class);
            Camera camera = context.deserialize(jsonProfile.get(KEY_CAMERA), Camera.class);
            // A missing asset_bundle gives null here, and Profile.Builder.build replaces it with
            // AssetBundle.empty().
            AssetBundle assetBundle = context.deserialize(jsonProfile.get(KEY_ASSET_BUNDLE), AssetBundle.class);

            // Each setter is called exactly once, because the builder throws if a value is set
            // twice.
            return (new Profile.Builder())
                    .captureClientVersion(captureClientVersion)
                    .deviceState(deviceState)
                    .camera(camera)
                    .assetBundle(assetBundle)
                    .build();
        }
    }
}
