package edu.garsatec.faeconnect.json.http;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An Apache SSLSocketFactory whose sockets come from the given SSLContext.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	public CustomSSLSocketFactory(SSLContext sslContext) {
		super(sslContext.getSocketFactory());
	}
}
