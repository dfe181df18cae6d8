package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.solneno.cadpdm.OperationElement;

/**
 * Provides a PDM-specific extension to the 
 * OperationElement interface for PDM folders.
 */
public interface SOAFolderElement extends OperationElement
{
	/**
	 * Returns the SOA folder object
	 */
	public ModelObject getFolderObject();
	
	/**
	 * Sets the SOA folder object for this element
	 */		
	public void setFolderObject(ModelObject folderObject);
	
	/**
	 * Returns the name of the folder used for sorting
	 */		
	public String getFolderName();
	
	/**
	 * Sets the folder name used to perform sorting
	 */		
	public void setFolderName(String folderName);
}
