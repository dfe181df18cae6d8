/*
 * Holds one attribute mapping: a required CAD name and PDM name, plus mutable options for length,
 * defaults, prompting, constraints and naming rules. The constructor validates both names, and the
 * setters change the options afterwards. setMissingAttributeAction also records the first action
 * it is given, so a collection can restore that action later. clone copies either every option or
 * only the PDM-side ones.
 */
package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

/**
 *	Class AttributeInfo is a container for attribute information
 */
public class AttributeInfo {

	/**
	 * The starting value of every instance's maximum PDM length; the XML builder writes it out as
	 * "-1".
	 */
	public final static int MAX_ATTRIBUTE_LENGTH = -1;

	public final static int MISSING_ATTRIBUTE_CREATE = 0;
	public final static int MISSING_ATTRIBUTE_IGNORE = 1;

	public final static int PROMPT_NONE = 0;
	public final static int PROMPT_CONDITIONAL = 1;
	public final static int PROMPT_MANDATORY = 2;

	public final static int CONSTRAINT_NONE = 0;
	public final static int CONSTRAINT_MASTER = 1;
	public final static int CONSTRAINT_NON_MASTER = 2;

	private Object _cadName = null;
	private Object _pdmName = null;
	private Object _defaultValue = null;
	private String _defaultType = null;
	private int _maxAttrLength = MAX_ATTRIBUTE_LENGTH;
	private int _propType = 8;
	private int _missingAttributeAction = MISSING_ATTRIBUTE_CREATE;
	private int _promptType = PROMPT_NONE;
	private int _masterConstraint = CONSTRAINT_NONE;
	private boolean _reservedConstraint = false;
	private boolean _defaultConstraint = false;
	private boolean _useLocaleConstraint = false;
	private boolean _truncate = false;
	private boolean _required = false;
	private boolean _isArray = false;
	private boolean _copyFromOriginal = false; // indicates if this attribute is propagated from the original object
	/**
	 * -1 means no action has been recorded yet; the first setMissingAttributeAction call replaces
	 * it, and AttributeInfoCollectionImpl.resetMissingAttrActionStatus skips entries still at -1.
	 */
	private int _defaultMissingAttrAction = -1;
	private String[] _namingRulePatterns = null;
	private String _displayName = null;
    private boolean _isLOV = false; // The attribute is an LOV reference

	/**
	 * The CAD name is checked first, so when both names are empty the exception names the CAD
	 * side.
	 */
	public AttributeInfo(Object cadName, Object pdmName) throws ProgrammerException {
		if (ObjectUtil.isEmpty(cadName)) {
			throw new ProgrammerException("No CAD name given");
		} else if (ObjectUtil.isEmpty(pdmName)) {
			throw new ProgrammerException("No PDM name given");
		} else {
			_cadName = cadName;
			_pdmName = pdmName;
		}
	}//AttributeInfo()

	public Object getCADName() {
		return _cadName;
	}//getCADName()

	public int getMaxPDMLength() {
		return _maxAttrLength;
	}//getMaxPDMLength()

	public void setMaxPDMLength(int length) {
		_maxAttrLength = length;
	}//setMaxPDMLength()

	public void setPropType(int propType) {
		_propType = propType;
	}//setPropType()

	public int getPropType() {
		return _propType;
	}//getPropType()

	public Object getPDMName() {
		return _pdmName;
	}//getPDMName() Object

	public boolean getTruncate() {
		return _truncate;
	}//getTruncate()

	public void setTruncate(boolean truncate) {
		_truncate= truncate;
	} // setTruncate()


	public Object getDefaultValue() {
		return _defaultValue;
	}//getDefaultValue()

	public void setDefaultValue(Object defaultValue) {
		_defaultValue= defaultValue;
	}//setDefaultValue()

	public String getDefaultType() {
		return _defaultType;
	}//getDefaultType()

	public void setDefaultType(String defaultType) {
		_defaultType= defaultType;
	}//setDefaultType()

	public int getMissingAttributeAction() {
		return _missingAttributeAction;
	}//getMissingAttributeAction()

	/**
	 * The current action always changes, but the default is captured only on the first call. For
	 * example, set IGNORE (1) and then CREATE (0): the current action becomes 0 while the default
	 * stays 1, and a reset restores 1.
	 */
	public void setMissingAttributeAction(int missingAttributeAction) {
		_missingAttributeAction= missingAttributeAction;

		// default action is only set once
		if (_defaultMissingAttrAction == -1) {
			_defaultMissingAttrAction = _missingAttributeAction;
		}
	}//setMissingAttributeAction()

	public int getPromptType() {
		return _promptType;
	}//getPromptType()

	public void setPromptType(int promptType) {
		_promptType= promptType;
	}//setPromptType()

	public int getMasterConstraint() {
		return _masterConstraint;
	}//getMasterConstraint()

	public void setMasterConstraint(int masterConstraint) {
		_masterConstraint= masterConstraint;
	}//setMasterConstraint()

	public boolean isReservedConstraint() {
		return _reservedConstraint;
	}//isReservedConstraint()

	public void setReservedConstraint(boolean reservedConstraint) {
		_reservedConstraint= reservedConstraint;
	}//setReservedConstraint()

	public boolean getDefaultCfgConstraint() {
		return _defaultConstraint;
	}//getDefaultCfgConstraint()

	public void setDefaultCfgConstraint(boolean defaultCfgConstraint) {
		_defaultConstraint= defaultCfgConstraint;
	}//setDefaultCfgConstraint()

	public boolean isUseLocaleConstraint() {
		return _useLocaleConstraint;
	}//isUseLocaleConstraint()

	public void setUseLocaleConstraint(boolean useLocaleConstraint) {
		_useLocaleConstraint= useLocaleConstraint;
	}//setUseLocaleConstraint()

	public boolean isRequired() {
		return _required;
	}//isRequired()

	public void setRequired(boolean required) {
		_required= required;
	}//setRequired()

	public void setIsArray(boolean isArray) {
		_isArray = isArray;
	}

	public boolean isArray() {
		return _isArray;
	}

	public void setCopyFromOriginal(boolean copyFromOriginal) {
		_copyFromOriginal = copyFromOriginal;
	}

	public boolean isCopyFromOriginal() {
		return _copyFromOriginal;
	}

	public int getDefaultMissingAttrAction() {
		return _defaultMissingAttrAction;
	}

	/**
	 * The caller's array is stored as given, so later changes to its elements show through
	 * getNamingRulePatterns.
	 */
	public void setNamingRulePatterns(String namingRulePatterns[]) {
		_namingRulePatterns = namingRulePatterns;
	}

	public String[] getNamingRulePatterns() {
		return _namingRulePatterns;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	@Override
	public String toString() {
		// When no display name is set, the PDM name's toString is used; the XML builder writes
		// this same string, so its displayName attribute holds the PDM name text in that case.
		String str = _displayName;

		if (str == null) {
			str = _pdmName.toString();
		}

		return str;
	}

	public boolean isLOV() {
		return _isLOV;
	}

	public void setIsLOV(boolean isLOV) {
		_isLOV = isLOV;
	}

	/**
	 * The copy goes through the constructor, so the names are checked again; the names, the
	 * default value and the naming-pattern array are shared references, not duplicated.
	 */
	public AttributeInfo clone(boolean copyPDMAttributesOnly) {
		AttributeInfo clone = new AttributeInfo(_cadName, _pdmName);

		clone._copyFromOriginal = _copyFromOriginal;
		clone._defaultValue = _defaultValue;
		clone._displayName = _displayName;
		clone._isArray = _isArray;
		clone._isLOV = _isLOV;
		clone._maxAttrLength = _maxAttrLength;
		clone._namingRulePatterns = _namingRulePatterns;
		clone._propType = _propType;
		clone._required = _required;

		// When only PDM attributes are copied, the other fields keep their initial values: missing
		// action CREATE, prompt NONE, constraint NONE, defaultMissingAttrAction -1, and false for
		// the flags.
		if (!copyPDMAttributesOnly) {
			clone._defaultConstraint = _defaultConstraint;
			clone._defaultMissingAttrAction = _defaultMissingAttrAction;
			clone._defaultType = _defaultType;
			clone._masterConstraint = _masterConstraint;
			clone._missingAttributeAction = _missingAttributeAction;
			clone._promptType = _promptType;
			clone._reservedConstraint = _reservedConstraint;
			clone._truncate = _truncate;
			clone._useLocaleConstraint = _useLocaleConstraint;
		}

		return clone;
	}
}//AttributeInfo
