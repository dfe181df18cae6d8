/*
 * Defines a closed set of three enumerated members, built reflectively through an
 * EnumeratedTypeFactory in the static block, with predicates that test this member by identity
 * against each constant.
 */
package com.solneno.util;

public class Descriptor extends EnumeratedType {

    public static final Descriptor CREATE;
    public static final Descriptor SAVEAS;
    public static final Descriptor REVISE;

    public static final int CREATE_INT = 0;
    public static final int SAVEAS_INT = 1;
    public static final int REVISE_INT = 2;

    static {
        EnumeratedTypeFactory f = new EnumeratedTypeFactory(Descriptor.class);

        CREATE = (Descriptor) f.getMember("Create", CREATE_INT);
        SAVEAS = (Descriptor) f.getMember("SaveAs", SAVEAS_INT);
        REVISE = (Descriptor) f.getMember("Revise", REVISE_INT);
    }

    protected Descriptor(String typeAsString, int typeAsInt) {
        super(typeAsString, typeAsInt);
        // The three fields stay null until the static block has assigned all of them, so the
        // factory's three calls pass this check and any later construction throws.
        if (CREATE != null && SAVEAS != null && REVISE != null) {
            throw new ProgrammerException("Illegal to create more Descriptor instances ");
        }
    }

    public final boolean isCreateDescriptor() {
        return (this.equals(CREATE));
    }

    public final boolean isSaveAsDescriptor() {
        return (this.equals(SAVEAS));
    }

    public final boolean isReviseDescriptor() {
        return (this.equals(REVISE));
    }

    /**
     * True for Revise and SaveAs, false for Create.
     */
    public final boolean isCopyFromOriginalAllowed() {
        return (this.isReviseDescriptor() || this.isSaveAsDescriptor());
    }
}
