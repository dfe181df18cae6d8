/*
 * Adapts the generic test-script parser to this application by mapping script tokens to its CAD
 * types, dialog classes and model identifiers. The protected factory methods build verification
 * instructions. All but the details-dialog one pass in the CAD-type and icon-key label maps, so
 * verifications can compare types and status icons as short text labels. getCADType is the reverse
 * lookup of getCADTypeToStringMap, and the two must list the same pairs to stay consistent.
 * Unrecognised tokens yield null from the parse and lookup methods rather than an exception.
 */
package com.solneno.at.ipem;

import com.solneno.at.IdentifierToken;
import com.solneno.at.Instruction;
import com.solneno.at.InstructionParser;
import com.solneno.at.InstructionProgressMgr;
import com.solneno.at.OutputTableVerificationsInstruction;
import com.solneno.at.OutputTreeVerificationsInstruction;
import com.solneno.at.TreeNodePath;
import com.solneno.at.VerifyListInDetailsDialogInstruction;
import com.solneno.at.VerifyListInModelTableInstruction;
import com.solneno.at.VerifyListInTreeNodeInstruction;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.gui.DirectoryChooserDialog;
import com.solneno.cadpdm.gui.FolderSelectorDialog;
import com.solneno.cadpdm.gui.WorkspaceImportDialog;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.gui.PEFileVersionDialog;
import com.solneno.cadpdm.pe.gui.PEPurgeDialog;
import com.solneno.cadpdm.pe.gui.PESimpRepDialog;
import com.solneno.cadpdm.soa.gui.FilterDialog;
import com.solneno.cadpdm.soa.gui.NewWorkspaceCommand;
import com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog;
import com.solneno.cadpdm.soa.gui.SOAItemIDDialog;
import com.solneno.cadpdm.soa.gui.SOASearchDialog;
import com.solneno.gui.LongMessageDialog;
import com.solneno.ipemsoa.gui.CancelDialog;
import com.solneno.ipemsoa.gui.CheckInDialog;
import com.solneno.ipemsoa.gui.CheckOutDialog;
import com.solneno.ipemsoa.gui.FolderTreeDialog;
import com.solneno.ipemsoa.gui.GetDrawingsDialog;
import com.solneno.ipemsoa.gui.SendToCADOpenDialog;
import com.solneno.ipemsoa.gui.UpdateDependenciesDialog;
import com.solneno.ipemsoatwm.gui.TCMDialog;

import java.util.HashMap;

public class IpemInstructionParser extends InstructionParser 
{

	/**
	 * Held only so that getProgressMgr can return it. The factory methods use the progressMgr
	 * argument they receive, not this field.
	 */
	private InstructionProgressMgr _progressMgr = null;
	
	public IpemInstructionParser(InstructionProgressMgr progressMgr)
	{
		_progressMgr = progressMgr;
	}
	
	public InstructionProgressMgr getProgressMgr()
	{
		return _progressMgr;
	}
	
	protected Instruction createVerifyListInModelTableInstruction
	(
		String 							line, 
		int 							lineNumber,
		InstructionProgressMgr 			progressMgr, 
		Class 							dialogClass, 
		boolean 						testEquivalence
	)
	{
		// Each call builds new label maps, so every instruction gets its own copies.
		return new VerifyListInModelTableInstruction
		(
			line, lineNumber, progressMgr, dialogClass, 
			testEquivalence, getCADTypeToStringMap(), getIconKeyToStringMap()
		);
	}
	
	protected Instruction createVerifyListInDetailsDialogInstruction
	(
		String 							line, 
		int 							lineNumber,
		InstructionProgressMgr 			progressMgr, 
		Class 							dialogClass, 
		boolean 						testEquivalence
	)
	{
		// Unlike the other factories, it passes no label maps, so this verification gets no
		// CAD-type or icon labels.
		return new VerifyListInDetailsDialogInstruction
		(
			line, lineNumber, progressMgr, dialogClass, 
			testEquivalence
		);
	}
	
	protected Instruction createVerifyListInTreeNodeInstruction
	(
		String 						line, 
		int 						lineNumber,
		InstructionProgressMgr 		progressMgr, 
		Class 						dialogClass, 
		TreeNodePath				parentTreeNode,
		boolean 					testEquivalence
	)
	{
		// parentTreeNode is passed through unchanged to the instruction.
		return new VerifyListInTreeNodeInstruction
		(
			line, lineNumber, progressMgr, dialogClass, 
			parentTreeNode, testEquivalence, getCADTypeToStringMap(), getIconKeyToStringMap()
		);
	}
	
	protected Instruction createOutputTableVerificationsInstruction
	(
		String 						line, 
		int 						lineNumber,
		InstructionProgressMgr 		progressMgr, 
		Class						dialogClass, 
		String						dialogKey
	)
	{
		// dialogKey is passed through unchanged to the instruction.
		return new OutputTableVerificationsInstruction
		(
			line, lineNumber, progressMgr, dialogClass, 
			dialogKey, getCADTypeToStringMap(), getIconKeyToStringMap()
		);
	}
		
	protected Instruction createOutputTreeVerificationsInstruction
	(
		String 						line, 
		int 						lineNumber,
		InstructionProgressMgr 		progressMgr, 
		Class						dialogClass, 
		String						dialogKey
	)
	{
		// Same argument list as the table variant, but it builds the tree-output instruction.
		return new OutputTreeVerificationsInstruction
		(
			line, lineNumber, progressMgr, dialogClass, 
			dialogKey, getCADTypeToStringMap(), getIconKeyToStringMap()
		);
	}
		
	/**
	 * Returns a new map on each call, so a caller may change it without affecting others. It holds
	 * 13 entries, for example PEModelHelper.PRT_TYPE maps to "PRT". A type missing here has no
	 * label, and get returns null for it.
	 */
	public HashMap<CADType, String> getCADTypeToStringMap()
	{
		HashMap<CADType, String> result = new HashMap<CADType, String>();
		result.put(PEModelHelper.ASM_TYPE, "ASM");
		result.put(PEModelHelper.PRT_TYPE, "PRT");
		result.put(PEModelHelper.DRW_TYPE, "DRW");
		result.put(PEModelHelper.FRM_TYPE, "FRM");
		result.put(PEModelHelper.SEC_TYPE, "SEC");
		result.put(PEModelHelper.LAY_TYPE, "LAY");
		result.put(PEModelHelper.DGM_TYPE, "DGM");
		result.put(PEModelHelper.MFG_TYPE, "MFG");
		result.put(PEModelHelper.MRK_TYPE, "MRK");
		result.put(PEModelHelper.REP_TYPE, "REP");
		result.put(PEModelHelper.GPH_TYPE, "GPH");
		result.put(PEModelHelper.CEM_TYPE, "CEM");
		result.put(PEModelHelper.JT_TYPE, "JT");
		return result;
	}
	
	/**
	 * Maps column-model icon resource keys to short labels, for example the iconInvalid key gives
	 * "YIELD". A key not listed returns null from get.
	 */
	public HashMap<String, String> getIconKeyToStringMap()
	{
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconUnknown", "UNKNOWN");
		result.put("com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconInvalid", "YIELD");
		result.put("com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconUpdateVersion", "UPDATED_VER");
		result.put("com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconNewerRevision", "NEWER_REV");
		result.put("com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconUpdateRevision", "UPDATED_REV");
		return result;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "ASM" gives ASM_TYPE but "asm" gives null. A null
	 * key throws NullPointerException on the first equals. Any new type must be added both here
	 * and in getCADTypeToStringMap.
	 */
	protected CADType getCADType(String cadTypeKey)
	{
		CADType type = null;
		if (cadTypeKey.equals("ASM"))
			type = PEModelHelper.ASM_TYPE;
		else if (cadTypeKey.equals("PRT"))
			type = PEModelHelper.PRT_TYPE;
		else if (cadTypeKey.equals("DRW"))
			type = PEModelHelper.DRW_TYPE;
		else if (cadTypeKey.equals("FRM"))
			type = PEModelHelper.FRM_TYPE;
		else if (cadTypeKey.equals("SEC"))
			type = PEModelHelper.SEC_TYPE;
		else if (cadTypeKey.equals("LAY"))
			type = PEModelHelper.LAY_TYPE;
		else if (cadTypeKey.equals("DGM"))
			type = PEModelHelper.DGM_TYPE;
		else if (cadTypeKey.equals("MFG"))
			type = PEModelHelper.MFG_TYPE;
		else if (cadTypeKey.equals("MRK"))
			type = PEModelHelper.MRK_TYPE;
		else if (cadTypeKey.equals("REP"))
			type = PEModelHelper.REP_TYPE;
		else if (cadTypeKey.equals("GPH"))
			type = PEModelHelper.GPH_TYPE;
		else if (cadTypeKey.equals("CEM"))
			type = PEModelHelper.CEM_TYPE;
		else if (cadTypeKey.equals("JT"))
			type = PEModelHelper.JT_TYPE;
		// Stays null when no branch matched.
		return type;
	}
	
	/**
	 * Turns a script dialog token into the class used to find that dialog. For example,
	 * "CACHE_MANAGER_DIALOG" gives TCMDialog, which IpemAutomatedTester.waitForActiveDialog also
	 * waits on for pending operations and refreshes. Matching is exact, and an unknown token
	 * returns null.
	 */
	protected Class parseDialogClass(String token)
	{
		Class result = null;
		
		if (token.equals("SAVE_DIALOG"))
			result = CheckInDialog.class;
		else if (token.equals("OPEN_DIALOG"))
			result = FolderTreeDialog.class;
		else if (token.equals("CHECKOUT_DIALOG"))
			result = SOACheckOutDialog.class;
		else if (token.equals("CANCEL_CHECKOUT_DIALOG"))
			result = CancelDialog.class;
		else if (token.equals("CONFIRM_CANCEL_DIALOG"))
			result = SOACancelCheckOutDialog.class;
		else if (token.equals("REPLACE_ITEMID_DIALOG"))
			result = SOAItemIDDialog.class;
		else if (token.equals("OPEN_DEPENDENCIES_DIALOG"))
			result = CheckOutDialog.class;
		else if (token.equals("TC_FOLDER_SELECTOR_DIALOG"))
			result = FolderSelectorDialog.class;
		else if (token.equals("DIRECTORY_CHOOSER_DIALOG"))
			result = DirectoryChooserDialog.class;
		else if (token.equals("ADVANCED_SEARCH_DIALOG"))
			result = SOASearchDialog.class;
		else if (token.equals("SIMPLE_OPEN_DIALOG"))
			result = SendToCADOpenDialog.class;
		else if (token.equals("USER_SETTINGS_DIALOG"))
			result = SOAGroupMemberDialog.class;
		else if (token.equals("CACHE_MANAGER_DIALOG"))
			result = TCMDialog.class;
		else if (token.equals("NEW_WORKSPACE_DIALOG"))
			result = NewWorkspaceCommand.NewWorkspaceDialog.class;
		else if (token.equals("CUSTOM_FILTER_DIALOG"))
			result = FilterDialog.class;
		else if (token.equals("UPDATE_DEPENDENCIES_DIALOG"))
			result = UpdateDependenciesDialog.class;
		else if (token.equals("DETAILS_DIALOG"))
			result = LongMessageDialog.class;
		else if (token.equals("OPEN_SIMPLIFIED_REP_DIALOG"))
			result = PESimpRepDialog.class;
		else if (token.equals("PURGE_DIALOG"))
			result = PEPurgeDialog.class;
		else if (token.equals("FILE_VERSION_DIALOG"))
			result = PEFileVersionDialog.class;
		else if (token.equals("IMPORT_DIALOG"))
			result = WorkspaceImportDialog.class;
		else if (token.equals("GET_DRAWINGS_DIALOG"))
			result = GetDrawingsDialog.class;
		
		// Null when the token matched none of the names above.
		return result;
	}
	
	protected CADIdentifier parseCADIdentifier(IdentifierToken token)
	{
		CADIdentifier cadID = null;
		
		// Only a CADID identifier with exactly two elements, model name then model type, is
		// accepted. Any other count or identifier returns null.
		if (token.getElementCount() != 2) 
			return null;
		if (!token.getIdentifier().equals("CADID")) 
			return null;
		
		String modelName = 
			token.getElementAt(0).getTokenString();
		String modelType = 
			token.getElementAt(1).getTokenString();
		
		// The type element is passed to PEIdentifier as raw text and is not resolved through
		// getCADType. So for elements "bracket" and "PRT", PEIdentifier receives those two strings
		// as given.
		cadID = new PEIdentifier(modelName, modelType);
		
		return cadID;
	}
	
}
