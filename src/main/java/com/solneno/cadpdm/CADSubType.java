/*
 * Defines integer CAD subtype codes from 0 through 10 as constants. Codes 1 to 10 each have a
 * matching display string constant, and SUBTYPE_NONE (0) has none. Codes and strings are paired
 * only by their names; nothing here maps one to the other.
 */
package com.solneno.cadpdm;

/**
 * Defines the CAD subtype values.
 */
public class CADSubType 
{
    /**
     * Zero is the "no subtype" value and has no string constant.
     */
    public static final int SUBTYPE_NONE = 0;	// NULL
    public static final int SUBTYPE_BULK_ITEM = 1; // BULK_ITEM_SUBTYPE = 1 // PART/BULK
    public static final String SUBTYPE_BULK_ITEM_STRING =  "PART/BULK"; 
    public static final int SUBTYPE_CABLE = 2; // CABLE_SUBTYPE = 2 // HARNESS
    public static final String SUBTYPE_CABLE_STRING = "HARNESS"; 
    public static final int SUBTYPE_SKELETON = 3; // SKELLETON_SUBTYPE = 3 // PART/SKEL_MODEL
	public static final String SUBTYPE_SKELETON_STRING = "PART/SKEL_MODEL";
	public static final int SUBTYPE_EXTERNAL_SIMP_REP = 4;// SUBTYPE_EXTERNAL_SIMP_REP 
	public static final String SUBTYPE_EXTERNAL_SIMP_REP_STRING = "External Simp Rep";
    public static final int SUBTYPE_INTERCHANGE_ASM = 5;// Interchange Assembly
	public static final String SUBTYPE_INTERCHANGE_ASM_STRING = "Interchange Assembly"; 
    public static final int SUBTYPE_ALF_FLEX_ASM = 6;//ALF Flex Assembly
    public static final String SUBTYPE_ALF_FLEX_ASM_STRING = "ALF-Flex";
    public static final int SUBTYPE_MULTIREPMODEL = 7;//MultiRepModel
	public static final String SUBTYPE_MULTIREPMODEL_STRING = "MultiRepModel";
	
	/**
	 * Values 0 to 10 are each used once, so a new subtype needs a value that is not listed here.
	 */
	public static final int SUBTYPE_STANDALONE_WITH_REF = 8;//StandAlone WithRef
	public static final String SUBTYPE_STANDALONE_WITH_REF_STRING = "Standalone with Reference";
	public static final int SUBTYPE_STANDALONE_WO_REF = 9;//StandAlone WO Ref
	public static final String SUBTYPE_STANDALONE_WO_REF_STRING = "Standalone without Reference";
	public static final int SUBTYPE_SUBORDINATE = 10;//subordinate
	public static final String SUBTYPE_SUBORDINATE_STRING = "Subordinate";
	
	
	

}
