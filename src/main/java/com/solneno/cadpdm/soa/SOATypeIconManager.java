package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeIconManager;
import com.solneno.cadpdm.TypeIconManagerImpl;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class SOATypeIconManager, manages icon for all the types. If the icon is not available in Map, it 
 * downloads icon from server and stores it in a file and later reuses it, if required.
 */
public class SOATypeIconManager extends TypeIconManagerImpl implements TypeIconManager
{
	/**
	 * Keyed by type name; a key present with a null value still counts as downloaded, so the
	 * server is not asked again for that type.
	 */
	private HashMap _typeIconInfoMap = new HashMap();
	private HashMap _typeIconMap = new HashMap();
	/**
	 * Set when non-null icon info is added; saveToFile clears it after saveIconInfo so each batch
	 * of changes is written once.
	 */
	boolean _needSaving = false;
	
	/**
	* Gets TypeIconInfo Object from HashMap
	*/
	public TypeIconInfo getTypeIconInfo (String type)
	{
		// Downloads and persists only on the first request for a type; later calls read the map
		// alone.
		if (!isIconDownLoaded(type))
		{
			downLoadIconFile(type);
			saveToFile();	
		}
		
		return (TypeIconInfo)_typeIconInfoMap.get(type); 
	}
	
	/**
	 * Adds TypeIconInfo map
	 */
	public void addIconInfo(String type, TypeIconInfo info) 
	{
		// A null info is stored too, marking the type as looked up without forcing a save.
		_typeIconInfoMap.put(type, info);		
		if (info != null)
			_needSaving = true;
	}
	
	/**
	 * Gets iconfile name from Icon Map Info
	 */
	public String getIconFileName(String type)
	{
		String result = null;
		
		TypeIconInfo info = getTypeIconInfo(type);
		if (!ObjectUtil.isEmpty(info))
			result = info.getIconFileName();
		
		return result;
	}
	
	/**
	 * Gets full icon file name from Icon Map Info
	 */
	public String getFullIconFileName(String type)
	{
		String result = null;
		
		TypeIconInfo info = getTypeIconInfo(type);
		if (!ObjectUtil.isEmpty(info))
		{
			// Either step can yield null, and then the method returns null rather than a partial
			// path.
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File iconFile = fileSanitizer.newFileLogError(info.getIconFilePath());
			
			if (iconFile != null)
			{
				File f = fileSanitizer.newFileLogError(iconFile, info.getIconFileName());
				if (f != null)
					result = f.getAbsolutePath();
			}
		}
		
		return result;
	}
	
	/**
	 * Checks if icon info for the type is available in the HashMap.
	 */
	public boolean isIconDownLoaded (String type)
	{
		boolean result = false;
		
		// Tests key presence only, so a type whose info came back null is still reported as
		// downloaded.
		if (_typeIconInfoMap.containsKey(type))
			result = true;
		
		return result;
	}
	
	/**
	 * Download Icon file from server and stores in the Icon-Map.
	 */
	public void downLoadIconFile(String type)
	{
		String[] types = new String[1];
		types[0] = type;
		downLoadIconFiles(types);
	}
	
	/**
	 * Download Icon file from server and stores in the Icon-Map for the given types
	 */
	public void downLoadIconFiles(String[] types)
	{
		// Only types without an entry are sent to the server; if every type is cached, no helper
		// is created.
		ArrayList typesToProcess = new ArrayList();
		for (int ii=0; ii < types.length; ii++)
		{
			if (!isIconDownLoaded(types[ii]))
				typesToProcess.add(types[ii]);
		}
		if (!ObjectUtil.isEmpty(typesToProcess))
		{
			SOABusinessObjectIconHelper helper = new SOABusinessObjectIconHelper();
			helper.loadIconForTypes(typesToProcess);
		}
		// Saves even when nothing was fetched; it writes only if _needSaving was set.
		saveToFile();
	}
	
	/**
	 * Downloads icon for all the types.
	 */
	public void downLoadIconForAllTypes()
	{
		SOABusinessObjectIconHelper helper = new SOABusinessObjectIconHelper();
		helper.loadIconForAllTypes();
		saveToFile();
	}
	
	/**
	 * Gets icon for the given OperationElement
	 */
	public Icon getIcon(OperationElement elem)
	{
		Icon result = null;
		if (!ObjectUtil.isEmpty(elem))
		{
			CADIdentifier id = elem.getCADIdentifier();
			// Assumes every non-empty element has a CADIdentifier.
			CADType cadType = id.getCADType();
			result = getIcon(cadType, elem);
		}
		
		return result;
	}
	
	/**
	 * Gets icon for the given CADType
	 */
	public Icon getIcon(CADType cadType)
	{
		return getIcon(cadType, null);
	}
	
	/**
	 * Only item and item revision CADTypes get an icon, looked up by their PDM or item type.
	 * Gets icon for the given CADType and operationElement
	 */
	private Icon getIcon(CADType cadType, OperationElement elem)
	{
		Icon result = null;
		// Only item and item revision CADTypes, compared case-insensitively, get an icon; every
		// other type returns null.
		if (!ObjectUtil.isEmpty(cadType) && 
			(cadType.toString().equalsIgnoreCase("_i-Man_C_Item") || cadType.toString().equalsIgnoreCase("_i-Man_D_ItemRevision")))
		{
			String typeForIcon = getTypeForIcon(cadType, elem);
			// Built icons are cached per lookup type, so each image file is read once. A null
			// typeForIcon can also be a key here.
			if (_typeIconMap.containsKey(typeForIcon))
				return (Icon)_typeIconMap.get(typeForIcon);

			if (!ObjectUtil.isEmpty(typeForIcon))
			{
				if(!isIconDownLoaded(typeForIcon))
					downLoadIconFile(typeForIcon);
				
				String imagePath = getFullIconFileName(typeForIcon);
				if(!ObjectUtil.isEmpty(imagePath))
				{
					// The result of replace is discarded, so imagePath keeps its original
					// separators.
					imagePath.replace("\\", "/");
					result = new ImageIcon(imagePath);
					_typeIconMap.put(typeForIcon, result);

				}
			}
		}
		return result;
	}
	
	/**
	 * Gets icon type for the given CADType and operationElement
	 */
	private String getTypeForIcon(CADType cadType, OperationElement elem)
	{
		String typeForIcon = null;
		PDMType pdmType = null;
		
		try
		{
			// A failed lookup is logged and treated like a missing PDM type, so the element-based
			// fallback below is tried.
			pdmType = ServiceManagerHolder.get().getTypeMap().pdmType(cadType);
		}
		catch(Exception e)
		{
			LogHolder.log (0, "Error occurred while retrieving the PDM type for ", cadType, e);
		}
			
		try
		{
			if (pdmType == null)
			{
				// With no PDM type and no element, no icon type is found and null is returned.
				if (elem != null)
				{
					if (pdmType == null && cadType.toString().equalsIgnoreCase("_i-Man_C_Item"))
					{
						typeForIcon = SOAItemHelper.getItemTypeString( elem);
					}
					
					else if(cadType.toString().equalsIgnoreCase("_i-Man_D_ItemRevision") )
					{
						typeForIcon = SOAItemHelper.getExistingItemRevTypeString(elem);
					}
				}
			}
			else
			{
				typeForIcon = pdmType.toString();
			}
		}
		catch (CADPDMException e)
		{
			LogHolder.log (0, "Exception occured while determining type for Icon", e);
		}
		return typeForIcon;
	}
	
	/**
	 * Provides an iterator over the types that have icon info in the map.
	 */
	public Iterator getTypeIterator()
	{
		// Backed by the live key set, so adding icon info while iterating can throw
		// ConcurrentModificationException.
		return _typeIconInfoMap.keySet().iterator();
	}
	
	/**
	 * Saves the icon info if it has changed.
	 */
	private void saveToFile()
	{
		if (_needSaving)
		{
			saveIconInfo();
			_needSaving = false;
		}
	}
}
