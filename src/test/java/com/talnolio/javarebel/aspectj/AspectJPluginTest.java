/*
 * Drives the plug-in as the host would: the dependency check follows the resource lookup, preinit
 * installs one JrAj in the agent adapter, and reloaded bytes come back woven with Plus100, except
 * under org.aspectj.
 */
package com.talnolio.javarebel.aspectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.instrument.ClassDefinition;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.aspectj.weaver.loadtime.Agent;
import org.aspectj.weaver.loadtime.ClassPreProcessorAgentAdapter;
import org.aspectj.weaver.loadtime.JrAj;
import org.junit.Test;
import org.zeroturnaround.javarebel.IntegrationFactory;

public class AspectJPluginTest {

	private final AspectJPlugin plugin = new AspectJPlugin();

	@Test
	public void checkDependenciesLooksForTheAgentAdapter() {
		assertTrue(plugin.checkDependencies(null, name -> getClass().getClassLoader().getResource(name.replace('.', '/') + ".class")));
		// A lookup that finds nothing must make the check fail.
		assertFalse(plugin.checkDependencies(null, name -> null));
	}

	@Test
	public void preinitInstallsOneJrAj() throws Exception {
		// The field is private, so reflection reads what preinit installed there.
		Field preProcessor = ClassPreProcessorAgentAdapter.class.getDeclaredField("s_preProcessor");
		preProcessor.setAccessible(true);
		plugin.preinit();
		Object jrAj = preProcessor.get(null);
		assertTrue(jrAj instanceof JrAj);
		plugin.preinit();
		// A second preinit keeps the first instance rather than replacing it.
		assertSame(jrAj, preProcessor.get(null));
	}

	@Test
	public void reloadedClassComesOutWovenEachTime() throws Exception {
		plugin.preinit();
		String name = "example.app.Version";
		URLClassLoader loader = new URLClassLoader(new URL[] { new File("target/v1").toURI().toURL() });
		Class<?> cls = loader.loadClass(name);
		Callable<?> instance = (Callable<?>) cls.getDeclaredConstructor().newInstance();
		byte[] v2 = Files.readAllBytes(Paths.get("target/v2/example/app/Version.class"));
		// Two rounds show the same bytes are woven again on every reload.
		for (int i = 0; i < 2; i++) {
			byte[] woven = IntegrationFactory.getInstance().process(loader, name, v2);
			// ISO-8859-1 maps each byte to one char, so this searches the raw class file for the
			// aspect's name.
			assertTrue(new String(woven, "ISO-8859-1").contains("example/Plus100"));
			Agent.getInstrumentation().redefineClasses(new ClassDefinition(cls, woven));
			// 2 from v2 plus 100 from Plus100 gives 102.
			assertEquals(102, instance.call());
		}
		// Names under org.aspectj, dotted or slashed, must pass through as the very same array.
		assertSame(v2, IntegrationFactory.getInstance().process(loader, "org.aspectj.Version", v2));
		assertSame(v2, IntegrationFactory.getInstance().process(loader, "org/aspectj/Version", v2));
	}
}
