/*
 * Renames a Pro/ENGINEER model tracked in Teamcenter and updates parent models that reference it,
 * by filling AbstractRename's hooks with SOA record and helper objects and Pro/ENGINEER
 * operations. main installs the service-manager singletons, parses arguments, opens a log file in
 * the rename directory, loads the native async library and connects. Inside an SOA bracket it then
 * processes the record file and runs renameAndUpdate. The Record returned by getRecord pairs each
 * parent with its old and new child identifiers, and the CAD hooks read it. The work directory is
 * deleted only when the run ends with status 0.
 */
package com.solneno.ipemsoarename;

import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEExceptionPrinter;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.rename.AbstractRename;
import com.solneno.cadpdm.rename.PDMRenameHelper;
import com.solneno.cadpdm.rename.Record;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAExceptionPrinter;
import com.solneno.cadpdm.soa.SOAGroupMemberManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.SOASessionReplacementString;
import com.solneno.cadpdm.soa.rename.SOARecord;
import com.solneno.cadpdm.soa.rename.SOARenameHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.EchoLog;
import com.solneno.util.ExceptionPrinterCollection;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class Rename extends AbstractRename {
	/**
	 * Set once in main; the catch blocks read it for showSummary and the finally block reads it
	 * for the directory to delete.
	 */
	public static Rename r = null;

	/**
	 * Resource-bundle keys: the progress keys go to the operation monitor, and the two
	 * open-failure keys are looked up with rb.getString before alerting.
	 */
	private static final String MSG_RENAME_OPERATION_PROGRESS = "com.solneno.ipemsoarename.Rename.msgRenameOperationProgress";
	private static final String MSG_CONNECT_TEAMCENTER_PROGRESS = "com.solneno.ipemsoarename.Rename.msgConnectToTeamcenterProgress";
	private static final String MSG_START_PROE_PROGRESS = "com.solneno.ipemsoarename.Rename.msgStartingProEProgress";
	private static final String MSG_CLOSE_PROE_PROGRESS = "com.solneno.ipemsoarename.Rename.msgClosingProEProgress";
	private static final String MSG_NOT_ABLE_TO_OPEN_IN_SESSION = "com.solneno.ipemsoarename.Rename.msgNotAbleToOpenInSession"; 
	private static final String MSG_NOT_ABLE_TO_OPEN_PARENT_IN_SESSION = "com.solneno.ipemsoarename.Rename.msgNotAbleToOpenParentInSession";
	private static final String MSG_COULDNOT_CONNECT = "com.solneno.ipemsoarename.Rename.msgNotConnectToTeamcenter";
	
	/**
	 * Installing the SOA record and helper here makes getRecord and getPDMRenameHelper return
	 * SOA-specific objects for every hook below.
	 */
	public Rename()
	{
		setRecord(new SOARecord());
		setPDMRenameHelper(new SOARenameHelper());
	}
	

	/**
	 * oldID is ignored and the result depends only on newID, so callers pass (newID, oldID) and
	 * then (oldID, newID) to get both CAD identifiers.
	 */
	protected CADIdentifier getCADIdentifier(PDMIdentifier newID, PDMIdentifier oldID) throws Exception
	{
		ServiceManager sm = ServiceManagerHolder.get();
		return sm.getCADIdentifier(newID);
	}
	
	/**
	 * Opens the root (through its generic's file when it is a family instance with a master
	 * element) and alerts and throws if that fails. It renames only when no master element exists
	 * for the renamed model, then saves the whole collection.
	 */
	protected void renameModelInCAD(CheckOutCollection c, PDMIdentifier oldID, CADIdentifier newCADID, CheckOutElement root) 
		throws ReportedException, Exception
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		AlertHandler ah = sm.getAlertHandler();
		PEOperationHandler pe = (PEOperationHandler) sm
				.getCADOperationHandler();
		
		LogHolder.log(Log.INFO, "Retrieve ", oldID, " into Pro/ENGINEER");
		boolean isChildOpened = openModelInCAD(root);
		
		if(!isChildOpened)
		{
			ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_NOT_ABLE_TO_OPEN_IN_SESSION),
					new Object[] { root }));
			LogHolder.log(Log.ERROR, "Unable to open:", root);
			// ReportedException means the user was already told; main's catch sets status 1 and
			// shows the summary without logging a stack trace.
			throw new ReportedException();
		}
		
		LogHolder.log(Log.INFO, "Rename ", oldID, " to ", getNewName());
		if(getMasterElemForRenamedModel(root)==null)
		{
			pe.rename(root, newCADID);
		}
		pe.save(c, null);
		LogHolder.log(Log.INFO, "Saved renamed model to file ", root.getCADFile());
	}
	
	/**
	 * Returns the reserved elements after resetting their CAD relations. A non-master root gets
	 * its first master relation's old name set to name plus "." plus type, so name "bracket" and
	 * type "prt" give "bracket.prt"; every other reserved element gets a null relation.
	 */
	protected java.util.List setOldNameOnRelation(CheckOutCollection c, CheckOutElement root, CADIdentifier newCADID) 
		throws Exception
	{
		List elemList = new ArrayList();
		for (Iterator iter = c.getIterator(); iter.hasNext();)
		{
			CheckOutElement elem = (CheckOutElement) iter.next();
			if(elem.isReserved())
			{
				elemList.add(elem);
			}
		}
		
		// Distinct top generics of renamed instances, so each generic's family-table comparables
		// are fetched once even if it appears several times.
		ArrayList topGens = new ArrayList();
		for (Iterator iter = elemList.iterator(); iter.hasNext();)
		{
			OperationElement p = (OperationElement) iter.next();
			if(p.equals(root) && !p.isMaster())
			{
				// Index 0 requires a non-master root to carry at least one master relation.
				CADRelation rel = p.getMasterRelations()[0];
				rel.setOldName(newCADID.getCADName()+"."+ newCADID.getCADType());
				setOldNameInCADRelation(p, rel);
				
				OperationElement tGen = p.getOperationCollection().getMaster(p);
				if(!topGens.contains(tGen))
				{
					topGens.add(tGen);
				}
			}
			else
			{
				setOldNameInCADRelation(p, null);
			}
		}
		
		if(topGens!=null && topGens.size()>0)
		{
			for(Iterator topGensIter = topGens.iterator(); topGensIter.hasNext();)
			{
				OperationElement tGen = (OperationElement) topGensIter.next();
				// The returned comparables are discarded; only the call itself is needed here.
				PEModelHelper.getCADFamilyTableComparables(tGen);
			}
		}
		return elemList;
	}
	
	/**
	 * Searches for master parents from the root's identifier, or from its generic's identifier
	 * when the root is an instance whose master is in the collection. Those parents' dependencies
	 * are then added from the collection. The casts require IManIdentifier instances.
	 */
	protected Collection collectMasterParents(CheckOutCollection c, CheckOutElement root) 
		throws ReportedException, Exception
	{
		IManIdentifier topGenericId = (IManIdentifier)root.getPDMInfo().getPDMIdentifier();
		if (!(root.isMaster()))
		{
			OperationElement topGen = c.getMaster(root);
			if(topGen!=null)
			{
				topGenericId = (IManIdentifier)topGen.getPDMInfo().getPDMIdentifier();
			}
		}
		
		PDMRenameHelper pdmRenHel = getPDMRenameHelper();
		Collection masterParentsToUpdate = pdmRenHel.findMasterParents(
				topGenericId, getRecord());
		pdmRenHel.findMasterDependencies(masterParentsToUpdate, c);
		return masterParentsToUpdate;
	}
	
	/**
	 * Returns true only when the parent must be reopened in CAD. False when the new child is not
	 * in the collection (with a warning that tells a revision-rule hit on the old ID apart from a
	 * miss on both). Also false when the parent is an instance whose master dependency is the new
	 * child; that case is marked complete.
	 */
	protected boolean checkAndUpdateRecordsForRename(CheckOutCollection c, 
		PDMIdentifier parentID, CheckOutElement root) 
		throws Exception
	{
		Record _record = getRecord();
		PDMIdentifier newID = _record.getNewChild(parentID);
		PDMIdentifier oldID = _record.getOldChild(parentID);
		
		CADIdentifier newCADID = getCADIdentifier(newID, oldID);
		CADIdentifier oldCADID = getCADIdentifier(oldID, newID);
		
		OperationElement childElem = c.get(newCADID);
		if(childElem==null)
		{
			if(c.get(oldCADID)!=null)
			{
				LogHolder.log(Log.WARNING,
					"Revision rule found ", oldCADID, " instead of ", newCADID, " for ", parentID);
				LogHolder.log(Log.WARNING, 
						"All revisions of ", oldCADID, " should be renamed");
			}
			else
			{
				LogHolder.log(Log.WARNING,
					"Revision rule did not find ", oldCADID, " or ", newCADID, " for ", parentID);
				LogHolder.log(Log.WARNING,					
					parentID, " will not be updated");
			}
			return false;
		}
		
		// An instance that shares its generic's file takes the new name when the generic is
		// renamed, so no separate parent update is done.
		if(!root.isMaster() && root.getMasterDependency().equals(newCADID))
		{
			LogHolder.log(Log.INFO, parentID, " contained in same file as ", newCADID);
			LogHolder.log(Log.INFO, parentID, " assumed updated");
			_record.setUpdateComplete(parentID);
			return false;
		}
		return true;
	}
	
	/**
	 * Opens the child and renames it and its file back to the old name so the parent can be
	 * retrieved against the reference it stores. It then renames the child to the new name and
	 * saves the collection with the parent in session. It expects checkAndUpdateRecordsForRename
	 * to have returned true for this parent; otherwise childElem is null.
	 */
	protected void updateParentsInCAD(CheckOutCollection c, 
			PDMIdentifier parentID, CheckOutElement root)
		throws ReportedException, Exception
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		AlertHandler ah = sm.getAlertHandler();
		PEOperationHandler pe = (PEOperationHandler) sm
					.getCADOperationHandler();
		
		Record _record = getRecord();
		PDMIdentifier newID = _record.getNewChild(parentID);
		PDMIdentifier oldID = _record.getOldChild(parentID);
		
		CADIdentifier newCADID = getCADIdentifier(newID, oldID);
		CADIdentifier oldCADID = getCADIdentifier(oldID, newID);
		
		OperationElement childElem = c.get(newCADID);
		
		// The child may not have a CAD file set yet
		File fChild = null;
		if(childElem.getCADFile()!=null)
		{
			fChild	= childElem.getCADFile().getFile();
		}
	
		LogHolder.log(Log.INFO, "Retrieve child ", newCADID, " into Pro/ENGINEER");
		pe.open(childElem);
		LogHolder.log(Log.INFO, "Temporarily return child ", newCADID, " to old name ", oldCADID);
		pe.rename(childElem, oldCADID);
		
		// Change the child's file name to match its old model name
		if(fChild!=null)
		{
			// File name PEModelHelper derives for the child now that it carries its old model
			// name; the same call in the failure branch gives the path to move back.
			String fTemp = PEModelHelper.getFileName(childElem);
			LogHolder.debug("Renaming file ", fChild, " to ", fTemp);
			if(fTemp!=null)
			{
				fChild.renameTo(new File(fTemp));
			}
		}
		
		LogHolder.log(Log.INFO, "Retrieve parent ", parentID, " into Pro/ENGINEER");
		boolean isParentOpened = pe.open(root);
		// This branch returns without saving and without throwing, so the parent is left unchanged
		// on disk.
		if(!isParentOpened)
		{
			ah.alert(AlertHandler.ERROR, StringUtil.replace(rb.getString(MSG_NOT_ABLE_TO_OPEN_PARENT_IN_SESSION),
					new Object[] { root }));
			LogHolder.log(Log.ERROR, "Unable to open the parent:", root);
			// Give the child back its file and its new name before leaving this parent.
			if(fChild!=null)
			{
				String fTemp = PEModelHelper.getFileName(childElem);
				if(fTemp!=null)
				{
					new File(fTemp).renameTo(fChild);
				}
			}
			pe.rename(childElem, newCADID);
			return;
		}
		
		LogHolder.log(Log.INFO, "Change child ", oldCADID, " back to new name ", newCADID);
		// Renaming back while the parent is in session lets the parent's reference follow the
		// child before pe.save writes the collection.
		pe.rename(childElem, newCADID);
		
		pe.save(c, null);
		LogHolder.log(Log.INFO, "Saved parent ", parentID, " to file ", root.getCADFile());
	}
	
	/**
	 * Gives every reserved element a null old-name relation and returns those elements.
	 */
	protected java.util.List updateCADRels(CheckOutCollection c) 
		throws Exception
	{
		List elemListParent = new ArrayList();
		
		for (Iterator iter = c.getIterator(); iter.hasNext();)
		{
			CheckOutElement elem = (CheckOutElement) iter.next();
			if(elem.isReserved())
			{
				elemListParent.add(elem);
			}
		}
		
		for (Iterator iter = elemListParent.iterator(); iter.hasNext();)
		{
			OperationElement p = (OperationElement) iter.next();
			setOldNameInCADRelation(p, null);
		}
		return elemListParent;
	}
	
	protected void startCAD() throws Exception
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();

		om.update(MSG_START_PROE_PROGRESS);
		
		startPro();
	}
	
	protected void endCAD()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		
		om.update(MSG_CLOSE_PROE_PROGRESS);
		
		endPro();
		LogHolder.log(Log.INFO, "Pro/ENGINEER session ended");	
	}
	
	/**
	 * Launches Pro/ENGINEER in async mode; "-i:rpc_input" is always passed, and "-g:no_graphics"
	 * is added when graphics are off in the config. The two session options are set on a
	 * best-effort basis: a failure is logged at debug level and startup goes on.
	 */
	private void startPro() throws Exception
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PEConfig cfg = (PEConfig) sm.getConfig();
        String cmd = cfg.getPECommand();
        String textPath = cfg.getPEMessageDirectory();
        String args[] = null;
        if (cfg.getPEGraphics())
        {
            args = new String[] {"-i:rpc_input"};
        }
        else
        {
            args = new String[] {"-g:no_graphics", "-i:rpc_input"}; // -g: for no graphics!
        }
	        
		PEAsyncHelper.start(cmd, args, textPath);
		LogHolder.log(sm.getCADOperationHandler().getVersionInfo());
		
		try
		{
			Session s = PEServiceManagerHolder.get().getSession();
			s.SetConfigOption("disable_search_path_check", "yes");
			s.SetConfigOption("override_store_back", "no");		
		}
		catch(Exception e)
		{
			LogHolder.debug("Cannot set config option: ", e);
			LogHolder.log(Log.DEBUG, e);
		}
		

	}
	
	/**
	 * main's finally block also calls PEAsyncHelper.close, so a run that reaches endCAD closes the
	 * session twice.
	 */
	private void endPro()
	{
		PEAsyncHelper.close();
	}
	
	/**
	 * Arguments are parsed before the log exists because the log path is built from the rename
	 * directory. Login-dependent arguments are parsed only after a connection succeeds.
	 */
	public static void main(String[] args) 
	{
		// Set to 1 on a failure, including a failed connection, so the work directory is kept.
		int status = 0;
		
		PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
		SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
		ServiceManager sm = new ServiceManagerImpl(Rename.class);
		ServiceManagerHolder.set(sm);
		
		AlertHandler ah = sm.getAlertHandler();
		
		r = new Rename(); 
		parseArgumentsBeforeLog(args, r);

		try
		{
			GUIUtil.setNativeLookAndFeel();

			sm.setOperationType(OperationType.UTILRENAME);
		
			sm.setUtilityCacheWorksapceManager();

            ExceptionUtil.setExceptionPrinter(new ExceptionPrinterCollection(
                new SOAExceptionPrinter(), new PEExceptionPrinter()));
	
	        Config cfg = sm.getConfig();
			
			int logLevel = cfg.getLogSuppress();
			
			// Levels below 3 are raised to 3: a configured 1 becomes 3, while 5 stays 5.
			if(logLevel <3)
			{
				logLevel = 3;
			}
			
			// Log file goes into the rename directory
			String logFilePath = r.getRenameDirectory() + File.separator + "ipemrename.txt";
			String logName = cfg.getLogFile(logFilePath);
			r.setLogFileName(logName);
	        LogHolder.set( new EchoLog( logName ) );
			
			LogHolder.setLogging(true);
			LogHolder.setSuppressionLevel(logLevel);

			LogHolder.log(ServiceManagerHolder.get().getVersionInfo());
			LogHolder.debug(System.getProperties());
			LogHolder.log(cfg);
			
	      SOAConfig icfg =
	          (SOAConfig) ServiceManagerHolder.get().getConfig();
	      
			String echo = parseArgumentsAfterLog(r);
			LogHolder.log(Log.INFO, "Arguments:", echo);
			
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			GUIUtil.setTitleResources(rb, new SOASessionReplacementString());
	        OperationMonitor om = sm.getOperationMonitor();
			
			// With no GUI the monitor is never started, although later update calls still go to
			// it.
			if (r.isNoGUI())
			{
				sm.setGraphical(false);
			}
			else
			{
				om.enable(null);
				om.start(MSG_RENAME_OPERATION_PROGRESS, -1);
			}
			
			// Load the native Pro/ENGINEER async library
			String dll = "pfcasyncmt";
			
			// A missing library throws UnsatisfiedLinkError, an Error that none of the Exception
			// catches below handle; the finally block still runs.
			System.loadLibrary(dll);
			LogHolder.debug("Library ", dll, " loaded");
			
			om.update(MSG_CONNECT_TEAMCENTER_PROGRESS);
			// connect may end the process with exit code 1 itself when no database information is
			// found.
			boolean connected = r.connect();
			if (connected)
			{
			    r.postLoginValidateType();
			    r.setAutoRenameItemID  ( icfg.getIManAutoRenameItemID() );
			    r.setAutoRenameItemName( icfg.getIManAutoRenameItemName() );
			    r.setAutoRenameOther   ( icfg.getIManAutoRenameOther() );
			    r.setExactLength       ( icfg.getIManAutoRenameOtherExactLength() );
			    
				r.parseArgumentAfterLogin();
			
				// Record processing and renameAndUpdate run inside one SOA bracket, which is
				// closed before the summary is shown.
				SOABracketHelper.openBracket();			
				processRecordFile(r);
		
				r.renameAndUpdate();
				
				SOABracketHelper.closeBracket();
				
				r.showSummary();

				LogHolder.log(Log.INFO, "Disconnecting from Teamcenter");
				status = 0;
			}
			else
			{
				ah.alert(AlertHandler.ERROR, MSG_COULDNOT_CONNECT);
				LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
				status = 1;
			}
		}
		catch (ReportedException e)	
		{
			status = 1;
			r.showSummary();
		}
		catch (UserInterruptException e)
		{
			LogHolder.log(Log.ERROR, "Rename operation cancelled by user.");
			LogHolder.log(Log.DEBUG, e);
			status = 0;
		}
		catch (Exception e)
		{
			LogHolder.log(e);
			status = 1;
			r.showSummary();
		}
		finally
		{
			// Shutdown runs on every path that reaches it. A failure to delete the directory is
			// logged only at debug level and does not change the exit status.
			sm.getOperationMonitor().disable();
			sm.shutdown();
			PEAsyncHelper.close();
			
			if(status==0)
			{
				try
				{
					FileUtil.deleteDir(r.getDirectory());
				}
				catch(ReportedException e)
				{
					LogHolder.debug(e);
				}					
			}
		}
		
		System.exit(status);		
	}
	
	/**
	 * Uses the default database info when no server name is given and looks the name up otherwise;
	 * empty info ends the process. With isLogIn it connects interactively (passing database info
	 * only for a named server), and a user cancel becomes ReportedException. Otherwise it connects
	 * with the stored credentials. After success it sets the project if one was given.
	 */
	public boolean connect() throws CADPDMException, ReportedException, Exception
	{
		boolean connected = false;
	    ServiceManager sm = ServiceManagerHolder.get();
	    SOAConnection c = (SOAConnection) sm.getPDMConnection();
	    DatabaseInfo databaseInfo = null;
		if(ObjectUtil.isEmpty(serverName))
		{
			databaseInfo = DatabaseInfo.getDefaultDatabaseInfo();
		}
		else
		{
			databaseInfo = DatabaseInfo.getDatabaseInfo(serverName);
		}
		
		if(ObjectUtil.isEmpty(databaseInfo))
        {
			LogHolder.log(Log.ERROR, "Could not connect to Teamcenter");
            LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", user);
            LogHolder.log(Log.INFO, "Group is " + group + " Role is " + role);
            LogHolder.log(Log.INFO, "Server name is " + serverName);
            System.exit(1);
        }
		
	    if (isLogIn())
	    {
	      LogHolder.log(Log.INFO, "Connecting to Teamcenter interactively");
	      try
	      {
	    	  if(!ObjectUtil.isEmpty(serverName))
	    	  {
	    		  connected = c.connect(databaseInfo);
	    	  }
	    	  else
	    	  {
	    		  connected = c.connect();
	    	  }
	      }
	      catch (UserCancelException e)
	      {
	        LogHolder.log(Log.INFO, "Connection canceled by user");
	        throw new ReportedException(); // stop
	      }
	    }
	    else
	    {
	      LogHolder.log(Log.INFO, "Connecting to Teamcenter as user ", user);
	      LogHolder.log(Log.INFO, "Group is " + group +  " Role is " + role);
	      LogHolder.log(Log.INFO, "Server name is " + serverName);
	      connected = c.connect(user, passwd, group, role, databaseInfo);
	    }
	
	    if (connected)
	    {
	      LogHolder.log(Log.INFO, "Connected to Teamcenter");
	      if(!ObjectUtil.isEmpty(project))
	      {
		      LogHolder.log(Log.INFO, "Setting project: ", project);
		      SOAGroupMemberManager gmm =
		    	  new SOAGroupMemberManager();
		      gmm.setProject(project);
	      }
	    }
	    
	    return connected;
	}
	
	/**
	 * These three overrides are empty, so their base-class hooks do nothing in this
	 * implementation.
	 */
	protected void cleanSession(CheckOutCollection c) throws Exception
	{
	}
	
	protected void setCurrentDirectory(File directory) throws Exception
	{
	}
	
	protected void setDisplayForRoot(CheckOutElement root)
	{
	}
	
	/**
	 * Builds the rename parameters from the current state, with null as the second constructor
	 * argument.
	 */
	protected RenameInfo getRenameInfoObject()
	{
		return new RenameInfo(
				getItemID(),
				null,
				getItemUID(), 
				getOldName(), 
				getNewName(), 
				getPDMType(), 
				isAutoRename(), 
				isAutoRenameItemID(), 
				isAutoRenameItemName(), 
				isAutoRenameOther(), 
				isExactLength());
	}
	
	/**
	 * A non-master root with a master element is opened by retrieving the generic's file with a
	 * null instance name, and success means a model came back. Otherwise the root is opened
	 * directly through the operation handler.
	 */
	private boolean openModelInCAD(CheckOutElement root) throws CADPDMException
	{
		boolean isChildOpened = true;
		
		ServiceManager sm = ServiceManagerHolder.get();
		PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
		CheckOutElement renamedModelMasterElem = getMasterElemForRenamedModel(root);
		
		if (!root.isMaster() && renamedModelMasterElem!=null) 
		{
			File genericFile = renamedModelMasterElem.getCADFile().getFile();
			if(PEModelHelper.retrieveModel(genericFile, null)==null)
			{
				isChildOpened = false;
			}
		}
		else
		{
			isChildOpened = pe.open(root);
		}
		return isChildOpened;
	}
	/**
	 * Retrieves the instance under its old name from the generic file of an unrelated master
	 * revision, renames and saves it, then saves the collection. Returns false, logging at debug
	 * level, when the instance cannot be retrieved.
	 */
	protected boolean openAndRenameNonMasterInUnRelatedMasterRevision(CheckOutCollection coc, CheckOutElement unrelatedMasterElem, 
			CADIdentifier oldCadId, CADIdentifier newCadId) throws ReportedException, Exception
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		File genericFile = unrelatedMasterElem.getCADFile().getFile();
		String instanceOldName = oldCadId.getCADName();
		Model instanceMdl = PEModelHelper.retrieveModel(genericFile, instanceOldName);
		
		if(instanceMdl!=null)
    	{
			PEModelHelper.renameModel(instanceMdl, newCadId.getCADName());
			PEModelHelper.save(newCadId);
        	PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
			pe.save(coc, null);
    	}
		else
    	{
			result = false;
			LogHolder.log(Log.DEBUG, "Unable to open instance: ", 
					oldCadId + " or the generic does not contain the instance.");
    	}
		return result;
	}
}
