/*
 * A checked IOException subtype that holds only a message, so code handling IOException also
 * catches it.
 */
package com.rentafen.mobile.pushclient.socket.exceptions;

import java.io.IOException;

public class FrameNotSupportException extends IOException 
{
	private static final long serialVersionUID = 1152440271270594481L;
	public FrameNotSupportException(String msg) {
		super(msg);
	}
}
