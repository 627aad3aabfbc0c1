/*
 * Replaces AspectJ's load-time weaving preprocessor with a JrAj instance so reloaded classes can
 * be woven again. preinit reads the static s_preProcessor field by reflection and reuses the old
 * preprocessor's weaving context when one exists. It then initializes and installs JrAj. If the
 * AspectJ agent sits on the system class loader, preinit also registers a bytecode processor that
 * sends each loaded class through JrAj.
 */
package com.talnolio.javarebel.aspectj;

import java.lang.reflect.Field;

import org.aspectj.weaver.loadtime.Agent;
import org.aspectj.weaver.loadtime.Aj;
import org.aspectj.weaver.loadtime.ClassPreProcessorAgentAdapter;
import org.aspectj.weaver.loadtime.IWeavingContext;
import org.aspectj.weaver.loadtime.JrAj;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Plugin;

public class AspectJPlugin implements Plugin {

	/**
	 * Set on a thread while jrAj.preProcess runs, so any class loaded during weaving on that
	 * thread passes through unwoven instead of recursing.
	 */
	private ThreadLocal circ = new ThreadLocal(); 
	
	public void preinit() {
		try {
			// WARNING: relies on reflection into AspectJ private fields

			Field s_preProcessorField = ClassPreProcessorAgentAdapter.class.getDeclaredField("s_preProcessor");
			s_preProcessorField.setAccessible(true);
			IWeavingContext oldIWeavingContext = null;
			Aj oldAj = (Aj)s_preProcessorField.get(null);
			
			// if we have already initialized, no need to reinit:
			if(oldAj instanceof JrAj) {
				return;
			}
			
			if(oldAj != null) {
				Field weavingContextField = Aj.class.getDeclaredField("weavingContext");
				weavingContextField.setAccessible(true);
				// The context is handed to JrAj; it stays null when no Aj was installed yet.
				oldIWeavingContext = (IWeavingContext) weavingContextField.get(oldAj); 
			}
			
			final JrAj jrAj = new JrAj(oldIWeavingContext);
			jrAj.initialize();
			
			s_preProcessorField.set(null, jrAj);
			if(isAjAgentConfigured()) {
				IntegrationFactory.getInstance().addIntegrationProcessor(new ClassBytecodeProcessor() {
					public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
						if(classname.startsWith("org.aspectj") || classname.startsWith("org/aspectj")) return bytecode;
						if(circ.get() != null) return bytecode;
						if(cl.getClass().getName().equals("org.springframework.context.support.ContextTypeMatchClassLoader$ContextOverridingClassLoader")) return bytecode;
						
						try {
							circ.set(Boolean.TRUE);
							return jrAj.preProcess(classname, bytecode, cl);
						} finally {
							// Cleared in finally so a weaving exception does not leave the thread
							// skipping every later class.
							circ.set(null);
						}
					}
				}, false);
			}
		} catch (Throwable e) {
			// Reflection failures, such as a missing private field, are logged and preinit returns
			// normally.
			LoggerFactory.getInstance().errorEcho(e);	
		}
	}
	
	private static boolean isAjAgentConfigured() {
		try {
			// Both checks must hold; an UnsupportedOperationException from
			// Agent.getInstrumentation is treated as the agent not being configured.
			return ClassPreProcessorAgentAdapter.class.getClassLoader() == ClassLoader.getSystemClassLoader() &&  Agent.getInstrumentation() != null;
		} catch (UnsupportedOperationException e) {
			return false;
		}
	}

	public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
		// Met only when the AspectJ agent adapter class is visible as a resource.
		return crs.getClassResource("org.aspectj.weaver.loadtime.ClassPreProcessorAgentAdapter") != null;
	}

	public String getId() {
		return "aspectj_plugin";
	}

	public String getName() {
		return "AspectJ Plugin";
	}

	public String getDescription() {
		return "Allows the AspectJ load-time weaving (javaagent launched by aj5 or -javaagent:aspectjweaver.jar) to be used with JavaRebel. Note that AspectJ weaver will still show \"java.lang.Exception: AspectJ5 does not weave hotswapped class\" in the beginning, but this can be safely ignored.";
	}

	public String getAuthor() {
		return null;
	}

	public String getWebsite() {
		return null;
	}
}
