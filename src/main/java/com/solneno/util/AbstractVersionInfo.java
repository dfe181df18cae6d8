package com.solneno.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Implementation of VersionInfo that is based on a Property file that contains
 * (at a minimum) the following property entries:<br>
 * <code>
 * <pre>
 * versioninfo.name=Name
 * versioninfo.version=Version
 * versioninfo.date=Date
 * </pre>
 * </code>
 * The class based constructors load this property file with
 * <code>Class.getResourceAsStream()</code> of the given reference class.
 */
public class AbstractVersionInfo implements VersionInfo
{
    private static final String NAME_PROPERTY    = "versioninfo.name";
    private static final String VERSION_PROPERTY = "versioninfo.version";
    private static final String DATE_PROPERTY    = "versioninfo.date";
    /**
     * Every getter starts at this placeholder and keeps it when the stream is null, fails to load,
     * or lacks the property.
     */
    private static final String UNKNOWN          = "???";

    private Properties _properties = new Properties();
    private String _name           = UNKNOWN;
    private String _version        = UNKNOWN;
    private String _date           = UNKNOWN;

    /**
     * Construct a new instance using the default name ("VersionInfo.properties")
     * for the version information data file and the specified class reference
     * to get the resource.
     * @param reference is a class reference used to locate this property file
     */
    public AbstractVersionInfo(Class reference)
    {
        this(reference, "VersionInfo.properties");
    }

    /**
     * Construct a new instance from a class reference for getting the
     * resource and the name of the version information data file.
     * This constructor is for use in situations where
     * user code will provide an alternative input file name.
     * @param reference is a class reference used to locate this property file.
     * @param name is a resource name (for example box/alt.versioninfo) that must be
     *   found by the reference class
     */
    public AbstractVersionInfo(Class reference, String name)
    {
        // Class.getResourceAsStream resolves a relative name against the reference class's package
        // and yields null when nothing is found, which the stream constructor treats as "no
        // input".
        this(reference.getResourceAsStream(name));
    }

    /**
     * Construct a new instance from an InputStream reference to a property file
     * in that format. This constructor is used when the caller wants complete
     * control over the file (such as when providing product specific versioninfo
     * files).
     * @param in is a InputStream to the version information data file.
     * <br>(Property file or something that looks like it)
     */
    public AbstractVersionInfo(InputStream in)
    {
        // A missing stream is not an error; the instance stays valid and reports "???" for name,
        // version and date.
        if (in == null)
        {
            LogHolder.debug("No VersionInfo input");
        }
        else
        {
            // iff Properties can be loaded
            try
            {
                // load the properties
                _properties.load(in);

                // Load Name
                _name = _properties.getProperty(NAME_PROPERTY, UNKNOWN);

                // Load Version string
                _version = _properties.getProperty(VERSION_PROPERTY, UNKNOWN);

                // Load BuildDate
                _date = _properties.getProperty(DATE_PROPERTY, UNKNOWN);
            }
            catch(Exception e)
            {
                // Failed to load version data
                LogHolder.debug(e);
            }
        }
    }

    /**
     * Get the name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Get the version string
     */
    public String getVersion()
    {
        return _version;
    }

    /**
     * Get the build date property string
     */
    public String getBuildDate()
    {
        return _date;
    }

    /**
     * Log this version info.
     * @see com.solneno.util.VersionInfo
     */
    public void log()
    {
        // Logs at level 2, the same level getLogMessageLevel reports; keep the two in step.
        LogHolder.log(Log.INFO, this);
    }

    /**
     * @see com.solneno.util.VersionInfo
     */
    public int getLogMessageLevel()
    {
        return 2;
    }

    /**
     * Access the internal properties so additional properties stored therein can
     * be directly accessed by subclasses.
     */
    protected Properties getProperties()
    {
        // Returns the live Properties object, so a subclass that changes it changes what later
        // lookups see.
        return _properties;
    }

    /**
     * Format a textual representation of this version info for printing
     */
    public String toString()
    {
        // With nothing loaded this prints "??? ??? ???".
        return getName() + " " + getVersion() + " " + getBuildDate();
    }
}
