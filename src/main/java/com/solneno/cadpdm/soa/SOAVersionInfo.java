package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2007_01.Session;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.IndexedStringTokenizer;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.VersionInfo;

import java.util.ResourceBundle;

/**
 * Information about the SOA library
 */
public class SOAVersionInfo implements VersionInfo
{
   private String _majorVersion = null;
   private String _minorVersion = null;
   private String _name = null;
   private String _phaseNumber = null;
   private String _qrmNumber = null;
   
   /**
    * server version number - cached
    */
   private static String _serverVersion = null;
   
   private static final String MSG_NAME =
      "com.solneno.cadpdm.soa.SOAVersionInfo.msgName";
   private static final String MSG_UNKNOWN_VERSION =
      "com.solneno.cadpdm.soa.SOAVersionInfo.msgUnkVersion";
   
   /** {@inheritDoc} */
   public String getName()
   {
      if (_name == null)
      {
         _name = queryName();
      }
      return _name;
   }

   
   /**
    * Gets the Minor Version number of Teamcenter
    * @return Teamcenter Minor Version number
    */
   public String getMinorVersion()
   {
      if (_minorVersion == null)
      {
         initializeTCVersionInfo();
      }
      return _minorVersion;
   }
   
   
   /**
    * Gets the Major Version number of Teamcenter
    * @return Teamcenter Major Version number
    */
   public String getMajorVersion()
   {
      if (_majorVersion == null)
      {
         initializeTCVersionInfo();
      }
      return _majorVersion;
   }
   
   
   /**
    * Gets the Phase number of teamcenter
    * @return Phase number of Teamcenter
    */
   public String getPhaseNumber()
   {
      if (_phaseNumber == null)
      {
         initializeTCVersionInfo();
      }
      return _phaseNumber;
   }
   
   /**
    * Gets the QRM Number of teamcenter
    * @return QRM Number of teamcenter
    */
   public String getQRMnumber()
   {
      if (_qrmNumber == null)
      {
         initializeTCVersionInfo();
      }
      return _qrmNumber;
   }

   /** {@inheritDoc} */
   public String getVersion()
   {
      return queryVersion();
   }

   /** {@inheritDoc} */
   public String getBuildDate()
   {
      return "";
   }
   
   public void initializeTCVersionInfo()
   {
      String version = getVersion();
      
      // An empty version leaves all fields null, so each getter retries parsing on every call.
      if (ObjectUtil.isEmpty(version))
      {
         return;
      }
      
      // Expects a dotted string such as "11000.2.0.12"; the first three tokens become major, minor
      // and QRM.
      IndexedStringTokenizer tok = new IndexedStringTokenizer(version, ".");
      
      String major = null;
      String minor = null;
      String QRMNumber = null;
      
      if (tok.hasMoreTokens())
      {
         major = tok.nextToken();
      }
      if (tok.hasMoreTokens())
      {
         minor = tok.nextToken();
      }
      if (tok.hasMoreTokens())
      {
         QRMNumber = tok.nextToken();
      }
      if(tok.hasMoreTokens())
      {
         // Everything after the third dot, including any further dots, is kept as the phase
         // number.
         _phaseNumber = version.substring(tok.getIndex() + 1);  
      }
      
      // Versions with fewer than three parts leave major, minor and QRM null, though a phase
      // number can still be set.
      if (!ObjectUtil.isEmpty(major) &&
          !ObjectUtil.isEmpty(minor) &&
          !ObjectUtil.isEmpty(QRMNumber))
      {
         // strip off any non-numeric characters
         _majorVersion = StringUtil.stripAlpha(major);
         _minorVersion = StringUtil.stripAlpha(minor);
         _qrmNumber    = StringUtil.stripAlpha(QRMNumber);
      }
   }  
 

   /** {@inheritDoc} */
   public void log()
   {
      LogHolder.log(Log.INFO, this);
   }

   /** {@inheritDoc} */
   public int getLogMessageLevel()
   {
      return 2;
   }

   protected String queryName()
   {
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      return rb.getString(MSG_NAME);
   }
   
   /**
    * Gets the Teamcenter server version, or the unknown-version message
    * if it cannot be queried.
    * @return the server version
    */
   protected String queryVersion()
   {
      // The server version is static, so one successful query is shared by all instances; failures
      // are not cached and are retried.
      String result = _serverVersion;
      
      if (result == null)
      {
         try
         {
            SessionService ss = SOAServiceManagerHolder.get().getSessionService();
            
            if (ss != null)
            {
               Session.GetTCSessionInfoResponse r = ss.getTCSessionInfo();
               SOAExceptionHelper.handleServiceError(r.serviceData);
               result = _serverVersion = r.serverVersion;
            }
         }
         catch (Exception e)
         {
            LogHolder.debug("Error while querying server for version: ", e);
            LogHolder.log(Log.DEBUG, e);
         }
      }
      
      // The unknown-version message is returned but not cached, and initializeTCVersionInfo will
      // try to parse it as a version.
      if (result == null)
      {
         ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
         result = rb.getString(MSG_UNKNOWN_VERSION);
      }
      return result;
   }

   /** {@inheritDoc} */
   public String toString()
   {
      return getName() + " " + getVersion();
   }
   
   /**
    * Checks whether the Teamcenter version is 11.0 or higher.
    * @return true if the TC version is 11.0 or higher.
    */
   public boolean isTeamcenter11OrHigher()
   {
      boolean result = false;
      String major = getMajorVersion();
      int majorVersionNumber = 0;
      
      if (!ObjectUtil.isEmpty(major))
      {         
         // Throws NumberFormatException if the stripped major part is not a plain integer.
         majorVersionNumber = Integer.parseInt(major);
      }
      
      // Major versions are compared in the server's own numbering, where 11000 marks release 11.0;
      // a missing major counts as 0 and returns false.
      if (majorVersionNumber >= 11000)
      {
         result = true;
      }
      return result;
   }
}
