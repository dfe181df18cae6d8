package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.DefaultModelActionListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.LogHolder;

/**
 * ProENGINEER model action listener that keeps track of the files that are
 * in session.
 */
public class PEModelInSessionModelActionListener extends DefaultModelActionListener {
	/** Set of files that are in session: the service manager's, taken at each event. */
	private InSessionFiles /* String */_inSessionFiles = null;

	/**
	 * OnAfterModelRetrieveAll is called after retrieving a model.
	 * 
	 * If model retrieved into session add to in session map.
	 */
	public void OnAfterModelRetrieveAll(ModelDescriptor modelDescriptor) {
		try {
			_inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
			// Files are tracked by the top generic file name; failures are logged so the session
			// event continues.
			String topGenericFileName = PEModelHelper.getTopGenericFileName(modelDescriptor);

			if (topGenericFileName != null) {
				if (_inSessionFiles != null) {
					_inSessionFiles.addCadFile(topGenericFileName);
				}
			}
		} catch (Exception e) {
			LogHolder.log(e);
		}
	}

	/**
	 * OnAfterModelEraseAll is called after erasing a model.
	 * 
	 * If model erased from session remove from in session map.
	 */
	public void OnAfterModelEraseAll(ModelDescriptor modelDescriptor) {
		try {
			_inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
			String completeFileNameWithVersion = PEModelHelper.getTopGenericFileName(modelDescriptor);

			if (completeFileNameWithVersion != null) {
				if (_inSessionFiles != null) {
					_inSessionFiles.removeCadFile(completeFileNameWithVersion);
				}
			}
		} catch (Exception e) {
			LogHolder.log(e);
		}
	}

	/**
	 * OnAfterModelCreate is called after a model is created.
	 * 
	 * Adds the created model's file to the in session map.
	 * 
	 * @param model
	 *          Model object representing an in-memory file that has been created.
	 * @exception jxthrowable
	 *              thrown if this operation throws a jxthrowable exception.
	 */
	public void OnAfterModelCreate(Model model) throws jxthrowable {
		try {
			_inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
			// Unlike the other handlers, this uses the model's own file name, and only
			// CADPDMException is caught.
			String completeFileNameWithVersion = PEModelHelper.getFileName(model);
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
	 * OnAfterModelSave is called after saving a specified Creo Parametric model.
	 * 
	 * Adds the saved model's file to the in session map.
	 */
	public void OnAfterModelSave(ModelDescriptor modelDescriptor) {
		try {
			_inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
			String topGenericFileName = PEModelHelper.getTopGenericFileName(modelDescriptor);

			if (topGenericFileName != null) {
				if (_inSessionFiles != null) {
					_inSessionFiles.addCadFile(topGenericFileName);
				}
			}
		} catch (Exception e) {
			LogHolder.log(e);
		}
	}
}
