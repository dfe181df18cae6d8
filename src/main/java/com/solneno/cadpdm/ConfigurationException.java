/*
 * Signals configuration failures; each constructor only forwards a message key, optional message
 * arguments or a cause to BridgeException.
 */
package com.solneno.cadpdm;

public class ConfigurationException extends BridgeException {
	public ConfigurationException() {}

	public ConfigurationException( String msgKey ) {
		super( msgKey );
	}

	public ConfigurationException( String msgKey, Object[] msgArgs ) {
		super( msgKey, msgArgs );
	}

    public ConfigurationException(String msgKey, Throwable throwable) {
        super( msgKey,throwable );
    }

}
