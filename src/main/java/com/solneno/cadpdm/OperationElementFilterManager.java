package com.solneno.cadpdm;

/**
 *  Returns collections of filters to be used.  
 */
public interface OperationElementFilterManager {

  /**
   * Looks up a filter by its name; the names returned by the get...FilterName methods below are
   * the system ones.
   */
  public OperationElementSimpleFilter getFilter(final String name)
    throws CADPDMException;



  //********************************************************************************************************
  //******************************  System Filters used by other operations  *******************************
  //********************************************************************************************************

  /** 
   * Returns a list of elements that originally 
   * exists in the vault and have no other filter.
   * Used for comparison with the JT Files and to Delete Items during a Cancel CO 
   */
  public OperationElementFilterList getCancelCheckOutFilter() throws CADPDMException;

  /**
   *  Returns the list of filters used for a check in operation, used by both check in and check in tree.
   */
  public OperationElementFilterList getCheckInFilter() throws CADPDMException;

  /**
   *  Returns the single operand check in filter
   */
  public OperationElementFilter getCheckInOperandFilter();

  /** 
   *  Returns the list of filters used for a check out operation. used by both check out and check out tree.
   */
  public OperationElementFilterList getCheckOutFilter() throws CADPDMException;

  /**
   *  Returns the list of filters used for getting the list of items after an update.
   */
  public OperationElementFilterList getUpdateModelFilter() throws CADPDMException;

  /**
   *  Returns the single operand check out filter
   */
  public OperationElementFilter getCheckOutOperandFilter();

  /** 
   *  Returns the list of filters used for an update operation. Used by update and update tree
   */
  public OperationElementFilterList getUpdateFilter() throws CADPDMException;

  /**
   *  Returns the single operand used to display items for update or check out or if they are in session
   */
  public OperationElementFilter getUpdateOperandFilter();

  /**
   * Returns the list of filters that are used when a the CAD is being asked to display a list of documents, like in a table.
   */
  public OperationElementFilterList getTableFilter() throws CADPDMException;



  //********************************************************************************************************
  //**********************************    System Filter names by type  *************************************
  //********************************************************************************************************
  
  public String getRequiredItemFilterName();
  /**
   * Each of these returns the name under which a system filter is registered, so it can be passed
   * to getFilter(String).
   */
  public String getInSessionFilterName();
  public String getModifiedInSessionFilterName();
  public String getNewInSessionFilterName();
  public String getCheckedOutByUserFilterName();
  public String getCheckedOutByOtherUserFilterName();
  public String getReleaseStatusFilterName();
  public String getItemTypeFilterName();
  public String getTextSearchFilterName();
  public String getIncludeDrawingFilterName();
  /**
   * New version and new revision are kept as separate filters, so each has its own name.
   */
  public String getNewVersionFilterName();
  public String getNewRevisionFilterName();
  /**
   * No drawings and no implied drawings are separate filters with separate names.
   */
  public String getNoDrawingsFilterName();
  public String getNoImpliedDrawingsFilterName();

}
