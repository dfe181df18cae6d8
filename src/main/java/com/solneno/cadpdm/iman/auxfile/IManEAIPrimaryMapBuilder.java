package com.solneno.cadpdm.iman.auxfile;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.eai.EAIAbstractPrimaryMapBuilder;
import com.solneno.cadpdm.iman.IManAuxFileInfo;

/**
 * EAI primary map builder that places the file as a JT part in a
 * single DirectModel dataset.
 */
public abstract class IManEAIPrimaryMapBuilder
   extends EAIAbstractPrimaryMapBuilder
{
   /**
    * Assumes info is an IManAuxFileInfo; any other AuxFileInfo causes a ClassCastException.
    */
   protected void initPDMLocation( AuxFileInfo info )
   {
      IManAuxFileInfo imanInfo = (IManAuxFileInfo) info;
      
      imanInfo.setNamedRef("JTPART");
      imanInfo.setRelationType("IMAN_Rendering");
      imanInfo.setDatasetTypeObject(TypeFactory.getFactory().getPDMType("DirectModel"));
      // One DirectModel dataset holds the JT part rather than one dataset per file.
      imanInfo.setSingleDataset(true);
   }
}
