package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * BOMLineAction help determine how to sync CAD relationship and PDM relationship.
 *
 * <p>
 * PDM relationship may not exist for a new bom line relation - as bom line relations
 * do not exist when CAD file is checked in.
 * </p>
 * <p>
 * <em>ADD</em> means when bom line does not exist in PDM. Create the bom line.
 * (same as PRESERVE if bom line exist in both CAD and PDM)
 * <p>
 * <em>DELETE</em> means when bom line relation does not exist in CAD.
 * Delete the bom line relation.
 * (same as PRESERVE if bom line exist in both CAD and PDM)
 * <p>
 * <em>PRESERVE</em> means do not do anything when bom line relation
 * exist in both CAD and PDM.
 * <p>
 * <em>AMBIGUOUS</em> means when bom line relation does not exist in PDM.
 * Assume bom line relation is added if CAD relation exists.
 * Assume bom line relation is deleted if CAD file was created before
 * last check in.
 * <p>
 *
 * <em>ARBITRARY</em> means when bom line relation exist in both CAD and PDM.
 * CAD is going to be the owner.
 * <p>
 * <em>REPLACE</em> means when the bom line does not exist in CAD, replace it
 * with an occurrence of the same child bom line with different quantity and
 * bom line characteristics. This only works for re-nesting.
 * <p>
 * <em>SUPPRESS</em> means suppress the child bom line.
 * <p>
 * <em>UNKNOWN</em> means cannot determine the relationship.
 * This is due to MISSING CAD Relationships.
 * 
 */
public class BOMLineAction extends EnumeratedType {

  /**
   * These ints are the factory values for the constants below. Keep each one unique and unchanged,
   * because it identifies its member.
   */
  public static final int ADD_INT           = 0;
  public static final int DELETE_INT        = 1;
  public static final int PRESERVE_INT      = 2;
  public static final int AMBIGUOUS_INT     = 3;
  public static final int ARBITRARY_INT     = 4;
  public static final int REPLACE_INT       = 5;
  public static final int SUPPRESS_INT      = 6;
  public static final int UNKNOWN_INT       = 7;
  public static final int NOP_INT           = 8;
  public static final int RESUME_INT        = 9;
  public static final int HIDE_INT          = 10;

  public static final BOMLineAction ADD;
  public static final BOMLineAction DELETE;
  public static final BOMLineAction PRESERVE;
  public static final BOMLineAction AMBIGUOUS;
  public static final BOMLineAction ARBITRARY;
  public static final BOMLineAction REPLACE;
  public static final BOMLineAction RESUME;
  public static final BOMLineAction SUPPRESS;
  public static final BOMLineAction HIDE;
  public static final BOMLineAction UNKNOWN;
  public static final BOMLineAction NOP;
  
  static {
    EnumeratedTypeFactory f =
        new EnumeratedTypeFactory("com.solneno.cadpdm.BOMLineAction");

    ADD = (BOMLineAction)f.getMember("add", ADD_INT);
    DELETE = (BOMLineAction)f.getMember("delete", DELETE_INT);
    PRESERVE = (BOMLineAction)f.getMember("preserve", PRESERVE_INT);
    AMBIGUOUS = (BOMLineAction)f.getMember("ambiguous", AMBIGUOUS_INT);
    ARBITRARY = (BOMLineAction)f.getMember("arbitrary", ARBITRARY_INT);
    REPLACE = (BOMLineAction)f.getMember("replace", REPLACE_INT);
    SUPPRESS = (BOMLineAction)f.getMember("suppress", SUPPRESS_INT);
    UNKNOWN = (BOMLineAction)f.getMember("unknown", UNKNOWN_INT);
    RESUME = (BOMLineAction)f.getMember("resume", RESUME_INT);
    NOP = (BOMLineAction)f.getMember("nop", NOP_INT);
    HIDE = (BOMLineAction)f.getMember("hide", HIDE_INT);
  }

  public BOMLineAction(String valueString, int valueInt ) throws ProgrammerException {
    super(valueString, valueInt );
    // Instances can be created only while static initialisation is still filling the constants.
    // After that, every construction throws.
    if (ADD != null && DELETE != null && PRESERVE != null && AMBIGUOUS != null &&
        ARBITRARY != null && REPLACE != null && SUPPRESS != null && NOP != null &&
        UNKNOWN != null && RESUME != null && HIDE != null)
    {
      throw new ProgrammerException("It is illegal to create more BOMLineAction instances");
    }
  }

  public int compareTo( Object obj ) throws ClassCastException {
    // The ordering is delegated to EnumeratedType. Passing any non-BOMLineAction throws a
    // ClassCastException.
    return super.compareTo( (BOMLineAction)obj );
  }

  /**
   * isAdd method
   * 
   * @return is the bomLineAction is Add
   */
  public final boolean isAdd()
  {
    // Identity comparison is valid because the constructor forbids any instance beyond the
    // constants.
    return this == ADD;
  }

  /**
   * isAddOrDeleteOrAmbiguous method
   * 
   * @return is the bomLineAction is one of three
   */
  public final boolean isAddOrDeleteOrAmbiguous()
  {
    // This groups the actions that imply a relation change or a possible one.
    return this == ADD || this == DELETE || this == AMBIGUOUS;
  }

  /**
   * isAddOrPreserve method
   * 
   * @return is the bomLineAction is add or preserve
   */
  public final boolean isAddOrPreserve()
  {
    return this == ADD || this == PRESERVE;
  }

  /**
   * isAmbiguous method
   * 
   * @return is the bomLineAction is ambiguous
   */
  public final boolean isAmbiguous()
  {
    return this == AMBIGUOUS;
  }

  /**
   * isAmbiguousOrArbitrary
   * 
   * @return is the bomLineAction Ambiguous or Arbitrary
   */
  public final boolean isAmbiguousOrArbitrary()
  {
    return this == AMBIGUOUS || this == ARBITRARY;
  }

  /**
   * isArbitrary
   * 
   * @return is the bomLineAction Arbitrary
   */
  public final boolean isArbitrary()
  {
    return this == ARBITRARY;
  }

  /**
   * isDelete
   * 
   * @return is the bomLineAction Delete
   */
  public final boolean isDelete()
  {
    return this == DELETE;
  }

  /**
   * isDeleteOrAmbiguous
   * 
   * @return is the bomLineAction Delete or Ambiguous
   */
  public final boolean isDeleteOrAmbiguous()
  {
    return this == DELETE || this == AMBIGUOUS;
  }

  /**
   * isNotUnknown
   * 
   * @return is the bomLineAction NotUnknown
   */
  public final boolean isNotUnknown()
  {
    return this != UNKNOWN;
  }

  /**
   * isPreserve
   * 
   * @return is the bomLineAction Preserve
   */
  public final boolean isPreserve()
  {
    return this == PRESERVE;
  }

  /**
   * isPreserveOrArbitrary
   * 
   * @return is the bomLineAction Preserve Or Arbitrary
   */
  public final boolean isPreserveOrArbitrary()
  {
    // These are the two actions where the bom line exists in both CAD and PDM.
    return this == PRESERVE || this == ARBITRARY;
  }

  /**
   * isReplace
   * 
   * @return is the bomLineAction Replace 
   */
  public final boolean isReplace()
  {
    return this == REPLACE;
  }

  /**
   * isSuppress
   * 
   * @return is the bomLineAction Suppress
   */
  public final boolean isSuppress()
  {
    return this == SUPPRESS;
  }

  /**
   * isHide
   * 
   * @return is the bomLineAction Hide 
   */
  public final boolean isHide()
  {
    return this == HIDE;
  }

  
  public final boolean isNOP()
  {
    return this == NOP;
  }

  /**
   * isUnknown
   * 
   * @return is the bomLineAction Unknown 
   */
  public final boolean isUnknown()
  {
    return this == UNKNOWN;
  }
  
  /**
   * isResume
   * 
   * @return is the bomLineAction Resume
   */
  public final boolean isResume()
  {
    return this == RESUME;
  }
}
