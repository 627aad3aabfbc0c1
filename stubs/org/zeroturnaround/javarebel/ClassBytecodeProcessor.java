package org.zeroturnaround.javarebel;

/**
 * Stand-in for the host agent's SDK: turns a class's bytes into the bytes the host defines.
 */
public interface ClassBytecodeProcessor {

	byte[] process(ClassLoader cl, String classname, byte[] bytecode);
}
