package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Session-level handler: deletes, opens, renames and saves models through the PE session,
 * reporting finished elements via the completed collection.
 */
public class PEOperationHandlerImpl implements PEOperationHandler
{
	
	/**
	 * Returns true if at least one element was removed or skipped as a drawing; throws if some
	 * operand could not be removed after all passes.
	 */
	@Override
	public boolean deleteInSession(OperationCollection c, Collection completed)
	throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.deleteInSession");
		LogHolder.entering("PEOperationHandlerImpl.deleteInSession");
		boolean result = false;
		int maxCycles = 5;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInSessionProgress");
		// Only windows whose model maps to a CAD identifier are tracked; windows with no model or
		// an unknown model are ignored by the closing logic.
		Map winMap = new HashMap();
		ArrayList winArray = new ArrayList();
		int numberOfDrawingWindows = 0;
		try 
		{
			Session s = PEServiceManagerHolder.get().getSession();
			Windows winList = s.ListWindows();
			int n = winList.getarraysize();
			for(int i=0;i<n;i++) {
				Window w = winList.get(i);
				Model winMdl = w.GetModel();
				if(winMdl != null) {
					CADIdentifier id = PEModelHelper.getCADIdentifier(winMdl);
					if(id != null) {
						if( PEModelHelper.isDrawing(id) ) {
							numberOfDrawingWindows++;
						}
						winMap.put(id, w);
						winArray.add(w);
					}
				}
			}
		} catch (jxthrowable e) {
			throw new CADException("Error querying windows", e);
		}

		int nOperands = 0;
		int nDeleted = 0;
		try 
		{
			// Deletion is retried for up to five passes because erasing one model can depend on
			// others being removed first; a pass that deletes nothing ends the loop early.
			for(int cycle=0; cycle<maxCycles; cycle++) 
			{
				LogHolder.debug("Starting new cycle");
				boolean nothingDeleted = true;
				
				Iterator iter = IteratorHelper.newOperandIterator(c.getIteratorRootFirst());
				while(iter.hasNext()) 
				{
					om.handleCancel();
					OperationElement elem = (OperationElement) iter.next();
					Model mdl = PEModelHelper.getModel(elem);
					
					if (mdl != null) 
					{
						// Operands are counted only on the first pass so later passes do not
						// inflate the total used by the stop checks below.
						if(cycle == 0) nOperands++;
						
						Window w = (Window)winMap.get(elem.getCADIdentifier());
						if( w != null ) {
							Session s = PEServiceManagerHolder.get().getSession();
							
							Window dummyWindow = null;
							// Closing the last non-drawing window: open a temporary part window first.
							if (!(isDrawing(elem)) && (winMap.size()-numberOfDrawingWindows)<2)
							{
								Model dummyMdl = s.CreatePart("ITIDummyPart");
								dummyWindow = s.CreateModelWindow(dummyMdl);
								s.SetCurrentWindow(dummyWindow);
								dummyWindow.Activate();
								w.Close();
								winMap.remove(elem.getCADIdentifier());
								s.EraseUndisplayedModels();
								dummyWindow.Close();
								PEModelHelper.erase(dummyMdl, false);
								
								nothingDeleted = false;
								addCompleted(elem, completed);
								nDeleted++;
								continue;
							}
							else if (isDrawing(elem))
							{
								//Can't change current window if the model is a drawing.
								result = true;
								LogHolder.debug("Cannot erase drawing from session: ", elem);
								continue;
							}
							else
							{	
								Window currentWindow = s.GetCurrentWindow();
								Model currentWindowMdl = currentWindow.GetModel();
								CADIdentifier id = elem.getCADIdentifier();
								CADIdentifier idCurrentWindowMdl = PEModelHelper.getCADIdentifier(currentWindowMdl);
								boolean setToDifferentWindow = false;
								// When the window to close is the current one, another open
								// non-drawing window with a different identifier must become
								// current first; if none exists the element is left for a later
								// cycle.
								if(idCurrentWindowMdl.equals(id)) {
									//Make another open non-drawing window current before closing this one.
									Iterator iterWindow = winArray.iterator();
									while(iterWindow.hasNext()) {
										Window alternateWindow = (Window)iterWindow.next();
										if(alternateWindow != null) {
											Model alternateWindowMdl = alternateWindow.GetModel();
											if(alternateWindowMdl != null) {
												CADIdentifier idDummyWindowMdl = PEModelHelper.getCADIdentifier(alternateWindowMdl);
												if(idDummyWindowMdl != null && !PEModelHelper.isDrawing(idDummyWindowMdl) && !(idDummyWindowMdl.equals(id))) {
													s.SetCurrentWindow(alternateWindow);
													alternateWindow.Activate();
													setToDifferentWindow = true;
													break;
												}
											}
										}
									}
								} else {
									setToDifferentWindow = true;
								}
								
								if(setToDifferentWindow) { 								
									w.Close();
									nothingDeleted = false;
									winMap.remove(elem.getCADIdentifier());
									winArray.remove(w);
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Deleted ", elem);
									nDeleted++;
									continue;
								} else {
									LogHolder.debug("Not Deleted ", elem);
									continue;
								}
							}
						}  else {
							try {
								if(hasParentElemBeenErased(completed, c, elem.getCADIdentifier())) {
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Assumed deleted ", elem);
									nDeleted++;
									continue;
								} else if( hasInstanceBeenErased(completed, c, elem) ) {
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Assumed deleted ", elem);
									nDeleted++;
								} else {
									PEModelHelper.erase(mdl, true);
									nothingDeleted = false;
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Deleted ", elem);
									nDeleted++;
								}
							} catch(CADException e) {
								LogHolder.debug("Could not delete ", elem, " because ", e);
							}	
						}
					}
				}
				
				// Drawings shown in windows are never erased, so they count toward the total; for
				// example 5 operands with 1 drawing window stop once 4 are deleted.
				if(nDeleted + numberOfDrawingWindows == nOperands) 
				{
					break;
				} 
				else if (nDeleted + numberOfDrawingWindows > nOperands)
				{
					throw new ProgrammerException("Deleted more models than operands");
				}
				else if(nothingDeleted) 
				{
					break;
				}
			}
		} 
		catch (jxthrowable e) 
		{
			throw new CADException("Could not complete delete operation", e);
		}
		
		// Drawing windows are not added here, so this fails whenever any operand was skipped,
		// including a displayed drawing.
		if(nDeleted < nOperands) 
		{
			throw new CADException("Could not delete all models");
		}

		LogHolder.exiting("PEOperationHandlerImpl.deleteInSession");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.deleteInSession");
		return result;
	}
	
	@Override
	public boolean open(OperationCollection c, Collection completed)
	throws CADPDMException, UserCancelException
	{
		return this.open(c, completed, false);
	}
	
	@Override
	public boolean open(OperationCollection c, Collection completed, boolean excludeModelAttrMapping)
	throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open1");
		LogHolder.entering("PEOperationHandlerImpl.open");
		boolean result = false;
		
		ServiceManager sm = ServiceManagerHolder.get();
		// When open operations are disabled by configuration, nothing is opened and false is
		// returned.
		if(!sm.getConfig().getDebugOpen()) {
			LogHolder.debug("Open operations disabled");
			LogHolder.exiting("PEOperationHandlerImpl.open");
			return result;
		}
		
		AlertHandler ah = sm.getAlertHandler();
		// Alerts are suppressed for the whole open and the previous state is restored in the
		// finally block, even on failure.
		boolean enabled = ah.isEnabled();
		ah.setEnabled(false);
		try
		{
			if(!(c instanceof PECheckOutCollection)) 
			{
				result = openMasterRep(c, completed, excludeModelAttrMapping);
			} 
			else 
			{
				// A simplified-rep type of 0 means the full master representation is opened.
				int sr = ((PECheckOutCollection)c).getSimpRepType();
				if(sr == 0) 
				{
					result = this.openMasterRep(c, completed, excludeModelAttrMapping);
				} 
				else 
				{
					result = this.openSimpRep((CheckOutCollection)c, completed, excludeModelAttrMapping);
				}
			}
		}
		finally 
		{
			ah.setEnabled(enabled);
			// Retrieval errors are collected and reported here only for non-synchronous
			// operations.
			if(sm.getOperationType().isSync() == false) 
			{
				PEModelHelper.handleRetrievalErrors();
			}
			LogHolder.exiting("PEOperationHandlerImpl.open");
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open1");
		return result;
	}

	@Override
	public boolean open(OperationElement model)
	throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open2");
		boolean result = false;
		Model mdl = PEModelHelper.retrieveModel(model);
		if(mdl != null) result = true;
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open2");
		return result;
	}
	
	@Override
	public boolean open(OperationElement model, boolean display)
	throws CADPDMException
	{	
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open3");
		boolean result = false;
		Model mdl = PEModelHelper.retrieveModel(model, display);
		if(mdl != null) result = true;
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open3");
		return result;
	}
	
	/**
	 * Always returns true; a failed retrieval can only be signalled by an exception.
	 */
	@Override
	public boolean open(File f)
	throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open4");
		PEModelHelper.retrieveModel(f, null);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open4");
		return true;
	}

	@Override
	public boolean isCADFile(File f) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isCADFile");
		boolean isCADFileResult = PEModelHelper.isModelFile(f);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isCADFile");
		return isCADFileResult;
	}

	@Override
	public void rename(OperationElement model, CADIdentifier newID)
	throws CADPDMException
	{	
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.rename1");
		String newName = newID.getCADName();
		PEModelHelper.renameModel(model, newName);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.rename1");
	}

	@Override
	public void rename(OperationElement model, CADIdentifier newID, boolean renameFilesToo)
	throws CADPDMException
	{	
		String newName = newID.getCADName();
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.rename2");
		PEModelHelper.renameModel(model, newName, renameFilesToo);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.rename2");
	}

	@Override
	public boolean save(OperationCollection c, Collection completed)
	throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.save");
		
		boolean result = false;
		
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		// When save operations are disabled by configuration, nothing is saved and false is
		// returned.
		if(!cfg.getDebugSave()) {
			LogHolder.debug("Save operations disabled");
			LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.save");
			return result;
		}
		
		OperationMonitor om = sm.getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress");
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIteratorRootFirst());

		OperationElement elem = null;
		try 
		{
			while(iter.hasNext()) 
			{
				om.handleCancel();
				elem = (OperationElement) iter.next();
				Model mdl = PEModelHelper.getModel(elem);
				if(mdl != null) 
				{
					boolean needSave = true;
					// Family-table converted models are always saved; others only when the session
					// marks them modified, yet both are recorded as completed.
					if (!((PEOperationElement)elem).isFamilyTableConvertedModel())
						needSave = mdl.GetIsModified();
					
					if (needSave)
						saveModels(elem);
					
					addCompleted(elem, completed);
					result = true;
				}
			}
		} 
		catch (jxthrowable e) 
		{
			throw new CADException("Error saving model " + elem, e);
		}

		if(result == true) 
		{
			// File names are refreshed first so the existence check below looks at the paths the
			// save wrote to.
			updateFileNames(c, null);
			LogHolder.debug("File names updated");
			
			boolean missing = false;
			// This pass walks the full collection, not just the root-first order used for saving.
			iter = IteratorHelper.newOperandIterator(c.getIterator());
			while(iter.hasNext()) 
			{
				om.handleCancel();
				elem = (OperationElement) iter.next();
				CADFile f = elem.getCADFile();
				if( (f != null) && f.hasFile() && !f.exists()) 
				{
					CADIdentifier id = elem.getCADIdentifier();
					// Elements whose expected file is absent are dropped from completed before the
					// failure is raised, so callers do not treat them as saved.
					if(completed != null) completed.remove(id);
					LogHolder.log(0, elem, " file was not saved!");
					missing = true;
				}
			}
			if(missing) 
			{
				throw new CADException("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgMissingFile");
			}
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.save");
		return result;
	}
}
