/*
 * Shares its simple name with java.io.EOFException, so the import decides which type a catch
 * clause matches.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class EOFException extends IOException
{
	private static final long serialVersionUID = 1L;
	
	public EOFException(String detailMessage) {
		super(detailMessage);
	}
}
