/*
 * Loads hockey.properties from the classpath once, into a lazily created singleton, and serves the
 * REST and WebSocket base addresses from it.
 */
package com.caldalix.hockeycommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Addresses of the game server, read once from the settings file hockey.properties.
 */
public class Configuration
{
    private static final String SETTINGS_FILE = "/hockey.properties";

    /**
     * Null until the first getInstance call; the synchronized getter lets only one instance be
     * made even when several threads call it first.
     */
    private static Configuration instance = null;

    private final Properties properties;

    public static synchronized Configuration getInstance()
    {
        if (instance == null)
        {
            instance = new Configuration();
        }
        return instance;
    }

    private Configuration()
    {
        properties = new Properties();
        // If the file is not on the classpath the stream is null, and load then throws a
        // NullPointerException, which is not wrapped.
        try (InputStream in = Configuration.class.getResourceAsStream(SETTINGS_FILE))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Configuration: cannot read " + SETTINGS_FILE, e);
        }
    }

    public String getBaseUrlREST()
    {
        // Null when the key is missing from the file.
        return properties.getProperty("baseUrlREST");
    }

    public String getBaseUrlWS()
    {
        return properties.getProperty("baseUrlWS");
    }
}
