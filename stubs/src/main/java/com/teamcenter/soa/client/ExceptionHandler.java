// Stand-in for the PLM server's SOA client API (not the real one): told of errors outside a service's own answer.
package com.teamcenter.soa.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.soa.exceptions.CanceledOperationException;

public interface ExceptionHandler {
	void handleException(InternalServerException e);

	void handleException(CanceledOperationException e);
}
