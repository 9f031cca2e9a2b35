/*
 * Wraps one connected socket and its streams, writing each string as one gzip frame and reading
 * one frame at a time. A read takes the fixed header, checks the version nibble and the length
 * limit, then reads exactly that many body bytes and hands header and body to FrameUtil for
 * decoding. Writes lock the output stream and reads lock the input stream, so concurrent writers
 * or readers each get whole frames.
 */
package com.rentafen.mobile.pushclient.socket;

import com.rentafen.android.commonutils.DevUtil;
import com.rentafen.mobile.pushclient.socket.beans.Frame;
import com.rentafen.mobile.pushclient.socket.exceptions.EOFException;
import com.rentafen.mobile.pushclient.socket.exceptions.FrameNotSupportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * 物理sockect
 *
 */
public class SocketClient {

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	/**
	 * Reused by every readByte call; the lock on the input stream keeps two readers from
	 * overwriting it at the same time.
	 */
	private byte[] header = new byte[SocketConsts.FRAME_HEAD_LENGTH];
	
	public SocketClient(InputStream in,OutputStream out,Socket socket){
		this.in = in;
		this.out = out;
		this.socket = socket;
	}
	
	public Socket getSocket() {
		return socket;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	
	/**
	 * SO_READ_TIMEOUT applies only from this call on, which SocketChannelImpl makes after a
	 * successful register ack.
	 */
	public void setReadTimeout() throws SocketException{
		socket.setSoTimeout(SocketConsts.SO_READ_TIMEOUT);
	}
	
	public void writeMsg(final String msg) throws IOException{
		// A local copy, so a close on another thread cannot null it mid-write.
		final OutputStream out = this.out;
		if(out == null) throw new RuntimeException("socket not connect");
		synchronized (out) {
			if(DevUtil.isDebug()){
				LogUtil.logDebug("write msg: "+msg);
			}
			try {
				Frame frame = FrameUtil.wrapFrame(msg);
				// Header, then body, then flush, all under the lock, so another thread's frame
				// cannot land between them.
				out.write(FrameUtil.buildFrameHeader(frame));
				out.write(frame.data);
				out.flush();
			} catch (Exception e) {
				LogUtil.logError("writeMsg error", e);
				throw e;
			}
		}
	}
	
	public void close(){
		LogUtil.logDebug("closed socket "+socket);
		// The close runs on its own thread so the caller does not block. Afterwards in and out are
		// null, so later reads and writes throw "socket not connect"; those under way fail on the
		// closed streams.
		final Thread t = new Thread(){
			@Override
			public void run() {
				try{
					socket.close();
				}catch(Exception e){}finally{
					in = null;
					out = null;
				}
			};
		};
		t.start();
	}
	
	public byte[] readByte() throws IOException{
		final InputStream in = this.in;
		if(in == null) throw new RuntimeException("socket not connect");
		synchronized (in) {
			readFull(in, header, header.length);
			if(DevUtil.isDebug()){
				LogUtil.logDebug("header hex: "+FrameUtil.byteToHex(header));
			}
			// The version sits in the high nibble of byte 0 and must equal FRAME_SUPPORT_VERSION.
			int version = (header[0] & 0xf0) >> 4;
			if(version != SocketConsts.FRAME_SUPPORT_VERSION){
				LogUtil.logDebug("frame version not support" + version);
				throw new FrameNotSupportException("support version:"+SocketConsts.FRAME_SUPPORT_VERSION + " receive version:"+version);
			}
			int length = FrameUtil.getHeaderDataLength(header);
			// Checked before allocating, so an oversized length cannot allocate a huge buffer.
			if(length > SocketConsts.FRAME_BODY_MAX_LENGTH) throw new FrameNotSupportException("frame size too long length:"+length);
			byte[] data = new byte[length];
			readFull(in, data, length);
			byte[] rt;
			try {
				rt = FrameUtil.unwrapFrame(header, data);
			} catch (Exception e) {
				LogUtil.logError("unwrapFrame error",e);
				// Any decoding failure, including an unsupported compression or an inflated size
				// over the limit, reaches the caller as a plain IOException.
				throw new IOException("unwrapFrame error exception:" + e.getMessage());
			}
			return rt;
		}
	}
	
	public String readString() throws IOException{
		byte[] message = readByte();
		// An empty frame reads as null, which callers take as an empty read.
		if(message == null) return null;
		int length = FrameUtil.getRealLength(message);
		String rt = new String(message, 0, length, "UTF-8");
		if(DevUtil.isDebug()){
			LogUtil.logDebug("receive msg: "+rt);
		}
		return rt;
	}
	
	/**
	 * Loops because one read may return fewer bytes than requested; reaching the end of the stream
	 * before length bytes throws EOFException.
	 */
	private void readFull(InputStream in,byte[] buf,int length) throws IOException{
		int count = 0,readed=0;
		while (count < length) {
			readed = in.read(buf, count, length - count);
			if(readed == -1 ) throw new EOFException("socket over length:"+length+" readed:"+readed);
			count += readed;
		}
	}
	
}
