package com.solneno.cadpdm;

/**
 * A single named filter applied to each parent, relation and document triple of an operation.
 */
public interface OperationElementSimpleFilter {
  
  //********************************************************************************************************
  //**************************************    Class Attributes   *******************************************
  //********************************************************************************************************
  
  public String getName();
  /**
   * The name is the key that OperationElementFilterManager.getFilter(String) looks filters up by.
   */
  public void setName(final String name);

  /**
   * The id is kept apart from the name, so a filter's id can change without changing its lookup
   * key.
   */
  public String getId();
  public void setId(final String id);
  


  //********************************************************************************************************
  //********************************************    Methods    *********************************************
  //********************************************************************************************************

  /**
   * Filters the parent and document pair.
   * The checking here is done on the parent item and then
   * based to the user settings the document can be added to the filter 
   * @throws CADPDMException 
   */
  public void evaluate(  final OperationElement parent,  final CADRelation relation,  final OperationElement document ) throws CADPDMException;

}
