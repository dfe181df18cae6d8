/*
 * Defines the relation state kept by the SOA layer: BOM line attributes such as notes, variant,
 * renamed, sequence, alternates, export flag and BOMLineAction, plus the linked SOABOMLine.
 * SOARefreshFilter casts each CADRelation to this type and calls clearDerivedFields before
 * refreshing.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.BOMLineAction;
import com.solneno.cadpdm.CADPDMException;

public interface SOARelation
{
	public void clearDerivedFields ();
	public boolean isConfigured ();
	public String getAllNotes();
	public boolean getIsVariant();
	public boolean getIsRenamed ();
	/**
	 * Only this getter declares CADPDMException.
	 */
	public int getSequence () throws CADPDMException;
    public BOMLineAction getBOMLineAction ();
    public boolean hasAlternates ();
    
    public void setConfigured(boolean configured);
    public void setIsVariant(boolean isVariant);
    public void setAllNotes(String allNotes);
    public void setHasAlternates (boolean hasAlternates);
    public void setRenamed ();
    public void setSequence(int sequence);
    public void setBOMLineAction (BOMLineAction bomLineAction);
    public SOABOMLine getSOABOMLine ();
    public void setSOABOMLine(SOABOMLine soaBOMLine);
    public void setIsExport (boolean isExport);
    public boolean getIsExport();
	public int getModelItemID();
}
