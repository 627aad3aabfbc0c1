package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host agent's SDK: the one integration, which keeps the plug-ins' processors
 * and runs the bytes of the classes the host loads and reloads through them.
 */
public class IntegrationFactory {

	private static final IntegrationFactory instance = new IntegrationFactory();

	private final List<ClassBytecodeProcessor> processors = new ArrayList<ClassBytecodeProcessor>();

	public static IntegrationFactory getInstance() {
		return instance;
	}

	/**
	 * Keeps the processor; this stand-in does not use the flag.
	 */
	public void addIntegrationProcessor(ClassBytecodeProcessor processor, boolean flag) {
		processors.add(processor);
	}

	/**
	 * The host's part: runs a class's bytes through every kept processor in turn.
	 */
	public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
		for (ClassBytecodeProcessor processor : processors) {
			bytecode = processor.process(cl, classname, bytecode);
		}
		return bytecode;
	}
}
