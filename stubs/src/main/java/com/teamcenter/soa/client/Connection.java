// Stand-in for the PLM server's SOA client API (not the real one): a session with the in-process store. There is no network: the URL
// only names the server; the services answer from com.teamcenter.soa.internal.store.Store.
package com.teamcenter.soa.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.teamcenter.net.tcserverproxy.admin.Environment;
import com.teamcenter.soa.client.model.ClientMetaModel;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.internal.client.Sender;

public class Connection {
	private static final List<RequestListener> LISTENERS = new CopyOnWriteArrayList<>();
	private static final AtomicInteger REQUESTS = new AtomicInteger();

	private final String url;
	private final CredentialManager credentialManager;
	private final String binding;
	private final String protocol;
	private final Map<String, String> options = new HashMap<>();
	private final ModelManager modelManager = new ModelManager();
	private final ClientMetaModel clientMetaModel = new ClientMetaModel();
	private final ObjectPropertyPolicyManager policyManager = new ObjectPropertyPolicyManager();
	private ExceptionHandler exceptionHandler;
	private String discriminator = "";

	public Connection(String url, CredentialManager credentialManager, String binding, String protocol) {
		this.url = url;
		this.credentialManager = credentialManager;
		this.binding = binding;
		this.protocol = protocol;
	}

	public static void addRequestListener(RequestListener listener) {
		LISTENERS.add(listener);
	}

	/** For the services: tells the request listeners of one call (request, then response). */
	public static void request(String service, String operation) {
		RequestListener.Info info = new RequestListener.Info();
		info.id = REQUESTS.incrementAndGet();
		info.service = service;
		info.operation = operation;
		info.callStack = "";
		info.xmlDocument = "";
		for (RequestListener l : LISTENERS) {
			l.serviceRequest(info);
		}
		for (RequestListener l : LISTENERS) {
			l.serviceResponse(info);
		}
	}

	/** TCCS environments: none, there is no TCCS here. */
	public static ArrayList<Environment> getEnvironments() {
		return new ArrayList<>();
	}

	public static ArrayList<Environment> getEnvsForVersion(String version) {
		return new ArrayList<>();
	}

	public String getServerAddress() {
		return url;
	}

	public String getBinding() {
		return binding;
	}

	public String getProtocol() {
		return protocol;
	}

	public CredentialManager getCredentialManager() {
		return credentialManager;
	}

	public void setOption(String name, String value) {
		options.put(name, value);
	}

	public String getOption(String name) {
		return options.get(name);
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public ClientMetaModel getClientMetaModel() {
		return clientMetaModel;
	}

	public ObjectPropertyPolicyManager getObjectPropertyPolicyManager() {
		return policyManager;
	}

	/** The session discriminator given at login. */
	public String getDiscriminator() {
		return discriminator;
	}

	public void setDiscriminator(String discriminator) {
		this.discriminator = discriminator == null ? "" : discriminator;
	}

	public Sender getAlternateSender(String name) {
		return new Sender(name);
	}
}
