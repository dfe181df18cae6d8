package com.solneno.cadpdm.soa.ipro;

import java.io.File;

/**
   Defines a Pro/E specialized operation element.

**/
public interface IProOperationElement {

   /**
      Get translated short file
    **/
   public File getShortFile();

   /**
      Set translated short file
    **/
   public void setShortFile(File f);

}
