/*
 * Presents a fixed in-memory byte array as a URL connection's content; connecting does nothing,
 * and each getInputStream call returns a new stream starting at the array's first byte.
 */
package edu.bellalia.loni.ida.client.bootstrap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CachedURLConnection extends URLConnection {

	private byte[] _resource;

	public CachedURLConnection(URL url, byte[] resource) {
		super(url);
		_resource = resource;
	}

	@Override
	public void connect() throws IOException {}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(_resource);
	}

}
