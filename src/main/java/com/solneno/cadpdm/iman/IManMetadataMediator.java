package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;

/**
 * Moves metadata both ways between an operation element and the mediator's own data.
 */
public interface IManMetadataMediator
{

  /**
   * update operation element with the mediator's data
   * @param elem
   * @throws CADPDMException 
   */
  OperationElement get(OperationElement elem) throws CADPDMException;
  
  /**
   * update the mediator's data with data from operation element
   * @param elem
   * @throws CADPDMException 
   */
  void set(OperationElement elem) throws CADPDMException;
  
  /**
   * update the metadata with data from operation element
   * @param elem
   * @throws CADPDMException 
   */
  void updateMetadata(OperationElement elem) throws CADPDMException;

  /**
   * Perform the IMan specific metadata conversion of a stamp
   * template before it is stamped.
   */    
  void updateStampMetadata(OperationElement elem) throws CADPDMException;
  
}//end class
