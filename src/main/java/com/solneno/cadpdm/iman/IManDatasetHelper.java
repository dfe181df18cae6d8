/*
 * Resolves dataset type strings and names for operation elements, supplies directory filters, and
 * decides whether a host name refers to this machine. The type and name getters read the value
 * already on the element's IManInfo and fall back to the CAD identifier only when it is empty,
 * writing the derived value back onto that info. Host checks share static state: the local host
 * name and addresses are looked up once, and remote lookups are kept in a map, so later calls
 * reuse earlier results.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper methods for basic operations related to IMAN datasets
 *
 */
public class IManDatasetHelper
{
    private static final String ATTACHMENT_RELATION = "IMAN_specification";
    private static final String MSG_NO_SEED = "com.solneno.cadpdm.iman.IManDatasetHelper.msgNoSeed";
    // for tracking remote machines
    private static String _localHostName = null;
    private static InetAddress[] _localHostAddresses = null;
    private static final Map _hostAddressMap = new HashMap(5);
    private static Method _cancelReservationMethod = null;

    /**
     * Static methods only; the private constructor blocks instances.
     */
    private IManDatasetHelper()
    {
    }

    public static String getDatasetTypeString(OperationElement op)
        throws CADPDMException
    {
        // Casts the element's PDM info to IManInfo, so an element carrying any other info type
        // fails with a ClassCastException.
        return getDatasetTypeString(op, (IManInfo)op.getPDMInfo());
    }

    public static String getDatasetTypeString(OperationElement op,
        IManInfo info) throws CADPDMException
    {
        String dsTypeSt = info.getDatasetType();
        // An explicit dataset type on the info wins; only an empty one triggers the type map
        // lookup.
        if (ObjectUtil.isEmpty(dsTypeSt))            // get type from type map
        {            // get CADType
            CADType ct = op.getCADIdentifier().getCADType();
		    PDMType pt = ServiceManagerHolder.get().getTypeMap().pdmType(ct);
            if (pt == null)
            {
                // A CAD type with no mapping is a configuration error rather than a default.
                throw new ConfigurationException("No PDM type for CAD type " + ct
                    + " in type map");
            }
            dsTypeSt = pt.getString();
            // Records the mapped PDMType on the info as well as returning its string.
            info.setDatasetTypeObject(pt);
        }
        return dsTypeSt;
    }
 
    public static String getName(OperationElement op)
        throws CADPDMException
    {
        return getName(op, (IManInfo) op.getPDMInfo());
    }

    public static String getName(OperationElement op,
        IManInfo info) throws CADPDMException
    {
        String dsName = info.getDatasetName();
        // Empty names fall back to the CAD name, which is then stored on the info.
        if (ObjectUtil.isEmpty(dsName)) // get from model
        {
            dsName = op.getCADIdentifier().getCADName();
            info.setDatasetName(dsName);
        }
        return dsName;
    }

    public static ObjectFilter newObjectFilterForDirectory(final File directory)
    {
        return new ObjectFilter()
        {
            public Object filter(Object obj)
            {
                // The input object is ignored, so every element maps to the same directory.
                return directory;
            }
        };
    }

    public static ObjectFilter newObjectFilterForSameDirectory()
    {
        return new ObjectFilter()
        {
            public Object filter(Object obj)
            {
                OperationElement elem = (OperationElement) obj;
                CADFile f = elem.getCADFile();
                if (f == null)
                {
                    // Elements with no CAD file yield null instead of a directory.
                    return null;
                }
                return f.getParentFile();
            }
        };
    }

    /**
     * IMAN-specific host check. Compares host names
     * or addresses in order to determine if a remote system lies on a given
     * host.
     * @param hostName the host from which a remote object is to be accessed.
     * @return <code>true</code> if the host is local <code>false</code>
     *         otherwise
     */
    public static boolean isLocalHost(String hostName)
    {
        IManConfig icfg = (IManConfig) ServiceManagerHolder.get().getConfig();
        if (icfg.getIManSharedFileSystem())
        {
            // With a shared file system every host counts as local, so no name or address lookup
            // happens.
            return true;
        }
        if (_localHostName == null)
        {
            try
            {
                InetAddress host = InetAddress.getLocalHost();
                if (host != null)
                {
                    _localHostName = host.getHostName();
                    _localHostAddresses = InetAddress.getAllByName(_localHostName);
                }
            }
            catch (UnknownHostException e)
            {
                LogHolder.debug("Cannot determine local host.");
                LogHolder.log(Log.DEBUG, e);
            }
            // A blank name and an empty address array mark a failed lookup and stop this block
            // from running again, since the name is no longer null.
            if (_localHostName == null) // exception case
            {
                _localHostName = "";
            }
            if (_localHostAddresses == null)
            {
                _localHostAddresses = new InetAddress[0];
            }
        }
        // The match ignores case, so WS01 matches a local name of ws01 without any address lookup.
        if (_localHostName.equalsIgnoreCase(hostName))
        {
            return true;
        }
        if (icfg.getIManCompareHostNames())
        {
            // When only names are compared, a name mismatch is final.
            return false;
        }
        if (ObjectUtil.isEmpty(hostName) || ObjectUtil.isEmpty(_localHostName))
        {
            return false;
        }
        // cache lookups, including failed ones
        InetAddress host = (InetAddress) _hostAddressMap.get(hostName);
        // A failed lookup is stored as null; containsKey tells it apart from a host never seen, so
        // the DNS query is not repeated.
        if (host == null && !_hostAddressMap.containsKey(hostName))
        {
            try
            {
                host = InetAddress.getByName(hostName);
            }
            catch (UnknownHostException e)
            {
                LogHolder.debug("Cannot determine address of ", hostName);
                LogHolder.log(Log.DEBUG, e);
            }
            _hostAddressMap.put(hostName, host);
        }
        if (host != null)
        {
            // The host is local if its resolved address equals any address of this machine.
            for (int i = 0; i < _localHostAddresses.length; i++)
            {
                if (host.equals(_localHostAddresses[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
