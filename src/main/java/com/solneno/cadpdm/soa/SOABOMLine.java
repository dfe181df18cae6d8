/*
 * Wraps a BOMLine together with its CAD occurrence identifier, transform matrix, variant flag and
 * item revision. It reads these values from the line through SOABOMLineHelper only when they are
 * needed, then caches them in fields. The constructors allow three forms: prepared values with no
 * line, an occurrence identifier plus a revision, or a line alone. compareTo grades how closely
 * two wrappers match on revision and occurrence identifier, and the arrangement loader's map keys
 * use getBLOccurrenceUID.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;
import com.solneno.util.ObjectUtil;

/**
 * class encapsulates a Teamcenter BOMLine and 
 * CADOccurrenceIdentifier , Relative Transform Matrix information 
 * This class is needed because an IMANComponentBOMLine can be a member of an occurrence
 * but if we have another occurrence that is at different location in the BOM structure then
 * same IMANComponentBOMLine can be referenced in this context
 * 
 */
public class SOABOMLine implements Logable {

	/**
	 * May be null, in which case the lazy getters return only what constructors or setters stored.
	 */
	private BOMLine icbl = null;
	private CADOccIdentifier occID = null;
	/**
	 * A null value means the flag has not been read yet.
	 */
	private Boolean variant = null;
	private String matrix = null;
	/**
	 * A resource-bundle key whose value names the line property that holds the feature ID.
	 */
	private static final String CAD_OCC_ID_STRING = "com.solneno.cadpdm.soa.SOABOMLine.CADOccurrenceIDString";
	/**
	 * An empty value means the ID is not yet known, so getProFeatureID retries the read.
	 */
	private String _featureId = "";
	ItemRevision _ir = null;
	
	/**
	 * Constructor
	 * @param occID - CADOccurenceIdentifer for the occurrence of which this bom line is a member
	 * @param matrix - represents relative transform for this bom line
	 * @param variant - represents if the component for this bom line is configured by variant expression
	 */
	public SOABOMLine(CADOccIdentifier occID, String matrix,boolean variant)
	{	
		this.occID = occID;
		this.matrix = matrix;
		this.variant = new Boolean(variant);
	}
	
	public SOABOMLine(CADOccIdentifier occID, ItemRevision ir)
	{
		this.icbl = null;
		this.occID = occID;
		this._ir = ir;
	}
	
	public SOABOMLine(BOMLine icbl)
	{
		this.icbl = icbl;
	}
	public BOMLine getICBL()
	{
		return this.icbl;
	}
	
	public CADOccIdentifier getOccID()
	{
		return this.occID;
	}
	
	public String getMatrix()
		throws CADPDMException
	{
		return this.getMatrix(true);	
		
	}
		
	/**
	 * The line's matrix is cached on first read, but a null read is retried on the next call; an
	 * empty result becomes the 4x4 identity string only when getDefault is true.
	 */
	public String getMatrix(boolean getDefault)
	throws CADPDMException
	{
		if(this.matrix == null && this.icbl!= null)
		{
			this.matrix = SOABOMLineHelper.getMatrix(this.icbl);
		}
		
		String result = this.matrix;
		
		if(ObjectUtil.isEmpty(result))
		{
			if(getDefault)
			{
				result = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";
			}
		}
			
		return result;
	}
	
	/**
	 * The flag is read from the line once; with no line and no stored flag the result is false.
	 */
	public boolean isVariant()
	{
		if(this.variant == null && this.icbl!=null)
		{
			variant = SOABOMLineHelper.isVariant(icbl);
		}
	
		return this.variant!=null?this.variant.booleanValue():false;
	}
	public void setICBL(BOMLine icbl)
	{
		this.icbl = icbl;
	}
	
	public void setOccID(CADOccIdentifier occID)
	{
		this.occID = occID;
	}
	
	public void setMatrix(String matrix)
	{
		this.matrix = matrix;
	}	
	
	public void log()
	{
		LogHolder.debug("IMANComponentBOMLine: ",this.icbl);
		LogHolder.debug("CADOccIdentifier: ",this.occID);		
		LogHolder.debug("Matrix: ",this.matrix);	
		LogHolder.debug("Is variant? ",this.variant);
	}
	
	public int getLogMessageLevel()
	{
		return 4;
	}
	
	
	/**
	 * The property name comes from the resource bundle and is read by reflection on the line; a
	 * NotLoadedException is logged, and the empty ID returned then allows another attempt on a
	 * later call.
	 */
	public String getProFeatureID()
	{
		ServiceManager sm = ServiceManagerHolder.get();

		if(ObjectUtil.isEmpty(_featureId))
		{
			try 
			{
				String cadOccIDString = sm.getResourceBundle().getString(CAD_OCC_ID_STRING);
				String cadOccIDStringVal = SOAModelManagerHelper.reflectGetProperty(icbl,cadOccIDString).getStringValue();
				if(!ObjectUtil.isEmpty(cadOccIDStringVal))
				{
					_featureId = cadOccIDStringVal;
				}
			}
			catch (NotLoadedException ex) 
			{
				LogHolder.debug(ex.getLocalizedMessage());
			}
		}

		return _featureId;
	}
	
	public boolean hasProFeatureId()
	{
		boolean hasProFeatureId = false;
		if(!ObjectUtil.isEmpty(this.getProFeatureID()))
		{
			hasProFeatureId = true;
		}
		
		return hasProFeatureId;
	}
	
	
	static public enum XFormMatrixType {
		NULL,
		NONUNIT,
		UNIT
	}
	

	/**
	 * It uses getMatrix(false), so no default is filled in. "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1"
	 * after trimming gives UNIT, any other non-empty text gives NONUNIT, and null or empty gives
	 * NULL.
	 */
	public XFormMatrixType checkXFormMatrix() throws CADPDMException {
		XFormMatrixType type = XFormMatrixType.NULL;
		String unitMatrix = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";
		String matrix = getMatrix(false);
		if (matrix != null) {
			matrix = matrix.trim();
		}
		if (!ObjectUtil.isEmpty(matrix)) {
			if (matrix.equalsIgnoreCase(unitMatrix)) {
				type = XFormMatrixType.UNIT;
			} else {
				type = XFormMatrixType.NONUNIT;
			}
		}
		return type;
	}
	
	private boolean isSameItemRevAndOccurrenceID(ItemRevision ir, CADOccIdentifier occID)
	{
		boolean result = false;
		
		if(isSameItemRev(ir) && isSameOccurrenceID(occID))
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Compares revisions by instance identity, not equals.
	 */
	private boolean isSameItemRev(ItemRevision ir)
	{
		boolean result = false;
		if( ir == this._ir)
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Compares the identifiers' string forms ignoring case; if either side is empty, the result is
	 * false.
	 */
	private boolean isSameOccurrenceID(CADOccIdentifier occurrenceID)
	{
		boolean result = false;
		if(!ObjectUtil.isEmpty(this.occID) &&
		   !ObjectUtil.isEmpty(occurrenceID) &&
			occurrenceID.toString().equalsIgnoreCase(this.occID.toString()))
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Fills only the values still missing, and only when a line is present.
	 */
	private void readItemRevAndOccurrenceID()
		throws CADPDMException
	{
		if(this.icbl!=null)
		{
			if(this._ir == null)
			{
				this._ir = SOABOMLineHelper.getBOMLineItemRev(this.icbl);
			}
			if(this.occID == null)
			{
				this.occID = SOABOMLineHelper.getBOMLineOccurrenceID(this.icbl);
			}
		}
	}
	
	/**
	 * It does not define an ordering; it returns 0 when both revision and occurrence ID match, 1
	 * when only the occurrence ID matches, 2 when only the revision matches, and -1 otherwise. For
	 * example, the same occurrence ID on a different revision gives 1.
	 */
	public int compareTo(Object other) throws CADPDMException 
	{
		int result = -1 ;
		//following code caches the IR and get BomLineOccurrenceIdentifier
		this.readItemRevAndOccurrenceID();
		SOABOMLine soaBl = (SOABOMLine) other;
		soaBl.readItemRevAndOccurrenceID();
		
		if(this.isSameItemRevAndOccurrenceID(soaBl._ir, soaBl.occID))
		{
			result = 0;
		}
		else if(this.isSameOccurrenceID(soaBl.occID))
		{
			result = 1;
		}
		else if(this.isSameItemRev(soaBl._ir))
		{
			result = 2;
		}

		return result;
	}


	/**
	 * @return BOM Line Seqquence No.
	 */
	public String getBLSequence() {
		String result = null;
		if(this.icbl != null)
		{
			result = SOABOMLineHelper.getBLSequenceNo(this.icbl);
		}
		return result;
	}
	
	
	/**
	 * @return BOM Line absolute transform matrix, or null if not available
	 */
	public String getAbsoluteMatrix() {
		String result = null;
		if(this.icbl != null)
		{
			try{
				result = SOABOMLineHelper.getAbsoluteMatrix(this.icbl);
			}catch(CADPDMException cadpdmEx)
			{}
		}
		return result;
	}	
	
	
	/**
	 * @return BOM Line Occurrence UID 
	 */
	public String getBLOccurrenceUID() {
		String result = null;
		if(this.icbl != null)
		{
			result = SOABOMLineHelper.getBLOccurrenceUID(this.icbl);
		}
		return result;
	}
}
