/*
 * Generates the two files a background export needs: an instruction file with one line of quoted
 * key=value pairs for each element that is exported or checked out, and a Windows batch or csh
 * script that runs the exporter program from the installation directory. The script's options are
 * drawn from the collection, its revision configuration, the configuration and the resource
 * bundle. The script names the instruction file as its last argument, so that file must exist
 * before the script runs. toInstructionString builds each instruction line, and
 * quoteScriptArgument escapes free text for the script.
 */
package com.solneno.cadpdm.soa.export;

import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.ResourceBundle;

public class SOABackgroundExportHelper extends BackgroundExportHelper
{
    /**
     * Keys written by toInstructionString, each followed by ="value".
     */
    public static final String KEY_ITEM_ID      = "item_id";
    public static final String KEY_ITEM_REV     = "item_revision_id";
    public static final String KEY_MODEL_NAME   = "model_name";
    public static final String KEY_MODEL_TYPE   = "model_type";
    public static final String KEY_CHECKOUT     = "checkout";
    public static final String KEY_EXPORT       = "export";
    
    /**
     * Resource bundle key whose value is the exporter program's path relative to the installation
     * directory.
     */
    private static final String DATA_EXPORTER_NAME = "com.solneno.cadpdm.soa.export.SOABackgroundExportHelper.dataName";
    
    /**
     * Also written into every instruction line, after the model and dataset pairs.
     */
    public static final String KEY_ITEM_UID = "item_uid";
    public static final String KEY_IS_ROOT_OF_OPERATION = "is_root_of_operation";
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.BackgroundExportHelper#writeInstructionFile(java.io.File, com.solneno.cadpdm.CheckOutCollection)
     */
    public File writeInstructionFile(File instrFile, CheckOutCollection c)
        throws CADPDMException
    {
        boolean fileAdded = false;
        // Checked before the stream is opened, since opening creates the file; the finally block
        // uses it to remove only a file this call created.
        boolean fileExists = instrFile.isFile();
        PrintWriter out = null;
        try
        {
            // Add instruction for each reserved/operand
        	FileSanitizer fileSanitizer = new FileSanitizerImpl();
            FileOutputStream fileOutputStream = fileSanitizer.newFileOutputStream(instrFile);
			// When the sanitizer yields no stream, nothing is written and no exception is raised;
			// instrFile is still returned.
			if( fileOutputStream != null ){
				out = new PrintWriter(fileOutputStream);
				Iterator iter = c.getIterator();
				while(iter.hasNext())
				{
					CheckOutElement elem = (CheckOutElement)iter.next();
					// Elements that are neither exported nor checked out get no line; if none
					// qualify, fileAdded stays false.
					if (elem.isOperand() || elem.isReserved())
					{
						fileAdded = true;
		
						String line = toInstructionString(elem);
						out.println(line);
					}
				}
			}
        }
        catch (Exception e)
        {
            // Any failure, including one from toInstructionString, reaches callers as a
            // PDMException naming the file.
            throw new PDMException("Error writing instruction file " +
                instrFile, e);
        }
        finally
        {
            try
            {
                // Closing flushes the PrintWriter; errors from close are ignored.
                if (out!=null)
                    out.close();
            }
            catch(Exception e){}
            // Example: a collection with no operand or reserved element and no prior file leaves
            // an empty new file, which is deleted here; a file that existed before is kept. The
            // path is returned either way.
            if (!fileAdded && !fileExists && instrFile.isFile())
                instrFile.delete();
        }
        return instrFile;
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.BackgroundExportHelper#writeScriptFile(java.io.File, java.io.File, com.solneno.cadpdm.CheckOutCollection)
     */
    public File writeScriptFile(File instrFile, File scriptFile,
        CheckOutCollection c) throws CADPDMException
    {
		// The cast needs an SOACheckOutCollection; any other collection type throws
		// ClassCastException here, before the try, so no file is opened.
		SOACheckOutCollection sc = (SOACheckOutCollection)c;
        // Every option is written as space, dash and name, plus ="value" when it has one, and the
        // whole exporter call stays on one line.
        String optionPrefix = " -";
        String assign = "=";
		String quote = "\"";
        PrintWriter out = null;
        try
        {
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			FileOutputStream fileOutputStream = fileSanitizer.newFileOutputStream(scriptFile);
			if( fileOutputStream != null ) {
				out = new PrintWriter(fileOutputStream);
			
				// Get OS specific program intro.
				if( FileUtil.isWindows() )
				{
					out.println("@echo off");
					// The batch script takes the login from its first argument, with %~1 removing
					// surrounding quotes.
					out.println("Set LOGIN=%~1");
					out.println("set LOGIN=%LOGIN:\"\"=\"%");  // Dequoting double quotes
				}
				else
				{
					out.println("#!/bin/csh -f");
					// The csh script joins all of its arguments into LOGIN.
					out.println("set LOGIN=\"$*\"");
				};
			
				ServiceManager sm = ServiceManagerHolder.get();
				ResourceBundle rb = sm.getResourceBundle();
				String exporterName = rb.getString(DATA_EXPORTER_NAME);
				File exporter = new File(sm.getInstallationDirectory(), exporterName);
			
				// Build start of line = path to exporter + login information
				out.print(quote);
				out.print(exporter.getAbsolutePath());
				out.print(quote);
				// The login is inserted unquoted, so its words reach the exporter as separate
				// arguments.
				if( FileUtil.isWindows() )
					out.print(" %LOGIN%");
				else
					out.print(" $LOGIN");
			
//        	Option: Set Summary report type ON
				String option = "summary";
				out.print(optionPrefix);
				out.print(option);

				//Option: arrangement name
				String srepName = sm.getCADOperationHandler().getCADArrangementName(c);

				// The arrangement option is left out when the CAD handler gives an empty name.
				if( !ObjectUtil.isEmpty(srepName))
				{
					option = "arrangement";
					out.print(optionPrefix);
					out.print(option);
					out.print(assign);
					out.print(quote);
					out.print(srepName);
					out.print(quote);
				}
			
//        	Option: Destination folder name
				option = "export_dir";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(c.getTargetDirectory().getAbsolutePath());
				out.print(quote);
			
//        	Option: log name
				option = "log";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(sm.getConfig().getExportLogFile());
				out.print(quote);
			
//        	Option: Setting export related
				option = "export_related";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				// The same isAddDependencies() flag later decides between delete_files and
				// skip_files.
				out.print(isAddDependencies());
				out.print(quote);
			
//        	Option: background export
				option = "backgroundexport";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print("true");
				out.print(quote);
			  
//        	Option: progress monitor
				option = "progressmonitor";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print("true");
				out.print(quote);
			
//        	Option: Check out related = false
				option = "checkout_related";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print("false");
				out.print(quote);
				
//				Option: revision configuration name
				SOARevConfiguration rc = sc.getSOARevConfiguration();
				String rule = rc.getRevisionRuleName();
				// No config option is written when the revision configuration has no rule name,
				// unlike the four relation flags that follow, which are always written.
				if (rule != null) {
					option = "config";
					out.print(optionPrefix);
					out.print(option);
					out.print(assign);
					out.print(quote);
					out.print(rule);
					out.print(quote);
				}
				
//				Option: precise as imprecise
				option = "precise_relation_is_imprecise";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(rc.isPreciseTreatedAsImprecise());
				out.print(quote);
				
//				Option: data master precise as imprecise
				option = rb.getString("com.solneno.cadpdm.soa.export.BulkExport.dataMasterImprecise");
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(rc.isPreciseTreatedAsImpreciseMaster());
				out.print(quote);
				
//				Option: as saved relation
				option = "as_saved_relation";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(rc.isAsSaved());
				out.print(quote);
				
//				Option: data master as saved relation
				option = rb.getString("com.solneno.cadpdm.soa.export.BulkExport.dataMasterAsSaved");
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(rc.isAsSavedMaster());
				out.print(quote);

//        	Option: Process all arrangement nodes (no_filters)
				option = "no_filters";
				out.print(optionPrefix);
				out.print(option);

				// Filter names
				OperationElementFilterList filterList = c.getFilter();

				// Each filter with a non-empty name adds its own -filter option, so two named
				// filters give two options and a null list gives none.
				if (filterList != null)
				{
					Iterator filterIter = filterList.getFilterIterator();
					while (filterIter.hasNext())
					{
						OperationElementSimpleFilter filter = (OperationElementSimpleFilter)filterIter.next();
						String filterName = filter.getName();
						if (!ObjectUtil.isEmpty(filterName))
						{
							option = "filter";
							out.print(optionPrefix);
							out.print(option);
							out.print(assign);
							out.print(quote);
							out.print(filterName);
							out.print(quote);
						}
					}
				}

//        	Option: levels (hierarchical traversal limit)
				int limit = InterruptibleOperationHelper.getLimit
					(InterruptibleOperationHelper.HierarchicalTraversalOperation.class);
				option = "levels";
				out.print(optionPrefix);
				out.print(option);
				out.print(assign);
				out.print(quote);
				out.print(limit);
				out.print(quote);
				
//        	Option: could be one of 2
//        	1. no deletion                           -skip_files
//        	2. no related & deletion added           -delete_files
				if (!isAddDependencies() && isDeleteFiles())
				{
					option = "delete_files";
					out.print(optionPrefix);
					out.print(option);
				}
				else
				{
					option = "skip_files";
					out.print(optionPrefix);
					out.print(option);
				}

//				Option: comment
				String comment = sc.getReason();
				// The comment and change id are quoted for the target shell, so quotes and other
				// special characters in them stay part of the argument.
				if (!ObjectUtil.isEmpty(comment))
				{
					option = "comment";
					out.print(optionPrefix);
					out.print(option);
					out.print(assign);
					out.print(quoteScriptArgument(comment));
				}
			
//				Option: change id
				String changeID = sc.getChangeID();
				if (!ObjectUtil.isEmpty(changeID))
				{
					option = "change_id";
					out.print(optionPrefix);
					out.print(option);
					out.print(assign);
					out.print(quoteScriptArgument(changeID));
				}
			
//        	Output: Path to instruction file
				out.print(" ");
				out.print(quote);
				out.print(instrFile.getAbsolutePath());
				out.print(quote);
				// The batch form discards both stdout and stderr, the csh form only stdout.
				if( FileUtil.isWindows() )
					out.print(" >nul 2>&1");
				else
					out.print(" > /dev/null");
				out.println();

			}
        }
        catch (Exception e)
        {
            throw new PDMException("Error writing script file " + scriptFile, e);
        }
        finally
        {
            try
            {
                if (out!=null)
                {
                    out.close();
                    // The script is marked executable only after the writer is closed; any
                    // exception from close or setExecutable is ignored.
                    FileUtil.setExecutable(scriptFile);
                }
            } catch(Exception e){}
        }
        return scriptFile;
    }
    
    /**
     * Quotes a free text value as one argument for the batch or csh script.
     */
    private static String quoteScriptArgument(String value)
    {
        // Line breaks become spaces so the value stays on the single command line.
        String v = value.replace('\r', ' ').replace('\n', ' ');
        // Batch form: quotes are doubled and % becomes %% so it cannot start a variable, e.g.
        // a"b%c becomes "a""b%%c".
        if( FileUtil.isWindows() )
            return "\"" + v.replace("\"", "\"\"").replace("%", "%%") + "\"";
        // csh form: the value goes in single quotes, and each embedded quote closes the string,
        // adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
        return "'" + v.replace("'", "'\\''") + "'";
    }

    /**
     * Builds an instruction file line from the SOACheckOutElement meta information.
     * @param elem The element from which to get meta information.
     * @return String The instruction line.
     * @throws Exception if something went awry.
     */
    public static String toInstructionString(CheckOutElement elem) throws Exception
    {
        // Pairs are separated by single spaces in a fixed order: export, checkout, item_id,
        // item_revision_id, model_name, model_type, optional dataset_version, item_uid,
        // is_root_of_operation.
        StringBuffer buf = new StringBuffer();
        String op = "=";
		String quote = "\"";

        /* export="true/false" */
        buf.append(KEY_EXPORT).append(op).append(quote).
            append(elem.isOperand()).append(quote);
        
        /* checkout="true/false" */
        buf.append(" ").append(KEY_CHECKOUT).append(op).append(quote).
            append(elem.isReserved()).append(quote);

        String itemID = SOAItemHelper.getExistingItemID(elem);
        String revID = SOAItemHelper.getExistingRevID(elem);

        /* item_id="xxxxx" */
        itemID = InstructionFileReader.replaceTokenDelimiter(itemID);
		// replaceTokenDelimiter is applied to the id, revision, model name and type; item_uid and
		// dataset_version are appended without it.
		buf.append(" ").append(KEY_ITEM_ID).append(op).
			append(quote).append(itemID).append(quote);

        /* item_revision_id="xxxxx-yyy" */
        revID = InstructionFileReader.replaceTokenDelimiter(revID);
        buf.append(" ").append(KEY_ITEM_REV).append(op).
            append(quote).append(revID).append(quote);

        /* model_name="xxxxx-yyy asm.asm.1" */
		SOAConfig cfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        String modelName = SOADatasetHelper.getName(elem);

        //Replace token delimiter if the name contains it.
		modelName = InstructionFileReader.replaceTokenDelimiter(modelName);
        // Truncation runs after delimiter replacement and only when cfg.getIManLongNames() is
        // true.
        if(cfg.getIManLongNames()) {
        	modelName = SOADatasetHelper.truncateName(modelName);
        }
        buf.append(" ").append(KEY_MODEL_NAME).append(op).
        	append(quote).append(modelName).append(quote);

        /* model_type="asm" */
        /* model_type is taken from the CAD identifier */
        String modelType = elem.getCADIdentifier().getCADType().getString();
        modelType = InstructionFileReader.replaceTokenDelimiter(modelType);      
        buf.append(" ").append(KEY_MODEL_TYPE).append(op).
        	append(quote).append(modelType).append(quote);
        
        /* dataset_version, only when a component dataset version is known */
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        // The cast requires the element's PDM info to be an SOAInfo; dataset_version appears only
        // when that info holds a component dataset version.
        if(info.getIMANComponentDatasetVersion() != null) {        	
        	String datasetVersion = String.valueOf(SOADatasetHelper.getDatasetVersion(info.getIMANComponentDatasetVersion()));
            buf.append(" ").append("dataset_version").append(op).
            	append(quote).append(datasetVersion).append(quote);
        }
        
        
        String itemUID = SOAItemHelper.getExistingItemUID(elem);

        buf.append(" ").append(KEY_ITEM_UID).append(op).
		    append(quote).append(itemUID).append(quote);
        /* boolean value indicating whether the element is a root of the operation */
        boolean isRootOfOperation = elem.isRootOfOperation(); 
        buf.append(" ").append(KEY_IS_ROOT_OF_OPERATION).append(op).append(quote).append(isRootOfOperation).append(quote);
     
        // No line terminator is added; writeInstructionFile uses println for that.
        return buf.toString();
    }
    
}
