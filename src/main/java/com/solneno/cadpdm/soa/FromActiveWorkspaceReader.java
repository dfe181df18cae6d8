/*
 * Turns an XML file that lists selected server objects into a list of maps describing items,
 * revisions and CAD models for export, added to a collection the caller supplies. parseXml loads
 * the document into a static field, so it must run before buildMapList, which reads object UIDs
 * either from a Base64 JSON drag-target payload or from SelectedObject elements and sorts them by
 * server type. Item, revision and dataset UIDs become flat maps straight away. Product contexts
 * and saved bookmarks are opened as BOM windows through the occurrence management CAD service and
 * walked recursively. The walk fills instance sets that the public BOM-line query methods read
 * afterwards.
 */
package com.solneno.cadpdm.soa;

import com.awb0.services.strong.activeworkspacebom.OccurrenceManagementCadService;
import com.awb0.services.strong.activeworkspacebom._2015_10.OccurrenceManagementCad;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Awb0ProductContextInfo;
import com.teamcenter.soa.client.model.strong.Awb0SavedBookmark;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DOMHelper;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.TypeMap;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jetty.util.ajax.JSON;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance state accumulates across buildMapList calls: parseXml resets only the two static
 * fields, so a reader reused for a second file keeps the selection sets, processed keys and child
 * cache from the first.
 */
public class FromActiveWorkspaceReader {

  /**
   * Static, so every instance shares it. parseXml clears it, and setRevisionRuleName overwrites it
   * for each BOM window opened, so it holds the rule of the last window reached.
   */
  private static String _revisionRule = null;
  /**
   * These four keys appear only in the maps built while walking a BOM window. There they carry
   * live server objects and the selection type, alongside the plain item fields.
   */
  public static final String KEY_TOP_BOM_LINE = "top_bom_line";
  public static final String KEY_BOM_WINDOW = "bom_window";
  public static final String KEY_ITEM_REVISION = "item_revision";
  public static final String KEY_SELECTION_TYPE = "selection_type";

  /**
   * Get revision rule. 
   * @return the name of the revision rule of the last processed BOM window
   */
  public String getRevisionRule() {
    return _revisionRule;
  }

  /**
   * These type names serve as selectors in matchTargetType; the context and bookmark names also
   * act as the type argument when those objects are looked up by UID.
   */
  private static final String _itemRevision = "ItemRevision";
  private static final String _item = "Item";
  private static final String _dataset = "Dataset";
  private static final String _productContext = "Awb0ProductContextInfo";
  private static final String _savedBookMark = "Awb0SavedBookmark";

  /**
   * Static, so a parseXml call on any instance replaces the document that every other instance
   * reads through getList, getAWJSONData and isAWCADXMLFile.
   */
  private static Document _xmlDocument = null;
  /**
   * Holds "itemUID_revID" keys of revisions already emitted during a BOM walk. processBOMWindow
   * checks it to decide between emitting datasets and the BOM branch, and
   * isBOMLineAlreadyProcessed checks it too.
   */
  private HashSet _itemIDRevList = new HashSet();
  /**
   * Maps the occurrence id of every line on any selection path (ancestors included) to its item
   * ID. The "TopBOMLine_ITI" entry marks that selections were recorded, which keeps the map
   * non-empty for the partial-selection test.
   */
  private HashMap _selectedChildBomLineUIDToItemIDList = new HashMap(); 

  /**
   * Occurrence ids of the line at the end of each selection path, or of the top line when a window
   * came back with an empty selection array.
   */
  private HashSet<String> _selectedBOMLineUID = new HashSet<String>(); 
  /**
   * Children skipped because a sibling lies on a selection path and they do not.
   * isBOMLineRejectdByPartialSelection reads this set.
   */
  private HashSet<String> _excludedBOMLineDueToPartialSelection = new HashSet<String>(); 
  /**
   * Cache from a parent's occurrence id to the child list fetched from the server. It stops a
   * parent from being expanded twice, and getChilBOMLines serves it to callers.
   */
  private HashMap _parentChildBOMLineMap = new HashMap(); 

  /**
   * Parse the given XML file.
   * @param f File to process.
   * @throws FileNotFoundException
   * @throws CADPDMException 
   */
  public void parseXml(File f) throws FileNotFoundException, CADPDMException {
    LogHolder.entering("FromActiveWorkspaceReader.parseXml(File f)");

    // Cleared first, so a file that is not XML, or that the sanitizer refuses, leaves no document
    // from an earlier call; the readers then find nothing.
    _xmlDocument = null;
    _revisionRule = null; 

    FileInputStream r = null;

    try {
      if (FileUtil.isXMLFile(f)) {
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        // The sanitizer may return null, and then no parse is attempted and the document stays
        // null without an error.
        r = fileSanitizer.newFileInputStream(f);
        if (r != null) {
          DOMHelper dom = new DOMHelper();
          _xmlDocument = dom.parse(r, f.getPath());
        }
      }
    } catch (IOException e) {
      // Read and parse I/O failures reach the caller as a ConfigurationException carrying the
      // original cause.
      throw new ConfigurationException(e.getMessage(), e);
    } finally {
      // A failure to close is only logged at debug level, so it never hides a parse result or an
      // earlier exception.
      try {
        if (r != null) {
          r.close();
        }
      } catch(Exception e) {
        LogHolder.debug(e.getMessage());
      }
    }

    LogHolder.exiting("FromActiveWorkspaceReader.parseFromPortalxml(File f)");
  }

  /**
   * With getBOMMap false, items, revisions, datasets, contexts and bookmarks are all processed and
   * BOM windows emit dataset maps. With it true, only contexts and bookmarks are used and each BOM
   * line yields a map with live objects and a selection type. The returned flag turns true only
   * when a dataset UID adds a map not already present; the other branches add maps without setting
   * it.
   */
  public boolean buildMapList(Collection baseMap, boolean getBOMMap) {
    LogHolder.entering("FromActiveWorkspaceReader.buildMapList(Collection baseMap)");
    boolean result = false;
    try {
      ServiceManager sm = ServiceManagerHolder.get();
      ArrayList items = null;
      ArrayList itemRevisions = null;
      ArrayList datasets = null;
      ArrayList contexts = null;
      ArrayList bookmarks = null;

      // The JSON payload wins. The SelectedObject elements are read only when there is no
      // AWJSONData element or it gives no usable targets.
      ArrayList<String []> jsonData = getAWJSONData();
      if(!ObjectUtil.isEmpty(jsonData)) {
        items = new ArrayList();
        itemRevisions = new ArrayList();
        datasets = new ArrayList();
        contexts = new ArrayList();
        bookmarks = new ArrayList();

        Iterator iter = jsonData.iterator();
        while(iter.hasNext()) {
          String data[] = (String [])iter.next();
          String uid = data[0];
          String type = data[1]; 
          // Each UID lands in the first category whose type test passes, in the order revision,
          // item, dataset, context, bookmark; in BOM mode the first three tests are skipped.
          if(!getBOMMap && matchTargetType(type, uid, _itemRevision)) {
            itemRevisions.add(uid);
          }else if(!getBOMMap && matchTargetType(type, uid, _item)) {
            items.add(uid);
          }else if(!getBOMMap && matchTargetType(type, uid, _dataset)) {
            datasets.add(uid);
          }else if(matchTargetType(type, uid, _productContext)) {
            contexts.add(uid);
          }else if(matchTargetType(type, uid, _savedBookMark)) {
            bookmarks.add(uid);
          }
        } 
      }else {
        if(!getBOMMap) {
          items = getListOfItems(); 
          itemRevisions = getListOfItemRevisions(); 
          datasets = getListOfDatasets();
          
        }
        contexts = getListOfProductContexts();
        bookmarks =  getListOfSavedBookmarks();
      }
      // The type map decides which dataset types count as CAD models in the item and revision
      // branches.
      TypeMap tm = sm.getTypeMap();
      if (items != null) {
        int n = items.size();
        for (int ii = 0; ii < n; ii++) {
          String uid = (String)items.get(ii);
          Item item = SOAItemHelper.getExistingItem(uid);
          if (item != null) {
            // A selected item stands for its latest existing revision, so older revisions of that
            // item are never exported from here.
            ItemRevision rev = SOAItemHelper.getLatestExistingItemRev(item);
            String itemID = SOAItemHelper.getExistingItemID(item);
            String revID = SOAItemHelper.getExistingRevID(rev);
            ModelObject[] objs = SOADatasetHelper.getDatasets(rev);
            int numModelObjects = objs.length;
            for (int jj = 0; jj < numModelObjects; jj++) {
              Dataset ds = (Dataset)objs[jj];
              String name = SOADatasetHelper.getName(ds);
              String type = SOADatasetHelper.getDatasetTypeString(ds);
              PDMType dsType = TypeFactory.getFactory().getPDMType(type);
              // Datasets of types the type map does not know are dropped. A revision that has
              // datasets but none of a CAD type therefore adds no map at all, because the
              // dataset-less map is added only when the revision has zero datasets.
              if (tm.hasCADType(dsType)) {
                Map map = new HashMap(5);
                map.put("item_uid", uid);
                map.put("item_id", itemID);
                map.put("item_revision_id", revID); 
                map.put("model_name", name);
                map.put("model_type", type);
                map.put("export", "true");
                // HashMap equality compares entries, so the same model reached through two
                // selected objects is added once.
                if (!baseMap.contains(map)) {
                  baseMap.add(map);
                }
              }
            }
            // A revision with no datasets still gets an entry, without model_name and model_type,
            // so it can be exported on its own.
            if (numModelObjects == 0) {
              populateMapWithoutDataset(baseMap, uid, itemID, revID);
            }
          }
        }
      }
      if (itemRevisions != null) {
        int n = itemRevisions.size();
        for (int ii = 0; ii < n; ii++) {
          String uid = (String)itemRevisions.get(ii);
          ItemRevision rev = SOAItemHelper.getExistingItemRevision(uid);
          if (rev != null) {
            // Unlike the item branch, the selected revision itself is used, not the item's latest
            // revision.
            Item item = SOAItemHelper.getExistingItem(rev);
            String itemUID = item.getUid();
            String itemID = SOAItemHelper.getExistingItemID(item);
            String revID = SOAItemHelper.getExistingRevID(rev);
            ModelObject[] objs = SOADatasetHelper.getDatasets(rev);
            int numModelObjects = objs.length;
            for (int jj = 0; jj < numModelObjects; jj++) {
              Dataset ds = (Dataset)objs[jj];
              String name = SOADatasetHelper.getName(ds);
              String type = SOADatasetHelper.getDatasetTypeString(ds);
              PDMType dsType = TypeFactory.getFactory().getPDMType(type);
              if (tm.hasCADType(dsType)) {
                Map map = new HashMap(5);
                map.put("item_uid", itemUID);
                map.put("item_id", itemID);
                map.put("item_revision_id", revID); 
                map.put("model_name", name);
                map.put("model_type", type);
                map.put("export", "true");
                if (!baseMap.contains(map)) {
                  baseMap.add(map);
                }
              }
            }
            if (numModelObjects == 0) {
              populateMapWithoutDataset(baseMap, itemUID, itemID, revID);
            }
          }
        }
      }
      if (datasets != null) {
        int n = datasets.size();
        for (int ii = 0; ii < n; ii++) {
          String uid = (String)datasets.get(ii);
          Dataset ds = SOADatasetHelper.getExistingDataset(uid);
          if (ds != null) {
            Dataset[] findItemRevisionFromDatasets = new Dataset[1];
            findItemRevisionFromDatasets[0] = ds;
            // One dataset is passed, and the first revision found for it is taken. The dataset
            // branch does not filter by CAD type, so any selected dataset is exported.
            ItemRevision[][] revisions = SOADatasetHelper.findItemRevisions(findItemRevisionFromDatasets);
            ItemRevision rev = revisions[0][0];
            if (rev != null) {
              Item item = SOAItemHelper.getExistingItem(rev);
              String itemUID = item.getUid();
              String itemID = SOAItemHelper.getExistingItemID(item);
              String revID = SOAItemHelper.getExistingRevID(rev);
              String name = SOADatasetHelper.getName(ds);
              String type = SOADatasetHelper.getDatasetTypeString(ds);
              MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
              PDMIdentifier pid = new IManIdentifier(itemID, revID, type, name, mfkID);
              Map map = new HashMap(5);
              map.put("item_uid", itemUID);
              map.put("item_id", itemID);
              map.put("item_revision_id", revID); 
              map.put("model_name", name);
              map.put("model_type", type);
              map.put("export", "true");
              if (!baseMap.contains(map)) {
                baseMap.add(map);
                result = true;
              }
            }
          } 
        }
      }

      if (contexts != null) {
        int n = contexts.size();
        LogHolder.log(Log.DEVELOPER_DEBUG, "Number of contexts: ", n);
        if (n > 0) {
          // Array positions match the contexts list. A context that cannot be found leaves null at
          // its slot instead of shortening the array.
          Awb0ProductContextInfo [] productContextInfos = new Awb0ProductContextInfo [n];
          for (int ii = 0; ii < n; ii++) {
            //Get Awb0ProductContextInfo.
            String uid = (String)contexts.get(ii);
            LogHolder.log(Log.DEVELOPER_DEBUG, "Get context: ", uid);

            productContextInfos[ii] = FromActiveWorkspaceReader.getAwb0ProductContextInfo(uid);
          }

          SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
          Connection conn = soaconn.getConnection();
          LogHolder.log(Log.DEVELOPER_DEBUG, "Before getting the OccurrenceManagementCadService service");    
          OccurrenceManagementCadService omc = OccurrenceManagementCadService.getService(conn);
          LogHolder.log(Log.DEVELOPER_DEBUG, "After getting the OccurrenceManagementCadService service");    
          com.awb0.services.strong.activeworkspacebom._2015_10.OccurrenceManagementCad.ProductContextBOMWindowResponse response =  omc.createBOMWindowsFromContexts(productContextInfos, true);
          LogHolder.log(Log.DEVELOPER_DEBUG, "After response");
          if (response != null) {
            ServiceData sd = response.serviceData; 
            // Service errors are logged only, and processing goes on with whatever windows the
            // response holds.
            try {
              SOAExceptionHelper.handleServiceError(sd);
            }catch (SOAException e) {
              LogHolder.log(Log.ERROR, e.getMessage());
            }
          }
          Map windowsMap = response.bomWindowsAndSelections;
          for (int ii = 0; ii < n; ii++) {
            // The response maps each context object to a single window and its selection paths;
            // contexts with no entry are skipped.
            OccurrenceManagementCad.BOMWindowAndSelections bws = (OccurrenceManagementCad.BOMWindowAndSelections)windowsMap.get(productContextInfos[ii]);
            if (bws == null) {
              LogHolder.log(Log.DEVELOPER_DEBUG, "BOM Window null for: ", ii);
              continue;
            }
            BOMWindow bmWin = bws.bomWindow;
            OccurrenceManagementCad.BOMLineSelectionPath [] selections = bws.selections;
            if (bmWin == null) {
              LogHolder.log(Log.DEVELOPER_DEBUG, "BOM Window null for: ", ii);
              continue;
            }
            // Overwrites the shared rule name, so after several contexts it reflects the last
            // window handled.
            setRevisionRuleName(bmWin.get_revision_rule());
            ModelObject top_line = bmWin.get_top_line();
            BOMLine topLine = (BOMLine)top_line;
            if (topLine == null) {
              LogHolder.log(Log.DEVELOPER_DEBUG, "Top Line null for: ", ii);
              continue;
            }
            
            preProcessBOMWindow(baseMap, getBOMMap, bmWin, topLine, selections);
          }
        }
      }

      if (bookmarks != null) {
        int n = bookmarks.size();
        LogHolder.log(Log.DEVELOPER_DEBUG, "Number of bookmarks: ", n);
        if (n > 0) {
          // Same flow as for contexts, except that the response maps each bookmark to an array of
          // windows, each walked in turn.
          Awb0SavedBookmark [] savedBookmarks = new Awb0SavedBookmark [n];
          for (int ii = 0; ii < n; ii++) {
            //Get Awb0SavedBookmark.
            String uid = (String)bookmarks.get(ii);
            LogHolder.log(Log.DEVELOPER_DEBUG, "Get bookmark: ", uid);

            savedBookmarks[ii] = FromActiveWorkspaceReader.getAwb0SavedBookmark(uid);
          }

          SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
          Connection conn = soaconn.getConnection();
          LogHolder.log(Log.DEVELOPER_DEBUG, "Before getting the OccurrenceManagementCadService service");    
          OccurrenceManagementCadService omc = OccurrenceManagementCadService.getService(conn);
          LogHolder.log(Log.DEVELOPER_DEBUG, "After getting the OccurrenceManagementCadService service");    
          com.awb0.services.strong.activeworkspacebom._2015_10.OccurrenceManagementCad.SavedBookmarksBOMWindowsResponse response =  omc.createBOMWindowsFromBookmarks(savedBookmarks, true);
          LogHolder.log(Log.DEVELOPER_DEBUG, "After response");
          if (response != null) {
            ServiceData sd = response.serviceData; 
            try {
              SOAExceptionHelper.handleServiceError(sd);
            }catch (SOAException e) {
              LogHolder.log(Log.ERROR, e.getMessage());
            }
          }
          Map windowsMap = response.bomWindowsAndSelections;
          for (int ii = 0; ii < n; ii++) {
            OccurrenceManagementCad.BOMWindowAndSelections bws[] = (OccurrenceManagementCad.BOMWindowAndSelections[])windowsMap.get(savedBookmarks[ii]);
            if (bws == null) {
              LogHolder.log(Log.DEVELOPER_DEBUG, "BOM Window null for: ", ii);
              continue;
            }
            int numBookmarks = bws.length;
            for(int jj = 0; jj < numBookmarks; jj++) {
              BOMWindow bmWin = bws[jj].bomWindow;
              OccurrenceManagementCad.BOMLineSelectionPath [] selections = bws[jj].selections;
              if (bmWin == null) {
                LogHolder.log(Log.DEVELOPER_DEBUG, "BOM Window null for: ", ii);
                continue;
              }
              setRevisionRuleName(bmWin.get_revision_rule());
              ModelObject top_line = bmWin.get_top_line();
              BOMLine topLine = (BOMLine)top_line;
              if (topLine == null) {
                LogHolder.log(Log.DEVELOPER_DEBUG, "Top Line null for: ", ii);
                continue;
              }
              preProcessBOMWindow(baseMap, getBOMMap, bmWin, topLine, selections);
            }
          }
        }
      }     
    }catch (Exception e) {
      LogHolder.log(Log.ERROR, e.getMessage());
    }
    LogHolder.exiting("FromActiveWorkspaceReader.buildMapList(Element topNode, Collection inputMap)");
    return result;
  }

  /**
   * Builds the four-field entry used for revisions without datasets. Returns true only when an
   * equal map was not already in baseMap, so callers can tell whether anything was added.
   */
  private boolean populateMapWithoutDataset(Collection baseMap, String uid, String itemID, String revID) {
    boolean result = false;
    Map map = new HashMap(4);
    map.put("item_uid", uid);
    map.put("item_id", itemID);
    map.put("item_revision_id", revID); 
    map.put("export", "true");
    if (!baseMap.contains(map)) {
      baseMap.add(map);
      result = true;
    }
    return result;
  }

  /**
   * Records selections (BOM mode only) before the walk, because processBOMWindow reads the
   * selection sets on every line it visits. Returns whether the top line produced any map.
   */
  private boolean preProcessBOMWindow(Collection baseMap, boolean getBOMMap, BOMWindow bmWin, BOMLine topLine, OccurrenceManagementCad.BOMLineSelectionPath [] selections) {
    boolean result = false;
      
    LogHolder.entering("FromActiveWorkspaceReader.preProcessBOMWindow");

    String topBomUID = SOABOMHelper.getPDMOccID(topLine);
    try {
      // Export mode ignores selections entirely. In export mode the walk stops at the top line, as
      // processBOMWindow shows.
      if (getBOMMap && selections != null) {
        int numOfSelections = selections.length;
        if (numOfSelections > 0) {
          // Recorded once per window that has selections, before any path line is added.
          _selectedChildBomLineUIDToItemIDList.put("TopBOMLine_ITI", ""); // Used to initiate this value to indicate that it is set,.
          for (int ii = 0; ii < numOfSelections; ii++) {
            BOMLine []bomLines = selections[ii].selectionPath;

            int numOfBOMLines = bomLines.length;
            for (int jj = 0; jj < numOfBOMLines; jj++) {
              BOMLine bomLine =bomLines[jj];
              String bomUID = SOABOMHelper.getPDMOccID(bomLine);

              ItemRevision rev = SOABOMHelper.getItemRevision(bomLine);
              if (rev != null) {
                Item item = SOAItemHelper.getExistingItem(rev);
                String itemID = SOAItemHelper.getExistingItemID(item);
                String revID = SOAItemHelper.getExistingRevID(rev);
                // Every line on a path that has a revision is recorded, ancestors included, so the
                // walk can later find a route down to the selected line. For a path [top, A, B],
                // all three go in this map.
                _selectedChildBomLineUIDToItemIDList.put(bomUID, itemID);  
                LogHolder.log(Log.DEVELOPER_DEBUG, "Selected item: ", itemID, " with Rev: ", revID, " Index: ", ii, " of ", jj);
              }

              // The last line of a selection path is the selected line itself
              if((numOfBOMLines - jj) == 1) {
                // Only the path's end goes in the selected set: for [top, A, B], only B is added.
                _selectedBOMLineUID.add(bomUID);
              }
            } 
          }  
        }else {// case when there no selection is done, but whole window is selected
          // An empty selection array means the whole window is selected, so the top line counts as
          // selected and the walk below it is not narrowed.
          _selectedBOMLineUID.add(topBomUID);
        }
      }

      // The top line's flag is true only when the top line itself was recorded as selected, which
      // happens when the window had no selection paths or a path ended at the top.
      result = processBOMWindow(bmWin, topLine, baseMap, getBOMMap, isBolLineSelected(topLine));
    } catch (Exception e) {
      LogHolder.log(Log.ERROR, e.getMessage());
    }
    LogHolder.exiting("FromActiveWorkspaceReader.preProcessBOMWindow");
    return result;
  }

  /**
   * Tests whether a line is the end of a recorded selection path, or a top line standing for a
   * whole-window selection.
   */
  private boolean isBolLineSelected(BOMLine bomLine) {
    String topBomUID = SOABOMHelper.getPDMOccID(bomLine); 
    return _selectedBOMLineUID.contains(topBomUID);
  }

  /**
   * True for any line whose occurrence id lies on a recorded selection path, and also when the id
   * is empty.
   */
  protected boolean isBolLineInSelectedPath(BOMLine bomLine) {
    boolean result = false;
    String bomUID = SOABOMHelper.getPDMOccID(bomLine); 
    if(ObjectUtil.isEmpty(bomUID) || _selectedChildBomLineUIDToItemIDList.containsKey(bomUID))
     result = true;
    return result;
  }

  /**
   * Recursive walk from one BOM line. Selected means an ancestor, or this line, is selected; it
   * decides between parent-selected and child-selected for lines that are not themselves selected.
   * The returned flag reflects only this line, since the results of recursive calls are discarded.
   */
  private boolean processBOMWindow(BOMWindow bmWin, BOMLine parentBomLine, Collection baseMap, boolean getBOMMap, boolean selected) {
    boolean result = false;
    
    try {
      ServiceManager sm = ServiceManagerHolder.get();
   
      ItemRevision rev = SOABOMHelper.getItemRevision(parentBomLine);    
      if(rev != null) {
        Item item = SOAItemHelper.getExistingItem(rev);
        String itemUID = item.getUid();
        String itemID = SOAItemHelper.getExistingItemID(item); 
        String revID = SOAItemHelper.getExistingRevID(rev);
        // Revision key such as "itemUID_revID". The same item revision reached from two
        // occurrences shares a key.
        String key = itemUID + "_" + revID;
        // In export mode, the first visit to a revision emits its datasets and does not descend.
        // Any later visit to that revision falls to the BOM branch, as does every visit in BOM
        // mode.
        if (!getBOMMap && !_itemIDRevList.contains(key)) {
          LogHolder.log(Log.DEVELOPER_DEBUG, "ItemID: ", itemID, " Rev: ", revID);
          ModelObject[] objs = SOADatasetHelper.getDatasets(rev);
          int numModelObjects = objs.length;
          LogHolder.log(Log.DEVELOPER_DEBUG, "Number of associated datasets: ", numModelObjects);
          for (int kk = 0; kk < numModelObjects; kk++) {
            Dataset ds = (Dataset)objs[kk];
            String name = SOADatasetHelper.getName(ds);
            String type = SOADatasetHelper.getDatasetTypeString(ds);
            PDMType dsType = TypeFactory.getFactory().getPDMType(type); 
            MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
            PDMIdentifier pid = new IManIdentifier(itemID, revID, dsType.getString(), name, mfkID);
            if (pid != null) {
              // Only datasets the service manager can map to a CAD identifier are emitted. No
              // duplicate check is made here, because the revision key already stops a revision
              // from being emitted twice in this branch.
              CADIdentifier id = sm.getCADIdentifier(pid);
              LogHolder.log(Log.DEVELOPER_DEBUG, "CADIdentifier: ", id);
              if (id != null) {
                Map map = new HashMap(5);
                map.put("item_uid", itemUID);
                map.put("item_id", itemID);
                map.put("item_revision_id", revID); 
                map.put("model_name", name);
                map.put("model_type", type);
                map.put("export", "true");
                baseMap.add(map);
                _itemIDRevList.add(key);
                result = true;  
              }
            }
          }
          // The dataset-less entry also marks the revision as seen, but only when it was actually
          // added.
          if (numModelObjects == 0) {
            if (populateMapWithoutDataset(baseMap, itemUID, itemID, revID)) {
              _itemIDRevList.add(key);
              result = true;
            }
          }
        } else {
          String parentBomUID =    SOABOMHelper.getPDMOccID(parentBomLine);    
          Map map = new HashMap(6);
          map.put("item_uid", itemUID);
          map.put("item_revision_id", revID);
          map.put("item_id", itemID);
          map.put(KEY_ITEM_REVISION, rev);
          map.put(KEY_TOP_BOM_LINE,parentBomLine);
          map.put(KEY_BOM_WINDOW , bmWin);
          // For path [top, A, B] with B selected: top and A become child-selected, B becomes
          // current-node-selected, and B's descendants become parent-selected, because B passes
          // selected=true to its children.
          CADRelation.SelectionType selType = CADRelation.SelectionType.NO_SELECTION;
          if(_selectedBOMLineUID.contains(parentBomUID)) {
            selType = CADRelation.SelectionType.CURRENT_NODE_SELECTED;
          }else 
          {
            if(selected)
            { 
              selType = CADRelation.SelectionType.PARENT_NODE_SELECTED;    
            }
            else
            {
              selType = CADRelation.SelectionType.CHILD_NODE_SELECTED;   
            }
          }
          map.put(FromActiveWorkspaceReader.KEY_SELECTION_TYPE, selType);
          baseMap.add(map);
          // Recorded before the children check, so isBOMLineAlreadyProcessed on this line then
          // depends only on whether its children were cached.
          _itemIDRevList.add(key);
          result = true;  
          
          ArrayList childBomLines  = null;
          // A line whose children were already fetched and whose revision is recorded is not
          // expanded again. childBomLines then stays null and no recursion follows, which stops
          // repeated subtrees from being walked twice.
          if(!isBOMLineAlreadyProcessed(parentBomLine))
          {
            childBomLines = SOABOMActiveWorkspaceHelper.getChildBOMLines(parentBomLine);
            addBOMChildBOMLines(parentBomLine, childBomLines );
          }

          if(childBomLines != null ) {
            boolean foundSelectedChild = false;              
            // Partial selection applies only below a line that is not itself selected, and only
            // when selection paths were recorded.
            if(!_selectedBOMLineUID.contains(parentBomUID)) {
              if(!_selectedChildBomLineUIDToItemIDList.isEmpty()) {
                for (int ii = 0; ii < childBomLines.size(); ii++) {
                  BOMLine bomLine = (BOMLine)childBomLines.get(ii);
                  String bomUID = SOABOMHelper.getPDMOccID(bomLine);
                  if (_selectedChildBomLineUIDToItemIDList.containsKey(bomUID)) {
                    foundSelectedChild = true;
                    break;
                  }
                }
              }
            }

            for (int ii = 0; ii < childBomLines.size(); ii++) {
              BOMLine bomLine = (BOMLine)childBomLines.get(ii);

              if(!isBOMLineAlreadyProcessed(bomLine)) {
                String bomUID = SOABOMHelper.getPDMOccID(bomLine);
                // When any child lies on a path, siblings off the path are dropped and remembered
                // as excluded. For children [A, C] with only A on a path, C is excluded and only A
                // is walked.
                if(foundSelectedChild) {
                  if(!_selectedChildBomLineUIDToItemIDList.containsKey(bomUID)) {
                    // This is BOMLine but does not fullfill criteria for partial selection hence ignore
                    _excludedBOMLineDueToPartialSelection.add(bomUID);
                    continue;
                  } else {
                    LogHolder.log(Log.DEVELOPER_DEBUG,"Selected Id: ", _selectedChildBomLineUIDToItemIDList.get(bomUID));
                  }
                }

                // Lines not configured under the window's revision rule are skipped together with
                // their subtrees.
                boolean configured = SOABOMHelper.isConfigured(bomLine);
                if (configured) {
                  // A line inherits selected from its parent, or becomes selected itself when it
                  // ends a selection path.
                  boolean isCurrBlSelected = selected;
                  if(!isCurrBlSelected) {
                    isCurrBlSelected = _selectedBOMLineUID.contains(bomUID);
                  }
                  processBOMWindow(bmWin, bomLine, baseMap, getBOMMap, isCurrBlSelected);  
                }
              }
              
            }
          }
        }
      }
    }catch (Exception e) {
      LogHolder.log(Log.ERROR, e.getMessage());
    }
    return result;
  }

  /**
   * These wrappers each rescan the document for SelectedObject elements of one category, so every
   * call repeats the server type checks.
   */
  private ArrayList<String> getListOfItems() {
    return getList(_item);
  }

  private ArrayList<String> getListOfItemRevisions() {
    return getList(_itemRevision);
  }

  private ArrayList<String> getListOfDatasets() {
    return getList(_dataset);
  }
  
  private ArrayList<String> getListOfSavedBookmarks() {
    return getList(_savedBookMark);
  }

  private ArrayList<String> getListOfProductContexts() {
    return getList(_productContext);
  }

  /**
   * True when some top-level node of the loaded document is named AWCADXML; false when no document
   * is loaded.
   */
  public boolean isAWCADXMLFile() {
    boolean result = false;
    if (_xmlDocument != null) {
      try {
        if (_xmlDocument.hasChildNodes()) {
          NodeList children = _xmlDocument.getChildNodes();
          for (int ii = 0; ii < children.getLength(); ii++){
            Node topNode = children.item(ii);
            String topNodeName = topNode.getNodeName();
            if (topNodeName.equals("AWCADXML")) {
              result = true;
              break;
            }
          }
        }
      }catch (Exception e) {
        LogHolder.log(Log.ERROR, e.getMessage());
      }
    } 
    return result;
  }

  /**
   * Walks the SelectedObject children of the AWCADXML root and keeps UIDs whose type passes
   * matchTargetType for findStr. A missing type or uid attribute throws; the exception is logged
   * and the UIDs gathered so far are returned.
   */
  private ArrayList<String> getList(String findStr) {
    ArrayList<String> result = new ArrayList<String>();
    if (_xmlDocument != null) {
      try {
        if (_xmlDocument.hasChildNodes()) {
          NodeList children = _xmlDocument.getChildNodes();
          for (int ii = 0; ii < children.getLength(); ii++){
            Node topNode = children.item(ii);
            String topNodeName = topNode.getNodeName();
            if (topNodeName.equals("AWCADXML")) {
              NodeList childrenOfAWCADXML = topNode.getChildNodes();
              int n = childrenOfAWCADXML.getLength();
              for (int jj = 0; jj < n; jj++){
                Node childNodeOfAWCADXML = childrenOfAWCADXML.item(jj);
                String childNodeName = childNodeOfAWCADXML.getNodeName();
                if (childNodeName.equals("SelectedObject")) {
                  NamedNodeMap namedNodeMapOfSelectedObject = childNodeOfAWCADXML.getAttributes();
                  String type = namedNodeMapOfSelectedObject.getNamedItem("type").getNodeValue();
                  String uid = namedNodeMapOfSelectedObject.getNamedItem("uid").getNodeValue(); 

                  // An empty uid is skipped before the type check, so no model object is built for
                  // it.
                  if(!ObjectUtil.isEmpty(uid) && matchTargetType(type, uid, findStr)) {
                    result.add(uid);
                  }
                }
              }
            }
          }
        }
      } catch (Exception e) {
        LogHolder.log(Log.ERROR, e.getMessage());
      }
    }
    return result;
  }

  /**
   * Returns null when no document is loaded or it has no AWJSONData element. Otherwise it returns
   * the parsed targets, which may be an empty list. Only the first AWJSONData element is read.
   */
  private ArrayList<String []> getAWJSONData() {
    ArrayList<String []> result = null;
    if (_xmlDocument != null) {
      try {
        if (_xmlDocument.hasChildNodes()) {
          NodeList children = _xmlDocument.getChildNodes();
          for (int ii = 0; ii < children.getLength(); ii++) {
            Node topNode = children.item(ii);
            String topNodeName = topNode.getNodeName();
            if (topNodeName.equals("AWCADXML")) {
              NodeList childrenOfAWCADXML = topNode.getChildNodes();
              int n = childrenOfAWCADXML.getLength();
              for (int jj = 0; jj < n; jj++){
                Node childNodeOfAWCADXML = childrenOfAWCADXML.item(jj);
                String childNodeName = childNodeOfAWCADXML.getNodeName();
                if (childNodeName.equals("AWJSONData")) {
                  String jsonStr = childNodeOfAWCADXML.getTextContent();
                  result = parseAWJSONData(jsonStr);
                  break;
                }
              }
            }
          }
        }
      } catch (Exception e) {
        LogHolder.log(Log.ERROR, e.getMessage());
      }
    }
    return result;
  }
  

  /**
   * Reads the uid and type of every drag target; each target's "Data" entry is Base64 encoded JSON.
   */
  private ArrayList<String []> parseAWJSONData(String jsonStr) {
    ArrayList<String []> result = new ArrayList<String []> ();

    try {
      Map<String,Object> map =(Map)JSON.parse(jsonStr);
      
      if(map.containsKey("DragTargets")) {
        Object targets[] = (Object [])map.get("DragTargets");
        for(int i = 0; i < targets.length; i++) {
          Map<String,String> target =(Map<String,String>)targets[i];
          String data = target.get("Data");
          // Data is Base64, decoded to bytes and read as UTF-8 text before the second JSON parse.
          byte[] barr= DatatypeConverter.parseBase64Binary(data);
          String objStr = new String(barr,"UTF-8");
      
          Map<String, String> objMap = (Map<String, String>)JSON.parse(objStr);
          String uid = objMap.get("ObjId");
          String type = objMap.get("ObjType");
          if(!ObjectUtil.isEmpty(uid) && !ObjectUtil.isEmpty(type)) {
            result.add(new String [] {uid, type});
          }
        }
        
        
      }
    }catch (Exception e) {
      LogHolder.log(Log.ERROR, e.getMessage());
    }
     
    
    return result;
  }

  /**
   * Looks up the context by UID and refreshes it from the server. A null refresh result, or any
   * exception, yields null, which the caller stores in its array slot.
   */
  private static Awb0ProductContextInfo getAwb0ProductContextInfo(String uid) throws CADPDMException {
    Awb0ProductContextInfo result = null;

    SOAServiceManager ism = SOAServiceManagerHolder.get();
    SOARefreshManager rm = ism.getSOARefreshManager();
    try {
      result = (Awb0ProductContextInfo)SOAModelManagerHelper.getOrConstructObject(_productContext, uid);
      
      if (rm.refresh(result) == null) {
        result = null;
      }
    }catch (Exception e) {
      LogHolder.log(Log.ERROR, "Get context: ", "Cannot find Awb0ProductContextInfo for UID " ,uid, ": ", e);
    }
    if (result == null) {
      LogHolder.log(Log.DEVELOPER_DEBUG, "Did not find the Awb0ProductContextInfo: " ,uid);
    }
    return result;
  }
  /**
   * Same lookup and refresh rule as for product contexts, applied to saved bookmarks.
   */
  private static Awb0SavedBookmark getAwb0SavedBookmark(String uid) throws CADPDMException {
    Awb0SavedBookmark result = null;

    SOAServiceManager ism = SOAServiceManagerHolder.get();
    SOARefreshManager rm = ism.getSOARefreshManager();
    try {
      result = (Awb0SavedBookmark)SOAModelManagerHelper.getOrConstructObject(_savedBookMark, uid);
      if (rm.refresh(result) == null) {
        result = null;
      }
    }catch (Exception e) {
      LogHolder.log(Log.ERROR, "Cannot find Awb0SavedBookmark for UID " ,uid, ": ", e);
    } 
    if (result == null) {
      LogHolder.log(Log.DEVELOPER_DEBUG, "Did not find the Awb0SavedBookmark: ", uid);
    }
    return result;
  }

  /**
   * Stores the rule's display string in the shared static field; the returned value is null. A
   * NotLoadedException from the property read propagates to buildMapList, whose catch ends the
   * run.
   */
  private static String setRevisionRuleName(ModelObject mo) throws NotLoadedException {
    String result = null;

    RevisionRule rr = (RevisionRule)mo;

    _revisionRule = rr.get_object_string();

    return result;
  }
  
  /**
   * Builds a model object from the given type name and UID through the connection's model manager.
   * It then tests it with isInstanceOf, so subtypes of the target type also match. Each call makes
   * one such object; no other server query is made here.
   */
  private boolean matchTargetType(String type, String uid, String targetType) {
    boolean result = false;

    SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
    Connection conn = soaconn.getConnection();
    ModelManager modelManager = conn.getModelManager();
    ModelObject mo = modelManager.constructObject(type, uid);
    if(targetType.equals(_item) && mo.getTypeObject().isInstanceOf("Item")) {
      result = true;
    }else if(targetType.equals(_itemRevision) && mo.getTypeObject().isInstanceOf("ItemRevision")) {
      result = true;
    }else if(targetType.equals(_dataset) && mo.getTypeObject().isInstanceOf("Dataset")) {
      result = true;
    } else if(targetType.equals(_productContext) && mo.getTypeObject().isInstanceOf("Awb0ProductContextInfo")) {
      result = true;
    }else if(targetType.equals(_savedBookMark) && mo.getTypeObject().isInstanceOf("Awb0SavedBookmark")) {
      result = true;
    } 
    return result;
  }


  /**
   * True only for lines dropped during a walk because a sibling lay on a selection path; lines
   * never visited give false.
   */
  public boolean isBOMLineRejectdByPartialSelection(BOMLine bomLine) {
    boolean result = false;
    String bomUID = SOABOMHelper.getPDMOccID(bomLine); 
    if (_excludedBOMLineDueToPartialSelection.contains(bomUID) ) {
      result = true;
    }
    return result;
  }
  
  /**
   * Returns the cached children of a line, or null when the walk never expanded it.
   */
  public ArrayList getChilBOMLines(BOMLine parentBOMLine)
  {
    String parentBomlineUID = SOABOMHelper.getPDMOccID(parentBOMLine);
    return  (ArrayList)_parentChildBOMLineMap.get(parentBomlineUID);
  }


  /**
   * Replaces any earlier list cached for the same parent occurrence id.
   */
  private void addBOMChildBOMLines(BOMLine parentBOMLine , ArrayList childBOMLines)
  {
    String parentBomlineUID = SOABOMHelper.getPDMOccID(parentBOMLine);
    this._parentChildBOMLineMap.put(parentBomlineUID, childBOMLines);
  }


  /**
   * Both tests must pass: the line's children are cached under its occurrence id, and its revision
   * key was recorded during the walk.
   */
  private boolean isBOMLineAlreadyProcessed(BOMLine bomLine)
  {
    boolean result = false;
    String bomlineUID = SOABOMHelper.getPDMOccID(bomLine);   
    String itemUid_revId = getUItemUidRevIDKey(bomLine);

    if( this._parentChildBOMLineMap.containsKey(bomlineUID) && this._itemIDRevList.contains(itemUid_revId))
     result =  true;
    return result;
  }

  /**
   * Produces the same "itemUID_revID" key as processBOMWindow. It returns an empty string when the
   * line has no revision or item, or when the lookup throws; the failure is logged, not raised.
   */
  private String getUItemUidRevIDKey(BOMLine bomLine)
  {
    String result = "";

    try {
      ItemRevision rev = SOABOMHelper.getItemRevision(bomLine);
      if (rev != null) {
        Item item = SOAItemHelper.getExistingItem(rev);
        if (item != null) {
          String itemUID = item.getUid();
          String revID = SOAItemHelper.getExistingRevID(rev);
          result = itemUID + "_" + revID;
        }
      }
    }catch (CADPDMException e) {
      LogHolder.log(e);
    }

    return result;
  }

}
