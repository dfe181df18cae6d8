// Stand-in for the PLM server's SOA client API (not the real one): told of each service request and response.
package com.teamcenter.soa.client;

public interface RequestListener {
	void serviceRequest(Info request);

	void serviceResponse(Info response);

	/** One request or response. */
	class Info {
		public int id;
		public String service;
		public String operation;
		public String callStack;
		public String xmlDocument;
	}
}
