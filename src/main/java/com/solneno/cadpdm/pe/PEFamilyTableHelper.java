package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFamily.FamilyColumnType;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class PEFamilyTableHelper {
	/**
	 * Set by createTempModelCheckDirectory and read by the model check and cleanup steps; it is
	 * shared static state, so concurrent model checks would overwrite each other's directory.
	 */
	private static String _modelCheckOutputDirectory = null;

	// Not meant to be constructed.
	private PEFamilyTableHelper() {

	}

	/**
	 * Determines if the generic model is a nested family table.
	 * 
	 * @param genericMdl
	 *            the PE generic model
	 * @return true if it is a nested family table
	 * @throws CADPDMException
	 */
	public static boolean isNestedFamilyTable(Model genericMdl)
			throws CADPDMException {
		boolean result = false;

		if (PEModelHelper.hasFamilyTable(genericMdl)) {
			CADIdentifier genericCadId = PEModelHelper.getCADIdentifier(genericMdl);
			// The instances are read via model check to decide whether the table is nested.
			result = hasNestedFamilyTableInstances(genericCadId);
		}

		return result;
	}

	/**
	 * Determines if the model has a family table column with the paramName
	 * 
	 * @param mdl
	 *            the PE model to check
	 * @param modelItem
	 *            the PE model item to check
	 * @param paramNameStr
	 *            the parameter name to check
	 * @return true if it has the family table column
	 * @throws jxthrowable
	 *             if something cannot be retrieved from the model
	 * @throws CADPDMException
	 */
	public static boolean hasFamilyTableColumn(Model mdl, ModelItem modelItem,
			String paramNameStr) throws jxthrowable, CADPDMException {
		boolean result = false;

		if (PEModelHelper.hasFamilyTable(mdl) && modelItem != null) {

			Parameter Param = modelItem.GetParam(paramNameStr);

			// The column is created only to get its symbol for comparison; it is never added to
			// the table.
			FamilyTableColumn newCol = ((FamilyMember) mdl)
					.CreateParamColumn(Param);

			String columnName = newCol.GetSymbol();

			FamilyTableColumns genCols = ((FamilyMember) mdl).ListColumns();

			// Look for a feature parameter column whose symbol matches
			int numColumns = genCols.getarraysize();

			for (int ii = 0; ii < numColumns; ii++) {
				FamilyTableColumn familyTableColumn = genCols.get(ii);
				FamilyColumnType fct = familyTableColumn.GetType();
				if (fct == FamilyColumnType.FAM_FEATURE_PARAM) {
					String symbol = familyTableColumn.GetSymbol();
					// A substring match, so a column whose symbol only contains the new column's
					// symbol also counts.
					if (symbol.contains(columnName)) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Creates a family table column with the given boolean value in every row
	 * 
	 * @param mdl
	 *            the PE model
	 * @param modelItem
	 *            the PE model item
	 * @param paramNameStr
	 *            the parameter name
	 * @param paramValueStr
	 *            the value for the column
	 * @return true if the column was created
	 * @throws jxthrowable
	 *             if something cannot be retrieved from the model
	 */
	public static boolean createFamilyTableColumn(Model mdl,
			ModelItem modelItem, String paramNameStr, String paramValueStr)
			throws jxthrowable {

		boolean result = false;

		// Create the "value" object
		ParamValue paramValue = pfcModelItem.CreateBoolParamValue(Boolean.parseBoolean(paramValueStr));
		ParamValues paramValues = ParamValues.create();

		FamilyTableRows genRows = ((FamilyMember) mdl).ListRows();

		// One value per existing row, so every instance starts with the same boolean; with no rows
		// the list is empty.
		for (int ii = 0; ii < genRows.getarraysize(); ii++) {
			paramValues.append(paramValue);
		}

		try {
			Parameter Param = modelItem.GetParam(paramNameStr);

			// Make the parameter column
			FamilyTableColumn newCol = ((FamilyMember) mdl)
					.CreateParamColumn(Param);

			// Add the Column now.
			((FamilyMember) mdl).AddColumn(newCol, paramValues);

			result = true;
		} catch (jxthrowable e) {
			// Failures are logged and reported as false rather than thrown.
			LogHolder.log(Log.WARNING, e);
		}

		return result;
	}

	/**
	 * Determines if the generic part has nested family table instances
	 * 
	 * @param genericCadId
	 *            the generic CAD identifier
	 * @return true if it has nested instances
	 * @throws CADPDMException
	 */
	public static boolean hasNestedFamilyTableInstances(
			CADIdentifier genericCadId) throws CADPDMException {
		boolean result = false;

		// any value other than the generic name means the table is nested
		String genericName = genericCadId.getCADName();

		Map<String, String> instances = PEFamilyTableHelper
				.getFamilyTableInstancesViaModelCheck(genericCadId);
		// Null means the model check could not run, which is treated as not nested.
		if (instances == null) {
			return result;
		}

		Collection<String> values = instances.values();

		for (Iterator<String> iter = values.iterator(); iter.hasNext();) {
			String testStr = iter.next();
			if (!testStr.equalsIgnoreCase(genericName)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Gets the family table instances for the given CAD identifier
	 * (CAD part/assembly)
	 * 
	 * @param cadId
	 *            the CAD identifier for which we are wanting the instances
	 * @return the instance details read from the model check output, or null
	 *         if model check could not be run
	 * @throws CADPDMException
	 */
	public static Map<String, String> getFamilyTableInstancesViaModelCheck(CADIdentifier cadId)
			throws CADPDMException {

		Map<String, String> result = null;

		String methodName = "PEFamilyTableHelper.getFamilyTableInstancesViaModelCheck";
		LogHolder.logCreoPerfStart(methodName);

		Session session = PEServiceManagerHolder.get().getSession();
		FileSanitizer fileSanitizer = new FileSanitizerImpl();

		if (createTempModelCheckDirectory(cadId)) {
			String startingModelCheckConfigOption = null;

			// Enable model check, remembering the previous setting
			try {
				startingModelCheckConfigOption = session
						.GetConfigOption("modelcheck_enabled");
				session.SetConfigOption("modelcheck_enabled", "yes");
			} catch (jxthrowable e2) {
				LogHolder.log(Log.WARNING, e2);
			}

			try {
				// Do Model Check
				if (doModelCheck(cadId)) {
					// Build the name of the XML output file
					String xmlFileName = _modelCheckOutputDirectory
							+ java.io.File.separatorChar + cadId.getCADName()
							+ "." + cadId.getCADType().toString().charAt(0)
							+ ".xml";
					xmlFileName = xmlFileName.toLowerCase();
					LogHolder.log(Log.DEVELOPER_DEBUG, "Model check temporary XML File Name is located at:"
							+ xmlFileName);
					File plmxmlDir = fileSanitizer.newFile(xmlFileName);

					// Send output to parser interface....
					if (plmxmlDir == null || !plmxmlDir.exists()) {
						LogHolder.log(Log.WARNING, "Error finding the xml file for model check");
						// This exception is caught below and logged, so callers get null rather
						// than an exception.
						throw new CADException(xmlFileName + " File Not found",
								CADException.CADExceptionMsgPrefix.CAD_ERROR);
					}

					PEMCOutputReader reader = new PEMCOutputReader(xmlFileName,
							cadId.getCADName());

					result = reader.getInstDetails();
				} else {
					LogHolder.debug("Model Check failed on " + cadId);
				}

			} catch (Exception e) {
				LogHolder.log(Log.WARNING, e);
			} finally {

				// set back to the starting value
				try {
					// Restored even when the check fails, so the session setting does not stay
					// forced to "yes".
					session.SetConfigOption("modelcheck_enabled",
							startingModelCheckConfigOption);
				} catch (jxthrowable e) {
					LogHolder.log(Log.WARNING, e);
				}

				try {
					File f = fileSanitizer.newFile(_modelCheckOutputDirectory);
					if (f != null) {
						// The temporary directory and the XML in it are removed on every path once
						// model check has run.
						FileUtil.deleteDir(f);
					}
				} catch (Exception e) {
					LogHolder.log(Log.WARNING, e);
				}
			}
		}

		LogHolder.logCreoPerfEnd(methodName);

		return result;
	}

	/**
	 * Performs the model check
	 * 
	 * @param cadId
	 *            the CAD id
	 * @return true if the model check succeeded
	 * @throws CADPDMException
	 */
	public static boolean doModelCheck(CADIdentifier cadId)
			throws CADPDMException {

		boolean result = false;

		// call into the txdpe library to do model check
		ServiceManager sm = ServiceManagerHolder.get();
		PEDLLHelper h = null;
		String config_dir = null;

		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e1) {
			LogHolder.log(Log.ERROR, e1);
			return result;
		}

		try {
			config_dir = sm.getInstallationDirectory().getAbsolutePath();
		} catch (IOException e1) {
			LogHolder.log(Log.ERROR, e1);
			return result;
		}

		if (h != null) {
			try {
				// no graphics and max errors
				boolean showGraphics = false;
				// Zero errors are allowed, and -1 is passed as the warning limit.
				int maxAllowedErrors = 0;
				int maxAllowedWarnings = -1;
				// Uses the directory from the most recent createTempModelCheckDirectory call, so
				// that must run first.
				result = h.runModelCheck(cadId.getCADName(), cadId.getCADType()
						.toString(), false, showGraphics, config_dir,
						_modelCheckOutputDirectory, maxAllowedErrors,
						maxAllowedWarnings);
			} catch (CADPDMException e) {
				LogHolder.log(Log.ERROR, e);
			}
		}

		return result;
	}

	/**
	 * Retrieves a family table instance by instance name.
	 * 
	 * @param row
	 *            the family table row for the instance
	 * @param genericName
	 *            the generic name of the family table
	 * @return the PE model
	 * @throws jxthrowable
	 *             if something cannot be retrieved from the model
	 * @throws CADPDMException
	 */
	public static Model retrieveFamilyTableInstance(FamilyTableRow row,
			String genericName) throws jxthrowable, CADPDMException {
		Model result = null;

		Session session = PEServiceManagerHolder.get().getSession();

		// Open the instance of the named generic
		ModelDescriptor instanceData = pfcModel.ModelDescriptor_Create(
				((Model) row.GetDBParent()).GetType(), row.GetInstanceName(), genericName);

		// Get the instance window
		Window instanceWindow = session.OpenFile(instanceData);

		// set the model of the row to the desired instance
		result = instanceWindow.GetModel();

		// The opened model is passed through getSolidForMfgModels before being returned.
		return PEModelHelper.getSolidForMfgModels(result);
	}

	/**
	 * Creates a temporary model check directory.
	 * 
	 * The directory is stored in a member variable.
	 * 
	 * @param cadId
	 *            the CAD id
	 * @return true if the directory was created
	 */
	private static boolean createTempModelCheckDirectory(CADIdentifier cadId) {

		boolean result = false;
		String tempPath = FileUtil.getTemporaryDirectory().getAbsolutePath()
				+ java.io.File.separatorChar;

		Date today = new Date();
		// Truncating the millisecond clock to int can give a negative value, so the directory
		// suffix may begin with a minus sign.
		int time = (int) today.getTime();
		Integer timeInt = new Integer(time);
		String timeString = timeInt.toString();
		String cadName = cadId.getCADName().toString();

		// The whole path is lowercased to match the lowercased XML file name built after the model
		// check.
		_modelCheckOutputDirectory = tempPath.concat(
				cadName.concat("_").concat(timeString)).toLowerCase();

		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File file = fileSanitizer.newFileLogError(_modelCheckOutputDirectory);
		if (file != null) {
			// mkdir fails if the directory already exists, so two calls within the same
			// millisecond for the same name return false.
			result = file.mkdir();
		}

		if (!result) {
			LogHolder
					.log(
							Log.ERROR,
							"Unable to create Model Check temp directory for getting family table information");
		}

		return result;
	}

}
