// Stand-in for the client application that the launcher starts (the real one can't be had here):
// it prints what the launcher handed it and the class loader that defined it.
import edu.bellalia.loni.ida.client.bootstrap.ManifestReader;
import java.util.Arrays;

public class StandInClient {

	public StandInClient(String[] args, ManifestReader manifest, ClassLoader loader) {
		System.out.println("Stand-in client started with " + Arrays.toString(args) + " from " + manifest.getAttribute("Jar-Url") + ", defined by " + getClass().getClassLoader());
	}

}
