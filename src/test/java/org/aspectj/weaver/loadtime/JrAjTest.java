/*
 * Checks that once preinit replaces an installed Aj, a new loader's weaver takes its context from
 * the replaced Aj: loading through a fresh loader must call the counting context.
 */
package org.aspectj.weaver.loadtime;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import com.talnolio.javarebel.aspectj.AspectJPlugin;

public class JrAjTest {

	@Test
	public void weaverOfANewLoaderAsksTheContextOfTheReplacedAj() throws Exception {
		// An array, so the anonymous context can raise a count the test reads.
		final int[] asked = { 0 };
		Field preProcessor = ClassPreProcessorAgentAdapter.class.getDeclaredField("s_preProcessor");
		preProcessor.setAccessible(true);
		preProcessor.set(null, new Aj(new DefaultWeavingContext(ClassLoader.getSystemClassLoader()) {
			public String getClassLoaderName() {
				asked[0]++;
				return super.getClassLoaderName();
			}
		}));
		new AspectJPlugin().preinit();
		new URLClassLoader(new URL[] { new File("target/v1").toURI().toURL() }).loadClass("example.app.Version");
		assertTrue(asked[0] > 0);
	}
}
