/*
 * Holds one Teamcenter server entry and builds the list of known servers. loadDatabaseInfo puts
 * TCCS environments first, when both TCCS checks pass, then the HTTP and IIOP servers read from
 * the client properties resource named by whichPropertiesFile. The name, marker and default
 * lookups each call loadDatabaseInfo again, so every lookup re-reads that resource. Equality and
 * hashing look only at the display name, ignoring case, with null treated as empty.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Comparators;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Database Information. Data structure for Teamcenter server information.
 */
public class DatabaseInfo implements Comparable
{

    // HTTP - http://localhost:7001/gateway/servlet/MyClass
    // IIOP - iiop://host:port/pool/marker
    public String marker;       // FindKey (Exact value)
    /**
     * Display string; toString, equals, hashCode and getDatabaseInfo all key on this field alone.
     */
    public String name;         // DisplayString
    public String host;
    /**
     * Entries built in this class carry "tccs", "http" or "iiop" here.
     */
    public String protocol;     // PolicyLocationId
    public String port;
    public String ssoAppID;

    public DatabaseInfo()
    {
        super();
    }

    public DatabaseInfo(String marker, String name, String host, String protocol, String port, String ssoAppID)
    {
        this.marker = marker;
        this.name = name;
        this.host = host;
        this.protocol = protocol;
        this.port = port;
        this.ssoAppID = ssoAppID;
    }

    public String toString()
    {
        // A null name shows as an empty string rather than "null".
        return (name == null) ? "" : name;
    }

    public int compareTo(Object obj)
    {
        return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(this, obj);
    }

    public boolean equals(Object obj)
    {
        boolean result = false;

        if (this == obj)
        {
            result = true;
        }
        else
        {
            if (obj != null)
            {
                // Exact class match, so an instance of a subclass never equals a plain
                // DatabaseInfo.
                if (this.getClass() == obj.getClass())
                {
                    DatabaseInfo dbi = (DatabaseInfo) obj;
                    String s1 = (name == null) ? "" : name;
                    String s2 = (dbi.name == null) ? "" : dbi.name;
                    // Every other field is ignored: entries named "Prod" and "PROD" are equal even
                    // with different markers or protocols.
                    result = s1.equalsIgnoreCase(s2);
                }
            }
        }

        return result;
    }

    public int hashCode()
    {
        String s = (name == null) ? "" : name;
        // Folds case so that names equal under equalsIgnoreCase, such as "Prod" and "PROD", give
        // the same hash, keeping hashCode consistent with equals.
        return s.toUpperCase().toLowerCase().hashCode();
    }
    
    /**
     * Gets DatabaseInfo for all known servers: the TCCS environments (when a
     * TCCS connection is used) followed by the HTTP and IIOP servers from the
     * client properties file.
     * 
     * @return the known servers
     */
    public static DatabaseInfo[] loadDatabaseInfo()
    {
        DatabaseInfo[] result = null;

        //Are we using TCCS?
        if ( SOATccsHelper.shouldUseTCCSEnvironment() 
             && SOATccsHelper.isTccsConnection() )
        {
            LogHolder.log(Log.HIGH_LEVEL_DEBUG,"loadTCCSValues() && " +
                "SOATccsHelper.isTccsConnection()");

            // TCCS entries have an empty marker, host and port; only the name and SSO app id vary
            // per environment.
            String marker = ""; // FindKey (Exact value)
            String host = "";
            String protocol = "tccs";  // PolicyLocationId
            String port = "";

            //Collect any TCCS servers to list
            String[] names = SOATccsHelper.tccsEnvironmentNames();

            Collection tccsServers = new ArrayList(names.length);

            for (int ii = 0; ii < names.length; ii++)
            {
                String name = names[ii];

                String ssoAppID = SOATccsHelper.tccsEnvironmentSSOAppIds(name);

                tccsServers.add(
                    new DatabaseInfo(marker, name, host, protocol, port, ssoAppID));
                LogHolder.log(Log.HIGH_LEVEL_DEBUG,"loadTCCSValues(): ", name);
            }

            //Collect any HTTP and IIOP servers to list
            Collection httpAndIiopServers = getHttpAndIiopValues();

            // Sized for both groups: 2 TCCS environments and 3 HTTP/IIOP servers give length 5,
            // with TCCS in slots 0 and 1 and the rest in slots 2 to 4.
            result = new DatabaseInfo[tccsServers.size() +
                                      httpAndIiopServers.size()];
            // The array is larger than the collection, so toArray also writes null into slot n;
            // the loop below then fills that slot.
            tccsServers.toArray(result);
            int n = tccsServers.size();

            LogHolder.log(Log.HIGH_LEVEL_DEBUG,"loadTCCSValues() tccs size: ", n);
            LogHolder.log(Log.HIGH_LEVEL_DEBUG,"loadTCCSValues() http size: ",
                httpAndIiopServers.size());

            // append to the array list
            Iterator iter = httpAndIiopServers.iterator();
            while (iter.hasNext())
            {
                result[n] = (DatabaseInfo) iter.next();
                n++;

                // n is logged after the increment, so it is the number of slots filled so far.
                LogHolder.log(Log.HIGH_LEVEL_DEBUG,"loadTCCSValues() processing: ",
                    n);
            }
        }
        else
        {
            Collection servers = getHttpAndIiopValues();

            result = new DatabaseInfo[servers.size()];

            LogHolder.log(Log.HIGH_LEVEL_DEBUG,"getHttpAndIiopValues(): ",
                servers.size());

            servers.toArray(result);
        }

        return result;
    }

    /**
     * Collects http and iiop values from the appropriate client properties
     * file
     */
    private static Collection getHttpAndIiopValues()
    {
        Collection result = new ArrayList(4);

        Properties p = new Properties();

        String resourceName = whichPropertiesFile();

        InputStream resource = null;
        try
        {
            // getResourceAsStream returns null for a missing resource, so load throws; the catch
            // logs it and p stays empty, giving an empty result.
            resource = DatabaseInfo.class.getResourceAsStream(resourceName);
            p.load(resource);
        }
        catch (Exception e)
        {
            LogHolder.log(Log.WARNING, "Cannot load ", resourceName);
        }
        finally
        {
            if (resource != null)
            {
                try
                {
                    resource.close();
                }
                catch (Exception e)
                {
                    LogHolder.debug(e);
                }
            }

            resource = null;
        }

        String httpCountStr = p.getProperty("httpServerCount");
        if (httpCountStr != null)
        {
            int httpCount = 0;

            try
            {
                // A count that is not a number leaves 0, so no servers of that kind are added.
                httpCount = Integer.parseInt(httpCountStr);
            }
            catch (NumberFormatException e)
            {
                LogHolder.debug("httpServerCount not a number: ", httpCountStr);
            }

            for (int i = 0; i < httpCount; i++)
            {
                String protocol = "http";
                // Keys are numbered from 1: a count of 2 reads HTTP_SERVER_1.* and
                // HTTP_SERVER_2.*.
                String server = "HTTP_SERVER_" + (i + 1);

                String marker = p.getProperty(server + ".URI");

                // Strip the gateway service path so the marker is the
                // base URI of the server
                int idx = marker.lastIndexOf("services/PLMGatewayService");
                if ( idx > 0 )
                {
                    marker = marker.substring(0, idx);
                }
                
                String name = p.getProperty(server + ".NAME");
                // HTTP entries leave host and port null; the address lives only in the marker URI.
                String host = null;
                String port = null;
                String ssoAppID = p.getProperty(server + ".SSO_APP_ID");

                result.add(new DatabaseInfo(marker, name, host, protocol, port, ssoAppID));
            }
        }

        String iiopCountStr = p.getProperty("iiopServerCount");
        if (iiopCountStr != null)
        {
            int iiopCount = 0;

            try
            {
                iiopCount = Integer.parseInt(iiopCountStr);
            }
            catch (NumberFormatException e)
            {
                LogHolder.debug("iiopServerCount not a number: ", iiopCountStr);
            }

            for (int i = 0; i < iiopCount; i++)
            {
                String protocol = "iiop";
                String server = "IIOP_SERVER_" + (i + 1);

                // IIOP entries take marker, host and port from separate keys instead of one URI.
                String marker = p.getProperty(server + ".MARKER");
                String name = p.getProperty(server + ".NAME");
                String host = p.getProperty(server + ".HOST");
                String port = p.getProperty(server + ".PORT");
                String ssoAppID = p.getProperty(server + ".SSO_APP_ID");

                result.add(new DatabaseInfo(marker, name, host, protocol, port,
                    ssoAppID));
            }
        }

        return result;
    }

    public static DatabaseInfo getDatabaseInfo(String serverName)
    {
        if (serverName == null)
        {
            return null;
        }

        DatabaseInfo[] databases = loadDatabaseInfo();

        for (int i = 0; i < databases.length; i++)
        {
            // Returns the first entry whose name matches ignoring case, so with duplicate names
            // the TCCS entry, or the earlier numbered server, wins.
            if (serverName.equalsIgnoreCase(databases[i].name))
            {
                return databases[i];
            }
        }

        return null;
    }
    
    public static DatabaseInfo getDatabaseInfoByUrl(String url)
    {
        if ( url == null )
        {
            return null;
        }

        DatabaseInfo[] databases = loadDatabaseInfo();

        for (int ii = 0; ii < databases.length; ii++)
        {
            // Matches the marker, the base URI for HTTP entries; TCCS entries have an empty
            // marker, so only an empty url can match them.
            if ( url.equalsIgnoreCase(databases[ii].marker) )
            {
                return databases[ii];
            }
        }

        return null;
    }

    public static DatabaseInfo getDefaultDatabaseInfo()
    {
        DatabaseInfo[] databases = loadDatabaseInfo();

        if (databases.length > 0)
        {
            // The first entry is the first TCCS environment when TCCS is used, otherwise the first
            // HTTP server, then the first IIOP server.
            return databases[0];
        }

        return null;
    }

    public static String whichPropertiesFile()
    {
        // The leading "/" makes Class.getResourceAsStream resolve the name from the classpath root
        // instead of this class's package.
        return "/" + ServiceManagerHolder.get().getIntegrationCharacteristics()
                .getClientSpecificPropertiesName();
    }
}
