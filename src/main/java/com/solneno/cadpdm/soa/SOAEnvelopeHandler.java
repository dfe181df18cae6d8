/*
 * Sends a notification to one Teamcenter user by creating an Envelope business object with the
 * DataManagement createObjects service and then passing it to
 * EnvelopeService.sendAndDeleteEnvelopes. The title and body go into the object's name and
 * description string properties, and the user into its receiver tag-array property. A
 * ServiceException or SOAException raised along the way is caught and logged rather than thrown.
 * Each caught path, like the normal one, ends by logging a success or failure status keyed on the
 * user's UID. The service manager given at construction supplies both services.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.EnvelopeService;
import com.teamcenter.services.strong.core._2008_06.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Envelope;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

public class SOAEnvelopeHandler
{

	private static final String UNABLE_TO_CREATE_ENVELOPE = 
		"Unable to create Object of type Envelope";
	private static final String DUPLICATE_NOTIFICATION_SEND_SUCCESSFUL = 
		"Duplicate notification sent to User : ";
	private static final String DUPLICATE_NOTIFICATION_SEND_FAILED = 
		"Duplicate notification failed to send to User : ";
	private SOAServiceManager soaServiceManager;

	private static final String MSG_TITLE_PROPERTY = "object_name"; //$NON-NLS-1$

	private static final String MSG_BODY_PROPERTY = "object_desc"; //$NON-NLS-1$

	private static final String MSG_RECEIVERS = "listOfReceivers"; //$NON-NLS-1$

	public SOAEnvelopeHandler(SOAServiceManager soaServiceManager)
	{
		this.soaServiceManager = soaServiceManager;
	}
	
	/**
	 * This method creates a Teamcenter Envelope for the user, then sends and deletes it.
	 */
	public void sendEnvelope(String title, String body, ModelObject user)
	{

		try
		{
			DataManagement.CreateIn createIn = new DataManagement.CreateIn();
			// The business object type to create; the cast to Envelope further down relies on the
			// created object being of this type.
			createIn.data.boName = "Envelope"; //$NON-NLS-1$

			createIn.data.stringProps.put(MSG_TITLE_PROPERTY, title);
			createIn.data.stringProps.put(MSG_BODY_PROPERTY, body);

			// A single-element receiver array, since each call notifies exactly one user.
			ModelObject[] receiverList = new ModelObject[1];
			receiverList[0] = user;
			createIn.data.tagArrayProps.put(MSG_RECEIVERS, receiverList);

			DataManagementService dms = soaServiceManager
					.getDataManagementService();
			// Create Envelope object
			DataManagement.CreateResponse creResp = 
				dms.createObjects(new DataManagement.CreateIn[] { createIn });

			SOAExceptionHelper.handleServiceError(creResp.serviceData);

			// Only one CreateIn is sent, but every output entry is handled, taking the first
			// object of each as the envelope.
			int outputLen = creResp.output.length;

			// When no output comes back nothing is sent, yet the success status is still logged
			// below.
			if (outputLen > 0)
			{
				Envelope[] envelopes = new Envelope[outputLen];
				for (int i = 0; i < outputLen; i++)
					envelopes[i] = (Envelope) creResp.output[i].objects[0];

				// Send/Delete the Envelope Objects.
				EnvelopeService envelopeService = 
					soaServiceManager.getEnvelopeService();
				ServiceData sd = envelopeService.sendAndDeleteEnvelopes(envelopes);

				SOAExceptionHelper.handleServiceError(sd);
			}
			// Status 0 selects the success message; the catch blocks pass 1.
			logTeamcenterNotificationStatus(title, body, user, 0);

		}
		catch (ServiceException e)
		{
			LogHolder.log(Log.ERROR, e, UNABLE_TO_CREATE_ENVELOPE);
			logTeamcenterNotificationStatus(title, body, user, 1);
		}
		catch (SOAException e)
		{
			LogHolder.log(Log.ERROR, e);
			logTeamcenterNotificationStatus(title, body, user, 1);
		}
	}

	private void logTeamcenterNotificationStatus(String title, String body,
			ModelObject user, int status)
	{
		// Only 0 counts as success; any other status selects the failure message.
		String alert = status == 0 ? 
				DUPLICATE_NOTIFICATION_SEND_SUCCESSFUL 
				: DUPLICATE_NOTIFICATION_SEND_FAILED;
		LogHolder.log(Log.INFO, alert + user.getUid());
		LogHolder.log(Log.DEVELOPER_DEBUG, "Title : " + title);
		LogHolder.log(Log.DEVELOPER_DEBUG, "Body : " + body);
	}
}
