/*
 * Checks whether the ETS preference is enabled and submits translation requests through the
 * Teamcenter DispatcherManagementService. The availability answer is cached in a static field, so
 * it is read from preferences once per class load and shared by every instance. Each
 * createTranslationRequest overload packs its arguments into exactly one
 * CreateDispatcherRequestArgs and returns the first created request object. Partial errors
 * reported in the response's service data are logged at debug level and not thrown. Only the
 * overload without key-value arguments turns a ServiceException into a PDMException.
 */
package com.solneno.cadpdm.soa.ets;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.DispatcherManagementService;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.CreateDispatcherRequestArgs;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.CreateDispatcherRequestResponse;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.KeyValueArguments;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.soa.SOAException;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.util.LogHolder;

public class ETSTranslationUtility {

	private static final String ETS_AVAILABLE = "ETS_available";
	/**
	 * Tri-state cache: -1 not yet read, 1 available, 0 not available.
	 */
	private static int etsAvailable_ = -1;

	private Registry registry_ = null;

	/** Trigger type checkin */
	public static final String TRIGGER_CHECKIN = "CHECKIN";

	/** Trigger type ondemand */
	public static final String TRIGGER_ONDEMAND = "ONDEMAND";

	/** Trigger type import */
	public static final String TRIGGER_IMPORT = "IMPORT";

	private static boolean _initialised = false;

	// Constructor
	//
	public ETSTranslationUtility() throws PDMException {

	}

	// etsAvailable
	//
	/**
	 * <p>
	 * Determine whether ETS is available on the server
	 * </p>
	 * 
	 * @return <code>true</code> if ETS is available, <code>false</code> if it
	 *         is not
	 * @throws PDMException
	 */
	public boolean etsAvailable() throws PDMException {

		// Only the first call reads the preference; later calls return the stored result even if
		// the preference changes.
		if (etsAvailable_ == -1) {
			SOAPreferenceManager pm = SOAServiceManagerHolder.get()
					.getSOAPreferenceManager();
			String translationServices = pm.getETSAVailablePreference();
			// Matching ignores case. "Yes" or "ON" gives available, while "no" or "enabled" gives
			// not available.
			if (translationServices.equalsIgnoreCase("yes")
					|| translationServices.equalsIgnoreCase("on")
					|| translationServices.equalsIgnoreCase("true")
					|| translationServices.equalsIgnoreCase("1"))
				etsAvailable_ = 1;
			else
				etsAvailable_ = 0;
		}

		return etsAvailable_ == 1;
	}

	public ModelObject createTranslationRequest(ModelObject[] primaryObjs,
			ModelObject[] secondaryObjs, int priority, String provider,
			String service, String trigger) throws PDMException {

		ModelObject[] request = null;

		// A single-element request array, which is why only element 0 of requestsCreated is
		// returned.
		CreateDispatcherRequestArgs[] args = new CreateDispatcherRequestArgs[1];
		args[0] = new CreateDispatcherRequestArgs();
		args[0].primaryObjects = primaryObjs;
		args[0].secondaryObjects = secondaryObjs;
		args[0].priority = priority;
		args[0].providerName = provider;
		args[0].serviceName = service;
		args[0].type = trigger;

		// Recreate the service manager if flagged for a reset
		if (_initialised) {
			SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
			_initialised = false;
		}

		SOAServiceManager ssm = SOAServiceManagerHolder.get();

		DispatcherManagementService dms = ssm.getDispatcherManagementService();

		CreateDispatcherRequestResponse response = new CreateDispatcherRequestResponse();

		try {
			// A ServiceException is printed here and rethrown with its cause.
			response = dms.createDispatcherRequest(args);
		} catch (ServiceException e1) {

			e1.printStackTrace();
			throw new PDMException(e1.getMessage(), e1);
		}

		request = response.requestsCreated;

		ServiceData sd = response.svcData;

		try {
			// A service-data error is logged at debug level and swallowed, so the caller still
			// receives request[0].
			SOAExceptionHelper.handleServiceError(sd);
		} catch (SOAException e) {
			LogHolder.debug(e.getMessage());
		}

		return request[0];
	}

	/**
	 * Same as the overload above but also sends key-value translator arguments. It has no
	 * service-manager reset step and lets exceptions from the service call propagate unchanged.
	 */
	public ModelObject createTranslationRequest(ModelObject[] primaryObjs,
			ModelObject[] secondaryObjs, int priority, String provider,
			String service, String trigger, KeyValueArguments[] translationArgs)
			throws Exception {

		ModelObject[] request = null;
		CreateDispatcherRequestArgs[] args = new CreateDispatcherRequestArgs[1];

		args[0] = new CreateDispatcherRequestArgs();
		args[0].primaryObjects = primaryObjs;
		args[0].secondaryObjects = secondaryObjs;
		args[0].priority = priority;
		args[0].providerName = provider;
		args[0].serviceName = service;
		args[0].type = trigger;
		args[0].keyValueArgs = translationArgs;

		SOAServiceManager ssm = SOAServiceManagerHolder.get();

		DispatcherManagementService dms = ssm.getDispatcherManagementService();

		CreateDispatcherRequestResponse response = new CreateDispatcherRequestResponse();

		response = dms.createDispatcherRequest(args);

		request = response.requestsCreated;

		ServiceData sd = response.svcData;

		try {
			// As in the other overload, service-data errors are logged only.
			SOAExceptionHelper.handleServiceError(sd);
		} catch (SOAException e) {
			LogHolder.debug(e.getMessage());
		}

		return request[0];
	}

}
