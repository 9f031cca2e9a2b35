/*
 * A checked IOException subtype that carries only a detail message, so callers catching
 * IOException also catch it.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class ConnectJsonException extends IOException
{
	private static final long serialVersionUID = 1152440271270594481L;
	public ConnectJsonException(String msg) {
		super(msg);
	}
}
