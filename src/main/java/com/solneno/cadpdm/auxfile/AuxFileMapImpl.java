/*
 * Keeps, for each CAD type, a collection of AuxFileInfo settings; map builders fill it through the
 * add and set methods, and callers read it back per type. newEnablingMap walks every stored info
 * and turns each one that has an enabling label into a label-to-Boolean entry. It takes the state
 * from the info's default, then from the configuration key if one is given, and finally forces
 * true when the current operation type is ETS.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MutableAuxFileMap;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuxFileMapImpl implements MutableAuxFileMap
{
   private Map _map;
   private String LABEL_JT_ENABLER = "com.solneno.cadpdm.eai.EAICommand.lblEnabler";

   public AuxFileMapImpl()
   {
      _map = new HashMap();
   }

   public Collection getAuxFileInfoCollection(CADType type)
      throws ConfigurationException
   {
      // Returns null for a type with no entries, since only non-empty collections are ever stored.
      return (Collection)_map.get(type);
   }

   public Map newEnablingMap()
   {
      // Stays null until a labelled info is found, so a map with no enabling labels returns null,
      // not an empty map.
      Map result = null;

      Config cfg = ServiceManagerHolder.get().getConfig();

      for(Iterator collections = _map.values().iterator();
          collections.hasNext(); )
      {
         Iterator iter = ((Collection)collections.next()).iterator();

         while(iter.hasNext())
         {
            AuxFileInfo info = (AuxFileInfo)iter.next();
            String label = info.getEnablingLabel();
            
            if(!ObjectUtil.isEmpty(label))
            {
               boolean state = info.getEnablingDefault();
               String key = info.getEnablingDefaultConfigKey();
               
               if(!ObjectUtil.isEmpty(key))
               {
                  try
                  {
                     // The info's default is passed as the fallback; if the configured value is
                     // invalid, the warning is logged and the default is kept.
                     state = cfg.getBoolean(key, state);
                  }
                  catch(ConfigurationException e)
                  {
                     LogHolder.log(Log.WARNING,
                        "Invalid value for ", key, ": ", e);
                  }
               }

               // return true for enabler if the operation type is ETS
               if(ServiceManagerHolder.get().getOperationType().ETS())
                  state = true;
               
               if(result == null)
               {
                  result = new HashMap();
               }
               
               // An info stored under several CAD types is visited once per type, and a repeated
               // label overwrites the earlier entry.
               result.put(label, state ? Boolean.TRUE : Boolean.FALSE);
            }
         }
      }

      return result;
   }

   public void validate()
      throws ConfigurationException
   {
      ;
   }

   public void setAuxFileInfo(CADType type, Collection mappings)
   {
      if(mappings != null && mappings.size() > 0)
      {
         // Replaces any existing entry with the caller's collection itself; null or empty input
         // leaves the map unchanged.
         _map.put(type, mappings);
      }
   }

   public void addAuxFileInfo(CADType type, Collection mappings)
   {
      if(mappings != null && mappings.size() > 0)
      {
         Collection current = (Collection)_map.get(type);

         if(current == null)
         {
            // The first add for a type copies the input into a new list; later adds append to
            // whatever collection is stored, including one placed there by setAuxFileInfo.
            current = new ArrayList(mappings);
            _map.put(type, current);
         }
         else
         {
            current.addAll(mappings);
         }
      }
   }

   public void addAuxFileInfo(CADType type, AuxFileInfo info)
   {
      if(info != null)
      {
         Collection current = (Collection)_map.get(type);

         if(current == null)
         {
            current = new ArrayList(2);
            _map.put(type, current);
         }

         current.add(info);
      }
   }
}
