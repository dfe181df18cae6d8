/*
 * Maps between CADIdentifier values and the file type, file name and configuration triple that the
 * Creo toolkit uses, handing the type mapping in both directions to the
 * CADTypeCreoFileTypeConverter given at construction. Both toPEToolkitIdentifier methods set the
 * configuration name to null.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.FileUtil;
import com.solneno.util.ProgrammerCancelledException;

/**
 * Converts cad identifiers to Creo Identifiers and back.
 * 
 */
public class PEToolkitIdentifierConverterImpl implements PEToolkitIdentifierConverter
{
   private CADTypeCreoFileTypeConverter _cadTypeCreoModelTypeConverter = null;

   public PEToolkitIdentifierConverterImpl( CADTypeCreoFileTypeConverter cadTypeCreoModelTypeConverter )
   {
      _cadTypeCreoModelTypeConverter = cadTypeCreoModelTypeConverter;
   }

   @Override
   public PEToolkitIdentifier toPEToolkitIdentifier( CADIdentifier id, String cadFile )
         throws ProgrammerCancelledException
   {
      // The CAD type is looked up from the identifier's string form; cadFile is stored unchanged
      // as the file name.
      CreoModelfileType fileType =
         _cadTypeCreoModelTypeConverter.getCreoFileTypeFromCADType( id.toString());
      return new PEToolkitIdentifier( fileType, cadFile, null );
   }

   /**
    * @param elem
    * @return Creo Identifier
    * @throws ProgrammerCancelledException
    */
   @Override
   public PEToolkitIdentifier toPEToolkitIdentifier( OperationElement elem )
      throws ProgrammerCancelledException
   {
      // Uses the element's full CAD file path, not just its name, as the file name.
      String cadFile = elem.getCADFile().getPath();
      CreoModelfileType fileType =
         _cadTypeCreoModelTypeConverter.getCreoFileTypeFromCADType( elem.getCADIdentifier().toString() );
      return new PEToolkitIdentifier( fileType, cadFile, null );
   }

   @Override
   public CADIdentifier toCadIdentifier( PEToolkitIdentifier toolkitId )
      throws ProgrammerCancelledException
   {
      
      String name = toolkitId.getFileName();
      // Only element 0 of each FileUtil split is kept: the file name goes through pathAndVersion
      // and then pathAndExtension, and the result is paired with the CAD type mapped back from the
      // Creo file type.
      Object[] pathAndVer = FileUtil.pathAndVersion( name );
      String nameAndExt[] = FileUtil.pathAndExtension( (String)pathAndVer[0] );
      String cadType = _cadTypeCreoModelTypeConverter.getCADTypeFromCreoFileType( toolkitId.getFileType() );
      return new PEIdentifier( nameAndExt[0], cadType );
   }
}
