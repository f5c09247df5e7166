/*
 * Reads the main attributes of the manifest in the jar named by java.class.path once, in the
 * constructor, and answers later lookups from them. List-valued attributes are split on
 * semicolons.
 */
package edu.bellalia.loni.ida.client.bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ManifestReader {

	private Attributes _attrs;

	public ManifestReader() throws IOException {
		// The class path is expected to be the launcher jar itself
		String jarName = System.getProperty("java.class.path");
		File f = new File(jarName);
		try (JarFile jarFile = new JarFile(f)) {
			Manifest manifest = jarFile.getManifest();
			_attrs = manifest.getMainAttributes();
		}
	}

	public String getAttribute(String name) {
		return _attrs.getValue(name);
	}

	public String[] getAttributes(String name) {
		String value = getAttribute(name);
		if (value == null) {
			// An absent attribute gives null, not an empty array.
			return null;
		}
		Vector<String> values = new Vector<String>();
		// "a.jar;;b.jar" yields {"a.jar", "b.jar"}: StringTokenizer skips empty tokens but keeps
		// surrounding spaces.
		StringTokenizer st = new StringTokenizer(value, ";");
		while (st.hasMoreElements()) {
			values.add(st.nextToken());
		}
		return values.toArray(new String[0]);
	}

}
