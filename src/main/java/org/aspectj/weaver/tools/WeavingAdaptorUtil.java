package org.aspectj.weaver.tools;

import java.util.Collection;
import java.util.HashSet;

/**
 * Wraps the generated class handler of a weaving adaptor so that each
 * generated class is passed on to the original handler only once.
 * Lives in the org.aspectj.weaver.tools package to reach the adaptor's handler field.
 */
public class WeavingAdaptorUtil {

	/**
	 * Wraps the adaptor's generated class handler, unless already wrapped.
	 */
	public static void fix(WeavingAdaptor weavingAdaptor) {
		// wrap only once
		if(!(weavingAdaptor.generatedClassHandler instanceof GeneratedClassHandlerWrapper)) {
			weavingAdaptor.generatedClassHandler = new GeneratedClassHandlerWrapper(weavingAdaptor.generatedClassHandler);
		}
	}
	
	private static class GeneratedClassHandlerWrapper implements GeneratedClassHandler {
		private GeneratedClassHandler delegate;
		/**
		 * Never cleared, so a name accepted once is never passed to the delegate again, even after
		 * a flush.
		 */
		private Collection definedClasses = new HashSet();
		
		public GeneratedClassHandlerWrapper(GeneratedClassHandler delegate) {
			this.delegate = delegate;
		}

		public void acceptClass(String name, byte[] bytes) {
			if(!definedClasses.contains(name)) {
				delegate.acceptClass(name, bytes);
				// Recorded only after the delegate returns; if it throws, the same name is tried
				// again next time.
				definedClasses.add(name);
			}
		}
	}
}
