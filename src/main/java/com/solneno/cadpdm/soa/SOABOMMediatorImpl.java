package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReplacementString;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

public class SOABOMMediatorImpl
                implements SOABOMMediator, ReplacementString
{
    /**
     * _parent, _rel and _child hold state only while a replacement or property call is running, so
     * one instance must not be used by more than one thread at a time.
     */
    private BOMLine _childLine = null;

    private OperationElement _parent = null;

    private CADRelation _rel = null;

    private OperationElement _child = null;

    private String _noteType = null;

    /**
     * <p>
     * In SOA, we don't create a BOM line for a model that refers to a CAD model 
     * that does not have a transaction entry.
     * </p>
     * 
     * {@inheritDoc }
     * @throws CADPDMException 
     */
    public boolean canAddToBOM (String view, OperationElement parent, CADRelation rel,
                                OperationElement child, boolean bomWillUpdate) throws CADPDMException
    {
        // Master relations are never placed in the BOM, whatever the other checks would say.
        if (rel.isMaster())
        {
            LogHolder.debug ("Child is master, will not be in BOM" + rel.getChild());
            return false;
        }
        if (child == null)
        {
            LogHolder.log (1, "Child ", rel.getChild(),
                           " unavailable, so will not be in parent ", parent,
                           " BOM");
            return false;
        }
        
        SOAConfig conf = (SOAConfig) ServiceManagerHolder.get().getConfig();
        
        // Excluded native CAD children are kept out unless the configuration allows excluded
        // children to be added.
        if (rel.isExcludeFromBOM() && rel.getChild().getCADType().isNativeCAD() && !conf.getImanBOMAddExcluded())
        {
        	return false;
        }
        
        // A child that is not part of the operation and has no dataset would have nothing to point
        // at. It is allowed only when DIC checkout is enabled and the child is a JT model.
        if (bomWillUpdate && !child.isOperand() &&
                     SOADatasetHelper.getExistingDataset(child) == null)
        {
            boolean dicCheck = false;
            SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
            if (icfg.getCheckoutEnableDIC())
            {
                if (child.isModelFromJT ())
                {
                    // This is a JT model from DIC
                    dicCheck = true;
                }
            }

            if (! dicCheck)
            {
               LogHolder.log (1, "Child ", rel.getChild(),
                           " not in i-Man and not being saved, so will not be in parent ",
                           parent, " BOM");
                return false;
            }
        }

        // A parent and child in the same item would make the BOM refer to itself, so the child is
        // left out and the problem is logged.
        if (parent.hasSameItem (child))
        {
            LogHolder.log (1, "BOM could be corrupt: Child ", child,
                           " and parent ", parent, " both in item with MFK value ",
                           SOAItemHelper.getExistingMFKID (parent),
                           ". Child will not be in BOM");
            return false;
        }
        return true;
    }


    /**
     * {@inheritDoc}
     * 
     * @return <code>-1</code> if the sequence cannot be determined
     */
    public int getSequence (BOMLine icbl) throws CADPDMException
    {
        // Returns -1 for a null line or a sequence that is not a number. A missing or empty
        // sequence becomes 0.
        int result = -1;
        if (icbl != null)
        {
            String sequence = null;
            try
            {
                sequence = SOAModelManagerHelper.reflectGetProperty (icbl, "bl_sequence_no").getStringValue();
            }
            catch (NotLoadedException e1)
            {
                LogHolder.debug (e1.getMessage());
            }
            if (ObjectUtil.isEmpty(sequence))
            	sequence = "0";            	
	        try
	        {
	            result = Integer.parseInt(sequence);
	        }
	        catch (NumberFormatException e)
	        {
	            LogHolder.log (1,
	                           "Invalid sequence number: ", sequence);
	        }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void setNotes (BOMLine childLine, OperationElement parent,
                          CADRelation rel, OperationElement child) throws CADPDMException
    {
    }

    /**
     * Return the note text built by formatting the notes and key words for the
     * given parent, child and relation
     * 
     * @param noteFormat
     *            A note format that has key words and literal text.
     * @param parent
     *            The parent operation element
     * @param rel
     *            The PDM relation element
     * @param child
     *            The child operation element
     * @return note text built by formatting the notes and key words for the
     *         given parent, child and relation
     */
    public String replaceNoteFormat (String noteFormat, OperationElement parent,
                                     CADRelation rel, OperationElement child)
    {
        // The context is stored so getReplacement can reach it while StringUtil.replace runs, then
        // cleared afterwards.
        _parent = parent;
        _rel = rel;
        _child = child;
        String result = StringUtil.replace (noteFormat, this);
        _parent = null;
        _rel = null;
        _child = null;
        return result;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return <code>null</code> if the notes cannot be read
     */
    public String getAllNotes (BOMLine icbl) throws CADPDMException
    {
        String result = null;
        if (icbl != null)
        {
            // propName is not used; the note text is read directly from the typed property.
            String [] propName = new String [] { "bl_all_notes" };
            try
            {
                result = icbl.get_bl_all_notes();
            }
            catch (NotLoadedException e)
            {
                LogHolder.debug (e.getMessage());

            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @return false if the ICBL does not have substitute parts
     */
    public boolean getHasAlternates (BOMLine icbl)
    {
        boolean result = false;
        if (icbl != null)
        {
            try
            {
                // bl_has_alternates is tried first. On any failure bl_has_substitutes is read, and
                // false is returned if that read fails as well.
                result = SOABOMLineHelper.getBOMLineProperty (icbl, "bl_has_alternates");
            }
            catch (Exception e)
            {
            	LogHolder.debug(e.getMessage());
            	try {
            		result = SOABOMLineHelper.getBOMLineProperty (icbl, "bl_has_substitutes");
            	}
            	catch (CADPDMException e1)
                {
            		LogHolder.debug(e1.getMessage());
                }
            }
        }
        return result;
    }

    public boolean getIsVariant (BOMLine icbl)
    {
        boolean result = false;
        if (icbl != null)
        {
            try
			{
				result = SOABOMLineHelper.getBOMLineProperty (icbl, "bl_is_variant");
			}
			catch (CADPDMException e1)
			{
				LogHolder.debug( e1.getMessage());
			}
        }
        return result;
    }
    
    /**
	 * Using the given BOM Line get the occurrence ID. This implementation
	 * returns <code>null</code>; subclasses may override.
	 * @param icbl the BOM Line
	 * @return CADOccIdentifier
	 * @throws CADPDMException 
	 */
	public CADOccIdentifier getOccID(BOMLine icbl) throws CADPDMException
	{
		return null;
	}
	
	/**
	 * Get the occurrence ID for the given item, revision and note. This
	 * implementation returns <code>null</code>; subclasses may override.
	 * 
	 * @param itemID the item ID
	 * @param revID the revision ID
	 * @param note the note
	 */
	public CADOccIdentifier getOccID(String itemID, 
										  	              String revID, 
										  	              String note)
											throws CADPDMException
	{
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getReplacement(String key)
	{
		// Returns null for every key, so in this class keywords have no replacement value.
		return null;
	}
	
    protected BOMLine getChildLine()
    {
        return _childLine;
    }

    protected OperationElement getParent()
    {
        return _parent;
    }

    protected CADRelation getRel()
    {
        return _rel;
    }

    protected OperationElement getChild()
    {
        return _child;
    }

    protected String getPersistentIDNoteType () throws CADPDMException
    {
        // The note type is looked up once and cached for the life of this instance.
        if (_noteType == null)
        	_noteType = SOAServiceManagerHolder.get().getSOATypeMap().getCADOccIdentifierNoteType();
        return _noteType;
    }
    
    /**
     * {@inheritDoc}
     */
    public String[] getCADPropValues (String[] propNames,
                                      OperationElement parent,
                                      CADRelation rel,
                                      OperationElement child)
    {
        _parent = parent;
        _rel = rel;
        _child = child;
        // The context must be set before the single-argument overload runs, because
        // getCADAttrValue may read it through the getters.
        String [] result = getCADPropValues(propNames);
        _parent = null;
        _rel = null;
        _child = null;
        return result;
    }

	public String[] getCADPropValues(String[] propNames)
	{
		LogHolder.log(Log.DEBUG, "Getting feature parameters for Parent: "
				+ getParent() + " Child: " + getChild());

		// The result has one entry per name and is never null; a null value becomes "". For
		// example, names {"a","b"} with no values give {"",""}.
		String[] propValues = new String[propNames.length];

		for (int inx = 0; inx < propNames.length; ++inx)
		{
			String propName = propNames[inx];
			Object value = getCADAttrValue(propName);
			if (value == null)
			{
				propValues[inx] = "";
			}
			else
			{
				propValues[inx] = value.toString();
			}
		}
		return propValues;
	}

	public Object getCADAttrValue(String propName)
	{
		// Always returns null here, so every value from getCADPropValues is "".
		return null;
	}

	/**
	 * This implementation does nothing; subclasses may override.
	 */
	public void compareBOMAndCADChildren(OperationElement parent, StructureManagement.ExpandPSOneLevelOutput expandOut, SOAElementCollector sec, OperationCollection collection) throws CADPDMException
	{
		
	}

    public ThreeState getIsLegacyCADOccID(BOMLine bomLine)
    {
        return ThreeState.UNKNOWN;
    }
}
