package com.solneno.cadpdm.iman;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

public class PackState extends EnumeratedType {

    /**
     * This INT constant represents the pack state
     */
    public static final int PACK_INT = 0;

    /**
     * This INT constant represents the unpack state
     */
    public static final int UNPACK_INT = 1;

    /**
     * This INT constant represents the preserve-structure state
     */
    public static final int PRESERVE_INT = 2;

    /**
     * This PackState represents when existing assemblies will be 'packed'.
     */
    public static final PackState PACK;

    /**
     * This PackState represents when existing assemblies will be 'unpacked'.
     */
    public static final PackState UNPACK;

    /**
     * This PackState represents when existing assembles will be left as 'preserved'.
     */
    public static final PackState PRESERVE;

     static {
        EnumeratedTypeFactory f = new EnumeratedTypeFactory(PackState.class.getName());

        PACK = (PackState) f.getMember("pack", PACK_INT);

        UNPACK = (PackState) f.getMember("unpack", UNPACK_INT);

        PRESERVE = (PackState) f.getMember("preserve", PRESERVE_INT);
    }

    /**
     * Subclass based on EnumeratedType base class , ensures all "pack" states are created
     * only by PACK, UNPACK, PRESERVE - all are invoked by external classes
     */
    public PackState(String valueString, int valueInt)
            throws ProgrammerException {
        super(valueString, valueInt);

        // check that the static members have NOT already been created.
        if ((PACK != null) && (UNPACK != null) && (PRESERVE != null)) {
            throw new ProgrammerException("Illegal to create more PackState instances");
        }
    }

    /**
     * compareTo() method based on value. NOTE: This method is not responsible for
     * checking whether or not two pack states are the same instance. We are
     * comparing the value() method's return value for ordering purposes only!!!
     */
    public int compareTo(Object obj)
            throws ClassCastException {
        // The cast makes comparison with a non-PackState throw ClassCastException. Ordering
        // follows the int values: PACK 0, UNPACK 1, PRESERVE 2.
        return super.compareTo((PackState) obj);
    }

    /**
     * Tests for the pack
     */
    public final boolean isPack() {
        // Identity comparison is valid because only the three static instances can exist.
        return (this == PackState.PACK);
    }

    /**
     * Tests for the unpack
     */
    public final boolean isUnpack() {
        return (this == PackState.UNPACK);
    }

    /**
     * Tests for the preserve
     */
    public final boolean isPreserve() {
        return (this == PackState.PRESERVE);
    }

    public final boolean isNotPreserve() {
        return (this != PackState.PRESERVE);
    }

    public final boolean isNotUnpack() {
        return (this != PackState.UNPACK);
    }
}
