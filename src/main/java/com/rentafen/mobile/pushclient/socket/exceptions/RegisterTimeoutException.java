/*
 * Another message-less IOException subtype, so catch blocks can single it out.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class RegisterTimeoutException extends IOException {

	private static final long serialVersionUID = 1L;

	public RegisterTimeoutException() {
		super();
	}
}
