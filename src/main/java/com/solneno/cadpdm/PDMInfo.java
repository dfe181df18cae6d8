/*
 * Declares the PDM-side state attached to an operation element: current and permanent identifiers,
 * PDM type, tri-state in-PDM and reserved flags, stamp, preferred flag and attribute values.
 * Implementations are also Logable. Attribute getters and setters report success as a boolean and
 * can throw AttributeCopyException, while item and revision comparisons can throw CADPDMException.
 */
package com.solneno.cadpdm;

import com.solneno.util.Logable;
import com.solneno.util.ThreeState;

public interface PDMInfo extends Logable
{
	public void copyFrom(PDMInfo theInfo);
	
	/**
	 * PDMIdentifierValidator uses this value as a HashMap key, so infos with equal identifiers are
	 * reported as duplicates of the first one seen.
	 */
	public PDMIdentifier getPDMIdentifier();

	public void setPDMIdentifier(PDMIdentifier theID);

	public PermanentIdentifier getPermanentIdentifier();

	public void setPermanentIdentifier(PermanentIdentifier theID);

	public CADIdentifier getPermanentCADIdentifier();

	public void setPermanentCADIdentifier(CADIdentifier theID);
	
    public PDMIdentifier getPermanentPDMIdentifier();

    public void setPermanentPDMIdentifier(PDMIdentifier theID);
	
	public PDMType getPDMType();

	public void setPDMType(PDMType theType);

	/**
	 * Returns ThreeState rather than boolean, as isReserved does; setInPDM and setReserved take
	 * the same type.
	 */
	public ThreeState isInPDM();
	
	public void setInPDM(ThreeState isInPDM);

	public ThreeState isReserved();
	
	public void setReserved(ThreeState isReserved);
	
	/**
	 * Takes an AttributeInfoCollection alongside the value collection, whereas setAttributes takes
	 * only the values.
	 */
	public boolean getAttributes(AttributeInfoCollection infoCollection,
								 AttributeValueCollection collection)
		throws AttributeCopyException;
	
	public boolean setAttributes(AttributeValueCollection collection)
		throws AttributeCopyException;
	
	public Stamp getPDMStamp();
	
	public void setPDMStamp(Stamp theStamp);
	
	public StampInfo getStampInfo();

	public boolean isPreferred();

	public void setPreferred(boolean isPreferred);

	public boolean setAttribute(AttributeValue attribute);
	
	public boolean setAttributeItemTypeChange(AttributeValueCollection collection) throws AttributeCopyException;

	/**
	 * Both item comparisons may throw CADPDMException, unlike hasSameMFKID below.
	 */
	public boolean hasSameItem(PDMInfo theInfo) throws CADPDMException;

	public boolean hasSameItemRevision(PDMInfo theInfo) throws CADPDMException;
	
	//Custom version of toString
	public String toDisplayString(boolean showPermIDs);
	
	public boolean isConfAssociatedToDifferentDocInTC();
	
	public void setConfAssociatedToDifferentDocInTC(boolean isAssociatedToDifferentDocInTC);
	
	public void setNonPDMInfoMFKAttributes(AttributeValueCollection collection) throws AttributeCopyException;
	
	public boolean hasSameMFKID(PDMInfo theInfo);
	
	//Returns the item type ID of the associated PDM Info object
	public String getItemType();
	
	//copies the attribute values if this is the same MFK block
	public void copyAttributesForMFKItemItemRevAndDataset(PDMInfo pdmInfo);
	
	public boolean isPDMObjectsLoaded();
	
	//Returns the User name of the owner
	public String getOwningUser();

	//Returns the Group-name of the owner
	public String getOwningGroup();

	public String getItemName();
}
