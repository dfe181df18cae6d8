/*
 * Asks the external CAD toolkit which models it has loaded. It builds a ListModelsCmd XML
 * document, sends it through a PEToolkitCommandManager and lets that manager parse the reply into
 * a set of identifiers. The public variants differ only in the type filter, the current-model or
 * root-model flags and the optional root models they pass to the private listModels.
 * renameForeignModelsInOperationCollection uses the foreign results to rename elements of an
 * OperationCollection to their foreign identifiers. It then points each renamed element at a file
 * in the current workspace whose extension comes from the type convertor.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PerformanceTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PEToolkitListModelsCmd {

	/**
	 * These strings are sent as-is as attribute values of the ListModelsCmd element, so they must
	 * match what the toolkit expects.
	 */
	private static final String _allModels     = "ALL";
	private static final String _nativeModels  = "NATIVE";
	private static final String _foreignModels = "FOREIGN";
	private static final String _yes = "Y";
	private static final String _no  = "N";

	/**
	 * Each wrapper returns null only when the private listModels returns false, which happens when
	 * no command manager could be created; toolkit errors arrive as exceptions instead.
	 */
	public static Collection<CADIdentifier> listModels() throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, _allModels, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listModels(List<CADIdentifier> rootModels) throws CADPDMException
	{
		Collection<CADIdentifier> resultData = new HashSet<CADIdentifier>();
		if(listModels(rootModels, _allModels, _no, _no, resultData))
		{
			return resultData;
		}
		return null;
	}

	public static Collection<CADIdentifier> listModels(String modelFileTypes) throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, modelFileTypes, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listModels(String modelFileTypes, List<CADIdentifier> rootModels) throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(rootModels, modelFileTypes, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listNativeModels() throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, _nativeModels, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listNativeModels(List<CADIdentifier> rootModels) throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(rootModels, _nativeModels, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listForeignModels() throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, _foreignModels, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	/**
	 * Lists foreign models as the other variants do, then converts the whole set to Creo types
	 * through the convertor.
	 */
	public static Collection<CADIdentifier> listForeignAsNativeModels() throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, _foreignModels, _no, _no, result))
		{
			CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
			result = convertor.toCreoType(result);
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listForeignModels(List<CADIdentifier> rootModels) throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(rootModels, _foreignModels, _no, _no, result))
		{
			return result;
		}
		return null;
	}

	/**
	 * Sends currentModelOnly="Y" and returns one element of the result, or null when the set is
	 * empty or no command manager exists; if several come back, HashSet order decides which one is
	 * returned.
	 */
	public static CADIdentifier currentForeignModel() throws CADPDMException
	{
		CADIdentifier result = null;
		Collection<CADIdentifier> data = new HashSet<CADIdentifier>();
		if(listModels(null, _foreignModels, _yes, _no, data))
		{
			Iterator<CADIdentifier> iter = data.iterator();
			if(iter.hasNext())
			{
				result = iter.next();
			}
		}
		return result;
	}

	/**
	 * Sends rootModelsOnly="Y" with no root models, so the toolkit alone decides which models
	 * qualify.
	 */
	public static Collection<CADIdentifier> listForeignWindowedModels() throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, _foreignModels, _no, _yes, result))
		{
			return result;
		}
		return null;
	}

	public static Collection<CADIdentifier> listNativeWindowedModels() throws CADPDMException
	{
		Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
		if(listModels(null, _nativeModels, _no, _yes, result))
		{
			return result;
		}
		return null;
	}
   
	/**
	 * Returns false when non-native CAD is disabled in preferences, when the toolkit reports no
	 * foreign models, or when no element matched; it returns true only after c.rename ran.
	 */
	public static boolean renameForeignModelsInOperationCollection(OperationCollection c) throws CADPDMException
	{
		boolean result = false;
		if(!ServiceManagerHolder.get().getPreferenceManager().isNonNativeCADEnabled())
		{
			return result;
		}
		// Only the collection's root identifiers are sent, which limits the toolkit listing to
		// models under those roots.
		List<CADIdentifier> roots = new ArrayList<CADIdentifier>();
		Iterator iter = c.getIteratorRootOnly();
		while(iter.hasNext())
		{
			OperationElement rootElem = (OperationElement)iter.next();
			roots.add(rootElem.getCADIdentifier());
		}
		// Records PRT identifiers created for UGMASTER assemblies, so that relations pointing at
		// them can be pruned below.
		Collection<CADIdentifier> partUGMaster = new HashSet<CADIdentifier>();
		Collection<CADIdentifier> foreignCadIds = listForeignModels(roots);
    if(foreignCadIds != null && !foreignCadIds.isEmpty())
		{
      Map<CADIdentifier, CADIdentifier> renameMap = new HashMap<CADIdentifier, CADIdentifier>();      
      iter = c.getIterator();
			while(iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				CADIdentifier foreignCadId = getForeignCADIdentifier(foreignCadIds, elem.getCADIdentifier());
        if(foreignCadId != null)
				{
          renameMap.put(elem.getCADIdentifier(), foreignCadId);
          String cadTypeStr = foreignCadId.getCADType().getString();
          // A UGMASTER match on an assembly also maps a PRT identifier of the same name to the
          // same UGMASTER identity, so two keys can share one value.
          if(cadTypeStr.equalsIgnoreCase("UGMASTER"))
          {
            if(PEModelHelper.isAssembly(elem))
            {
               PEIdentifier partCadId = new PEIdentifier(foreignCadId.getCADName(), "PRT");
               renameMap.put(partCadId, foreignCadId);
               partUGMaster.add(partCadId);
            }
          }
				}
			}
			// Drop relations to parts renamed to UGMASTER, except those with relation code 10
			if(!partUGMaster.isEmpty())
			{
				iter = c.getIterator();
				while(iter.hasNext())
				{
					OperationElement elem = (OperationElement)iter.next();
					CADRelation[] rels = elem.getAllRelations();
					int numRels = rels.length;
					for(int ii = 0;ii < numRels;ii++)
					{
						CADRelation rel = rels[ii];
						CADIdentifier childCadId = rel.getChild();
						if(partUGMaster.contains(childCadId))
						{
							if(rel.getRelationCode() != RelationType.MEMBERSHIP_INT)
							{
								elem.removeRelation(rel);
							}
						}
					}
				}
			}
			if(!renameMap.isEmpty())
			{
				// After renaming, each element is looked up by its new identifier, removed, given
				// its foreign file and re-added through addMissing.
				c.rename(renameMap);
				// Update the collection
				Set<CADIdentifier> removeSetKeys = renameMap.keySet();
				iter = removeSetKeys.iterator();
				while(iter.hasNext())
				{
					// The key is the old identifier, so the value is the identifier the element is
					// now stored under.
					CADIdentifier removeCadId = renameMap.get(iter.next());
					OperationElement elem = c.get(removeCadId);
					c.remove(removeCadId);
          setForeignCADFileBasedOnForeignDatasetType(elem);
					if(elem != null)
					{
						c.addMissing(elem);
					}
				}
				result = true;
			}
		}
		return result;
	}

  /**
   * Returns true only when getForeignFile produced a file; it returns false for a null element or
   * when no file could be built.
   */
  public static boolean setForeignCADFileBasedOnForeignDatasetType(OperationElement elem)
	{
 		boolean result = false;
		if(elem != null)
		{
      File file = getForeignFile(elem.getCADIdentifier());
      if(file != null)
			{
        CADFile cf = new PECADFile(file);
        elem.setCADFile(cf);
			  result = true;
			}
		}
		return result;
	}

  /**
   * For a model named bracket whose type maps to the extension ext, the result is the file
   * bracket.ext inside the current workspace directory; it is null when the extension is empty or
   * the workspace path gives no file.
   */
  public static File getForeignFile(CADIdentifier foreignCadId)
	{
    File result = null;
		CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
    String currentWorkspaceName = ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath();
    // The type is passed through toString() here, whereas the rest of this class compares types
    // through getString().
    String extension = convertor.toForeignFileExtension(foreignCadId.getCADType().toString());
    if(!ObjectUtil.isEmpty(extension))
		{
      FileSanitizer fileSanitizer = new FileSanitizerImpl();
      File file = fileSanitizer.newFileLogError(currentWorkspaceName);
      if(file != null)
			{
        String fileName = foreignCadId.getCADName() + "." + extension;
        result = fileSanitizer.newFileLogError(file, fileName);     
			}
		}
		return result;
	}

	/**
	 * Returns false only when the command manager could not be constructed; XML build errors and
	 * toolkit errors are thrown, and resultData is filled by the response parser.
	 */
	private static boolean listModels(List<CADIdentifier> rootModels, String modelFileTypes, String currentModelOnly, String rootModelsOnly, Collection resultData) throws CADPDMException
	{
		String methodName = "listModels()";
		LogHolder.entering(methodName);
		boolean result = false;
    // apiTime measures the whole call and dataTime the XML build; both are ended and logged later,
    // but not when an exception escapes.
    PerformanceTime apiTime = new PerformanceTime();
    PerformanceTime dataTime = new PerformanceTime();
		StatusInfo info = new StatusInfo();
		PEToolkitCommandManager peToolkitCommandManager = null;
		try
		{
			// A FileNotFoundException here leaves the manager null, so the method skips all work
			// and returns false.
			peToolkitCommandManager = new PEToolkitCommandManager();
		}
		catch(FileNotFoundException e)
		{
			// no command manager available; nothing is listed
		}
		boolean createdXMLData = false;
		if(peToolkitCommandManager != null)
		{
			Document doc = null;
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				doc = docBuilder.newDocument();
			  // The document has the form ListModelsCmd(modelFileTypes, currentModelOnly,
			  // rootModelsOnly) containing one RootModelData child, which stays empty when
			  // rootModels is null.
			  Element nodeTop = doc.createElement("ListModelsCmd");
        nodeTop.setAttribute("modelFileTypes", modelFileTypes);
        nodeTop.setAttribute("currentModelOnly", currentModelOnly);
        nodeTop.setAttribute("rootModelsOnly", rootModelsOnly);
        Element nodeRootModel = doc.createElement("RootModelData");
        if(rootModels != null)
				{
          for(CADIdentifier rootModel : rootModels)
					{
            PEOperationHandlerImpl.appendCadIdData(doc, nodeRootModel, rootModel);
					}
				}
        nodeTop.appendChild(nodeRootModel);
        doc.appendChild(nodeTop);
				createdXMLData = true;
			}
			catch(Exception e)
			{
				// Any failure in creating the parser, the document or the elements is wrapped in a
				// CADPDMException carrying the original cause.
				throw new CADPDMException(methodName + " could not generate XML: ", e);
			}
      dataTime.setEndTime();
      LogHolder.log(Log.DEVELOPER_DEBUG, methodName + ": Data Time: " + dataTime.getTotalTimeInMilliSeconds());
      if(createdXMLData)
			{
        PerformanceTime sendTime = new PerformanceTime();
				peToolkitCommandManager.sendCmd(doc);
        sendTime.setEndTime();
        LogHolder.log(Log.DEVELOPER_DEBUG, methodName + ": Send Time: " + sendTime.getTotalTimeInMilliSeconds());
        PerformanceTime receiveTime = new PerformanceTime();
				// The parser's boolean return is replaced by true below, so only the status in
				// info decides between success and exception.
				result = peToolkitCommandManager.readListModelsResponse(info, resultData);
        receiveTime.setEndTime();
        LogHolder.log(Log.DEVELOPER_DEBUG, methodName + ": Response parsing Time: " + receiveTime.getTotalTimeInMilliSeconds());
				// A failed status becomes a CADException built from the error details, after both
				// the error and its details are written to the debug log.
				if(!info.isSuccess())
				{
					LogHolder.debug("Error returned from iticreo.dll in " + methodName);
					LogHolder.debug(info.getError(), info.getErrorDetails());
					throw new CADException(info.getErrorDetails(), CADException.CADExceptionMsgPrefix.CAD_ERROR);
				}
				result = true;
			}
      else
			{
				result = true;
			}
		}
		apiTime.setEndTime();
		LogHolder.log(Log.DEVELOPER_DEBUG, methodName + ": Total Time: " + apiTime.getTotalTimeInMilliSeconds());
		LogHolder.exiting(methodName);
		return result;
	}

	/**
	 * Matches names case-insensitively and returns the first candidate whose type also fits, or
	 * null if none does; the order in which candidates are tried follows the collection's
	 * iterator.
	 */
	public static CADIdentifier getForeignCADIdentifier(Collection<CADIdentifier> listOfForeignCadIds, CADIdentifier cadId)
	{
		CADIdentifier result = null;
		CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
		String cadName = cadId.getCADName();
		Iterator<CADIdentifier> iter = listOfForeignCadIds.iterator();
		while(iter.hasNext())
		{
			CADIdentifier targetCadId = iter.next();
			String testCadName = targetCadId.getCADName();
			if(cadName.equalsIgnoreCase(testCadName))
			{
				// The foreign type must map to the model's type; a UGMASTER may also be an assembly.
				if(convertor.doesForeignTypeMatchNative(targetCadId)
				&& (convertor.toCreoType(targetCadId).getCADType().equals(cadId.getCADType())
				|| PEModelHelper.isAssembly(cadId) && targetCadId.getCADType().getString().equalsIgnoreCase("UGMASTER")))
				{
					result = targetCadId;
					break;
				}
			}
		}
		return result;
	}

}
