/*
 * Holds where an auxiliary file lives in Teamcenter: dataset name, suffix, type, named reference,
 * relation type and a single-dataset flag. Builders such as the pdm_location reader fill it
 * through the setters. Those setters store empty strings as "", except the relation type, which
 * goes back to its default.
 */
package com.solneno.cadpdm.iman.auxfile;

import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.util.ObjectUtil;

/**
 * Teamcenter (IMAN) location of an auxiliary file: dataset name, suffix,
 * type, named reference and relation type.
 */
public class IManAuxFileInfoImpl
   implements IManAuxFileInfo
{
   private String _datasetName = "";
   private String _datasetSuffix = "";
   private boolean _singleDataset = false;
   /**
    * Null means no dataset type, and getDatasetType then returns null rather than a string.
    */
   private PDMType _datasetType = null;
   private String _namedRefType = "";
   /**
    * Default relation, which setRelationType also restores whenever it is given an empty value.
    */
   private String _relationType = "IMAN_Rendering";



   public String getDatasetName()
   {
      return _datasetName;
   }


   public void setDatasetName( String name )
   {
      // Values that ObjectUtil.isEmpty reports as empty are stored as "", the same as the initial
      // value.
      if( ObjectUtil.isEmpty(name) ){
         name = "";
      }
      _datasetName = name;
   }


   public String getDatasetSuffix()
   {
      return _datasetSuffix;
   }


   public void setDatasetSuffix( String suffix )
   {
      if( ObjectUtil.isEmpty(suffix) ){
         suffix = "";
      }
      _datasetSuffix = suffix;
   }


   public boolean isSingleDataset()
   {
      return _singleDataset;
   }


   public void setSingleDataset( boolean single )
   {
      _singleDataset = single;
   }


   public String getDatasetType()
   {      
      return (_datasetType == null) ? null : _datasetType.getString();
   }
   
   public PDMType getDatasetTypeObject()
   {
      return _datasetType;      
   }

   public void setDatasetTypeObject(PDMType type)
   {
      _datasetType = type;
   }

   public String getNamedRef()
   {
      return _namedRefType;
   }


   public void setNamedRef( String type )
   {
      if( ObjectUtil.isEmpty(type) ){
         type = "";
      }
      
      _namedRefType = type;
   }


   public String getRelationType()
   {
      return _relationType;
   }


   public void setRelationType( String type )
   {
      // Unlike the other setters, an empty value resets to "IMAN_Rendering" instead of storing "".
      if( ObjectUtil.isEmpty(type) ){
         _relationType = "IMAN_Rendering";
      }else {
         _relationType = type;
      }
   }
}
