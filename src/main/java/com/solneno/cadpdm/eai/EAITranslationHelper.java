/*
 * Derives the option strings and the command phase used for an EAI translation from two inputs: a
 * static translator argument, and the current ServiceManager's configuration and operation type.
 * The translator argument is state shared by every caller in the process. setTranslatorArgument
 * writes it, and getTranslatorCmdLineOption and the three is-checks read it, so it has to be set
 * before those are asked about a given translation. A monolithic JT assembly config switches the
 * structure option and drops the writeWhichFiles list. The command phase depends on whether the
 * service manager is in swim mode and whether the operation is ETS.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

public class EAITranslationHelper
{


   /**
    * Starts empty, so until it is set getTranslatorCmdLineOption returns +singlePart and all three
    * is-checks return false.
    */
   private static String _translatorArgument = "";

   private static String EAI_STRUCTURE_OPTION_MONOLITHIC = "MONOLITHIC";
   private static String EAI_STRUCTURE_OPTION_MULTICAD = "MULTICAD";
   private static String EAI_WRITEWHICHFILES_MULTICAD = "writeWhichFiles = \"JTPARTS,PLMXML\"";
   private static String EAI_COMMAND_LINE_OPTION_SINGLE_PART = "+singlePart";
   private static String EAI_COMMAND_LINE_OPTION_SUB_ASM = "+subAssemblies";

   // Assembly translator names compared against the translator argument
   private static String EAI_ASSEMBLY_ONLY = "This Assembly Only";
   /**
    * Holds the same text as EAI_COMMAND_LINE_OPTION_SUB_ASM, so an argument of "+subAssemblies"
    * matches this name exactly.
    */
   private static String EAI_ASSEMBLY_AND_SUBASSEMBLY_ONLY = "+subAssemblies";
   private static String EAI_SUBASSEMBLY_CHILDPARTS = "+subAssemblies + parts";

   private static final AuxFileCommandPhase _defaultEAICommandPhase = AuxFileCommandPhase.IN_DIRECTORY;

   private static boolean isMonolithic()
   {
      boolean result = false;

      ServiceManager sm = ServiceManagerHolder.get();

      // get whether config is monolithic or multicad
      if (sm.getConfig().getJTAssemblyMonolithic()){
         result = true;
      }
      
      return result;
   }

   public static String getTranslatorArgument()
   {
      return _translatorArgument;
   }

   public static void setTranslatorArgument(String arg)
   {
      _translatorArgument = arg;
   }
   
   public static String getStructureoption()
   {
      // MULTICAD is the default and is replaced only when the config reports a monolithic JT
      // assembly.
      String result = EAI_STRUCTURE_OPTION_MULTICAD;

      if(isMonolithic()){
         result = EAI_STRUCTURE_OPTION_MONOLITHIC;
      }
      return result;
   }

   public static String getWriteWhichFilesOption()
   {
      String result = EAI_WRITEWHICHFILES_MULTICAD;

      if(isMonolithic())
      {
            // In monolithic mode the JTPARTS/PLMXML file list is replaced by StringUtil's
            // empty-replacement string.
            result = StringUtil.getEmptyReplacementString();
      }
      return result;
   }

   public static String getTranslatorCmdLineOption()
   {

      String result = EAI_COMMAND_LINE_OPTION_SINGLE_PART;

      ServiceManager sm = ServiceManagerHolder.get();
      // if ETS, use the translator argument to determine which translation was picked
      if (!ObjectUtil.isEmpty(_translatorArgument) && sm.getOperationType().ETS())
         {
            if (!_translatorArgument.equalsIgnoreCase(EAI_ASSEMBLY_ONLY))
                  result = EAI_COMMAND_LINE_OPTION_SUB_ASM;
            
         }

      return result;
   }

   public static String getEAIEmptyString()
   {
      return StringUtil.getEmptyReplacementString();
   }

   public static boolean isAssemblyOnly()
   {
      return(_translatorArgument.equalsIgnoreCase(EAI_ASSEMBLY_ONLY));
   }

   public static boolean isAssemblyandSubAssembly()
   {
      return(_translatorArgument.equalsIgnoreCase(EAI_ASSEMBLY_AND_SUBASSEMBLY_ONLY));
   }

   public static boolean isSubAssemblyandChildParts()
   {
      return(_translatorArgument.equalsIgnoreCase(EAI_SUBASSEMBLY_CHILDPARTS));
   }


   public static AuxFileCommandPhase getEAICommandPhase()
   {
      AuxFileCommandPhase result =_defaultEAICommandPhase;

      ServiceManager sm = ServiceManagerHolder.get();
      // Only a swim session running a non-ETS operation moves to IN_CAD; every other combination
      // stays IN_DIRECTORY.
      if(sm.isSwim()){
         if(!sm.getOperationType().ETS())
         {
            result = AuxFileCommandPhase.IN_CAD;
         }
      }

      return result;
   }
}
