package com.solneno.cadpdm.pe;

public class PESimplifiedRepType {

    /** Don't do anything. */
    public static final String SIMPREP_NONE = "SIMPREP_NONE";
    /**
     * Reverses the default action type. Used with INCLUDE it excludes, and used with EXCLUDE it
     * includes (see PESimplifiedRepImpl.isExclude).
     */
    public static final String SIMPREP_REVERSE = "SIMPREP_REVERSE";

    /** Include. Modifier within a simplified rep. */
    public static final String SIMPREP_INCLUDE = "SIMPREP_INCLUDE";
    /** Exclude. Modifier within a simplified rep. */
    public static final String SIMPREP_EXCLUDE = "SIMPREP_EXCLUDE";

    /** Generate a geometry only representation */
    public static final String SIMPREP_GEOM = "SIMPREP_GEOM";
    
    /** Generate a graphics only representation */
    public static final String SIMPREP_GRAPHICS = "SIMPREP_GRAPHICS";
    
    /** Generate a symbolic only representation, no geometry */
    public static final String SIMPREP_SYMB = "SIMPREP_SYMB";
    
    /** Generate a boundary box representation */
    public static final String SIMPREP_BOUNDBOX = "SIMPREP_BOUNDBOX";
    
    /** Generate a default envelope representation */
    public static final String SIMPREP_DEFENV = "SIMPREP_DEFENV";
    
    /** Generate a light graphics representation */
    public static final String SIMPREP_LIGHT_GRAPH = "SIMPREP_LIGHT_GRAPH";
    
    /** 
     * Only assembly representation, no feats or parts.  EXCLUDE will 'exclude' assemblies, parts, and features.  INCLUDE will
     * include everything.  ASSEM_ONLY is a unique action type - includes assemblies and parts but not features.
     */
    public static final String SIMPREP_ASSEM_ONLY = "SIMPREP_ASSEM_ONLY";
    
    // Substitution types.
    public static final String SIMPREP_SUBST_NONE = "SIMPREP_SUBST_NONE";
    /**
     * Used only in leaf action checks. Every substitution type, including ASM_REP and ENVELOPE,
     * does not exclude and falls through to un-excluding the path.
     */
    public static final String SIMPREP_SUBST_INTERCHG = "SIMPREP_SUBST_INTERCHG";
    public static final String SIMPREP_SUBST_PRT_REP = "SIMPREP_SUBST_PRT_REP";
    public static final String SIMPREP_SUBST_ASM_REP = "SIMPREP_SUBST_ASM_REP";
    public static final String SIMPREP_SUBST_ENVELOPE = "SIMPREP_SUBST_ENVELOPE";
}
