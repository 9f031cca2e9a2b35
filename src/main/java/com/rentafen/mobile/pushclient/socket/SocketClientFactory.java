/*
 * Opens TCP or TLS connections to the push server and wraps each connected socket's streams in a
 * SocketClient. The retrying overload checks that the network is available, calls the
 * single-attempt overload, and sleeps with a growing back-off after connect, socket or timeout
 * failures. It turns key, algorithm and handshake errors into SSLInValidException and stops
 * trying. TLS sockets come from one lazily built SSLSocketFactory whose trust manager first runs
 * the platform's default server check and then requires a chain subject containing rentafen.com.
 * Lookup time and failure counts are written into SocketConsts status fields.
 */
package com.rentafen.mobile.pushclient.socket;

import android.content.Context;

import com.rentafen.android.commonutils.NetworkUtil;
import com.rentafen.mobile.pushclient.socket.exceptions.NetworkInVaidException;
import com.rentafen.mobile.pushclient.socket.exceptions.SSLInValidException;
import com.rentafen.mobile.pushclient.tool.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SocketClientFactory {

  /**
   * Built by getSslSocketFactory on the first TLS connection and reused for every later one.
   */
  private static SSLSocketFactory sslSocketFactory;

  private static TrustManager trustManager = new X509TrustManager() {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {

      // The platform trust store check runs first, so a chain it rejects fails here before the
      // subject test.
      getPlatformTrustManager().checkServerTrusted(chain, authType);

      boolean nameFound = false;
      // Every certificate in the chain is tested, so a match on any one of them, leaf or issuer,
      // is enough.
      for (int i = 0; i < chain.length; i++) {

        if (chain[i].getSubjectDN().toString().contains("rentafen.com")) {
          nameFound = true;
        }
      }

      if (!nameFound) {
        throw new CertificateException("cert not find rentafen.com");
      }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return null;
    }
  };

  /**
   * Makes a single attempt and throws on any failure. New sockets get the short register read
   * timeout, and connect waits at most CONNECT_TIMEOUT ms.
   */
  public static SocketClient getSocketClient(String host, int port, boolean isSsl)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {

    Socket socket = null;
    if (isSsl) {
      socket = getSslSocketFactory().createSocket();
    } else {
      socket = new Socket();
    }

    socket.setSoTimeout(SocketConsts.SO_REGISTER_TIMEOUT);
    socket.setTcpNoDelay(false);

    // Constructing the InetSocketAddress resolves the host name, so the time measured around it is
    // the DNS lookup time of this attempt.
    long t1 = System.currentTimeMillis();
    InetSocketAddress remoteServer = new InetSocketAddress(host, port);
    SocketConsts.STATUS_DNS_RESOLVE_MILLI_SECOND = System.currentTimeMillis() - t1;

    socket.connect(remoteServer, SocketConsts.CONNECT_TIMEOUT);

    InputStream in = null;
    try {

      in = socket.getInputStream();
      // The certificate must name the host connected to, as HTTPS requires.
      if (isSsl && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host,
          ((SSLSocket) socket).getSession())) {
        throw new SSLHandshakeException("certificate does not name " + host);
      }

    } catch (SSLHandshakeException e) {
      // getSession runs the handshake if it has not yet happened, so handshake failures and the
      // host name mismatch both arrive here and are rethrown with the socket's description
      // appended.
      throw new SSLHandshakeException(e.getMessage() + "\t" + socket.toString());
    } catch (SSLProtocolException e) {
      throw new SSLProtocolException(e.getMessage() + "\t" + socket.toString());
    }

    LogUtil.logDebug("connected socket\t" + socket.toString());
    return new SocketClient(in, socket.getOutputStream(), socket);
  }

  /**
   * Makes up to tryCount attempts and returns the first client. It returns null if tryCount is
   * zero or less, or if every attempt ends in a retried connect, socket or timeout error.
   */
  public static SocketClient getSocketClient(Context context, String host, int port, boolean isSsl,
      int tryCount) throws UnknownHostException, IOException {
    SocketClient rt = null;

    for (int i = 0; i < tryCount; i++) {

      long t1 = System.currentTimeMillis();

      try {
        // Checked before each attempt, so an unavailable network makes that attempt throw
        // NetworkInVaidException instead of connecting.
        if (!NetworkUtil.isNetworkAvailable(context)) {
          throw new NetworkInVaidException("NetworkInVaidException");
        }

        LogUtil.logDebug("connecting try " + (i + 1));

        rt = getSocketClient(host, port, isSsl);

        if (rt != null) {
          break;
        }
      } catch (UnknownHostException e) {

        throw e;
      } catch (KeyManagementException e) {

        throw new SSLInValidException("KeyManagementException " + e.getMessage());
      } catch (NoSuchAlgorithmException e) {

        throw new SSLInValidException("NoSuchAlgorithmException" + e.getMessage());
      } catch (IOException e) {
        if (e instanceof ConnectException || e instanceof SocketException
            || e instanceof SocketTimeoutException) {
          // Connect refusals, socket errors and timeouts are the only failures that are retried;
          // the loop goes on after the back-off sleep.
          dealTimeoutIoException(e, t1, i);
        } else if (e instanceof SSLHandshakeException || e instanceof SSLProtocolException) {
          LogUtil.logDebug("catch SSLInValidException");
          // On a handshake or protocol failure, SocketChannelImpl.forceUseIp is called and all
          // remaining tries are abandoned.
          SocketChannelImpl.forceUseIp();
          throw new SSLInValidException("SSLProtocolException " + e.getMessage());
        } else {
          LogUtil.logDebug("other io exception");
          throw e;
        }
      }
    }

    return rt;
  }

  /**
   * Logs the failed attempt with its elapsed time, adds one to STATUS_CONNECT_IO_EXCEPTION and
   * blocks the calling thread for the back-off delay of attempt i.
   */
  private static void dealTimeoutIoException(IOException e, long t1, int i) {
    long t2 = System.currentTimeMillis() - t1;
    LogUtil.logError(
        "connect error try " + i + " use time " + t2 + " now sleep " + getSleepTime(i), e);
    SocketConsts.STATUS_CONNECT_IO_EXCEPTION++;

    LogUtil.logDebug("sleeping ...");
    int sleepTime = getSleepTime(i);
    ThreadUtil.sleep(sleepTime);
    LogUtil.logDebug("sleeped ...");
  }

  /**
   * Builds a fresh default trust manager on every call, so each server check repeats the factory
   * setup. Any setup failure is reported as a CertificateException, which fails the handshake.
   */
  private static X509TrustManager getPlatformTrustManager() throws CertificateException {
    try {
      TrustManagerFactory tmf =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store.
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("no default X509TrustManager");
  }

  private static int getSleepTime(int tryCount) {
    // The delay in seconds is 2 to the power attempt+3, capped at 30. Attempt 0 gives 8000 ms,
    // attempt 1 gives 16000 ms, and attempt 2 and later give 30000 ms because 32 exceeds the cap.
    int rt = (int) Math.pow(2, tryCount + 2 + 1);
    if (rt > 30) {
      rt = 30;
    }

    return rt * 1000;
  }

  private static SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException,
      KeyManagementException {
    // The SSLContext gets only the custom trust manager; the null key managers mean no client
    // certificate is offered.
    if (sslSocketFactory == null) {
      TrustManager[] mytm = new TrustManager[] {trustManager};

      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, mytm, null);
      sslSocketFactory = ctx.getSocketFactory();
    }
    return sslSocketFactory;
  }

}
