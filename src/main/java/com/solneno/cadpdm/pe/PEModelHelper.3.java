package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFamily.FamColComp;
import com.ptc.pfc.pfcFamily.FamColCompModel;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationAnalyzer;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Helpers that open models in the session and replay pending family table copy, delete and rename
 * operations on generics and their instances.
 */
public class PEModelHelper {

	public static Model retrieveModel(OperationElement elem, boolean allowDisplay) throws CADPDMException {
		Model result = null;
		// Elements that pass isGPH are never loaded; the method then returns null.
		if( !isGPH(elem) ) {
			retrieveJTModel(elem);
			// An element already in CAD is returned from session without reopening unless it has
			// to be displayed.
			if(elem.isInCAD().isTrue() && !allowDisplay) {
				result = getModel(elem);
				return result;
			}
			try {
				Session s  = PEServiceManagerHolder.get().getSession();
				if(elem.isMaster()) {
					CADFile file = elem.getCADFile();
					if(file == null) {
						throw new ProgrammerException("No CADFile in "+elem);
					}
					ModelDescriptor data = newModelDescriptor(elem);
      		String curDir = s.GetCurrentDirectory();
					try {
						String newDir = file.getParent();
						LogHolder.debug("Retrieve ", elem, " from directory ",newDir);
						// The session directory is switched to the file's parent so the native
						// retrieve resolves the model and its references from the file's own
						// folder.
						s.ChangeDirectory(newDir);
						try {
							if(allowDisplay && elem instanceof CheckOutElement && ((CheckOutElement)elem).isDisplay()) {
								if(!isSketch(elem)) {
									LogHolder.debug("Displaying ",elem);
									result = openModel(elem.getCADIdentifier(), file.getFile());
								}
								else {
									LogHolder.debug("Displaying ",elem);
									Window w = s.OpenFile(data);
									w.Activate();
									s.SetCurrentWindow(w);
									result = w.GetModel();
									result = getSolidForMfgModels(result);
								}
							}
							else if(elem.getCADIdentifier().getCADType().isNativeCAD()){
								result = s.RetrieveModel(data);
								result = getSolidForMfgModels(result);
							}
							else {
              	result = retrieveModel(elem.getCADIdentifier(), file.getFile());
              	result = getSolidForMfgModels(result);
              }
							if(result != null)
								handleRetrievalErrors(result);
							
						} catch (jxthrowable e) {
              LogHolder.log(3, e);
							String currentWorkspaceName = ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspaceName();
              throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed", new Object[] {elem, currentWorkspaceName}, CADException.CADExceptionMsgPrefix.CAD_ERROR);
            }
					} catch (CADPDMException e) {
						LogHolder.log(3, e);
            throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed", e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
          } finally {
            // Restored in finally so the session's working directory returns to where it was even
            // when retrieval throws; later relative lookups depend on it.
            s.ChangeDirectory(curDir);
          }
				}
				else {
					// A non-master element is an instance; it is reached by opening its generic
					// first and then creating the instance from the generic's family table row.
					CADIdentifier genericID = elem.getMasterDependency();
					if(genericID == null) {
						throw new CADException("No generic for "+ elem, CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					OperationCollection c = elem.getOperationCollection();
					if(c == null) {
						throw new ProgrammerException(elem+" has no OperationCollection");
					}
					OperationElement generic = c.get(genericID);
					if(generic == null) {
						throw new CADException("No generic for "+ elem +" in the collection", CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					Model g = retrieveModel(generic, allowDisplay, null);
					if(g == null) {
						throw new CADException("Cannot open " + generic, CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					// CreateInstance and GetRow need the generic as a FamilyMember, so anything
					// else is rejected before the cast.
					if(!(g instanceof FamilyMember)) {
						throw new CADException(elem +" apparent generic " + generic + " is not a family member", CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}
					if(allowDisplay && elem instanceof CheckOutElement && ((CheckOutElement)elem).isDisplay()) {
						ModelDescriptor data = newModelDescriptor(elem);
						LogHolder.debug("Displaying ",elem);
						Window w = s.OpenFile(data);
						w.Activate();
						s.SetCurrentWindow(w);
						result = w.GetModel();
						result = getSolidForMfgModels(result);
					}
					else {
						String name = elem.getCADIdentifier().getCADName();
						FamilyTableRow row = ((FamilyMember)g).GetRow(name);
						// A generic with no row for this name leaves result null, and null is
						// still passed to initOperationElementAfterOpen.
						if(row != null) {
							result = row.CreateInstance();
						}
					}
				}
				initOperationElementAfterOpen(result, elem);
			} catch (jxthrowable e) {
				throw new CADException("Error opening "+ elem, e, CADException.CADExceptionMsgPrefix.CAD_ERROR);
			}
		}
		else {
			LogHolder.debug("Skipped loading GPH file ",elem);
		}
		return result;
	}
	
	/**
	 * Replays the copy, delete and rename operations recorded in the generic's container once,
	 * then clears the flag so a later open does not repeat them.
	 */
	private static void performDeferredInstanceOp(Model g,OperationElement generic) throws CADPDMException {
		// The cast assumes the generic is a PEOperationElement; any other kind fails with
		// ClassCastException.
		FamilyTableContainer ftc = ((PEOperationElement)generic).getFamilyTableContainer();
		if ((ftc!=null) && ftc.getSpecialOpNeeded()) {
			try {
				Hashtable nameToMdl = new Hashtable();
				Collection colAddedSubGens = new HashSet();
		    		
	    		ModelDescriptor data = g.GetDescr();
	    		String type = data.GetExtension();
	    		type.toUpperCase();
	    		ModelType mType = getModelType(generic.getCADIdentifier().getCADType());
	    		
	    		if (!hasFamilyTable(g)) {
	    			return;
	    		}
	    		
	    		// Marked UNKNOWN because rows are about to be added, removed and renamed, so the
	    		// earlier in-CAD state no longer holds.
	    		generic.setInCAD(ThreeState.UNKNOWN);
	    		
	    		LinkedHashMap mdlToExpectedName = new LinkedHashMap();
	    		doRecursiveCopyDeleteRename(g,ftc,type,mType,nameToMdl, colAddedSubGens,generic,mdlToExpectedName);

	    		// Runs only after the whole recursive pass, so models renamed on the way take
	    		// their expected workspace names at the end.
	    		renameInstanceForResolveAfterOpen(mdlToExpectedName);

	    		// Cleared only on success; a jxthrowable leaves the flag set and the operations
	    		// pending.
	    		ftc.setSpecialOpNeeded(false);
			} 
	    	catch(jxthrowable ex) {
	    		LogHolder.log(ex);
	    		throw new CADPDMException("Error while resolving pending instance operations for " + generic.getCADIdentifier().getCADName());
	    	}
		}
		else
			LogHolder.log(2,generic, " is not a Top Generic or copy/rename/delete need not be done");
	}
	
	/**
	 * Instances of generics being used by Top Gen should renamed if under some different name in the Instance Compare
	 * Add sub generics to mdlExpectedName map so that these can be later on renamed to their "other names" in CAD
	 * @param topGen
	 * @return map of renamed models to their expected identifiers
	 * @throws CADPDMException
	 */
	private static LinkedHashMap renameFirstLevelInstancesForBeforeFTRegen(OperationElement topGen) throws CADPDMException {
		LogHolder.entering("renameFirstLevelInstancesForBeforeFTRegen");

		ArrayList     instances = getTopGenericAndListOfInstances(topGen);
		HashMap  childAndOldName = new HashMap();
		LinkedHashMap mdlExpectedName = new LinkedHashMap();
		OperationCollection c = topGen.getOperationCollection();
		
		// Iterate through Top Gen and all its instances to get a
		// Map of Instance Models and its Old Names.
		Iterator iter = instances.iterator();
		while(iter.hasNext()){
			OperationElement topGensInst = (OperationElement)iter.next();
			CADRelation[] rels = topGensInst.getNonMasterRelations();
			for (int r=0; r<rels.length;r++) {
	          CADRelation rel = rels[r];
	          OperationElement child = c.getAny(rel.getChild());
		      // Only non-master operands with a recorded old name are collected; a duplicate child
		      // keeps the last old name found.
		      if (child.isOperand() && !child.isMaster() && rel.getOldName() != null) {
		    	String [] mdlAndGenNames = CADRelationAnalyzer.getInstAndGenNameFromOldName(rel.getOldName());
		    	PEIdentifier oldMdlId = new PEIdentifier(mdlAndGenNames[0]);
		    	PEIdentifier oldGenId = new PEIdentifier(mdlAndGenNames[1]);
			    	
		    	c.getMaster(child);
		    	
		    		childAndOldName.put(child,oldMdlId);
	          } 
	        }
		}
		
		// If there are models to rename, then call for a rename
		if(childAndOldName.size()>0) { 
			iter = childAndOldName.keySet().iterator();
			while(iter.hasNext()) {
				OperationElement child = (OperationElement)iter.next();
				child.setInCAD(ThreeState.UNKNOWN);
				Model mdl = getModel(child);
				if(mdl==null) {
					String msg = "Unable to find the Used Family Table object in session for rename.  Top Generic that needs this instance:"+topGen.getCADIdentifier().getCADName()+" Instnace:"+child.getCADIdentifier();
					LogHolder.log(0, msg);
					throw new CADPDMException(msg);
				}
				CADIdentifier id = (CADIdentifier)childAndOldName.get(child);
				// Each child is renamed back to its old instance name, and its model is mapped to
				// the current workspace identifier so it can be renamed back after regeneration.
				renameModel(child, id.getCADName());
				mdlExpectedName.put(mdl, child.getCADIdentifier());
			}
		}
		
		LogHolder.exiting("renameFirstLevelInstancesForBeforeFTRegen");
		return mdlExpectedName;
	}

	/**
	 * Recursively copies, deletes and renames the family table instances of a
	 * generic as recorded in the Family Table container.
	 * 
	 * @param g - represents the generic
	 * @param ftc - represents Family Table container as per workspace
	 * @param type
	 * @param mType
	 * @param nameToMdl
	 * @param colAddedSubGens
	 * @param topGen
	 * @param mdlExpectedName
	 * @throws jxthrowable - jxthrowable due to native APIs in recursive function
	 * @throws CADPDMException - CADPDMException indicates a failure
	 */
	private static void doRecursiveCopyDeleteRename(Model g,
			FamilyTableContainer ftc,
			String type,
			ModelType mType,
			Hashtable nameToMdl,
			Collection colAddedSubGens,
			OperationElement topGen,
			// Key is Model and Value is the workspace instance identifier
			LinkedHashMap mdlExpectedName) throws jxthrowable, CADPDMException {

		// Order matters: copies for every row first, then recursion into each instance, and
		// deletes and renames last, so source rows still exist under their original names while
		// they are copied.
		LogHolder.entering("doRecursiveCopyDeleteRename");
		
		// Names are upper-cased with the extension, e.g. instance "bolt_a" of type "prt" becomes
		// "BOLT_A.PRT", matching the container's keys.
		String genName = g.GetInstanceName() + "." + type;
		OperationCollection c = topGen.getOperationCollection();
		Collection renameBeforeRegenInstances = new HashSet();

		genName = genName.toUpperCase();
		if (!hasFamilyTable(g)) {
			return;
		}
		// Registered before the rows are processed so that later copies naming this generic as
		// destination can find its model.
		nameToMdl.put(genName,g);
		Session s = PEServiceManagerHolder.get().getSession();

		// Loop through generic's instances and copy instances to other generics
		FamilyTableRows rows = ((FamilyMember) g).ListRows();
		for (int i = 0; i < rows.getarraysize(); i++) {
			FamilyTableRow row = rows.get(i);
			String instName = row.GetInstanceName()+"."+type;
			instName = instName.toUpperCase();

			//Just get the gerneric Table
			FamilyTableColumns srcGenCols = ((FamilyMember) g).ListColumns();
			// Collects the values of component columns in this row so that a child's other name is
			// renamed only when the table really refers to it.
			Collection possibleMdlNamesinFtCol = new HashSet();
			for (int ii = 0; ii < srcGenCols.getarraysize(); ii++) {
				FamilyTableColumn col = srcGenCols.get(ii);
				//only columns of type FamColComp and FamColCompModel
				if( (col instanceof FamColComp) || (col instanceof FamColCompModel) ){
					ParamValue pValue = ((FamilyMember) g).GetCell(col, row);
					// Any value kind other than the five handled ones stops the whole pass with an
					// exception.
					switch (pValue.Getdiscr().getValue()) {
					case 0: // string value
						possibleMdlNamesinFtCol.add(pValue.GetStringValue());
						break;
					case 1: // integer value
						possibleMdlNamesinFtCol.add(pValue.GetIntValue());
						break;
					case 2: // boolean value
						possibleMdlNamesinFtCol.add(pValue.GetBoolValue());
						break;
					case 3: // double value
						possibleMdlNamesinFtCol.add(pValue.GetDoubleValue());
						break;
					case 4: // note id
						possibleMdlNamesinFtCol.add(pValue.GetNoteId());
						break;
					default:
						LogHolder.log(0, "Unknown Family Table Column Value type for instance:"+instName+" Column:"+col.GetSymbol());
						throw new CADPDMException("Unknown Family Table Column Value type");
					}
				}
			}

			PEIdentifier instId = new PEIdentifier(row.GetInstanceName(),type);
			OperationElement instElem = c.getAny(instId);
			// If the instance is not found under its name, look it up
			// under the current name that its other name maps to.
			if(instElem==null) {
				// Falls back to the current name that the row's other name maps to, for instances
				// stored in the workspace under a different name.
				String otherNameOfParentInst = ftc.getCurrentNameFromOtherName(row.GetInstanceName().toUpperCase());
				if(otherNameOfParentInst!=null) {
					instId = new PEIdentifier(otherNameOfParentInst,type);
					instElem = c.getAny(instId);
				}
			}

			Collection renameSet = new HashSet();
			if (instElem!=null) {
				CADRelation [] rels = instElem.getNonMasterRelations();
				for (int rr=0; rr<rels.length;rr++) {
					OperationElement child = c.getAny(rels[rr].getChild());
					if (child.isOperand() && !child.isMaster()) {
						OperationElement topGenOfChild = c.getMaster(child);
						FamilyTableContainer ftcOfChild = ((PEOperationElement)topGenOfChild).getFamilyTableContainer();
						if(ftcOfChild != null) {
							String otherName = ftcOfChild.getOtherNameFromCurrentName(child.getCADIdentifier().getCADName());
							if(otherName!=null) {
								if(possibleMdlNamesinFtCol.contains(otherName)) {
									LogHolder.log(3, "Other Name ", otherName, " is found in the Family Table of ", topGen, " for Instance ", instName, ". Renaming ", child, " to ", otherName);
									child.setInCAD(ThreeState.UNKNOWN);
									Model mdl = getModel(child);
									if(mdl == null){
										String msg = "Unable to find the child "+child.getCADIdentifier()+" in session. Opening..";
										LogHolder.log(3, msg);
										mdl = retrieveModel(child);
									}
									renameModel(child, otherName);
									// The model keeps its session object, so it is recorded
									// against the workspace identifier to be restored after the
									// pass.
									mdlExpectedName.put(mdl, child.getCADIdentifier());
								}
							}
						}
					}
				}
			}


			LogHolder.log(2, "Retrieving Instance=", instName, " from Generic=",
					genName, " Top Generic=", ftc.getTopGenName());
			Model inst = retrieveInstFromGen(g, row.GetInstanceName());
			// If the instance is not already retrievable from the generic it is created from the
			// row; a failure is only logged and the row is skipped for copying.
			if(inst == null) {
				try {
					inst = row.CreateInstance();
				} catch (Exception e) {
					LogHolder.log(2, "Could not retrieving Instance=", instName, " from Generic=",
							genName, " Top Generic=", ftc.getTopGenName());
				}
			}
			if (inst != null) {
				nameToMdl.put(instName,inst);
				ArrayList destGenList = new ArrayList();
				ArrayList destInstList = new ArrayList();
				if(ftc.getCopyInstance(genName, instName, destGenList, destInstList)) {
					for(int j=0; j<destGenList.size(); j++) {
						String destGen = (String)destGenList.get(j);
						String destInst = (String)destInstList.get(j);
						// A destination generic must already have been visited, since copies can
						// only target models registered in nameToMdl.
						if (!nameToMdl.containsKey(destGen)) {
							throw new CADPDMException("Unable to find the Model Object for Destination Generic");
						}
						Model destGenMdl = (Model)nameToMdl.get(destGen);
						boolean addColumn = false;
						// Columns are copied onto a destination generic only the first time;
						// colAddedSubGens records which generics already have them.
						if (colAddedSubGens.contains(destGenMdl)==false) {
							addColumn = true;
						}
						Model destInstMdl = copyInstance(g,inst,destGenMdl,destInst, colAddedSubGens,addColumn);
						nameToMdl.put(destInst,destInstMdl);
					}
				}

			}
		}

		// Iterate through Generic's instances and do this recursively for all the instances
		rows = ((FamilyMember) g).ListRows();
		for (int i = 0; i < rows.getarraysize(); i++) {
			FamilyTableRow row = rows.get(i);
			Model inst = s.GetModel(row.GetInstanceName(), mType);
			inst = getSolidForMfgModels(inst);
			doRecursiveCopyDeleteRename(inst,ftc,type,mType,nameToMdl, colAddedSubGens,topGen,mdlExpectedName);
		}	

		//Delete the Instances that may not be retained, rename the others that have a new name
		rows = ((FamilyMember) g).ListRows();
		for (int i = 0; i < rows.getarraysize(); i++) {
			FamilyTableRow row = rows.get(i);
			Model inst = s.GetModel(row.GetInstanceName(), mType);
			inst = getSolidForMfgModels(inst);
			String instName = row.GetInstanceName()+"."+type;
			instName = instName.toUpperCase();
			if(!ftc.canRetainInstance(genName, instName)) {
				LogHolder.log(2, "Deleting Instance ",instName);
				((FamilyMember) g).RemoveRow(row);
				inst.Erase();
			}
			else {
				String newName = ftc.getNewName(instName);
				if(newName!=null) {
					// New names carry an extension; only the part before the first dot is used,
					// e.g. "NUT_B.PRT" becomes "NUT_B". A name without a dot would make indexOf
					// return -1 and substring throw.
					newName = newName.substring(0, newName.indexOf( "."));
					LogHolder.log(2, "Renaming Instance ", instName, " New Name ", newName);
					renameModel(inst, newName);
				}
			}
		}

		LogHolder.exiting("doRecursiveCopyDeleteRename");
	}

	/**
	 * Appends to destGen a row named destInstanceName, with srcInstance's cell values, and returns
	 * the instance created from it. A null destGen means a copy within srcGen.
	 */
	private static Model copyInstance(Model srcGen, Model srcInstance, Model destGen, String destInstanceName, Collection colAddedSubGens,boolean addColumn ) throws jxthrowable, CADPDMException {
		Model result = null;
		if (destGen == null)
			destGen = srcGen;
		
		LogHolder.log(2, "Copy Instance - Start ");
		LogHolder.log(2, "srcGen:"+ srcGen.GetFullName() +" srcInstance:"+srcInstance.GetFullName());
		LogHolder.log(2, "destGen:"+destGen.GetFullName() +" destInstanceName:"+destInstanceName);

		// Drops the extension; the name must contain a dot or substring throws.
		destInstanceName = destInstanceName.substring(0,destInstanceName.indexOf("."));

		((FamilyMember) srcGen).GetRow(srcGen.GetInstanceName());
		
		FamilyTableColumns srcGenCols = ((FamilyMember) srcGen).ListColumns();
		((FamilyMember) srcGen).ListColumns();
		// Columns are created on the destination only for another generic, and only when addColumn
		// is set, so a generic receiving several copies gets each column once.
		if (destGen != srcGen && addColumn && srcGenCols != null) {
			for (int ii = 0; ii < srcGenCols.getarraysize(); ii++) {
				ParamValues pvs = null;
				FamilyTableColumn srcGenCol = srcGenCols.get(ii);
				String symbol = srcGenCol.GetSymbol();
				FamilyTableColumn newCol = ((FamilyMember) destGen).CreateColumn(srcGenCol.GetType(),symbol);
				((FamilyMember) destGen).AddColumn(newCol, pvs);
			}
			colAddedSubGens.add(destGen);
		}

//		GET ROW VALUES FROM SRCGEN AND APPEND IT TO THE DESTGEN
		ParamValues pvs = ParamValues.create();
		if (srcGenCols != null) {
			FamilyTableRow srcInstRow = ((FamilyMember) srcGen).GetRow(srcInstance.GetInstanceName());
			for (int ii = 0; ii < srcGenCols.getarraysize(); ii++) {
				FamilyTableColumn col = srcGenCols.get(ii);
				// Default cells are appended as null so the new row keeps the default rather than
				// a fixed copy of the source value; the value list stays aligned with the source
				// columns by position.
				boolean isDefault = IsDefaultCellValue((FamilyMember)srcGen,col,srcInstRow);
				ParamValue pv = null;
				if (!isDefault) {
					pv = ((FamilyMember) srcGen).GetCell(col,srcInstRow);
				}
				pvs.append(pv);
			}
		}
		FamilyTableRow createdRow = ((FamilyMember) destGen).AddRow(destInstanceName,pvs);
		result = createdRow.CreateInstance();
		LogHolder.log(2, "Copy Instance - End ");

		return result;
	}
	
	
}
