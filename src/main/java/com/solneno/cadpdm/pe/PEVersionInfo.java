/*
 * Holds the version string and build codes of a CAD application, reduces the version to one of
 * four flags at construction, and formats a display text from a localized name, the version and
 * the build string. All stored strings are normalized to non-null, so the getters never return
 * null.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.VersionInfo;

import java.util.ResourceBundle;

/*
Information class for Creo versions
 */
public class PEVersionInfo implements VersionInfo {
    private String _version = null;
    private String _dateCode = null;
    private String _shipCode = null;
    private String _buildStr = null;

    // only one Creo version flag is set
    private boolean _creo4 = false;
    private boolean _creo5 = false;
    private boolean _creo6 = false;
    private boolean _creo7 = false;

    private static final String MSG_CREO_NAME =
            "com.solneno.cadpdm.pe.PEVersionInfo.msgCreoName";

    /**
     * Matching is by substring, newest first: "5.0" sets _creo5, while an empty or null version
     * becomes "" and falls through to _creo4.
     */
    public  PEVersionInfo(String version, String dateCode, String shipCode) {
        _version = ObjectUtil.isEmpty(version) ? "" : version;

        // Check newer versions first so that an older flag is not set by accident
        if( _version.contains("7.")) {
            _creo7 = true;
        }
        else if( _version.contains("6.")) {
            _creo6 = true;
        }
        else if( _version.contains("5.")) {
            _creo5 = true;
        }
        else if( _version.equalsIgnoreCase("4.")) {
            _creo4 = true;
        }
        else {
            // Unrecognized versions are treated as Creo4
            _creo4 = true;
        }

        boolean hasDate = !ObjectUtil.isEmpty(dateCode);
        boolean hasShip = !ObjectUtil.isEmpty(shipCode);

        // The ship code comes first: ship "S" and date "D" give the build string "S D". When only
        // one code is present it is used alone, and the unused code stays "".
        if (hasShip && hasDate) {
            _buildStr = shipCode + " " + dateCode;
            _dateCode = dateCode;
            _shipCode = shipCode;
        }
        else if(hasShip) {
            _buildStr = shipCode;
            _shipCode = shipCode;
        } else if(hasDate) {
            _buildStr = dateCode;
            _dateCode = dateCode;
        }

        // Set null values to empty ("") strings.
        if (_dateCode == null) {
            _dateCode = "";
        }
        if (_shipCode == null) {
            _shipCode = "";
        }
        if (_buildStr == null) {
            _buildStr = "";
        }
    }

    /**
     * Looks up the localized name on every call; ResourceBundle.getString throws
     * MissingResourceException if the key is absent.
     */
    @Override
    public String getName() {
        String result = null;
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        result = rb.getString(MSG_CREO_NAME);
        return result;
    }

    @Override
    public String getVersion() {
        return _version;
    }

    @Override
    public String getBuildDate() {
        return _buildStr;
    }

    @Override
    public void log() {
        LogHolder.log(Log.INFO, this);
    }

    @Override
    public int getLogMessageLevel() {
        return 2;
    }

    public boolean isCreo7() {

        return _creo7;
    }
    
    /**
     * Appends the version and the parenthesized build string only when they are non-empty: name
     * "N", version "7.0" and build "S D" yield "N 7.0 (S D)".
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(getName());
        String version = getVersion();
        String date = getBuildDate();

        if (!ObjectUtil.isEmpty(version)) {
            result.append(" ").append(version);
        }
        // If date and ship are present, combined date has both.
        // Note: combined date is also always present with the shipDate.
        if (!ObjectUtil.isEmpty(date)) {
            result.append(" (").append(date).append(")");
        }
        return result.toString();
    }
}
