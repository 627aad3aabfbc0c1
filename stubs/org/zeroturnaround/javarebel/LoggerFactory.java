package org.zeroturnaround.javarebel;

/**
 * Stand-in for the host agent's SDK: its logger, which prints errors to standard error.
 */
public class LoggerFactory {

	private static final LoggerFactory instance = new LoggerFactory();

	public static LoggerFactory getInstance() {
		return instance;
	}

	public void errorEcho(Throwable e) {
		e.printStackTrace();
	}
}
