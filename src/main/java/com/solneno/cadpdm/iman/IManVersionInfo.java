package com.solneno.cadpdm.iman;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.VersionInfo;

import java.io.InputStream;
import java.util.Properties;

/**
 * IManVersionInfo
 * - reads the version from the bundled version.properties resource
 * + public String getName()
 * + public String getVersion()
 * + public String getBuildDate()
 * + public void log()
 * + public int getLogMessageLevel()
 * + public String toString()
 */
public class IManVersionInfo implements VersionInfo {

    private String _name = "Teamcenter Engineering";

    private String _version = null;

    public String getName() {
        return _name;
    }

    public String getVersion() {
        // The version is read on first use and cached. An empty result is cached as "", so a
        // failed read is not retried.
        if (_version == null) {
            _version = queryVersion();
        }

        return _version;
    }

    public String getBuildDate() {
        return "";
    }

    public void log() {
        LogHolder.log(Log.INFO, this);
    }

    public int getLogMessageLevel() {
        return 2;
    }

    protected String queryVersion() {
        String result = "";

        try {
            InputStream in = IManVersionInfo.class.getResourceAsStream("/version.properties");

            if (in != null) {
                Properties p = new Properties();

                p.load(in);

                // AIFVersion takes precedence over InternalVersion. If neither is present, or the
                // resource is missing, the result is "".
                result = p.getProperty("AIFVersion", null);

                if (result == null) {
                    // fall back to the internal version label
                    result = p.getProperty("InternalVersion", null);
                }

                if (result == null) {
                    result = "";
                }
            }
        } catch (Exception e) {
            // Any read or parse failure is only logged at debug level, and the version then stays
            // "".
            LogHolder.debug(e);
        }

        return result;
    }

    public String toString() {
        return getName() + " " + getVersion();
    }
}
