package com.solneno.cadpdm;

/**
 *  <p>A BOM Action
 */
public class BOMAction {

  /**
   * The action defaults to UNKNOWN, but the constructor overwrites it with whatever is passed in,
   * including null.
   */
  private BOMLineAction blAction = BOMLineAction.UNKNOWN;
  private CADRelation cRel = null;
  private CADRelation bRel = null;

  /**
   *
   * @param cRel the cad relation
   * @param bRel the bom relation
   * @param blAction - action to take on bom line
   */
  public BOMAction(CADRelation cRel, CADRelation bRel, BOMLineAction blAction){
    this.blAction = blAction;
    this.cRel = cRel;
    this.bRel = bRel;
  }

  /**
   * Set the BOM Line Action
   * @param blAction the bom line action
   */
  public void setBOMLineAction(BOMLineAction blAction){
    this.blAction = blAction;
  }

  /**
   * Get the BOM Line Action
   * @return -the bom line action
   */
  public BOMLineAction getBOMLineAction(){
    return blAction;
  }

  /**
   * Get the BOM Relation
   * @return the BOM relation
   */
  public CADRelation getBOMRelation() {
    return bRel;
  }

  /**
   * Get the CAD Relation
   * @return the CAD relation
   */
  public CADRelation getCADRelation() {
    return cRel;
  }

  /**
   * Get Relation that defines the action.
   * @return the CAD relation if set, otherwise the BOM relation
   */
  public CADRelation getSyncRelation()
  {
    // The CAD relation takes precedence. The BOM relation is used only when no CAD relation is
    // set.
    if (cRel != null)
      return cRel;
    return bRel;
  }

  public String toString(){
    CADIdentifier cID = null;
    CADIdentifier bID = null;
    if (cRel != null)
      cID = cRel.getChild();
    if (bRel != null)
      bID = bRel.getChild();
    // An absent relation prints as "null", for example "null, X, add".
    return cID + ", " + bID + ", " + blAction;
  }
}
