/*
 * Defines four attribute-type constants, each pairing a string name with an int code, created
 * through an EnumeratedTypeFactory in the static initializer. The constructor throws once all four
 * constants are assigned, so no further instances can be made after class initialization. Callers
 * check a value with the final identity tests at the end.
 */
package com.solneno.util;

/**
 *
 * AttributeType is a TypeSafeEnum class that defines
 * attribute types.
 */
public class AttributeType extends EnumeratedType
{
    /**
     * Item Attribute Id type
     */
    public static final AttributeType ITEM_ID;
    /*
     *   Item Revision Attribute Id type
     */
    public static final AttributeType ITEM_REVISION_ID;
    /*
     *   MultiField Key Id type
     */
    public static final AttributeType MULTIFIELDKEY_ID;
    /*
         *   Descriptor Id type
         */
    public static final AttributeType DESCRIPTOR_PROP;

    /**
     * Item Attribute Id int
     */
    public static final int ITEM_ID_INT=0;

    /**
     *   Item Revision Attribute Id int
     */
    public static final int ITEM_REVISION_ID_INT=1;

    /*
     *   MultiField Key Id int
     */
    public static final int MULTIFIELDKEY_ID_INT=2;
    /*
     *   Descriptor Id int
     */
    public static final int DESCRIPTOR_PROP_INT=3;


    static
    {
        EnumeratedTypeFactory f = new EnumeratedTypeFactory (
                        AttributeType.class);
        ITEM_ID = (AttributeType)
                        f.getMember ("item_id", ITEM_ID_INT );
        ITEM_REVISION_ID = (AttributeType)
                        f.getMember ("item_revision_id", ITEM_REVISION_ID_INT );
        MULTIFIELDKEY_ID = (AttributeType)
                        f.getMember ("multi_field_key_id", MULTIFIELDKEY_ID_INT );
        DESCRIPTOR_PROP = (AttributeType)
                        f.getMember ("descriptor_prop_id", DESCRIPTOR_PROP_INT );
    }

    protected AttributeType(String  attributeStr, int attributeInt)
    {

        super(attributeStr, attributeInt);

        // While the static block runs, at least one constant is still null, so creation during
        // initialization passes; after DESCRIPTOR_PROP is assigned, every later call throws.
        if ( ITEM_ID != null && ITEM_REVISION_ID != null &&
                              MULTIFIELDKEY_ID != null   &&
                              DESCRIPTOR_PROP != null)
        {
            throw new ProgrammerException("Illegal to create more AttributeType instances ");
        }
    }

    /**
     * Comparison by reference depends on the constructor guard above blocking any later duplicate
     * instances.
     */
    public final boolean isItemIDAttribute()
    {
     return this == ITEM_ID;
    }
     public final boolean isItemRevIDAttribute()
     {
     return this == ITEM_REVISION_ID;
    }

     public final boolean isMultiFieldKeyAttribute()
     {
     return this == MULTIFIELDKEY_ID;
    }

     public final boolean isDescriptorAttribute()
     {
     return this == DESCRIPTOR_PROP;
    }
}
