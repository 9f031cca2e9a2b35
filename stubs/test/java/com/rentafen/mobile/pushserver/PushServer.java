/*
 * Stand-in for the push server and its settings API, which can't be had here. It listens on
 * 127.0.0.1 at ports the system picks: an HTTP settings call that points the client at its own
 * socket, and a socket that speaks the client's frames (a 6-byte header: version 9 in the high
 * nibble of byte 0 and the compression, 0 none or 1 gzip, in the low one; the option in byte 1;
 * the body length big-endian in bytes 2 to 5; then the body). It acks every register, keeps every
 * message it receives for the caller to read, and sends the caller's messages to the newest client.
 */
package com.rentafen.mobile.pushserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PushServer {

	private static PushServer shared;

	/** One server for the whole run, as the client keeps the settings it fetched. */
	public static synchronized PushServer shared() throws IOException {
		if (shared == null) {
			shared = new PushServer();
		}
		return shared;
	}

	/** Whether a register gets its ack. */
	public volatile boolean ackRegister = true;

	/** The code that a register's ack carries. */
	public volatile String registerAckCode = "ok";

	private final ServerSocket serverSocket;
	private final HttpServer settings;
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	private volatile Socket client;
	private volatile int connections;

	private PushServer() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket(0, 50, loopback);
		settings = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		settings.createContext("/rentafen/4.0/setting/client", this::answerSettings);
		settings.start();
		Thread acceptor = new Thread(this::acceptClients, "push-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The base of the settings API, for http.Config. */
	public String getApiHost() {
		return "http://127.0.0.1:" + settings.getAddress().getPort();
	}

	public int getConnections() {
		return connections;
	}

	private void answerSettings(HttpExchange exchange) throws IOException {
		String port = String.valueOf(serverSocket.getLocalPort());
		JSONObject service = new JSONObject();
		service.put("remote_host", "127.0.0.1");
		service.put("remote_ip", "127.0.0.1");
		service.put("remote_raw_port", port);
		service.put("remote_ssl_port", port);
		service.put("is_ssl", "0");
		service.put("not_start", "0");
		JSONObject results = new JSONObject();
		results.put("socket_service", service);
		JSONObject answer = new JSONObject();
		answer.put("status", "ok");
		answer.put("results", results);
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private void acceptClients() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				client = socket;
				connections++;
				new Thread(() -> serve(socket), "push-server-client").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			while (true) {
				JSONObject message = JSON.parseObject(new String(readFrame(in), StandardCharsets.UTF_8));
				// The ack goes out before the register is seen, so nothing the caller sends after
				// it can come first.
				if ("register".equals(message.getString("type")) && ackRegister) {
					send(socket, "{\"type\":\"register ack\",\"code\":\"" + registerAckCode + "\"}");
				}
				synchronized (received) {
					received.add(message);
					received.notifyAll();
				}
			}
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Reads one frame's body, unzipped; any version but 9 is refused. */
	static byte[] readFrame(InputStream in) throws IOException {
		byte[] header = readFully(in, 6);
		if ((header[0] & 0xF0) >> 4 != 9) {
			throw new IOException("frame version not supported: " + ((header[0] & 0xF0) >> 4));
		}
		byte[] body = readFully(in, ByteBuffer.wrap(header, 2, 4).getInt());
		if ((header[0] & 0x0F) == 1) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(body));
			gzip.transferTo(out);
			return out.toByteArray();
		}
		return body;
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = in.readNBytes(length);
		if (data.length < length) {
			throw new IOException("closed");
		}
		return data;
	}

	/** Sends a JSON message, gzipped, to the newest client. */
	public void send(String json) throws IOException {
		send(client, json);
	}

	private static void send(Socket socket, String json) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(json.getBytes(StandardCharsets.UTF_8));
		gzip.close();
		write(socket, 1, zipped.toByteArray());
	}

	/** Sends one frame with the given compression and body to the newest client. */
	public void sendFrame(int compress, byte[] body) throws IOException {
		write(client, compress, body);
	}

	private static void write(Socket socket, int compress, byte[] body) throws IOException {
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(ByteBuffer.allocate(6 + body.length).put((byte) (0x90 | compress)).put((byte) 0)
					.putInt(body.length).put(body).array());
			out.flush();
		}
	}

	/** Forgets what was received so far. */
	public void clear() {
		synchronized (received) {
			received.clear();
		}
	}

	/**
	 * Takes the first received message of the type, and all before it, waiting up to ten seconds;
	 * null if none came.
	 */
	public JSONObject take(String type) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (received) {
			while (true) {
				for (int i = 0; i < received.size(); i++) {
					if (type.equals(received.get(i).getString("type"))) {
						JSONObject message = received.get(i);
						received.subList(0, i + 1).clear();
						return message;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}
}
