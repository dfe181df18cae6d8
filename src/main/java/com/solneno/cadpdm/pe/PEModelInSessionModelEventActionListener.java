package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.DefaultModelEventActionListener;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.LogHolder;

/**
 * ProENGINEER model event listener that keeps track of the files that are
 * in session when models are copied or renamed.
 */
public class PEModelInSessionModelEventActionListener extends DefaultModelEventActionListener {
	/**
	 * Set of files that are in session: the service manager's, taken at each event.
	 */
	private InSessionFiles /* String */_inSessionFiles = null;

	/**
	 * OnAfterModelCopyAll is called after copying a model in memory.
	 * 
	 * @param originalDescriptor
	 *          the original model descriptor
	 * @param copiedDescriptor
	 *          the copied model descriptor
	 * @exception jxthrowable
	 *              thrown if this operation throws a jxthrowable exception.
	 */
	public void OnAfterModelCopyAll(ModelDescriptor originalDescriptor,
			ModelDescriptor copiedDescriptor) throws jxthrowable {
		try {
			_inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
			// The copy is tracked under its top generic file name.
			String completeFileNameWithVersion = PEModelHelper.getTopGenericFileName(copiedDescriptor);
			if (completeFileNameWithVersion != null) {
				if (_inSessionFiles != null) {
					_inSessionFiles.addCadFile(completeFileNameWithVersion);
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(e);
		}
	}

	/**
	 * OnAfterModelRename is called after renaming a model
	 * 
	 * @param oldDescriptor
	 *          the model descriptor before rename operation
	 * @param newDescriptor
	 *          the model descriptor after rename operation
	 * @exception jxthrowable
	 *              thrown if this operation throws a jxthrowable exception.
	 */
	public void OnAfterModelRename(ModelDescriptor oldDescriptor, ModelDescriptor newDescriptor)
			throws jxthrowable {
		try {
			_inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
			// Remove old name from session
			String oldCompleteFileNameWithVersion = PEModelHelper.getTopGenericFileName(oldDescriptor);
			boolean renamed = false;
			if (oldCompleteFileNameWithVersion != null) {
				if (_inSessionFiles != null) {
					// Whether the old name was tracked must be read before it is removed.
					renamed = _inSessionFiles.isCadFileInSession(oldCompleteFileNameWithVersion);
					_inSessionFiles.removeCadFile(oldCompleteFileNameWithVersion);
				}
			}
			// Check whether to add new name to session
			String newCompleteFileNameWithVersion = PEModelHelper.getTopGenericFileName(newDescriptor);
			if (newCompleteFileNameWithVersion != null) {
				boolean addFileToInSessionMap = false;
				// When the old name was not tracked, the new name is added only if its file
				// exists; otherwise tracking carries over to the new name.
				if (!renamed) {
					PECADFile file = new PECADFile(newCompleteFileNameWithVersion);
					if (file.exists(true)) {
						addFileToInSessionMap = true;
					}
				} else {
					addFileToInSessionMap = true;
				}
				if (addFileToInSessionMap) {
					if (_inSessionFiles != null) {
						_inSessionFiles.addCadFile(newCompleteFileNameWithVersion);
					}
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(e);
		}
	}

}
