package com.talnolio.javarebel.aspectj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AspectJPluginTest {

	private final AspectJPlugin plugin = new AspectJPlugin();

	@Test
	public void checkDependenciesLooksForTheAgentAdapter() {
		assertTrue(plugin.checkDependencies(null, name -> getClass().getClassLoader().getResource(name.replace('.', '/') + ".class")));
		assertFalse(plugin.checkDependencies(null, name -> null));
	}
}
