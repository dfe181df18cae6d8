/*
 * Submits dispatcher translation requests for models as an auxiliary-file command that also serves
 * as its own factory. executePreCommand creates the translation utility once and checks the ETS
 * availability preference. When request-per-model is set, execute sends one request per model;
 * otherwise executePostCommand gathers the revision and dataset of every model and sends a single
 * request. submitRequest checks the provider and translator names, expands the stored translator
 * arguments through the replacement string, and skips submission when priority is below 1. The
 * replacement string must be set before execute or executePostCommand builds a request, or a
 * ProgrammerException is thrown.
 */
package com.solneno.cadpdm.soa.ets;

import com.teamcenter.services.strong.core._2008_06.DispatcherManagement;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AuxFileCommand;
import com.solneno.cadpdm.AuxFileCommandFactory;
import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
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

/** Command to submit an ETS translation request. */
public class SWSOAETSRequest implements AuxFileCommand, AuxFileCommandFactory
{
	/** Arg separator */
	public static final String ETS_ARG_SEPARATOR = "=";

	/** Noop constructor */
	public SWSOAETSRequest()
	{
	}

	/**
	 * Defaults to true, so execute sends a request for each model and executePostCommand sends
	 * nothing.
	 */
	private boolean _requestPerModel = true;
	/**
	 * Defaults to 2; submitRequest treats any value below 1 as "do not submit".
	 */
	private int _priority = 2;
	private String _provider = null;
	private String _translator = null;
	/**
	 * Maps translator argument names to unexpanded values; expansion happens only when a request
	 * is built, so one map serves every model.
	 */
	private Map _arguments = new HashMap(5);
	private AuxFileReplacementString _afrs = null;
	private SWETSTranslationUtility _swetsUtil = null;

	/** Return this as the command */
	public AuxFileCommand getCommand()
	{
		return this;
	}

	/** Initialize */
	public void executePreCommand(AuxFileInfo info) throws AuxFileException, InterruptedException, ReportedException
	{
		try
		{
			// The utility is created once and reused by later calls on the same command.
			if(_swetsUtil == null) {
				_swetsUtil = new SWETSTranslationUtility();
			}
		}
		catch(Exception e)
		{
			throw new AuxFileException("Cannot initialize ETS utility", e);
		}

		try{
			if(!_swetsUtil.etsAvailable())
			{
				throw new AuxFileException("ETS not available, cannot submit translation requests");
			}
		}catch(PDMException pdme)
		{
			pdme.printStackTrace();
		}


	}

	/** Submit a request for the model, as appropriate */
	public void execute(AuxFileInfo info, OperationElement model) throws AuxFileException, InterruptedException
	{
		if (isRequestPerModel())
		{
			// The replacement string is given the current info and model so prepArgs expands
			// argument values against this model; the finally block clears the model so a later
			// request does not see a stale one.
			AuxFileReplacementString rs = getAuxFileReplacementString();
			rs.setAuxFileInfo(info);
			rs.setOperationElement(model);

			try
			{
				ItemRevision[] revs = new ItemRevision[1];
				Dataset[] datasets = new Dataset[1];
				// Index 0 fills the only slot of each one-element array.
				prepComponents(model, revs, datasets, 0);
				submitRequest(revs, datasets);
			}
			finally
			{
				rs.setOperationElement(null);
			}
		}
	}

	/** Submit one request for the model collection, as appropriate */
	public void executePostCommand(AuxFileInfo info, List models) throws AuxFileException, InterruptedException, ReportedException
	{
		int n = models.size();
		// With an empty model list nothing is submitted and the replacement string is left
		// untouched.
		if (n < 1)
		{
			return;
		}

		if (!isRequestPerModel())
		{
			AuxFileReplacementString rs = getAuxFileReplacementString();
			rs.setAuxFileInfo(info);
			// No single model applies to a collection request, so argument expansion sees only the
			// aux-file info.
			rs.setOperationElement(null);

			// Get all revs and datasets
			ItemRevision[] revs = new ItemRevision[n];
			Dataset[] datasets = new Dataset[n];
			Iterator iter = models.iterator();
			// i follows the iterator so the revision and dataset of one model share an index; for
			// example, three models fill slots 0, 1 and 2 of both arrays.
			for (int i = 0; iter.hasNext(); i++)
			{
				OperationElement elem = (OperationElement) iter.next();
				prepComponents(elem, revs, datasets, i);
			}

			submitRequest(revs, datasets);
		}
	}

	protected AuxFileReplacementString getAuxFileReplacementString()
	{
		if (_afrs == null)
		{
			throw new ProgrammerException("No AuxFileReplacementString");
		}
		return _afrs;
	}

	/** Set the replacement string used to expand translator arguments. */
	public void setAuxFileReplacementString(AuxFileReplacementString afrs)
	{
		_afrs = afrs;
	}

	public boolean isRequestPerModel()
	{
		return _requestPerModel;
	}

	/** To submit one per model or one for all models */
	public void setRequestPerModel(boolean perModel)
	{
		_requestPerModel = perModel;
	}

	public int getPriority()
	{
		return _priority;
	}

	public void setPriority(int priority)
	{
		_priority = priority;
	}

	public String getProviderName()
	{
		return _provider;
	}

	public void setProviderName(String name)
	{
		_provider = name;
	}

	public String getTranslatorName()
	{
		return _translator;
	}

	public void setTranslatorName(String name)
	{
		_translator = name;
	}

	public void addTranslatorArgument(String name, String value)
	{
		// A null value is stored as an empty string, an empty name is dropped, and a repeated name
		// replaces the earlier value.
		if (value == null)
		{
			value = "";
		}

		if (!ObjectUtil.isEmpty(name))
		{
			_arguments.put(name, value);
		}
	}

	/** Gets item and dataset */
	private void prepComponents(OperationElement elem, ItemRevision[] revs, Dataset[] datasets, int index) throws AuxFileException
	{
		try
		{
			revs[index] = SOAItemHelper.getExistingItemRev(elem);
			datasets[index] = SOADatasetHelper.getExistingDataset(elem);
		}
		catch (CADPDMException e)
		{
			throw new AuxFileException("Error while querying for item revision or dataset of " + elem, e);
		}
		LogHolder.debug("Adding ", elem, " to ETS request, revision ", revs[index], ", dataset ", datasets[index]);
	}

	private DispatcherManagement.KeyValueArguments[] prepArgs()
	{
		// Stays null when no arguments were added, which makes submitRequest choose the overload
		// without translator arguments.
		DispatcherManagement.KeyValueArguments[] args = null;
		int n = _arguments.size();
		if (n > 0)
		{
			args = new DispatcherManagement.KeyValueArguments[n];

			AuxFileReplacementString rs = getAuxFileReplacementString();

			Iterator iter = _arguments.entrySet().iterator();
			for (int i = 0; iter.hasNext(); i++)
			{
				Map.Entry entry = (Map.Entry)iter.next();
				args[i] = new DispatcherManagement.KeyValueArguments();
				args[i].key = (String)entry.getKey(); 
				// Entries come out in HashMap iteration order, not in the order they were added.
				args[i].value = StringUtil.replace((String)entry.getValue(), rs); 
			}
		}
		return args;
	}

	private void submitRequest(ItemRevision[] revs, Dataset[] datasets) throws AuxFileException
	{
		String provider = getProviderName();
		String translator = getTranslatorName();
		// Both names are checked before prepArgs runs, so a missing name fails without touching
		// the replacement string.
		if (ObjectUtil.isEmpty(provider))
		{
			throw new AuxFileException("No provider name, cannot submit ETS request");
		}
		if (ObjectUtil.isEmpty(translator))
		{
			throw new AuxFileException("No translator name, cannot submit ETS request");
		}

		DispatcherManagement.KeyValueArguments[] args = prepArgs();
		int priority = getPriority();
		LogHolder.debug("Submitting ETS request for provider ", provider, ", translator ", translator, ", priority ", LogHolder.wrap(priority));
		LogHolder.debug("  Item revisions: ", revs);
		LogHolder.debug("  Datasets: ", datasets);
		LogHolder.debug("  Translator options: ", args);

		// A priority of 0 or below is only logged and no request is sent.
		if (priority < 1)
		{
			LogHolder.debug("Priority 0, no ETS request submitted");
		}
		else if (!ObjectUtil.isEmpty(args))
		{
			try {
				// Datasets go in as primary objects and revisions as secondary, always with the
				// "CHECKIN" trigger; failures raise an AuxFileException.
				_swetsUtil.createTranslationRequest(datasets, revs, priority,  provider, translator, "CHECKIN", args);
			} catch (Exception e) {
				throw new AuxFileException("Cannot submit ETS request", e);
			} 
		}
		else
		{
			try {
				// Same datasets, revisions and CHECKIN trigger as above, but without key/value
				// arguments.
				_swetsUtil.createTranslationRequest(datasets, revs, priority,  provider, translator, "CHECKIN");
			} catch (PDMException e) {
				e.printStackTrace();
			} 
		}
	}

	public String getAuxiliaryFileType()
	{
		// This command reports no auxiliary file type.
		return null;
	}
}
