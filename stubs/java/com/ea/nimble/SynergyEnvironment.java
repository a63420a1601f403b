/*
 * Stand-in for the identity SDK's server environment (com.ea.nimble.SynergyEnvironment): the base URLs of the
 * SDK's servers, looked up by key.
 */
package com.ea.nimble;

import java.util.HashMap;
import java.util.Map;

public final class SynergyEnvironment
{
    /**
     * Set by a stand-in server to send the URLs to it.
     */
    public static final String SERVER_URL_PROPERTY = "stub.server.url";

    private static final SynergyEnvironment COMPONENT = new SynergyEnvironment();

    private SynergyEnvironment()
    {
    }

    public static SynergyEnvironment getComponent()
    {
        return COMPONENT;
    }

    /**
     * Returns the URL for the key, or null for an unknown key. Read on each call, so a server started after
     * the app is still found.
     */
    public String getServerUrlWithKey(String key)
    {
        Map<String, String> urls = new HashMap<>();
        urls.put("avatars.url", System.getProperty(SERVER_URL_PROPERTY, "https://avatars.example"));
        return urls.get(key);
    }
}
