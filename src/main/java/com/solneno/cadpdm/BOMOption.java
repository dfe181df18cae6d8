package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * The following describes how CAD files that are in the physical BOM but do not
 * exist in Windchill, are to be handled.
 * <ul>
 * <li>PRESERVE - Keep the PDM BOM data and add the CAD BOM data to the existing 
 * PDM BOM.</li>
 * <li>DELETE - Delete the BOM data from PDM and create new PDM BOM data from  
 * the CAD BOM.</li>
 * </ul>
 *
 */
public class BOMOption extends EnumeratedType {

  public static final int PRESERVE_INT      = 0;
  public static final int DELETE_INT        = 1;

  public static final BOMOption PRESERVE;
  public static final BOMOption DELETE;

  static {
    EnumeratedTypeFactory f =
        new EnumeratedTypeFactory("com.solneno.cadpdm.BOMOption");

    PRESERVE = (BOMOption)f.getMember("preserve", PRESERVE_INT);
    DELETE = (BOMOption)f.getMember("delete", DELETE_INT);
  }

  public BOMOption(String valueString, int valueInt ) throws ProgrammerException {
    super(valueString, valueInt );
    // This stops new instances after initialisation, so == comparisons in the predicates stay
    // valid.
    if (PRESERVE != null && DELETE != null)
    {
      throw new ProgrammerException("Illegal to create more BOMOption instances");
    }
  }

  public int compareTo( Object obj ) throws ClassCastException {
    // The ints are 0 and 1, so the subtraction returns -1, 0 or 1 and cannot overflow. A
    // non-BOMOption argument throws a ClassCastException.
    return getInt() - ((BOMOption)obj).getInt();
  }
  
  /**
   * <b>isPreserve</b> 
   * @return true if the option is to preserve the contents
   * of the BOM already in PDM.
   */
  public final boolean isPreserve()
  {
    return this == PRESERVE;
  }

  /**
   * <b>isDelete</b> 
   * @return true if the option is to remove the contents
   * of the BOM already in PDM replacing it with the contents in CAD
   */
  public final boolean isDelete()
  {
    return this == DELETE;
  }
}
