/*
 * Tests the launcher and its jar class loader against jars the tests write into a temporary
 * directory. Here a.jar holds the compiled Started class and res/data.txt, b.jar holds b.txt, and
 * launcher.jar holds only a manifest naming Jar-Url, Jar-Files and Start-Class. To run main,
 * launch swaps java.class.path and System.out, then restores both. Started records its constructor
 * arguments in a static field, so each test that checks it resets it first.
 */
package edu.bellalia.loni.ida.client.bootstrap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientLauncherTest {

	/**
	 * Class file path of the nested class, with dots turned into slashes, e.g.
	 * "edu/bellalia/loni/ida/client/bootstrap/ClientLauncherTest$Started.class"; it serves both as
	 * the lookup path and as the entry name inside a.jar.
	 */
	private static final String STARTED_CLASS_FILE = Started.class.getName().replace(".", "/") + ".class";

	@TempDir
	File _dir;

	public static class Started {

		/**
		 * Static so a test can see what main handed over; tests set it to null first, since its
		 * value survives from earlier tests.
		 */
		static Object[] _handed;

		public Started(String[] args, ManifestReader manifest, ClassLoader loader) {
			_handed = new Object[] {args, manifest, loader};
		}

	}

	@Test
	void mainConstructsTheStartClassWithArgsManifestAndLauncher() throws Exception {
		Started._handed = null;
		// The semicolon-separated list is expected to come back from getAttributes as two separate
		// names.
		launch("a.jar;b.jar");
		assertArrayEquals(new String[] {"hello", "world"}, (String[]) Started._handed[0]);
		ManifestReader manifest = (ManifestReader) Started._handed[1];
		assertArrayEquals(new String[] {"a.jar", "b.jar"}, manifest.getAttributes("Jar-Files"));
		assertNull(manifest.getAttribute("Absent"));
		assertNull(manifest.getAttributes("Absent"));
		// b.txt exists only in b.jar, so this shows the loader handed to Started also serves the
		// second jar.
		assertEquals("from b", read(((ClientLauncher) Started._handed[2]).getResource("b.txt")));
	}

	@Test
	void mainSaysUnableToStartWhenAJarIsMissing() throws Exception {
		Started._handed = null;
		assertTrue(launch("missing.jar").contains("Unable to start."));
		// Still null proves the start class was never constructed after the failure.
		assertNull(Started._handed);
	}

	@Test
	void findClassDefinesClassesFromTheCachedJarsOnce() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// The progress hooks run while the constructor runs, so the list is complete by the next
		// assertion: start with the jar count, one call per jar index, then finish.
		JarClassLoader loader = new JarClassLoader(serve(), new String[] {"a.jar", "b.jar"}) {
			protected void _start(int n) { calls.add("start " + n); }
			protected void _startJar(int i, int n) { calls.add("jar " + i + " of " + n); }
			protected void _finish() { calls.add("finish"); }
		};
		assertEquals(Arrays.asList("start 2", "jar 0 of 2", "jar 1 of 2", "finish"), calls);
		Class<?> c = loader.findClass(Started.class.getName());
		// Started is also on the test class path, so this checks it was defined from a.jar's bytes
		// and not delegated.
		assertSame(loader, c.getClassLoader());
		// A second lookup must return the same Class object; defining it twice would give a
		// different one.
		assertSame(c, loader.findClass(Started.class.getName()));
		assertThrows(ClassNotFoundException.class, () -> loader.findClass("no.such.Client"));
	}

	@Test
	void getResourceServesTheCachedEntry() throws Exception {
		JarClassLoader loader = new JarClassLoader(serve(), new String[] {"a.jar", "b.jar"});
		assertEquals("payload", read(loader.getResource("res/data.txt")));
		// Only a.jar has this entry, so exactly one URL comes back even with two jars loaded.
		assertEquals(1, Collections.list(loader.getResources("res/data.txt")).size());
		assertNull(loader.getResource("res/none.txt"));
		assertFalse(loader.getResources("res/none.txt").hasMoreElements());
	}

	// Writes a.jar (the Started class and res/data.txt) and b.jar (b.txt), returns their Jar-Url
	private String serve() throws Exception {
		byte[] started = Files.readAllBytes(Paths.get(getClass().getResource("/" + STARTED_CLASS_FILE).toURI()));
		jar("a.jar", new Manifest(), STARTED_CLASS_FILE, started, "res/data.txt", "payload".getBytes("UTF-8"));
		jar("b.jar", new Manifest(), "b.txt", "from b".getBytes("UTF-8"));
		// The directory as a file: URL, under which the tests expect the names in Jar-Files to be
		// found; missing.jar is not there.
		return "file:" + _dir.getPath();
	}

	/**
	 * Arguments alternate entry name and bytes; with none, as for launcher.jar, the jar holds only
	 * its manifest.
	 */
	private void jar(String name, Manifest manifest, Object... namesAndBytes) throws IOException {
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(_dir, name)), manifest);
		for (int i = 0 ; i < namesAndBytes.length ; i += 2) {
			jos.putNextEntry(new JarEntry((String) namesAndBytes[i]));
			jos.write((byte[]) namesAndBytes[i + 1]);
		}
		jos.close();
	}

	// Runs main as `java -jar launcher.jar hello world` would, returns what it printed
	private String launch(String jarFiles) throws Exception {
		Manifest manifest = new Manifest();
		Attributes attrs = manifest.getMainAttributes();
		attrs.putValue("Manifest-Version", "1.0");
		attrs.putValue("Jar-Url", serve());
		attrs.putValue("Jar-Files", jarFiles);
		attrs.putValue("Start-Class", Started.class.getName());
		jar("launcher.jar", manifest);
		String classPath = System.getProperty("java.class.path");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// As under java -jar, the class path names just the launcher jar.
		System.setProperty("java.class.path", new File(_dir, "launcher.jar").getPath());
		System.setOut(new PrintStream(printed, true));
		try {
			ClientLauncher.main(new String[] {"hello", "world"});
		} finally {
			// Restored in finally so a failing main cannot leave later tests printing into the
			// buffer or seeing the temporary class path.
			System.setOut(out);
			System.setProperty("java.class.path", classPath);
		}
		return printed.toString();
	}

	private static String read(URL url) throws IOException {
		Scanner scanner = new Scanner(url.openStream(), "UTF-8");
		// The \A delimiter makes the whole stream one token; an empty stream would make next
		// throw.
		String text = scanner.useDelimiter("\\A").next();
		scanner.close();
		return text;
	}

}
