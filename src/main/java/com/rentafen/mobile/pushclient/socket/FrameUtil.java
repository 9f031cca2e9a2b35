/*
 * Encodes and decodes the binary frames of the push socket. A header of FRAME_HEAD_LENGTH bytes
 * holds a version/compression byte, an option byte and the body length as a big-endian int at
 * offset 2. Outgoing strings are always gzip-compressed. Incoming bodies are inflated or passed
 * through according to the low nibble of the first header byte.
 */
package com.rentafen.mobile.pushclient.socket;

import com.rentafen.android.commonutils.DevUtil;
import com.rentafen.mobile.pushclient.socket.beans.Frame;
import com.rentafen.mobile.pushclient.socket.exceptions.FrameNotSupportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FrameUtil {
	
	public static Frame wrapFrame(String msg) throws IOException{
		return gzipCompress(msg);
	}
	
	/**
	 * Fills bytes 0 and 1, then puts the four length bytes at offsets 2 to 5, so FRAME_HEAD_LENGTH
	 * must be at least 6; a 300-byte body gives length bytes 00 00 01 2c.
	 */
	public static byte[] buildFrameHeader(Frame frame){
		int index = 0;
		byte[] header = new byte[SocketConsts.FRAME_HEAD_LENGTH];
		header[index++] = (byte) (frame.versionAndcompress & 0xFF);
		header[index++] = (byte) (frame.option & 0xFF);
		byte[] lengths = FrameUtil.intToByteArray(frame.data.length);
		for(int i=0;i<4;i++,index++) header[index] = lengths[i];
		return header;
	}
	
	/**
	 * Each byte becomes two lowercase hex digits and a space, so the value 10 gives "0a ".
	 */
	public static String byteToHex(byte[] data){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++){
			int d = data[i] & 0xFF;
			String num = Integer.toHexString(d);
			if(num.length() == 1) sb.append("0");
			sb.append(num).append(" ");
		}
		return sb.toString();
	}
	
	public static byte[] unwrapFrame(byte[] header,byte[] body) throws IOException {
		byte[] rt = null;
		// A null or empty body yields null, which SocketClient.readString then returns as null.
		if(body == null || body.length < 1) return rt;
		int compress = getHeaderCompress(header);
		if(compress == SocketConsts.FRAME_COMPRESS_GZIP){
			rt = gzipUnCompress(body);
			if(DevUtil.isDebug()){
				LogUtil.logDebug("compress length:"+body.length + " uncompress length:"+rt.length);
			}
		}else if(compress == SocketConsts.FRAME_COMPRESS_NULL){
			rt = body;
		}else{
			throw new FrameNotSupportException("compress:"+compress+" not support");
		}
		return rt;
	}
	
	/**
	 * Drops at most two trailing CR or LF bytes, stopping at the first other byte, and only for
	 * arrays longer than two; "ok\r\n" gives 2.
	 */
	public static int getRealLength(byte[] data){
		int rt = data.length;
		if(data.length > 2){
			for (int i = 0; i < 2; i++) {
				byte b = data[data.length-1-i];
				if(b == '\r' || b == '\n'){
					rt--;
				}else{
					break;
				}
			}
		}
		return rt;
	}
	
	public static int getHeaderCompress(byte[] header){
		return header[0] & 0x0F;
	}
	
	public static int getHeaderDataLength(byte[] header){
		return FrameUtil.byteArrayToInt(header,2);
	}
	
	public static Frame gzipCompress(String objectString) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int)(objectString.length() / 1.5));
		byte[] data = objectString.getBytes("UTF-8");
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(data);
		gzip.close();
		return bytesToFrame(bos,(byte) 0x91);
	}
	
	private static Frame bytesToFrame(ByteArrayOutputStream bos,byte head) {
		Frame frame = new Frame();
		frame.versionAndcompress = head;
		frame.data = bos.toByteArray();
		return frame;
	}
	
	/**
	 * Inflates in 1024-byte chunks and throws as soon as the running total exceeds
	 * FRAME_BODY_MAX_LENGTH, so a small body cannot expand without bound; the stream is closed
	 * even on failure.
	 */
	public static byte[] gzipUnCompress(byte[] data) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int)(data.length * 2.5));
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		byte[] bytes = new byte[1024];
		long total = 0;
		try {
			while(true) {
				int c = gzip.read(bytes);
				if( c == -1 ) {
					break;
				}
				total += c;
				if(total > SocketConsts.FRAME_BODY_MAX_LENGTH) {
					throw new FrameNotSupportException("uncompressed frame size too long length:"+total);
				}
				bos.write(bytes, 0, c);
			}
		} finally {
			gzip.close();
		}
		return bos.toByteArray();
	}
	
	/**
	 * Reads four bytes big-endian starting at offset; the bytes 00 00 01 02 give 258.
	 */
	public static int byteArrayToInt(byte[] b,int offset) {
		return   b[offset+3] & 0xFF |
		         (b[offset+2] & 0xFF) << 8 |
		         (b[offset+1] & 0xFF) << 16 |
		         (b[offset+0] & 0xFF) << 24;
	}
	
	public static byte[] intToByteArray(int a) {
	    return new byte[] {
	        (byte) ((a >> 24) & 0xFF),
	        (byte) ((a >> 16) & 0xFF),   
	        (byte) ((a >> 8) & 0xFF),   
	        (byte) (a & 0xFF)
    	};
	}
	
	
}
