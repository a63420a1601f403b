package com.taldarex.captu.profiler;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.taldarex.captu.profiler";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "4.5.1";

    public static final boolean DEBUG = false;

    public static final String DEFAULT_API_ENDPOINT = System.getProperty("backend.url", "http://profiler-api.example");
    public static final String DEFAULT_API_KEY = "YOUR_API_KEY";
}
