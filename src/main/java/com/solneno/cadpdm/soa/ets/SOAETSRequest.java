package com.solneno.cadpdm.soa.ets;

import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.KeyValueArguments;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class submits ETS (Enterprise Translation Services) translation requests
 * as part of an aux file rule in a mapping file.
 * </p>
 */
public class SOAETSRequest implements AuxFileCommand, AuxFileCommandFactory {

	/*
	 * Separator between an argument name and its value
	 */
	public static final String ETS_ARG_SEPARATOR = "=";

	/**
	 * Defaults match SOAETSRequestMapBuilder: one request per model, priority 2.
	 */
	private boolean _requestPerModel = true;
	private int _priority = 2;
	private String _provider = null;
	private String _translator = null;

	private Map _arguments = new HashMap(5);

	private AuxFileReplacementString _afrs = null;
	private ETSTranslationUtility _etsUtil = null;

	// Constructor
	//
	public SOAETSRequest() {
	}

	// getCommand
	//
	/**
	 * @see com.solneno.cadpdm.AuxFileCommandFactory
	 */
	public AuxFileCommand getCommand() {
		return this;
	}

	// executePreCommand
	//
	/**
	 * @see com.solneno.cadpdm.AuxFileCommand
	 */
	public void executePreCommand(AuxFileInfo afi) throws AuxFileException,
			InterruptedException, ReportedException {

		// The utility is created on first use and kept for the later submitRequest calls, so this
		// pre-command must run before execute.
		if (_etsUtil == null) {
			try {
				_etsUtil = new ETSTranslationUtility();
			} catch (Exception ex) {
				throw new AuxFileException(
						"Cannot initialize ETS utility", ex);
			}
		}

		// Only PDMException is caught here. An unavailable ETS still throws AuxFileException to
		// the caller, but a failure reading the preference is only printed.
		try {
			if (!_etsUtil.etsAvailable()) {
				throw new AuxFileException(
						"ETS not available, cannot submit translation requests");
			}
		} catch (PDMException e) {

			e.printStackTrace();
		}
	}

	// execute
	//
	/**
	 * @see com.solneno.cadpdm.AuxFileCommand
	 */
	public void execute(AuxFileInfo afi, OperationElement model)
			throws AuxFileException, InterruptedException {

		OperationType opType = ServiceManagerHolder.get().getOperationType();
		boolean noOp = false;

		// ETS and SolidWorks-to-DXF operations never submit requests, presumably so they do not
		// queue requests for their own output.
		if(opType.ETS() || opType.isSwToDXF()) {
			noOp = true;
		}
		
		if (isRequestPerModel()==true && !noOp) {

			// Toolbox models (CAD type sldtbx, any case) are skipped.
			if (!model.getCADIdentifier().getCADType().toString()
					.equalsIgnoreCase("sldtbx")) {

				AuxFileReplacementString rs = getAuxFileReplacementString();

				// The replacement string holds this model only during submission; the finally
				// block clears it so later argument expansion does not see a stale model.
				rs.setAuxFileInfo(afi);
				rs.setOperationElement(model);
				try {
					ItemRevision revs[] = new ItemRevision[1];
					Dataset datasets[] = new Dataset[1];
					prepComponents(model, revs, datasets, 0);
					submitRequest(revs, datasets);

				} finally {
					rs.setOperationElement(null);
				}
			} else {
				LogHolder.debug("ETS request not submitted for Toolbox model, ",
						model.getCADIdentifier());
			}
		}

	}

	// executePostCommand
	//
	/**
	 * @see com.solneno.cadpdm.AuxFileCommand
	 */
	public void executePostCommand(AuxFileInfo afi, List models)
			throws AuxFileException, InterruptedException, ReportedException {

		// An empty model list submits nothing.
		int n = models.size();
		if (n < 1)
			return;

		OperationType opType = ServiceManagerHolder.get().getOperationType();
		boolean noOp = false;

		if(opType.ETS() || opType.isSwToDXF()) {
			noOp = true;
		}
		
		// Create the request once if a request is required for all the parts
		// in the assy
		if (!isRequestPerModel() && !noOp) {
			AuxFileReplacementString rs = getAuxFileReplacementString();

			rs.setAuxFileInfo(afi);
			// Assembly-wide request, so no single model is bound for argument replacement.
			rs.setOperationElement(null);

			ItemRevision[] revs = new ItemRevision[n];
			Dataset[] datasets = new Dataset[n];

			Iterator iter = models.iterator();
			int i = 0;
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				if (!elem.getCADIdentifier().getCADType().toString()
						.equalsIgnoreCase("sldtbx")) {
					// Skipped Toolbox models leave null entries at their index in revs and
					// datasets, and those nulls are submitted with the rest; i still advances to
					// keep positions aligned.
					prepComponents(elem, revs, datasets, i);
				} else {
					LogHolder.debug(
							"ETS request not submitted for Toolbox model, ",
							elem);
				}
				i++;
			}
			
			submitRequest(revs, datasets);

		}

	}

	/**
	 * @see com.solneno.cadpdm.AuxFileCommand
	 */
	public String getAuxiliaryFileType() {
		// Not needed
		return null;
	}

	// getAuxFileReplacementString
	//
	/**
	 * <p>
	 * Get the aux file replacement string used by this command to generate the
	 * text of the request
	 * </p>
	 * 
	 * @return the aux file replacement string
	 */
	protected AuxFileReplacementString getAuxFileReplacementString() {
		// Must be set before use; the map builder always sets one.
		if (_afrs == null) {
			throw new ProgrammerException("No AuxFileReplacementString");
		}
		return _afrs;
	}

	// setAuxFileReplacementString
	//
	/**
	 * <p>
	 * Set the aux file replacement string used by this command to generate the
	 * text of the request
	 * </p>
	 * 
	 * @param rs the aux file replacement string
	 */
	public void setAuxFileReplacementString(AuxFileReplacementString rs) {
		_afrs = rs;
	}

	// isRequestPerModel
	//
	/**
	 * <p>
	 * Determine whether a request is generated per model in the assy, or a
	 * single request for the entire assy
	 * </p>
	 * 
	 * @return <code>true</code> if requests should be generated per model,
	 *         <code>false</code> if the single request should be generated per
	 *         assy
	 */
	public boolean isRequestPerModel() {
		return _requestPerModel;
	}

	// setRequestPerModel
	//
	/**
	 * <p>
	 * Specify whether a request is generated per model in the assy, or a single
	 * request for the entire assy
	 * </p>
	 * 
	 * @param perModel <code>true</code> if requests should be generated per
	 *            model, <code>false</code> if the single request should be
	 *            generated per assy
	 */
	public void setRequestPerModel(boolean perModel) {
		_requestPerModel = perModel;
	}

	// getPriority
	//
	/**
	 * <p>
	 * Get the priority of the translation request
	 * </p>
	 * 
	 * @return the priority of the request
	 */
	public int getPriority() {
		return _priority;
	}

	// setPriority
	//
	/**
	 * <p>
	 * Set the priority of the translation request
	 * </p>
	 * 
	 * @param p the priority of the request
	 */
	public void setPriority(int p) {
		_priority = p;
	}

	// getProviderName
	//
	/**
	 * <p>
	 * Get the name of the provider to which this is to be sent
	 * </p>
	 * 
	 * @return the provider name
	 */
	public String getProviderName() {
		return _provider;
	}

	// setProviderName
	//
	/**
	 * <p>
	 * Set the name of the provider to which this is to be sent
	 * </p>
	 * 
	 * @param name the provider name
	 */
	public void setProviderName(String name) {
		_provider = name;
	}

	// getTranslatorName
	//
	/**
	 * <p>
	 * Get the name of the translator to use in producing the auxiliary file
	 * </p>
	 * 
	 * @return the translator name
	 */
	public String getTranslatorName() {
		return _translator;
	}

	// setTranslatorName
	//
	/**
	 * <p>
	 * Set the name of the translator to use in producing the auxiliary file
	 * </p>
	 * 
	 * @param name the translator name
	 */
	public void setTranslatorName(String name) {
		_translator = name;
	}

	// addTranslatorArgument
	//
	/**
	 * <p>
	 * Adds an argument and associated value to the internal collection for
	 * later processing
	 * </p>
	 * 
	 * @param name The name of the argument to add
	 * @param value The value to associate with the argument name
	 */
	public void addTranslatorArgument(String name, String value) {

		// A null value is stored as an empty string, and a nameless argument is ignored; a
		// repeated name replaces the earlier value.
		if (value == null)
			value = "";

		if (!ObjectUtil.isEmpty(name))
			_arguments.put(name, value);
	}

	// prepComponents
	//
	/**
	 * <p>
	 * Gets the item rev and dataset components and puts them in the array of
	 * rev's and datasets at the specified index
	 * </p>
	 * 
	 * @throws AuxFileException if the item rev or dataset cannot be queried
	 */
	private void prepComponents(OperationElement elem, ItemRevision[] revs,
			Dataset[] datasets, int index) throws AuxFileException {

		try {
			// Both lookups must succeed, otherwise the whole request fails with AuxFileException.
			revs[index] = SOAItemHelper.getExistingItemRev(elem);
			datasets[index] = SOADatasetHelper.getExistingDataset(elem);
		} catch (CADPDMException e) {
			throw new AuxFileException("Error while querying for item "
					+ "revision or dataset of " + elem, e);
		}

		LogHolder.debug("Adding ", elem, " to ETS request, revision ", revs[index],
				", dataset ", datasets[index]);
	}

	// prepArgs
	//
	/**
	 * <p>
	 * Prepares an array of name=value pairs for the translation request
	 * </p>
	 * 
	 * @return the arguments, or <code>null</code> if there are none
	 */
	private KeyValueArguments[] prepArgs() {

		KeyValueArguments[] args = null;
		int n = _arguments.size();
		int i = 0;

		if (n > 0) {
			args = new KeyValueArguments[n];
			// Values are expanded against the replacement string at submission time, so they
			// reflect the model bound in execute, or none for an assembly-wide request.
			AuxFileReplacementString rs = getAuxFileReplacementString();
			Iterator iter = _arguments.entrySet().iterator();
			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter.next();
				args[i] = new KeyValueArguments();
				args[i].key = (String) entry.getKey();
				args[i].value = StringUtil.replace((String) entry.getValue(),
						rs);
				i++;
			}
		}

		return args;
	}

	// submitRequest
	//
	private void submitRequest(ItemRevision[] revs, Dataset[] datasets)
			throws AuxFileException {

		String provider = getProviderName();
		String translator = getTranslatorName();

		if (ObjectUtil.isEmpty(provider)) {
			throw new AuxFileException(
					"No provider name, cannot submit ETS request");
		}

		if (ObjectUtil.isEmpty(translator)) {
			throw new AuxFileException(
					"No translator name, cannot submit ETS request");
		}

		KeyValueArguments[] args = prepArgs();
		int priority = getPriority();

		LogHolder.debug("Submitting ETS request for provider ", provider,
				", translator ", translator, ", priority ",
				LogHolder.wrap(priority));
		LogHolder.debug("  Item revisions: ", revs);
		LogHolder.debug("  Datasets: ", datasets);
		LogHolder.debug("  Translator options: ", args);

		// Priority 0 is the configured way to turn off submission; values below 1 only log.
		if (priority < 1)
			LogHolder.debug("Priority 0, no ETS request submitted");
		else {

			if (!ObjectUtil.isEmpty(args))
				try {
					// Datasets go in as primary objects and revisions as secondary. Submission
					// errors are printed, not thrown, so the check-in continues.
					_etsUtil.createTranslationRequest(datasets, revs, priority,
							provider, translator,
							ETSTranslationUtility.TRIGGER_CHECKIN, args);
				} catch (Exception ETS) {

					ETS.printStackTrace();
				}
			else
				try {
					_etsUtil.createTranslationRequest(datasets, revs, priority,
							provider, translator,
							ETSTranslationUtility.TRIGGER_CHECKIN);
				} catch (PDMException ETS) {

					ETS.printStackTrace();
				}

		}
	}
}
