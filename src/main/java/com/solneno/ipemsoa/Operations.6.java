package com.solneno.ipemsoa;

import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAReserver;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.ipemsoa.gui.SyncFrame;
import com.solneno.ipemsoa.gui.UpdateSessionDialog;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ReportedException;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class Operations
{
	public static void startUpdate()
	{
		LogHolder.entering("Operations.startUpdate");
		ServiceManager sm=ServiceManagerHolder.get();
		try
		{
			sm.setOperationType(OperationType.SYNC);
			updateManager();
		}
		catch (Exception e)
		{
			sm.getAlertHandler().alert(e,null);
		}
		LogHolder.exiting("Operations.startUpdate");
	}

	private class Manager implements Runnable
	{
		SyncCollection syncCollection=null;

		private Manager(SyncCollection c)
		{
			syncCollection=c;
		}

		public void run()
		{
			Operations.displayManagerDialog(syncCollection);
		}
	}

	public static void updateManager()
	{
		LogHolder.entering("Operations.updateManager");
		LogHolder.beginPerfSum();

		ServiceManager sm=ServiceManagerHolder.get();
		AlertHandler ah=sm.getAlertHandler();
		OperationMonitor om=sm.getOperationMonitor();
		
		if (sm.getOperationType()==OperationType.SYNC)
		{
			LogHolder.log(2,"PERF: Update Model begins");
		}
		else
		{
			LogHolder.log(2,"PERF: Manager begins");
		}
		
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();
		
		// Perform CAD-specific checks prior to actual start of update operation
		if (!com.solneno.ipemsoa.Operations.canOperationStart())
		{
			return;
		}
		
		try
		{
			// A sync update needs the current model to be savable; otherwise the user is told and
			// the update stops before the monitor starts.
			if (sm.getOperationType().isSync()&&!PEModelHelper.isCurrentModelSaveAllowed())
			{
				ah.alert(0,"com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException(); // The current model cannot be saved, so cancel
			}
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdateManager",-1);
			connect();
			/*
			 * Initialize the auto-bracketing feature & tag management in the SOA
			 * layer.
			 */
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			com.solneno.ipemsoa.Operations.activeWorkspaceBeginTracking();
			PEOperationHandler pe=(PEOperationHandler)sm.getCADOperationHandler();
			File dir=null;
			SyncCollection c=sm.newSyncCollection();
			c.setFilter(sm.getFilterManager().getCheckOutFilter());
			OperationElementSimpleFilter f=sm.getFilterManager().getUpdateOperandFilter();
			dir=pe.getDefaultTargetDirectory();
			c.setTargetDirectory(dir);
			if (sm.getOperationType()==OperationType.SYNC)
			{
				operationPreProcess();
				// Only the 0x0001 root source is used; the same value goes to the collection and
				// to addFromCAD so both agree on where roots come from.
				int roots=0x0001;
				SOADependencyCollector.clearNXJTDatasets();
				c.setRootSource(roots);
				InterruptibleOperation op=sm.getSynchronizationHandler().addFromCAD(roots,f,c);
				OperationElementFilterList filter=c.getFilter();
				// The filter is held aside while addFromCAD collects, so every element reached
				// from the CAD roots enters the collection; it is put back only after collection
				// ends, whether it finished or paused.
				c.setFilter(null); // Clear the filter while the elements are collected
				boolean paused=false;
				try
				{
					InterruptibleOperationHelper.executeOperationWithMonitor(op,c);
				}
				catch (UserPauseException e)
				{
					LogHolder.debug("Operations.updateManager pause");
					paused=true;
				}
				// The bracket opened before collection is closed here even on a pause, and the
				// finally block closes any still open for sync operations.
				SOABracketHelper.closeBracket();
				c.setFilter(filter);
				preProcessingOperationForUpdateModel(c);
				com.solneno.cadpdm.soa.SOAElementCollector.resetFilteredModelsCollection();
				om.disable();
				// A pause during collection is treated like an empty result: nothing is offered
				// for update and the user only sees the nothing-to-update message.
				if (paused||c.getSize()<=0)
				{
					om.disable();
					ah.status("com.solneno.ipemsoa.Operations.msgUpdateModelNothing");
					ah.alert(2,"com.solneno.ipemsoa.Operations.msgUpdateModelNothing");
				}
				else
				{
					// Returning false from the dialog cancels the whole update; the
					// UserCancelException is a UserInterruptException path handled below with a
					// cancel status.
					if (!UpdateSessionDialog.display(c))
					{
						throw new UserCancelException();
					}
					else
					{
						om.enable(null);
						om.start("com.solneno.ipemsoa.Operations.lblCheckInAs",-1);
						new UpdateModelsWorker().updateWorker(c);
						om.disable();
					}
				}
				/**
				 * Repaint the current window if it shows a model.
				 **/
				if (c.getSize()>0)
				{
					Session s=PEServiceManagerHolder.get().getSession();
					Window currentWindow=s.GetCurrentWindow();
					Model winMdl=currentWindow.GetModel();
					if (winMdl!=null)
					{
						try
						{
							currentWindow.Repaint();
						}
						catch (com.ptc.cipjava.jxthrowable j)
						{
						}
						;
					}
				}
			}
			else
			{
				// For non-sync operations the manager dialog runs on its own thread, so this
				// method returns and its finally block runs while that dialog is still open.
				Operations op=new Operations();
				// Manager is an inner, non-static class, so an Operations instance is needed to
				// create it.
				Thread t=new Thread(op.new Manager(c));
				t.start();
			}
		}
		catch (UserInterruptException e)
		{
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		}
		catch (ReportedException e)
		{
			om.disable();
		}
		catch (Exception e)
		{
			om.disable();
			sm.getAlertHandler().alert(e,null);
		}
		finally
		{
			// The monitor is disabled on every exit path, including the early cancel thrown before
			// collection, and the registry is saved even when the update failed.
			om.disable();
			sm.getRegistry().saveRegistry();
			com.solneno.ipemsoa.Operations.activeWorkspaceBeginTracking();
			LogHolder.debug("Setting Operation In Progress false");
			if (sm.getOperationType().isSync())
			{
				SOABracketHelper.closeAllBrackets();
			}
			com.solneno.ipemsoa.Operations.operationPostProcess();
		}
		if (sm.getOperationType()==OperationType.SYNC)
		{
			LogHolder.log(2,"PERF: Update model ends");
			LogHolder.printPerfSum("Update Model complete");
		}
		
		// Indirect dependency data is cleared after every run, including cancelled or failed ones,
		// but not after the early return when the operation may not start.
		SOADependencyCollector.clearIndirectDependency();
		
		LogHolder.exiting("Operations.updateManager");
	}

	/**
	 * Sets the working directory, syncs the names of renamed models and
	 * updates the dependencies of the collection before the update.
	 * @param c -
	 *            OperationCollection which was updated.
	 * @throws com.solneno.util.UserPauseException
	 * @throws com.solneno.util.UserCancelException
	 */
	private static void preProcessingOperationForUpdateModel(OperationCollection c) throws com.solneno.util.UserPauseException,
			com.solneno.util.UserCancelException
	{
		LogHolder.entering("Operations.preProcessingOperationForUpdateModel");

		ServiceManager sm=ServiceManagerHolder.get();
		PDMOperationHandler pdmOp=sm.getPDMOperationHandler();
		CADOperationHandler cadOp=sm.getCADOperationHandler();

		// Throws a ProgrammerException when root models come from more than one directory, since
		// the collection holds a single target directory.
		setWorkingDir(c);
		cadOp.setCADIDsUnableToUpdate();
		try
		{
			SynchronizationHandler sh=sm.getSynchronizationHandler();
			sh.syncNamesForRenamedModels(c,true);
			/*
			 * Now that the collection has been fully populated we can find
			 * parent/child relationships.
			 */
			pdmOp.updateDependencies((CheckOutCollection)c);
		}
		catch (CADPDMException e)
		{
			ServiceManagerHolder.get().getAlertHandler().alert(e,"com.solneno.cadpdm.AbstractRenameHelper.msgFail");
		}

		LogHolder.exiting("Operations.preProcessingOperationForUpdateModel");
	}

	/**
	 * Collects the distinct parent directories of the root elements; with exactly one it becomes
	 * the target directory, with none the directory already set stays.
	 */
	private static void setWorkingDir(OperationCollection c) throws com.solneno.util.UserCancelException
	{
		Iterator iter=c.getIteratorRootOnly();
		OperationElement elem=null;
		ArrayList<String> dirList=new ArrayList<String>();
		String dirPath=null;

		while (iter.hasNext())
		{
			elem=(OperationElement)iter.next();
			dirPath=elem.getCADFile().getParent().toString();
			if (!dirList.contains(dirPath))
			{
				dirList.add(dirPath);
			}
		}

		if (dirList.size()>1)
		{
			throw new com.solneno.util.ProgrammerException("Multiple directories for update");
		}
		else if (dirList.size()==1)
		{
			((SyncCollection)c).setTargetDirectory(new File((String)dirList.get(0)));
		}

	}

	/**
	 * Display the Sync or Update Manager dialog.
	 */
	private static void displayManagerDialog(SyncCollection c)
	{
		LogHolder.entering("Operations.displayManagerDialog");

		ServiceManager sm=ServiceManagerHolder.get();

		try
		{
			// The directory scan is queued only when no SyncFrame is open yet; an open frame is
			// shown again with the collection as is.
			if (!SyncFrame.isLaunched())
			{
				File dir=c.getTargetDirectory();
				OperationElementSimpleFilter f=sm.getFilterManager().getUpdateOperandFilter();
				InterruptibleOperation op=sm.getSynchronizationHandler().addFromDirectory(dir,f,c);
				c.setInterruptibleOperation(op);
				c.setAutoExecute(true);
			}
			SOABracketHelper.closeBracket();
			SyncFrame.display(c);
		}
		catch (CADPDMException e)
		{
			// Only logged here, no alert is shown.
			LogHolder.debug("An error occurred in the CAD system, in the PDM system, or in the CAD-to-PDM bridge.");
		}
		catch (Exception e)
		{
			sm.getAlertHandler().alert(e,null);
		}

		LogHolder.exiting("Operations.displayManagerDialog");
	}
	
	/**
	 * Cancels checkout of the given elements, widening the set with family table masters as the
	 * config requires. Returns true only if at least one element's checkout was cancelled; errors
	 * are alerted and give false unless some cancel had already completed.
	 */
	private static boolean doCancelCheckoutOfFamilyMembers(Collection cancel)
	{
		ServiceManager sm=ServiceManagerHolder.get();
		AlertHandler ah=sm.getAlertHandler();
		OperationMonitor om=sm.getOperationMonitor();
		Iterator iter;
		boolean result=false;
		try
		{
			PDMOperationHandler pdm=sm.getPDMOperationHandler();
			CheckOutCollection c=sm.newCheckOutCollection();
			c.add(cancel);
			
			Config cfg = sm.getConfig();

			Approval required=Approval.PROMPT;
			Approval requireAll=Approval.NEVER;

			requireAll=cfg.getCheckOutFamilyTableRequireAll();
			required=cfg.getCheckOutRequireMasterOpen();

			/*
			 * Populate the collection of any family table members
			 * we may need to cancel the checkout for.
			 */
			iter=c.getIterator();
			Collection familyTableMembers=new ArrayList();
			// Masters are pulled in up front when either setting is ALWAYS; with PROMPT they are
			// pulled in only if the user answers yes below.
			if (requireAll.isAlways()||required.isAlways())
			{
				while (iter.hasNext())
				{
					SOAOperationElement elem=(SOAOperationElement)iter.next();
					if (elem.isFamilyTableGeneric()||elem.isFamilyTableInstance()) familyTableMembers.add(elem);
				}
				obtainMasters(c,familyTableMembers);
			}
			
			iter=c.getIterator(); // to reset the iterator
			while(iter.hasNext())
			{
				OperationElement elem=(OperationElement)iter.next();
				((CheckOutElement)elem).setOperand(true);
				((CheckOutElement)elem).setReserved(true);
			}

			if (requireAll.isAlways())
			{
				// just do it
				sm.getSynchronizationHandler().resolveCompleteFamilyTable(c,false);
			}
			else if (required.isPrompt())
			{
				/*
				 * If there are any family table instances in the list
				 * to be canceled checkout, we'll prompt for the user's
				 * disposition of their master(s).
				 */
				boolean promptUser=false;
				iter=cancel.iterator();
				while (iter.hasNext())
				{
					OperationElement elem=(OperationElement)iter.next();
					if (((SOAOperationElement)elem).isFamilyTableInstance())
					{
						promptUser=true;
					}
				}

				if (promptUser)
				{
					String[] btnKeys=
					{ "com.solneno.ipemsoa.operations.lblYes","com.solneno.ipemsoa.operations.lblNo","com.solneno.ipemsoa.operations.lblCancel", };
					String msgKey="com.solneno.cadpdm.msgMandatoryChoiceCancel";
					// Button 0 adds the masters, 1 goes on without them, and any other answer,
					// such as closing the dialog, cancels the whole operation.
					switch (ah.confirm(2,msgKey,btnKeys))
					{
						case 0:
							/*
							 * To keep family table right, we'll add any master
							 * we need to cancel checkout the master for.
							 */
							Collection familyTableMembers2=new ArrayList();
							Iterator myIter=c.getIterator();
							while (myIter.hasNext())
							{
								SOAOperationElement soaElem=(SOAOperationElement)myIter.next();
								if (soaElem.isFamilyTableGeneric()||soaElem.isFamilyTableInstance()) familyTableMembers2.add(soaElem);
							}
							obtainMasters(c,familyTableMembers2);
							break;
						case 1:
							break;
						default:
							// Bail out
							throw new UserCancelException();
					}
				}
			}
			else
			{
				// family table members are not checked in this case
			}

			SOAReserver reserver=new SOAReserver();
			Iterator parentIter=c.getIterator();
			OperationElement parentElem;
			CADIdentifier parentID;
			Map elementMap=new HashMap();
			ArrayList remainingTable=new ArrayList();
			Collection cannotCancel=new ArrayList();
			// Ensure that the list of objects to operate with have what we want.
			while (parentIter.hasNext())
			{
				parentElem=(OperationElement)parentIter.next();
				if (!reserver.canCancel(parentElem))
				{
					cannotCancel.add(parentElem);
					continue;
				}
				parentID=parentElem.getCADIdentifier();
				// Identifiers are unwrapped both here and when reading the completed set, so map
				// keys and completed IDs compare in the same form.
				if ( parentID instanceof PDMIdentifierAdapter )
				{
					parentID=PDMIdentifierAdapter.unwrap(parentID);
				}
				((CheckOutElement)parentElem).setReserved(false);
				parentElem.setOperand(true);
				// The first element seen for an identifier is kept; later duplicates are still
				// operands but are not tracked.
				if (!elementMap.containsKey(parentID))
				{
					elementMap.put(parentID,parentElem);
				}
			}
			/**
			 * Update the stamps before the checkout is canceled.
			 */
			sm.getSynchronizationHandler().updateStamps(c);
			
			CancelCheckOutCollection co=sm.newCancelCheckOutCollection();
			co.add(c,null);
			
			Collection completed=new HashSet();
			try
			{
				pdm.cancelCheckOut(co,completed);
			}
			catch (UserInterruptException e)
			{
				LogHolder.debug("Cancel checkout canceled by user");
			}
			catch (Exception e)
			{
				ah.alert(e,"com.solneno.ipemsoa.Operations.msgCancelError");
			}
			CADIdentifier id;
			OperationElement elem;
			Iterator idIter=completed.iterator();
			while (idIter.hasNext())
			{
				id=(CADIdentifier)idIter.next();
				if ( id instanceof PDMIdentifierAdapter )
				{
					id=PDMIdentifierAdapter.unwrap(id);
				}
				elem=(OperationElement)elementMap.get(id);
				if (elem!=null)
				{
					elem.getPDMInfo().setReserved(ThreeState.FALSE);
					elem.setOperand(false);
				}
			}
			// A size mismatch means some tracked elements were not cancelled, and the detail
			// printer lists them against the completed set.
			if (elementMap.size()!=completed.size())
			{
				MessagePrinter mp=new IncompleteOperationPrinter("com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail",elementMap.values(),completed,null);
				ah.alert(2,"com.solneno.ipemsoa.Operations.msgCancelIncomplete",mp);
			}
			if (!completed.isEmpty())
			{
				result=true;
			}
		}
		catch (Exception e)
		{
			ah.alert(e,null);
			return result;
		}
		finally
		{
			om.disable();
		}
		return result;
	}
	
	/**
	 * Only newly added elements that are masters, directly or through other masters, of the family
	 * table members stay in the collection; other new dependencies are removed.
	 */
	private static void obtainMasters(OperationCollection c, Collection familyTableMembers) throws UserCancelException, UserPauseException, CADPDMException
	{
		ServiceManager sm=ServiceManagerHolder.get();
		/* 
		 * Here we'll make a collection to find out what new things
		 * are added to the list.  We'll only keep the ones that are
		 * masters of the original list.
		 */
		Collection newElements=new ArrayList();
		// The same list is passed twice so new elements are recorded during addMasterDependencies;
		// afterwards only the first slot keeps it.
		c.setNewElementCollection(newElements,newElements);
		InterruptibleOperation op=((SOAOperationHandler)sm.getPDMOperationHandler()).addMasterDependencies(c,familyTableMembers);
		InterruptibleOperationHelper.executeOperation(op,c);
		removeNonMasterDependencies(familyTableMembers,newElements,c);
		/*
		 * The above method removed any new elements that are not masters
		 * of the original family table member list.
		 */
		c.setNewElementCollection(newElements,null);
	}

	private static void removeNonMasterDependencies(Collection familyTableMembers,Collection dependencies,OperationCollection c)
	{
		Collection keepMasters=new ArrayList();
		Iterator famTabIter=familyTableMembers.iterator();
		OperationElement famTabElem;
		while (famTabIter.hasNext())
		{
			famTabElem=(OperationElement)famTabIter.next();
			findMasterFromDependencies(famTabElem,dependencies,keepMasters);
		}
		OperationElement depElem;
		Iterator dependenciesIter=dependencies.iterator();
		while (dependenciesIter.hasNext())
		{
			depElem=(OperationElement)dependenciesIter.next();
			if (!keepMasters.contains(depElem.getCADIdentifier()))
			{
				c.remove(depElem.getCADIdentifier());
			}
		}
	}

	/**
	 * Walks master relations recursively: each master ID is recorded and, if that master is among
	 * the dependencies, its own masters are followed too. A cycle of master relations would
	 * recurse without end.
	 */
	private static void findMasterFromDependencies(OperationElement elem,Collection deps,Collection mstrs)
	{
		CADRelation[] rels=elem.getRelations();
		CADIdentifier masterID;
		OperationElement depElem;
		for (int ii=0; ii<rels.length; ii++)
		{
			if (rels[ii].isMaster())
			{
				masterID=rels[ii].getChild();
				mstrs.add(masterID);
				Iterator depIter=deps.iterator();
				while (depIter.hasNext())
				{
					depElem=(OperationElement)depIter.next();
					// Follow the masters of the master itself.
					if (masterID.equals(depElem.getCADIdentifier()))
					{
						findMasterFromDependencies(depElem,deps,mstrs);
					}
				}
			}
		}
	}

}
