/*
 * Checks SocketClient's framing against hand-built byte arrays: a message one client writes is
 * read back by a second client, and crafted headers test the refusals and the trimming of a
 * trailing CR LF.
 */
package com.rentafen.mobile.pushclient.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.rentafen.mobile.pushclient.socket.exceptions.FrameNotSupportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's frames: a 6-byte header (version and compression, option, length), then the body. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	private static byte[] frame(int head, byte[] body) {
		// The header is the given first byte, option 0, then the body length as a big-endian int;
		// with 0x90 the body is left uncompressed, so the test controls every byte.
		return ByteBuffer.allocate(6 + body.length).put((byte) head).put((byte) 0).putInt(body.length).put(body).array();
	}

	private static SocketClient reading(byte[] bytes) {
		return new SocketClient(new ByteArrayInputStream(bytes), new ByteArrayOutputStream(), null);
	}

	@Test
	public void gzipBothWays() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SocketClient(new ByteArrayInputStream(new byte[0]), out, null).writeMsg("{\"type\":\"ping ack\"}");
		byte[] written = out.toByteArray();
		// 0x91 is version 9 in the high nibble and gzip (1) in the low one.
		assertEquals(0x91, written[0] & 0xFF);
		assertEquals(written.length - 6, FrameUtil.getHeaderDataLength(written));
		assertEquals("{\"type\":\"ping ack\"}", reading(written).readString());
	}

	@Test
	public void failedWriteReachesTheCaller() {
		SocketClient client = new SocketClient(new ByteArrayInputStream(new byte[0]), new PipedOutputStream(), null);
		// Writing to a PipedOutputStream with no connected reader throws IOException, and writeMsg
		// must pass it on.
		assertThrows(IOException.class, () -> client.writeMsg("{\"type\":\"ping ack\"}"));
	}

	@Test
	public void wrongVersionAndOversizeLengthAreRefused() {
		byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
		assertThrows(FrameNotSupportException.class, () -> reading(frame(0x80, body)).readString());
		byte[] oversize = frame(0x90, body);
		// Only two body bytes follow this length, so the refusal has to come from the header
		// alone.
		ByteBuffer.wrap(oversize).putInt(2, SocketConsts.FRAME_BODY_MAX_LENGTH + 1);
		assertThrows(FrameNotSupportException.class, () -> reading(oversize).readString());
	}

	@Test
	public void trailingCrLfIsTrimmed() throws IOException {
		byte[] both = frame(0x90, "ok\r\n".getBytes(StandardCharsets.UTF_8));
		byte[] shortBody = frame(0x90, "\r\n".getBytes(StandardCharsets.UTF_8));
		// Both frames share one stream, so the first read must consume exactly its declared length
		// for the second to parse.
		byte[] twoFrames = Arrays.copyOf(both, both.length + shortBody.length);
		System.arraycopy(shortBody, 0, twoFrames, both.length, shortBody.length);
		SocketClient client = reading(twoFrames);
		assertEquals("ok", client.readString());
		// A body that is only CR LF comes back unchanged.
		assertEquals("\r\n", client.readString());
	}
}
