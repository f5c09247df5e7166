/*
 * Starts the client from the launcher jar's manifest. main reads the jar base URL, the list of jar
 * names and the start class name, then constructs the launcher. The superclass constructor
 * downloads and caches every listed jar before the start class is loaded through this loader and
 * instantiated. Any failure ends in a stack trace and a console message rather than an exception.
 */
package edu.bellalia.loni.ida.client.bootstrap;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClientLauncher extends JarClassLoader {

	public static void main(String[] args) {
		try {
			ManifestReader manifest = new ManifestReader();
			String jarUrl = manifest.getAttribute("Jar-Url");
			String[] jarFiles = manifest.getAttributes("Jar-Files");
			String startClass = manifest.getAttribute("Start-Class");
			new ClientLauncher(args, manifest, jarUrl, jarFiles, startClass);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Unable to start.  Please check that you are running Java 8 or higher and that you are connected to the internet.";
			System.out.println(msg);
		}
	}

	public ClientLauncher(String[] args, ManifestReader manifest, String jarUrl, String[] jarFiles, String startClass) throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, InvocationTargetException {
		super(jarUrl, jarFiles);
		// loadClass asks the parent loader first and falls back to findClass, which defines the
		// class from the cached jar bytes.
		Class<?> c = loadClass(startClass);
		// The start class is expected to declare a constructor taking (args, manifest, class loader)
		Constructor<?>[] ctrs = c.getDeclaredConstructors();
		ctrs[0].newInstance(args, manifest, this);
	}

}
