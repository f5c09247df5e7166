/*
 * Opens connections that read one cached jar entry: every URL opened through this handler yields
 * the same stored bytes, whatever its path, and the source jar's name is kept for building those
 * URLs.
 */
package edu.bellalia.loni.ida.client.bootstrap;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CachedURLStreamHandler extends URLStreamHandler {

	private byte[] _resource;
	private String _jarFileName;

	public CachedURLStreamHandler(String jarFileName, byte[] resource) {
		super();
		_jarFileName = jarFileName;
		_resource = resource;
	}

	@Override
	public URLConnection openConnection(URL url) throws IOException {
		return new CachedURLConnection(url, _resource);
	}

	public String getJarFileName() {
		return _jarFileName;
	}

	public byte[] getResource() {
		return _resource;
	}

}
