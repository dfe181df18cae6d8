/*
 * Transparent Jetty proxy servlet that forwards requests to an upstream server. It rewrites the
 * Path attribute of Set-Cookie headers from the upstream path to the proxy prefix, so the browser
 * returns those cookies through the proxy. Both paths come from servlet init parameters read in
 * init.
 */
package com.solneno.ipemsoa.aw;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.proxy.ProxyServlet;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class AWProxy extends ProxyServlet.Transparent {
	private static final long serialVersionUID = 1L;
	
	private String _remoteCookiePath = null;
	private String _proxyCookiePath = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		String proxyToPath = config.getInitParameter("proxyToPath");
		String prefix = config.getInitParameter("prefix");
		
		_remoteCookiePath = makeCookiePath(proxyToPath);
		_proxyCookiePath = makeCookiePath(prefix);
	}
	
	/**
	 * A null or one-character path becomes "Path=/;". Otherwise one trailing slash is dropped, so
	 * "/aw/" gives "Path=/aw;".
	 */
	private static String makeCookiePath(String path) {
		String pathToUse = "/";
		
		if (null != path) {
			int pathLength = path.length();
			if (pathLength > 1) {
				pathToUse = path.substring(0, path.charAt(pathLength-1) == '/' ? pathLength-1 : pathLength);
			}
		}
		
		return "Path=" + pathToUse + ";";
	}
	
	@Override
	protected HttpClient newHttpClient() {
		// The SslContextFactory lets the client reach https upstream servers, and trustAll is set
		// to false.
		SslContextFactory sslContextFactory = new SslContextFactory();
        sslContextFactory.setTrustAll(false);

        return new HttpClient(sslContextFactory);
	}
	
	@Override
	protected String filterServerResponseHeader(HttpServletRequest clientRequest, Response serverResponse, String headerName, String headerValue) {
		String value;
		if (null != _remoteCookiePath && null != _proxyCookiePath && "Set-Cookie".equals(headerName) ) {
			// replaceAll reads the remote value as a regular expression. For example, "Path=/aw;"
			// becomes "Path=/proxy;", while all other headers pass through unchanged.
			value = headerValue.replaceAll(_remoteCookiePath, _proxyCookiePath);
		} else {
			value = headerValue; 
		}
		return value;
	}
}
