package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ProgrammerCancelledException;

/**
 * Interface that converts from a CAD identifier (part) to a PE Toolkit
 * identifier (part) or vice versa.
 * 
 */
public interface PEToolkitIdentifierConverter
{
   /**
    * Converts a cad identifier (e.g. part) into a struct that the creo toolkit
    * can use.
    * 
    * @param id
    *           Id to convert.
    * @param cadFile
    *           Name of the CAD File (may be different from id - for ex Creo
    *           should use the File name matching the CAD Id up to the "."
    * 
    * @return Creo representation of identifier.
    * @throws ProgrammerCancelledException
    */
   PEToolkitIdentifier toPEToolkitIdentifier( CADIdentifier id, String cadFile )
      throws ProgrammerCancelledException;
   
   /**
    * @param elem -
    *           The element to convert to a Creo Identifier
    * @return Creo representation of the identifier
    * @throws ProgrammerCancelledException
    */
   PEToolkitIdentifier toPEToolkitIdentifier( OperationElement elem )
   throws ProgrammerCancelledException;
   
   /**
    * Converts a Creo Identifier struct to the cad identifier
    * 
    * @param convert PE Identifier to convert
    * @return cad representation of the specified Creo Identifier
    */
   CADIdentifier toCadIdentifier( PEToolkitIdentifier convert )
      throws ProgrammerCancelledException;
   
}
