package com.solneno.ipemsoa;

import com.solneno.cadpdm.soa.AbstractSOACommand;
import com.solneno.util.ReportedException;

/**
 * Shared base for the SOA commands: post-execution and logging of the CAD version are left empty
 * here.
 */
public abstract class AbstractIpemSOABaseCommand extends AbstractSOACommand {

	@Override
	protected void postExecute() {
	}

	/**
	 * Get the resource key of the connect message.
	 *
	 * @return Resource key of the connect message.
	 */
	@Override
	protected String getConnectMessageResource() {
		return MSG_CONNECT;
	}

	/**
	 * Flag that controls whether or not the CAD tool is asked to send
	 * AlertTool messages to the AlertTool log window.
	 */
	protected boolean _allowATNotifications = true;

	/**
	 * Perform an operation specific pre-processing step prior to command execution.
	 * <p>
	 * <b>Required:</b> An operation may throw an exception to prevent the operation
	 * from taking place.
	 *
	 * @throws ReportedException
	 */
	@Override
	protected void operationPreprocess() throws ReportedException {
		// Whether AlertTool notifications are sent is passed on from the flag, which subclasses
		// may change before execution.
		Operations.operationPreProcess(_allowATNotifications);
	}

	/**
	 * CAD version info is not written to the log file.
	 */
	@Override
	protected void putCADVersionInLog() {
	}


// Constants:

	private final static String MSG_CONNECT =
		"com.solneno.ipemsoa.Operations.msgConnect";

}
