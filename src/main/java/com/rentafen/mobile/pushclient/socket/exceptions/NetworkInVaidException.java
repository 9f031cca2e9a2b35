/*
 * An IOException subtype that carries only a message; callers catching IOException receive it as
 * well.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class NetworkInVaidException extends IOException {

	private static final long serialVersionUID = 1L;
	public NetworkInVaidException(String message) {
		super(message);
	}
}
