package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

/**
 * Default implementation of the CADRelation interface.  This object stores
 * CAD information on the child of a relationship, as such it encapsulates
 * data that will ultimately be written into attributes of the pdm element
 * that represents that child.
 */
public class DefaultCADRelation implements CADRelation, MutableCADIdentifier
{
	private CADIdentifier _child = null;
	private boolean _isChildFileMissing = false;
	private boolean _master = false;
	private boolean _excludeFromBOM = false;
	private AttributeValueCollection _bomAttributes = null;
	/**
	 * Unlike the other flags, the view relation and UG geometry flags default to true.
	 */
	private boolean _viewRelation = true;
	private SelectionType _selectionType = SelectionType.NO_SELECTION;
	private boolean _mandatory = false;
	private boolean _suppressed = false;
	private boolean _udf = false;
	private boolean _source = false;
	private boolean _reference = false;
	private boolean _assemblyComponent = false;
	private TransformationMatrix _matrix = null;
	private CADOccIdentifier _occID = null;
	private PDMOccIdentifier _pdmOccID = null;
	private String _oldName = null;
	/**
	 * Starts as NO_RELATION_INT. Each flag setter below overwrites it when its flag is set true,
	 * so the last such call wins. Clearing a flag never restores an earlier code.
	 */
	private int _relCode = RelationType.NO_RELATION_INT;
	private boolean _ugGeometry = true;
	private boolean _ambiguous = false;
	private boolean _hideFromGUI;

    public DefaultCADRelation(CADIdentifier child)
    {
		// The constructor refuses a null child, but setCADIdentifier stores any value without
		// checking it.
		if (child == null)
		{
			throw new ProgrammerException("Child is null");
		}
        _child = child;
    }

	public Object clone()
	{
		Object result = null;

		try
		{
			// Object.clone copies fields shallowly, so the copy shares the child, matrix, BOM
			// attributes and occurrence identifiers with this relation.
			result = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Turns the checked exception into an unchecked one so callers need no try block.
			throw new ProgrammerException("Error while cloning CADRelation", e);
		}
		return result;
	}

	public CADIdentifier getChild()
	{
		return _child;
	}

	/**
	 * Some CAD integrations use a lazy load technique for certain child
	 * elements.  This results in a situation where a child of an assembly may
	 * not have a file associated with it.
	 *
	 * If a CAD integration encounters this state it should set this property to
	 * true.  This will provide a hint to the PDM integration that a dummy file
	 * needs to be created to represent the child in the PDM system.
	 */
	public boolean isChildFileMissing()
	{
		return _isChildFileMissing;
	}

	/**
	 * Used by CAD integrations to set whether the file associated with this
	 * relation's child should be marked as a dummy.
	 */
	public void setChildFileMissing(boolean isChildFileMissing)
	{
		_isChildFileMissing = isChildFileMissing;
	}

	public TransformationMatrix getMatrix()
	{
		return _matrix;
	}

	public void setMatrix(TransformationMatrix matrix)
	{
		_matrix = matrix;
	}

	public boolean isAssemblyComponent()
	{
		return _assemblyComponent;
	}

	public void setAssemblyComponent(boolean assemblyComponent)
	{
		_assemblyComponent = assemblyComponent;
	}

	public boolean isMaster()
	{
		return _master;
	}

	public void setMaster(boolean master)
	{
		// Setting false only clears the flag; the relation code keeps its current value.
		_master = master;

		if( _master )
		{
			_relCode = RelationType.MASTER_INT;
		}
	}

	public boolean isExcludeFromBOM()
	{
		return _excludeFromBOM;
	}

	public void setExcludeFromBOM(boolean excludeFromBOM)
	{
		_excludeFromBOM = excludeFromBOM;

		if(_excludeFromBOM)
		{
			_relCode = RelationType.EXCLUDED_INT;
		}
	}

	public AttributeValueCollection getBomAttributes()
	{
		AttributeValueCollection result = null;

		// Hands out the stored collection itself, or null when none was set.
		if(_bomAttributes != null)
		{
			result = _bomAttributes;
		}

		return result;
	}

	public void setBomAttributes(AttributeValueCollection values)
	{
		_bomAttributes = values;
	}

	/**
	 * A mandatory relation represents a relationship which must be present in
	 * the PDM object graph.
	 */
	public boolean isMandatory()
	{
		// A master relation always counts as mandatory, even if the mandatory flag was never set.
		return _mandatory || isMaster();
	}

	/**
	 * A mandatory relation represents a relationship which must be present in
	 * the PDM object graph.
	 */
	public void setMandatory(boolean mandatory)
	{
		_mandatory = mandatory;
	}

	public boolean isSuppressed()
	{
		// A mandatory or master relation never reports itself as suppressed. setSuppressed(true)
		// still changes the relation code to SUPPRESSED_INT, so the code and this result can
		// disagree.
		return _suppressed && !isMandatory();
	}

	public void setSuppressed(boolean suppressed)
	{
		_suppressed = suppressed;

		if(_suppressed)
		{
			_relCode = RelationType.SUPPRESSED_INT;
		}
	}

	public boolean isUDF()
	{
		return _udf;
	}

	public void setUDF(boolean udf)
	{
		_udf = udf;

		if(_udf)
		{
			_relCode = RelationType.UDF_INT;
		}
	}

	public boolean isUDFSource()
	{
		return _source;
	}

	public void setUDFSource(boolean source)
	{
		_source = source;

		if(_source)
		{
			_relCode = RelationType.UDF_SOURCE_INT;
		}
	}

	public boolean isUDFReference()
	{
		return _reference;
	}

	public void setUDFReference(boolean reference)
	{
		_reference = reference;
		
		if(_reference)
		{
			_relCode = RelationType.UDF_REF_INT;
		}
	}
    
    /**
     * @return  the CAD occurrence identifier
     */
    public CADOccIdentifier getCADOccIdentifier()
    {
        return _occID;
    }

    /**
     * @param occID the CAD occurrence identifier to set
     */
    public void setCADOccIdentifier(CADOccIdentifier occID)
    {
        _occID = occID;
    }
    
    /**
     * @return  the PDM occurrence identifier
     */
    public PDMOccIdentifier getPDMOccIdentifier()
    {
        return _pdmOccID;
    }

    /**
     * @param occID the PDM occurrence identifier to set
     */
    public void setPDMOccIdentifier(PDMOccIdentifier occID)
    {
        _pdmOccID = occID;
    }

	/**
	 * Returns the file name that this relationship's child had in CAD
	 * prior to being brought into PDM.  For example, if a child had a
	 * generic name in CAD before being brought into PDM.
	 */
	public String getOldName()
	{
		return _oldName;
	}

	/**
	 * Sets the file name that this relationship's child had in CAD
	 * prior to being brought into PDM.  For example, if a child had a
	 * generic name in CAD before being brought into PDM.
	 */
	public void setOldName(String name)
	{
		_oldName = name;
	}

	/**
	 * The interpretation of this code is dependant upon the PDM integration
	 * in which it is living in.  A PDM integration should provide some means
	 * for allowing a CAD integration to set relation codes.
	 */
	public int getRelationCode()
	{
		return _relCode;
	}

	/**
	 * Sets the relation code.
	 */
	public void setRelationCode(int relCode)
	{
		// Replaces whatever code the flag setters chose; a later flag setter called with true
		// replaces this value in turn.
		_relCode = relCode;
	}

	public boolean isUGGeometry()
	{
		return _ugGeometry;
	}

	public void setUGGeometry(boolean ugGeometry)
	{
		_ugGeometry = ugGeometry;
	}



	public boolean isViewRelation()
	{
		return _viewRelation;
	}

	public void setViewRelation(boolean viewRelation)
	{
		_viewRelation = viewRelation;
	}

	public boolean isAmbiguous()
	{
		return _ambiguous;
	}

	public void setAmbiguous (boolean ambiguous)
	{
		_ambiguous = ambiguous;
	}

	/**
	 * Mark whether the component that this relation is for was added through
	 * an interactive selection.
	 * The valid values for this parameter are SelectionType.INTERACTIVE and
	 * SelectionType. NO_SELECTION
	 */
	public void setSelectionType(SelectionType selType) {
		// The value is stored as given, with no check against the two listed values and none for
		// null.
		this._selectionType = selType;
	}

	/**
	 * Retrieve the selection type
	 */
	public SelectionType getSelectionType() {
		return _selectionType;
	}

	public void setHideFromGUI(boolean hideFromGUI) {
		_hideFromGUI = hideFromGUI;
	}

	public boolean isHideFromGUI() {
		return _hideFromGUI;
	}

	/**
	 * Writes the details of this relation to the debug log.
	 */
	public void log()
	{
		// Uses the getters, so master and mandatory are shown as derived rather than as the raw
		// flags.
		LogHolder.debug("Child is ", getChild(),
			(isMaster() ? " (master)" : ""),
			(isMandatory() ? " (mandatory)" : ""),
			(isSuppressed() ? " (suppressed)" : ""),
			(isAssemblyComponent() ? " (assembly component)" : ""));
		LogHolder.debug("Relation code: ",
			getRelationCode() + " (" +
				RelationType.getDisplayName(getRelationCode()) + ")");
		LogHolder.debug("Selection type",getSelectionType());

		TransformationMatrix tm = getMatrix();
		if (tm != null)
		{
			// Expects at least 16 values, logged as four rows of four in index order (0-3, 4-7,
			// 8-11, 12-15). A shorter array throws ArrayIndexOutOfBoundsException.
			double[] m = tm.getMatrix();
			LogHolder.debug("Relation has a matrix:");
			LogHolder.indent(true);
			LogHolder.debug("[ " + m[0] + " " + m[1] + " " + m[2] + " " + m[3] + " ]");
			LogHolder.debug("[ " + m[4] + " " + m[5] + " " + m[6] + " " + m[7] + " ]");
			LogHolder.debug("[ " + m[8] + " " + m[9] + " " + m[10] + " " + m[11] + " ]");
			LogHolder.debug("[ " + m[12] + " " + m[13] + " " + m[14] + " " + m[15] + " ]");
			LogHolder.indent(false);
		}
	}

	/**
	 * Returns the log level used for this relation's messages.
	 */
	public int getLogMessageLevel()
	{
		// A fixed level that does not depend on any state of the relation.
		return 4;
	}

	/**
	 * Implements method required by MutableCADIdentifier interface
	 */
	public void setCADIdentifier(CADIdentifier child)
	{
		_child = child;
	}
}
