package com.solneno.cadpdm.soa.ets;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.DispatcherManagementService;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement;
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

/**
 * Wraps the dispatcher service to check whether ETS is enabled and to create translation requests.
 */
public class SWETSTranslationUtility
{
	/** Noop constructor */
	public SWETSTranslationUtility()  throws PDMException
	{
	}

	private Registry registry_ = null;
	private static final String ETS_AVAILABLE = "ETS_available";
	/**
	 * Static cache shared by all instances, so the preference is read at most once per class load
	 * and later preference changes are not seen.
	 */
	private static int etsAvailable_ = -1;  // -1 => not read from prefs yet, 1 => true, 0 => false

	public boolean etsAvailable() throws PDMException
	{
		if (etsAvailable_ == -1)
		{
			SOAPreferenceManager pm = SOAServiceManagerHolder.get().getSOAPreferenceManager();
			String translationServices = pm.getETSAVailablePreference();

			// Only "yes", "on", "true" or "1", in any case, enable ETS; any other value disables
			// it.
			if (translationServices.equalsIgnoreCase("yes") ||
				translationServices.equalsIgnoreCase("on") ||
				translationServices.equalsIgnoreCase("true") ||
				translationServices.equalsIgnoreCase("1"))
			{
				etsAvailable_ = 1;
			}
			else
			{
				etsAvailable_ = 0;
			}
		}

		return etsAvailable_ == 1;
	}



	public static final String TRIGGER_CHECKIN  = "CHECKIN";
	public static final String TRIGGER_ONDEMAND = "ONDEMAND";
	public static final String TRIGGER_IMPORT   = "IMPORT";


	private static boolean _initialised = false;
	/**
	 * Creates a dispatcher translation request.
	 *
	 * @param primaryObjs The array of objects to process
	 * @param secondaryObjs The array of secondary objects for the request
	 * @param priority The priority of the request.
	 * @param provider The provider of the translation service.
	 * @param service The name of the translation service.
	 * @param trigger the chosen trigger.
	 *
	 * @return The first request object created
	 */
	public ModelObject createTranslationRequest(ModelObject[] primaryObjs,
			ModelObject[] secondaryObjs, int priority, String provider,
			String service, String trigger) throws PDMException
			{

		ModelObject[] request = null;
		DispatcherManagement.CreateDispatcherRequestArgs[] args = new DispatcherManagement.CreateDispatcherRequestArgs[1];

		args[0] = new DispatcherManagement.CreateDispatcherRequestArgs();
		args[0].primaryObjects = primaryObjs;
		args[0].secondaryObjects = secondaryObjs;
		args[0].priority = priority;
		args[0].providerName = provider;
		args[0].serviceName = service;
		args[0].type = trigger;

		// This flag is only ever cleared here, so while it stays false this block never runs.
		if (_initialised)
		{
			SOAServiceManagerHolder.set( new SOAServiceManagerImpl());
			_initialised = false;
		}

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DispatcherManagementService dms = ssm.getDispatcherManagementService();

		// Make the service operation call.
		DispatcherManagement.CreateDispatcherRequestResponse response =  new DispatcherManagement.CreateDispatcherRequestResponse();

		// A ServiceException is printed here and rethrown with its cause.
		try {
			response = dms.createDispatcherRequest(args);
		} catch (ServiceException e1) {
			e1.printStackTrace();
			throw new PDMException(e1.getMessage(), e1);
		}
		//  Extract the ModelObject from the response object
		request = response.requestsCreated;

		// Check the ServiceData object for Partial Errors.
		ServiceData sd = response.svcData;
		// Partial errors reported in the service data are logged at debug level and do not stop
		// the method.
		try {
			SOAExceptionHelper.handleServiceError(sd);
		} catch (SOAException e) {
			LogHolder.debug(e.getMessage());
		}

		// Only the first created request is returned; an empty result array throws
		// ArrayIndexOutOfBoundsException here.
		return request[0];
			}

	/**
	 * Creates a dispatcher translation request with translator arguments.
	 *
	 * @param primaryObjs The array of objects to process
	 * @param secondaryObjs The array of secondary objects for the request
	 * @param priority The priority of the request.
	 * @param provider The provider of the translation service.
	 * @param service The name of the translation service.
	 * @param trigger the chosen trigger.
	 * @param translationArgs The key/value arguments for the translator.
	 *
	 * @return The first request object created
	 */

	public ModelObject createTranslationRequest(ModelObject[] primaryObjs,
			ModelObject[] secondaryObjs, int priority, String provider,
			String service, String trigger, DispatcherManagement.KeyValueArguments[ ] translationArgs) throws Exception
			{

		ModelObject[] request = null;
		DispatcherManagement.CreateDispatcherRequestArgs[] args = new DispatcherManagement.CreateDispatcherRequestArgs[1];

		args[0] = new DispatcherManagement.CreateDispatcherRequestArgs();
		args[0].primaryObjects = primaryObjs;
		args[0].secondaryObjects = secondaryObjs;
		args[0].priority = priority;
		args[0].providerName = provider;
		args[0].serviceName = service;
		args[0].type = trigger;
		args[0].keyValueArgs = translationArgs;

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DispatcherManagementService dms = ssm.getDispatcherManagementService();

		// Make the service operation call.
		DispatcherManagement.CreateDispatcherRequestResponse response =  new DispatcherManagement.CreateDispatcherRequestResponse();
		// Unlike the other overload, a service failure here propagates to the caller.
		response = dms.createDispatcherRequest(args);
		//  Extract the ModelObject from the response object
		request = response.requestsCreated;

		// Check the ServiceData object for Partial Errors.
		ServiceData sd = response.svcData;
		try {
			SOAExceptionHelper.handleServiceError(sd);
		} catch (SOAException e) {
			LogHolder.debug(e.getMessage());
		}

		// Returns only the first request, as in the overload without translator arguments.
		return request[0];
			}

}
