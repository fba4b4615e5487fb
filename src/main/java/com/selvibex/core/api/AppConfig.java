/*
 * Holds one process-wide settings object that reads baseConfig.json from the app assets once and
 * answers typed lookups from it. Callers get the object from instance(), give it a Context through
 * setContext, and then call getters. The first getter parses the asset through assetAsString and
 * caches the root object for every later lookup. The two protocol getters throw a RuntimeException
 * when their key is absent. The other getters fall back to a built-in value when the key is absent
 * or has the wrong type.
 */
package com.selvibex.core.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig
{
    private static AppConfig _sharedInstance;

    /**
     * assetAsString uses this context to reach the asset manager, so it has to be set before the
     * first getter parses the configuration.
     */
    private Context _context;

    /**
     * Holds the parsed configuration and is null until the first successful parse. Getters read it
     * through getBaseConfigRoot, not directly.
     */
    private JSONObject _baseConfigRoot;

    private static final String BASE_CONFIG_FILE_NAME = "baseConfig.json";

    // Service urls
    private static final String SERVICE_BASE_PROTOCOL = "service_base_protocol";

    private static final String SERVICE_SECURITY_BASE_PROTOCOL = "security_service_base_protocol";

    private static final String BRAND_APP_VERSION = "brand_app_version";

    private static final String BRAND_HOST_URL = "brand_host_url";

    private static final String LISTING_URL = "listing_url";

    private static final String LISTING_API_KEY = "listing_api_key";

    private static final String DEFAULT_BRAND_APP_VERSION = "1.1.1";

    private static final String DEFAULT_BRAND_HOST_URL = "https://dev.brand.example";

    private static final String BRAND_NAME = "brand_name";

    private static final String STREAMING_URL = "streaming_url";

    private static final String RECENTLY_TIME = "recently_time";

    private static final String APP_TYPE = "app_type";

    private static final String FLURRY_KEY = "flurry_key";

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static AppConfig instance()
    {
        if (_sharedInstance == null)
        {
            _sharedInstance = new AppConfig();
        }

        return _sharedInstance;
    }

    /**
     * Must run before any getter, because the first getter uses this context to open
     * baseConfig.json.
     */
    public void setContext(Context ctx)
    {
        _context = ctx;
    }

    public Context getContext()
    {
        return _context;
    }

    /**
     * This key is required and has no fallback value. When getString throws, its JSONException is
     * turned into an unchecked RuntimeException.
     */
    public String getServiceBaseProtocol()
    {
        String serviceBaseProtocol = null;

        try
        {
            serviceBaseProtocol = getBaseConfigRoot().getString(SERVICE_BASE_PROTOCOL);
        }
        catch (JSONException ex)
        {
            throw new RuntimeException("Invalid base protocol");
        }

        return serviceBaseProtocol;
    }

    /**
     * Same required-key rule as getServiceBaseProtocol, with its own message.
     */
    public String getServiceSecurityBaseProtocol()
    {
        String baseSecurityProtocol = null;

        try
        {
            baseSecurityProtocol = getBaseConfigRoot().getString(SERVICE_SECURITY_BASE_PROTOCOL);
        }
        catch (JSONException ex)
        {
            throw new RuntimeException("Invalid base security protocol");
        }

        return baseSecurityProtocol;
    }

    /**
     * The optional getters from here on share one pattern. The default is assigned first and is
     * only overwritten when the lookup succeeds. A missing key therefore returns the default, and
     * the swallowed JSONException is not logged.
     */
    public String getBrandAppVersion()
    {
        String brandAppVersion = DEFAULT_BRAND_APP_VERSION;

        try
        {
            brandAppVersion = getBaseConfigRoot().getString(BRAND_APP_VERSION);
        }
        catch (JSONException ex)
        {
        }

        return brandAppVersion;
    }

    public String getBrandHostUrl()
    {
        String brandHostUrl = DEFAULT_BRAND_HOST_URL;

        try
        {
            brandHostUrl = getBaseConfigRoot().getString(BRAND_HOST_URL);
        }
        catch (JSONException ex)
        {
        }

        return brandHostUrl;
    }

    public String getBrandName()
    {
        String brandName = "SampleBrand";

        try
        {
            brandName = getBaseConfigRoot().getString(BRAND_NAME);
        }
        catch (JSONException ex)
        {
        }
        return brandName;
    }

    public String getStreamingUrl()
    {
        String streamingUrl = "http://stream.example:80/station";

        try
        {
            streamingUrl = getBaseConfigRoot().getString(STREAMING_URL);
        }
        catch (JSONException ex)
        {
        }

        return streamingUrl;
    }

    /**
     * getInt also accepts a numeric string, so "40" in the file yields 40. A missing or
     * non-numeric value yields 25.
     */
    public int getRecentlyTime()
    {
        int time = 25;

        try
        {
            time = getBaseConfigRoot().getInt(RECENTLY_TIME);
        }
        catch (JSONException ex)
        {
        }

        return time;
    }

    /**
     * Unlike the other optional getters, the fallback here is null, so callers have to handle a
     * missing app_type.
     */
    public String getAppType()
    {
        String type = null;

        try
        {
            type = getBaseConfigRoot().getString(APP_TYPE);
        }
        catch (JSONException ex)
        {
        }

        return type;
    }

    public String getFlurryKey()
    {
        String flurryKey = "";

        try
        {
            flurryKey = getBaseConfigRoot().getString(FLURRY_KEY);
        }
        catch (JSONException ex)
        {
        }

        return flurryKey;
    }

    /**
     * Reads a whole asset into a String, or returns null if opening or reading throws IOException.
     * Requires setContext to have been called first.
     */
    public String assetAsString(String assetFilename)
    {
        AssetManager assetMgr = _context.getResources().getAssets();
        InputStream is;
        String assetStr;
        try
        {
            is = assetMgr.open(assetFilename);
            // The buffer is sized from available() and filled by a single read call. The bytes are
            // then decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            assetStr = new String(buffer);
        }
        catch (IOException e)
        {
            assetStr = null;
        }

        return assetStr;
    }

    /**
     * Parses lazily and caches the result. If parsing fails, the error is logged and the field
     * stays null, so the next call tries the parse again.
     */
    private JSONObject getBaseConfigRoot()
    {
        if (_baseConfigRoot == null)
        {
            String baseConfigStr = assetAsString(BASE_CONFIG_FILE_NAME);

            try
            {
                _baseConfigRoot = new JSONObject(baseConfigStr);
            }
            catch (JSONException e)
            {
                Log.e("AppConfig", String.format("creating base config: %s", e.toString()));
            }
        }

        return _baseConfigRoot;
    }

    public String getListingUrl()
    {
        String listingUrl = "";

        try
        {
            listingUrl = getBaseConfigRoot().getString(LISTING_URL);
        }
        catch (JSONException ex)
        {

        }

        return listingUrl;
    }

    public String getListingApiKey()
    {
        String listingApiKey = "";

        try
        {
            listingApiKey = getBaseConfigRoot().getString(LISTING_API_KEY);
        }
        catch (JSONException ex)
        {

        }

        return listingApiKey;
    }

    /**
     * Private, so instance() is the only way to create the object.
     */
    private AppConfig()
    {

    }
}
