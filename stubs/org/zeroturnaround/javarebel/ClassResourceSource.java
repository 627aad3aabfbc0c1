package org.zeroturnaround.javarebel;

import java.net.URL;

/**
 * Stand-in for the host agent's SDK: finds class files.
 */
public interface ClassResourceSource {

	/**
	 * The class file's resource, or null where there is none.
	 */
	URL getClassResource(String className);
}
