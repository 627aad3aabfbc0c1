package org.zeroturnaround.javarebel;

/**
 * Stand-in for the host agent's SDK: a plug-in, as the host creates, checks and starts it.
 */
public interface Plugin {

	void preinit();

	boolean checkDependencies(ClassLoader cl, ClassResourceSource crs);

	String getId();

	String getName();

	String getDescription();

	String getAuthor();

	String getWebsite();
}
