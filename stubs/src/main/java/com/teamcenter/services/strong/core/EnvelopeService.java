// Stand-in for the PLM server's SOA client API (not the real one): mail envelopes between users of the store. Sending
// puts a copy into the mailbox folder of each receiver (listOfReceivers) and deletes the sent envelope.
package com.teamcenter.services.strong.core;

import java.util.ArrayList;

import com.teamcenter.services.StoreService;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Envelope;

public class EnvelopeService extends StoreService
{
	protected EnvelopeService(Connection connection)
	{
		super(connection);
	}

	public static EnvelopeService getService(Connection connection)
	{
		return new EnvelopeService(connection);
	}

	public ServiceData sendAndDeleteEnvelopes(Envelope[] envelopes) throws ServiceException
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < envelopes.length; i++) {
			ModelObject env = envelopes[i] == null ? null : store.find(envelopes[i].getUid());
			if (env == null) {
				error(sd, envelopes[i], null, i, NO_SUCH_OBJECT, "The envelope does not exist.");
				continue;
			}
			if (refs(env, "listOfReceivers").isEmpty()) {
				error(sd, env, null, i, BAD_INPUT, "The envelope has no receivers.");
				continue;
			}
			for (ModelObject receiver : refs(env, "listOfReceivers")) {
				ModelObject mailbox = (ModelObject) receiver.get("mailbox");
				if (mailbox == null) {
					mailbox = create(sd, "Folder");
					mailbox.set("object_name", "Mailbox");
					mailbox.set("owning_user", receiver);
					mailbox.set("contents", new ArrayList<>());
					changed(sd, mailbox);
					receiver.set("mailbox", mailbox);
					changed(sd, receiver);
				}
				ModelObject copy = create(sd, "Envelope");
				for (String p : new String[] { "object_name", "object_desc", "listOfReceivers" }) {
					copy.set(p, env.get(p));
				}
				copy.set("sender", user());
				changed(sd, copy);
				add(mailbox, "contents", copy);
				changed(sd, mailbox);
			}
			delete(sd, env);
		}
		return saved(sd);
	}
}
