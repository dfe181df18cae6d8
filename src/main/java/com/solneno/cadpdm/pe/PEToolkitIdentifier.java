package com.solneno.cadpdm.pe;

/**
 * Holds what is needed to identify a PE file to a PE toolkit. Note:
 * this is a class specifically for Creo.
 */
public class PEToolkitIdentifier
{
   private CreoModelfileType _fileType = null;

   private String _fileName = null;

   private String _configName = null;

   public PEToolkitIdentifier( CreoModelfileType fileType, String file, String configName )
   {
      setFileType( fileType );
      setFileName( file );
      setConfigName( configName );
   }

   /**
    * @return the configName
    */
   public String getConfigName()
   {
      return _configName;
   }

   /**
    * @param configName
    *           the configName to set
    */
   public void setConfigName( String configName )
   {
      _configName = configName;
   }

   /**
    * @return the fileName
    */
   public String getFileName()
   {
      return _fileName;
   }

   /**
    * @param fileName
    *           the fileName to set
    */
   public void setFileName( String fileName )
   {
      _fileName = fileName;
   }

   /**
    * @return the fileType
    */
   public CreoModelfileType getFileType()
   {
      return _fileType;
   }

   /**
    * @param fileType
    *           the fileType to set
    */
   public void setFileType( CreoModelfileType fileType )
   {
      _fileType = fileType;
   }
}
