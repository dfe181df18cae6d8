package com.solneno.cadpdm.soa.ipro;

/**
 * The IProConfig interface defines methods which provide access to
 * application-specific iPro configuration information.
 */
public interface IProConfig
{
    /**
     * This constant is used in the Properties and Preferences to identify a
     * value that configures the use of CAD/PDM iPro features.
     */
    public static final String IPRO_COMPATIBILITY_LIMITED =
        "ipro.compatibility";

    /**
     * This constant is used in the Properties and Preferences to identify a
     * value that turns on extended iPro functions.
     */
    public static final String IPRO_COMPATIBILITY_LEGACY =
        "ipro.compatibility.legacy";
    
    /**
     * This constant is used in the Properties and Preferences to identify a 
     * value that configures how a dataset without type is treated.
     */
    public static final String IPRO_COMPATIBILITY_NO_TYPE =
        "ipro.compatibility.notype";
    
    /**
     * This constant is used in the Properties and Preferences to identify a
     * value that makes iPro believe that the harness structure has a
     * top level assembly.
     */
    public static final String IPRO_HARNESS_HAS_ASSEMBLY =
        "ipro.harness.hasassembly";
    
    /**
     * This constant is used in the Properties and Preferences to identify a
     * value that makes iPro believe that the harness structure has at least
     * one part.
     */
    public static final String IPRO_HARNESS_HAS_PART =
        "ipro.harness.haspart";

    
    /**
     * Flag for if dataset with no type is invalid.
     */
    public static final int NO_TYPE_IMPLIES_ERROR = 0;
    
    /**
     * Flag for if dataset with no type is iPEM.
     */
    public static final int NO_TYPE_IMPLIES_IPEM = 1;
    
    /**
     * Flag for if dataset with no type is legacy iPro.
     */
    public static final int NO_TYPE_IMPLIES_IPRO = 2;
    
    
    /**
     * Returns true if limited iPro compatibility is enabled.
     * @return The limited iPro compatibility setting.
     */
    public abstract boolean getIProCompatibilityLimited ();
    
    /**
     * Returns true if iPro compatibility is enabled.
     * @return The iPro compatibility setting.
     */
    public abstract boolean getIProCompatibility ();
    
    /**
     * Gets the iPro treatment for dataset without type.
     * @return NO_TYPE_IMPLIES_ERROR, NO_TYPE_IMPLIES_IPEM or
     *     NO_TYPE_IMPLIES_IPRO
     */
    public abstract int getIProCompatibilityNoType();
    
    /**
     * Returns true if iPro believes there is an assembly.
     * @return True if iPro believes there is an assembly in the
     *     harness design.
     */
    public abstract boolean getIProHarnessHasAssembly();
    
    /**
     * Returns true if iPro believes there is a part.
     * @return True if iPro believes there is a part in the harness design.
     */
    public abstract boolean getIProHarnessHasPart();
}
