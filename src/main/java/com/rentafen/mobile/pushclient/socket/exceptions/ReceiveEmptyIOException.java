/*
 * A distinct IOException subtype with no message, told apart by its type alone.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class ReceiveEmptyIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public ReceiveEmptyIOException() {
		super();
	}
}
