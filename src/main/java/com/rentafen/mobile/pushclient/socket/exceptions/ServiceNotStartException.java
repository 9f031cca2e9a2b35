/*
 * An unchecked exception that carries only a message, so methods may throw it without declaring
 * it.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

public class ServiceNotStartException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceNotStartException(String message) {
		super(message);
	}
	
}
