// Stand-in for the PLM server's SOA client API (not the real one): workflows of the in-process store. A process is an
// EPMJob made from an EPMTaskTemplate of that name, with its target objects; release statuses are ReleaseStatus
// objects in an object's release_status_list.
package com.teamcenter.services.strong.workflow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.workflow._2007_06.Workflow.ReleaseStatusInput;
import com.teamcenter.services.strong.workflow._2007_06.Workflow.ReleaseStatusOption;
import com.teamcenter.services.strong.workflow._2008_06.Workflow.ContextData;
import com.teamcenter.services.strong.workflow._2008_06.Workflow.InstanceInfo;
import com.teamcenter.services.strong.workflow._2008_06.Workflow.Templates;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.EPMTaskTemplate;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;

public class WorkflowService extends StoreService
{
	/** No template of the name given. */
	public static final int NO_TEMPLATE = 219015;

	protected WorkflowService(Connection connection)
	{
		super(connection);
	}

	public static WorkflowService getService(Connection connection)
	{
		return new WorkflowService(connection);
	}

	/**
	 * targets and filter are ignored, so every stored template is returned; the server narrows the
	 * list by them.
	 */
	public Templates getWorkflowTemplates(WorkspaceObject[] targets, String filter)
	{
		Templates r = new Templates();
		r.serviceData = new ServiceData();
		List<ModelObject> l = store.all("EPMTaskTemplate");
		l.forEach(r.serviceData::addPlainObject);
		r.workflowTemplates = l.toArray(new EPMTaskTemplate[0]);
		return r;
	}

	public InstanceInfo createInstance(boolean startImmediately, String observerKey, String name, String subject,
			String description, ContextData context)
	{
		InstanceInfo r = new InstanceInfo();
		r.serviceData = new ServiceData();
		ModelObject template = store.all("EPMTaskTemplate").stream()
				.filter(t -> context.processTemplate.equals(t.get("object_name"))).findFirst().orElse(null);
		if (template == null) {
			error(r.serviceData, null, context.processTemplate, -1, NO_TEMPLATE, "No workflow template " + context.processTemplate + ".");
			return r;
		}
		// attachmentTypes is ignored here, so every attachment found becomes a target; the server
		// uses it to tell targets from other attachments.
		List<ModelObject> targets = new ArrayList<>();
		for (int i = 0; i < context.attachments.length; i++) {
			ModelObject o = store.find(context.attachments[i]);
			if (o == null) {
				error(r.serviceData, null, context.attachments[i], i, NO_SUCH_OBJECT, "No object with uid " + context.attachments[i] + ".");
			} else {
				targets.add(o);
			}
		}
		ModelObject job = create(r.serviceData, "EPMJob");
		job.set("object_name", name);
		job.set("object_desc", description);
		job.set("subject", subject);
		job.set("template", template);
		job.set("targets", targets);
		job.set("state", startImmediately ? "started" : "pending");
		changed(r.serviceData, job);
		for (ModelObject o : targets) {
			add(o, "process_stage_list", job);
			changed(r.serviceData, o);
		}
		saved(r.serviceData);
		return r;
	}

	/** Appends or deletes (by name) release statuses of the objects. */
	public ServiceData setReleaseStatus(ReleaseStatusInput[] inputs) throws ServiceException
	{
		ServiceData sd = new ServiceData();
		for (int i = 0; i < inputs.length; i++) {
			for (WorkspaceObject o : inputs[i].objects) {
				List<ModelObject> statuses = refs(o, "release_status_list");
				for (ReleaseStatusOption op : inputs[i].operations) {
					if ("Append".equalsIgnoreCase(op.operation)) {
						ModelObject s = create(sd, "ReleaseStatus");
						s.set("object_name", op.newReleaseStatusTypeName);
						s.set("date_released", Calendar.getInstance());
						statuses.add(s);
						o.set("date_released", Calendar.getInstance());
					} else if ("Delete".equalsIgnoreCase(op.operation)) {
						statuses.removeIf(s -> op.newReleaseStatusTypeName.equals(s.get("object_name")));
					} else {
						error(sd, o, null, i, BAD_INPUT, "Unknown release status operation " + op.operation + ".");
					}
				}
				o.set("release_status_list", statuses);
				changed(sd, o);
			}
		}
		return saved(sd);
	}
}
