/*
 * Loads classes and resources from jars kept entirely in memory. The constructor downloads each
 * listed jar, reads every entry into a byte array, and maps the entry name to a handler holding
 * those bytes. findClass defines classes from those bytes on demand and memoizes them, while
 * findResource and findResources return jar-style URLs whose streams come from the same handlers.
 * Three empty protected hooks run before all jars, before each jar and after all jars, and
 * subclasses may override them.
 */
package edu.bellalia.loni.ida.client.bootstrap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class JarClassLoader extends ClassLoader {

	/**
	 * Keyed by entry name as stored in the jar, such as "a/b/C.class". An entry with the same name
	 * in a later jar replaces the earlier one, because put overwrites.
	 */
	private HashMap<String, CachedURLStreamHandler> _namesToHandlers = new HashMap<String, CachedURLStreamHandler>();
	/**
	 * Memo of defined classes keyed by binary name; calling defineClass twice for one name in the
	 * same loader throws LinkageError.
	 */
	private HashMap<String, Class<?>> _namesToClasses = new HashMap<String, Class<?>>();

	public JarClassLoader(String jarUrl, String[] jarFileNames) throws IOException {
		_start(jarFileNames.length);
		// Shared scratch buffer, so each read copies at most 1024 bytes of the current entry.
		byte[] buffer = new byte[1024];
		for (int i = 0 ; i < jarFileNames.length ; i++) {
			_startJar(i, jarFileNames.length);
			// Plain string joining: base "B" and name "x.jar" give "B/x.jar".
			URL jarFileUrl = new URL(jarUrl + "/" + jarFileNames[i]);
			URLConnection conn = jarFileUrl.openConnection();
			conn.connect();
			try (InputStream is = conn.getInputStream(); JarInputStream jis = new JarInputStream(is)) {
				// Cache the bytes of every jar entry in memory, keyed by entry name
				JarEntry entry = jis.getNextJarEntry();
				while (entry != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JarInputStream.read returns -1 at the end of the current entry, not of the
					// whole jar, so this loop copies exactly one entry.
					int count = jis.read(buffer);
					while (count > -1) {
						baos.write(buffer, 0, count);
						count = jis.read(buffer);
					}
					byte[] cache = baos.toByteArray();
					CachedURLStreamHandler handler = new CachedURLStreamHandler(jarFileNames[i], cache);
					_namesToHandlers.put(entry.getName(), handler);
					entry = jis.getNextJarEntry();
				}
			}
		}
		_finish();
	}

	protected void _start(int n) {}

	protected void _startJar(int i, int n) {}

	protected void _finish() {}

	@Override
	protected URL findResource(String name) {
		CachedURLStreamHandler handler = _namesToHandlers.get(name);
		if (handler == null) {
			return null;
		}
		try {
			// Jar-style URL whose content is served from the cached bytes
			File f = new File(handler.getJarFileName());
			// Relative jar names resolve against the working directory. The handler passed to the
			// URL constructor replaces the jar protocol handler, so opening the result reads the
			// cached bytes, not that file.
			String uri = "jar:" + f.toURI().toURL() + "!/" + name;
			return new URL(new URL(uri), name, handler);
		} catch (Exception e) {
			System.out.println("Resource load error:  " + name);
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		CachedURLStreamHandler handler = _namesToHandlers.get(name);
		if (handler == null) {
			return Collections.emptyEnumeration();
		}
		try {
			File f = new File(handler.getJarFileName());
			String uri = "jar:" + f.toURI().toURL() + "!/" + name;
			Vector<URL> urls = new Vector<URL>();
			// Holds a single URL, because each name maps to at most one cached entry.
			urls.add(new URL(new URL(uri), name, handler));
			return urls.elements();
		} catch (Exception e) {
			System.out.println("Resource load error:  " + name);
			e.printStackTrace();
			return Collections.emptyEnumeration();
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		Class<?> c = _namesToClasses.get(name);
		if (c != null) {
			return c;
		}
		// "a.b.C" becomes "a/b/C.class", the form in which class entries are named inside a jar.
		String fileName = name.replace(".", "/") + ".class";
		CachedURLStreamHandler handler = _namesToHandlers.get(fileName);
		if (handler == null) {
			throw new ClassNotFoundException(name);
		}
		byte[] cache = handler.getResource();
		c = defineClass(name, cache, 0, cache.length);
		_namesToClasses.put(name, c);
		return c;
	}

}
