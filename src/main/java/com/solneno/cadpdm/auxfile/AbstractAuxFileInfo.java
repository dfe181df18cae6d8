/*
 * Holds the settings of one auxiliary file type as read from configuration: a file name pattern,
 * direction flags, a version code, an optional enabling control, and up to three command factories
 * keyed by AuxFileCommandPhase. The map builders in this package fill an instance through its
 * setters while walking XML elements. AuxFileMapImpl later reads the enabling fields to build its
 * enabling map. Phase lookups go through getInt() in a switch, so getCommandFactory and
 * setCommandFactory must map each phase to the same field.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.util.ProgrammerException;

public class AbstractAuxFileInfo implements AuxFileInfo
{
   private String _pattern;
   private AuxFileCommandFactory _factoryBefore;
   private AuxFileCommandFactory _factory;
   private AuxFileCommandFactory _factoryAfter;
   private String _enablingLabel;
   private boolean _enablingDefault;
   private String _enablingKey;
   private boolean _checkIn;
   private boolean _checkOut;
   private int _versionCode;

   public AbstractAuxFileInfo()
   {
      _pattern = null;
      _factoryBefore = null;
      _factory = null;
      _factoryAfter = null;
      _enablingLabel = null;
      _enablingDefault = false;
      _enablingKey = null;
      // These defaults match a cadtopdm direction: files are checked in but not out until a
      // builder reads a direction attribute.
      _checkIn = true;
      _checkOut = false;
      // Zero is the code FileNameMapBuilder stores for version "all"; it stores 1 for "latest".
      _versionCode = 0;
   }

   /**
    * Get the command factory for this type of auxiliary file.
    */
   public AuxFileCommandFactory getFactory()
   {
      // Returns only the IN_DIRECTORY factory, the same field getCommandFactory returns for that
      // phase; the other two phases can be reached only through getCommandFactory.
      return _factory;
   }

   public String getPattern()
   {
      return _pattern;
   }

   public void setPattern(String pattern)
   {
      _pattern = pattern;
   }

   public AuxFileCommandFactory getCommandFactory(AuxFileCommandPhase phase)
   {
      AuxFileCommandFactory result = null;

      // IN_CAD reads _factoryBefore, IN_DIRECTORY reads _factory and IN_PDM reads _factoryAfter; a
      // phase whose factory was never set yields null rather than an error.
      switch(phase.getInt())
      {
         case AuxFileCommandPhase.IN_CAD_INT:
            result = _factoryBefore;
            break;
         case AuxFileCommandPhase.IN_DIRECTORY_INT:
            result = _factory;
            break;
         case AuxFileCommandPhase.IN_PDM_INT:
            result = _factoryAfter;
            break;
         default:
            throw new ProgrammerException("Unknown AuxFileCommandPhase " + phase);
      }

      return result;
   }

   public void setCommandFactory(AuxFileCommandPhase phase, AuxFileCommandFactory factory)
   {
      // This switch must stay in step with the one in getCommandFactory; any other phase value
      // throws ProgrammerException and nothing is stored.
      switch(phase.getInt())
      {
         case AuxFileCommandPhase.IN_CAD_INT:
            _factoryBefore = factory;
            break;
         case AuxFileCommandPhase.IN_DIRECTORY_INT:
            _factory = factory;
            break;
         case AuxFileCommandPhase.IN_PDM_INT:
            _factoryAfter = factory;
            break;
         default:
            throw new ProgrammerException("Unknown AuxFileCommandPhase " + phase);
      }
   }

   public String getEnablingLabel()
   {
      return _enablingLabel;
   }

   public void setEnablingLabel(String label)
   {
      _enablingLabel = label;
   }

   public boolean getEnablingDefault()
   {
      return _enablingDefault;
   }

   public void setEnablingDefault(boolean enable)
   {
      _enablingDefault = enable;
   }

   public String getEnablingDefaultConfigKey()
   {
      return _enablingKey;
   }

   public void setEnablingDefaultConfigKey(String key)
   {
      _enablingKey = key;
   }

   public boolean isCheckIn()
   {
      return _checkIn;
   }

   public void setCheckIn(boolean checkIn)
   {
      _checkIn = checkIn;
   }

   public boolean isCheckOut()
   {
      return _checkOut;
   }

   public void setCheckOut(boolean checkOut)
   {
      _checkOut = checkOut;
   }

   public int getVersion()
   {
      return _versionCode;
   }

   public void setVersion(int version)
   {
      _versionCode = version;
   }

   public boolean isPreviewCommand()
   {
      return false;
   }
}
