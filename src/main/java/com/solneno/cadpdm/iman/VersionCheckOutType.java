package com.solneno.cadpdm.iman;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * This holds allowed values used for checking out dataset revisions.  It acts
 * as symbolic constants for the code and makes conditional statements more
 * readable.
 */
public class VersionCheckOutType extends EnumeratedType {

    /**
     * This INT constant represents the NONE CheckType
     */
    public static final int NONE_INT = 0;

    /**
     * This INT constant represents the CONFIGURED CheckType
     */
    public static final int CONFIGURED_INT = 1;

    /**
     * This INT constant represents the SAVED CheckType
     */
    public static final int SAVED_INT = 2;

    /**
     * This CheckOutType represents no checkout specified
     */
    public static final VersionCheckOutType NONE;

    /**
     * This CheckOutType represents a configured revision rule
     */
    public static final VersionCheckOutType CONFIGURED;

    /**
     * This CheckOutType represents a saved (running, properly versioned) checkout
     */
    public static final VersionCheckOutType SAVED;

    static {
        EnumeratedTypeFactory f = new EnumeratedTypeFactory(VersionCheckOutType.class.getName());

        NONE = (VersionCheckOutType) f.getMember("none", NONE_INT);

        CONFIGURED = (VersionCheckOutType) f.getMember("configured", CONFIGURED_INT);

        SAVED = (VersionCheckOutType) f.getMember("saved", SAVED_INT);
    }

    /**
     * Subclassed based on EnumeratedType base class, ensures all VersionCheckOutType's are created
     * only by NONE, CONFIGURED, SAVED - invoked by external classes
     */
    public VersionCheckOutType(String valueString, int valueInt) {
        super(valueString, valueInt);

        // check that the static NONE, CONFIGURED and SAVED members have NOT already been created.
        if ((NONE != null) && (CONFIGURED != null) && (SAVED != null)) {
            throw new ProgrammerException("Illegal to create more VersionCheckOutType instances");
        }
    }

    /**
     * Tests for the NONE
     */
    public final boolean isNone() {
        return (this == VersionCheckOutType.NONE);
    }

    /**
     * Tests for the CONFIGURED
     */
    public final boolean isConfigured() {
        return (this == VersionCheckOutType.CONFIGURED);
    }

    /**
     * Tests for the CONFIGURED or NONE
     */
    public final boolean isConfiguredOrNone() {
        // Every value except SAVED counts, so this is true for both NONE and CONFIGURED.
        return (this != VersionCheckOutType.SAVED);
    }

    /**
     * Tests for the SAVED
     */
    public final boolean isSaved() {
        return (this == VersionCheckOutType.SAVED);
    }
}
