/*
 * A checked IOException subtype that holds only a detail message, caught wherever IOException is
 * handled.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class SSLInValidException extends IOException
{
	private static final long serialVersionUID = -5564156462191353406L;
	
	public SSLInValidException(String message)
	{
		super(message);
	}
}
