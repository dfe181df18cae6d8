package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An AbstractPDMIdentifierMap is a map that caches CADIdentifier+file or CADIdentifierString
 * and PDMIdentifiers in the Data instances passed to CADIntegration.
 * Since CAD cad files need not exist when applying a Data instance, maps are attached to
 * files (or directories) so that CAD cad files can be added and removed from the map.
 *
 * This implementation of PDMIdentifierMap does not need to be stateless so that it can serialize
 * itself (AbstractPDMIdentifierMap implements Serializable) so that its state can be saved/restored
 * at the start/end of a CAD application session.
 */
public class AbstractPDMIdentifierMap implements PDMIdentifierMap, Serializable {

   /**
    * This value changes only if the serialized form of this class is no longer compatible with
    * previously-serialized forms of this class.
    */
   static final long serialVersionUID = -8645328120999274l;

   /**
    * Constructs a new, empty PDMIdentifierMap.
    */
   public AbstractPDMIdentifierMap() {
   }

   /**
    * Gets the PDMIdentifier for the given combination of cad file and CADIdentifer.
    *
    * @param path The canonical path of a directory.
    * @param cadID Some CADIdentifier.
    * @return The PDMIdentifier associated with the given CADIdentifer or null if it isn't found.
    */
   public PDMIdentifier get(File path, CADIdentifier cadID) {
      // A lookup needs both keys: an unknown directory and an unknown CAD identifier each give
      // null.
      MapData data = getMapData(path, cadID);
      PDMIdentifier result = (data != null) ? data.pdmID : null;
      if (result != null) {
         LogHolder.debug("PDMIdentifierMap found ", result, " for ", cadID, " in ", path);
      }
      return result;
   }

   /**
    * Adds the mapping between a CADIdentifier and a PDMIdentifier for a cad file,
    * replacing an existing mapping for the CADIdentifier.
    *
    * @param path The canonical path of a directory.
    * @param cadID Some CADIdentifier.
    * @param pdmID Some PDMIdentifier.
    */
   public void add(File path, CADIdentifier cadID, PDMIdentifier pdmID) {
      Map m = (Map) _maps.get(path);
      if (m == null) {
         m = new HashMap();
         _maps.put(path, m);
      }
      // A new entry always starts out of sync, and replacing a mapping resets its sync flag to
      // false.
      m.put(cadID, new MapData(pdmID));
   }

   /**
    * Removes the mapping between a CADIdentifier and a cad file from this PDMIdentifierMap.
    *
    *
    * @param path The canonical path of a directory.
    * @param cadID Some CADIdentifier.
    */
   public void remove(File path, CADIdentifier cadID) {
      Map m = (Map) _maps.get(path);
      if (m != null) {
         if (m.remove(cadID) != null) {
            // Empty inner maps are dropped so that _maps never holds a directory with no entries;
            // log and writeObject rely on this.
            if (m.size() == 0) {
               _maps.remove(path);
            }
         }
      }
   }

   /**
    * Checks if the PDM data for associated with a CADIdentifier is the same as the PDMIdentifer.
    *
    * @param path The canonical path of a directory.
    * @param cadID Some CADIdentifier.
    * @return true if the CADID has the same data associated with the PDMIdentifier, false otherwise.
    */
   public boolean isInSync(File path, CADIdentifier cadID) {
      MapData data = getMapData(path, cadID);
      // Unknown path or identifier counts as not in sync.
      return ((data != null) ? data.inSync : false);
   }

   /**
    * Sets the sync status for a CADIdentifier.
    *
    * @param path The canonical path of a directory.
    * @param cadID Some CADIdentifier.
    * @param inSync true if the cad file is synchronized with its PDMIdentifier.
    */
   public void setInSync(File path, CADIdentifier cadID, boolean inSync) {
      MapData data = getMapData(path, cadID);
      // Setting the flag for a missing mapping does nothing; it never creates an entry.
      if (data != null) {
         data.inSync = inSync;
      }
   }

   /**
    * Updates cached information that is retrieved on the fly (e.g. in sync flags).
    * Sub-classes can override this with any implementations.
    */
   public void update() {
   }

   /**
    * Logs the contents of the map.
    */
   public void log() {
      LogHolder.entering("AbstractPDMIdentifierMap.log");
      for (Iterator iter1 = _maps.entrySet().iterator(); iter1.hasNext(); ) {
         Map.Entry pathEntry = (Map.Entry) iter1.next();
         LogHolder.debug("Directory ", pathEntry.getKey());
         Map m = (Map) pathEntry.getValue();
         for (Iterator iter2 = m.entrySet().iterator(); iter2.hasNext(); ) {
            Map.Entry modelEntry = (Map.Entry) iter2.next();
            MapData data = (MapData) modelEntry.getValue();
            LogHolder.debug("  CADIdentifer: ", modelEntry.getKey(),
                            " PDMIdentifier: ", data.pdmID,
                            " in sync? ", (data.inSync ? Boolean.TRUE : Boolean.FALSE));
         }
      }
      LogHolder.exiting("AbstractPDMIdentifierMap.log");
   }

   /**
    * Gets the MapData associated with the given combination od path and CAD ID.
    *
    * @param path The canonical path of a directory.
    * @param cadID Some CADIdentifier.
    * @return The MapData associated with the given path and CAD ID; may be null if there is
    * no specified map.
    */
   protected MapData getMapData(File path, CADIdentifier cadID) {
      MapData result = null;
      Map m = (Map) _maps.get(path);
      if (m != null) {
         result = (MapData) m.get(cadID);
      }
      return result;
   }

   /**
    * Restores the transient map, which is written entry by entry by writeObject.
    */
   private void readObject(ObjectInputStream in)
           throws IOException, ClassNotFoundException {
      // Tell the default de-serializer to restore what it can.
      in.defaultReadObject();
      // Additionally, restore the CADIdentifier/PDM information.
      int nMaps = in.readInt();
      // The stored counts are used as initial capacities only; the order of reads must match
      // writeObject exactly.
      _maps = new HashMap(nMaps);
      for (int i = 0; i < nMaps; i++) {
         File path = (File) in.readObject();
         int nID = in.readInt();
         Map m = new HashMap(nID);
         for (int j = 0; j < nID; j++) {
            CADIdentifier cadID = (CADIdentifier) in.readObject();
            MapData data = (MapData) in.readObject();
            m.put(cadID, data);
         }
         // Empty inner maps are discarded on restore, keeping the no-empty-directory rule.
         if (m.size() > 0) {
            _maps.put(path, m);
         }
      }
   }

   /**
    * Saves the transient map entry by entry after the default serialized state.
    */
   private void writeObject(ObjectOutputStream out)
           throws IOException {
      // Tell the default serializer to save what it can.
      out.defaultWriteObject();
      // Additionally, save the map contents.
      out.writeInt(_maps.size());
      for (Iterator pathIter = _maps.entrySet().iterator(); pathIter.hasNext(); ) {
         Map.Entry pathEntry = (Map.Entry) pathIter.next();
         Map m = (Map) pathEntry.getValue();
         out.writeObject(pathEntry.getKey());
         out.writeInt(m.size());
         for (Iterator idIter = m.entrySet().iterator(); idIter.hasNext(); ) {
            Map.Entry idEntry = (Map.Entry) idIter.next();
            out.writeObject(idEntry.getKey());
            // MapData is an inner class, so writing it also serializes the enclosing map through
            // its implicit outer reference.
            out.writeObject(idEntry.getValue());
         }
      }
   }

   /**
    * An instance of this class is the data stored for each cad file processed by CAD integration.
    */
   protected class MapData implements Serializable {

      /**
       * Constructs a MapData.
       * @param pdmID The PDMIdentifier stored in this map.
       */
      public MapData(PDMIdentifier pdmID) {
         this(pdmID, false);
      }

      /**
       * Constructs a MapData.
       * @param pdmID The PDMIdentifier stored in this map.
       * @param inSync true if the cad file is synchronized with the PDMIdentifier in this map.
       */
      public MapData(PDMIdentifier pdmID, boolean inSync) {
         this.pdmID = pdmID;
         this.inSync = inSync;
      }

      /**
       * The PDMIdentifier stored for the cad file.
       */
      public PDMIdentifier pdmID = null;

      /**
       * Whether the cad file is synchronized with the PDMIdentifier stored with it.
       */
      public boolean inSync = false;
   }

   /**
    * A map of cad file directory to cad file models. Each map of cad files is another
    * map of CADIdentifiers to MapData. This could have been flattened with a new CADIdentifer
    * type being created that included the canonical path of the cad file; however that would
    * have forced the CAD application Compenent creating the CADIdentifer to know the canoncial
    * path of each cad file; this approach forces the CAD application Component to provide an
    * association between a path and its CADIdentifers and uses the file system to perform the
    * mapping from CADIdentifier to absolute path name.
    */
   private transient Map _maps = new HashMap();

}
