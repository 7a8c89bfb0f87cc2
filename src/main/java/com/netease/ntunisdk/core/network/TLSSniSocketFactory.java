/*
 * Wraps the default TLS socket factory for one HttpsURLConnection. Each createSocket variant opens
 * a plain socket to the given address and layers TLS on it through the Socket-taking overload.
 * That overload names the peer after the connection's Host request header when it is set,
 * otherwise after the given host. Cipher suite queries go straight to the default factory.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// connects to the IP of the url, while TLS names (SNI) the host of the Host header
public class TLSSniSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection conn;

    public TLSSniSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
    }

    private static SSLSocketFactory base() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        // The header is read when the socket is made, so it has to be set on conn before the
        // connection opens.
        String peerHost = conn.getRequestProperty(NetConst.HEADER_HOST);
        if (TextUtils.isEmpty(peerHost)) {
            peerHost = host;
        }
        SSLSocket ssl = (SSLSocket) base().createSocket(plainSocket, peerHost, port, autoClose);
        // A peer made only of digits, dots and colons is taken as an IP literal and gets no SNI
        // name; a Host header holding a host name becomes the server name while the socket still
        // goes to the IP.
        if (!peerHost.matches("[0-9.:]+")) {
            SSLParameters params = ssl.getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
            ssl.setSSLParameters(params);
        }
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // The InetAddress overloads pass the textual address as host, so without a Host header the
        // peer is that IP and no SNI is set.
        return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }
}
