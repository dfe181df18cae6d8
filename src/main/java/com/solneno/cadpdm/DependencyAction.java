package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * Specifies what action should be taken when the user wishes to
 * update content in a dependent object (that is, a related Item by classic definition
 * but a ItemRevision by Teamcenter definition)
 */
public class DependencyAction extends EnumeratedType {

	/**
	 * Codes are not contiguous: 1 is unused, so callers must not assume the values index an array.
	 */
	public final static int GRM_ONLY_INT = 0;
	public final static int ADD_GRM_INT = 2;
	public final static int BOM_PLUS_GRM_INT = 3;

	public final static DependencyAction GRM_ONLY;
	public final static DependencyAction ADD_GRM;
	public final static DependencyAction BOM_PLUS_GRM;

	static {
		// populate our static, public constants
		EnumeratedTypeFactory f = new EnumeratedTypeFactory("com.solneno.cadpdm.DependencyAction");
		GRM_ONLY = (DependencyAction) f.getMember("grm_only",GRM_ONLY_INT);
		ADD_GRM = (DependencyAction) f.getMember("add_grm",ADD_GRM_INT);
		BOM_PLUS_GRM = (DependencyAction) f.getMember("bom_plus_grm",BOM_PLUS_GRM_INT);
	}

	/**
	 * This method is for internal use only.
	 * This constructor cannot be made protected at this time because
	 * it is called by EnumeratedTypeFactory.
	 */
	public DependencyAction(String valueString, int valueInt) throws ProgrammerException{
		super(valueString,valueInt);
		// The constants are still null while the static block builds them, so the three factory
		// calls succeed; once all three are assigned, any further construction throws.
		if (GRM_ONLY != null && ADD_GRM != null && BOM_PLUS_GRM != null) {
			throw new ProgrammerException("Illegal to create more DependencyAction instances");
		}
	}

	/* (non-Javadoc)
	 * @see com.solneno.util.EnumeratedType#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) throws ClassCastException {
		// Orders by integer code, e.g. GRM_ONLY (0) before ADD_GRM (2) before BOM_PLUS_GRM (3); a
		// non-DependencyAction argument throws ClassCastException.
		return getInt()-((DependencyAction)obj).getInt();
	}

	/**
	 * Returns true if content should only be updated in the GRM
	 */
	public final boolean isGRMOnly(){
		// Identity comparison is enough because only the three factory-built instances can exist.
		return this == DependencyAction.GRM_ONLY;
	}
	/**
	 * Returns true if the content (the file) should be ensured to be in the GRM
	 * as well as the contents of related items (list of values)
	 */
	public final boolean isAddGRM(){
		return this == DependencyAction.ADD_GRM;
	}
	/**
	 * Returns true if related Items should be added to the open BOM
	 * and the content should be ensured to be in the GRM
	 */
	public final boolean isBOMPlusGRM(){
		return this == DependencyAction.BOM_PLUS_GRM;
	}

	/**
	 * @return true if staging a dependent PSE to open BOM, or nested AddElements, or configured options
	 */
	public final boolean isOpenBOMOrSendFromPSE(){
		boolean result = false;
		// True for ADD_GRM and BOM_PLUS_GRM, false only for GRM_ONLY.
		if(isBOMPlusGRM() || isAddGRM()){
			result = true;
		}
		return result;
	}

	/**
	 * @return true if user wants to stage a dependent PSE to open BOM
	 */
	public final boolean isOpenBOM(){
		boolean result = false;
		if(isBOMPlusGRM()){
			result = true;
		}
		return result;
	}

	/**
	 * @return true if user wants to send a PSE, or module of a PSE from active WS
	 */
	public final boolean isSendFromPSEOrActiveWorkspace(){
		boolean result = false;
		// Same test as isAddGRM under a name that states the intent.
		if(isAddGRM()){
			result = true;
		}
		return result;
	}
}
