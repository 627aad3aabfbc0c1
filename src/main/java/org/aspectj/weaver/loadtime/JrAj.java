package org.aspectj.weaver.loadtime;

import org.aspectj.weaver.tools.WeavingAdaptor;
import org.aspectj.weaver.tools.WeavingAdaptorUtil;

/**
 * Aj that flushes generated classes after each preProcess.
 */
public class JrAj extends Aj {

	private IWeavingContext weavingContext;
	
	public JrAj(IWeavingContext weavingContext) {
		super(weavingContext);
		this.weavingContext = weavingContext;
	}

	@Override
	public byte[] preProcess(String className, byte[] bytes, ClassLoader loader) {
		WeavingAdaptor weavingAdaptor = WeaverContainer.getWeaver(loader, weavingContext);
		if(weavingAdaptor != null) {
			// Wrapping comes before super.preProcess so classes generated in this call reach the
			// wrapper.
			WeavingAdaptorUtil.fix(weavingAdaptor);
		}
		byte[] result = super.preProcess(className, bytes, loader);
		
		// throw away generated classes so that they can be woven again when classes are reloaded;
		// this relies on the generatedClassHandler having been wrapped in WeavingAdaptorUtil.fix
		flushGeneratedClasses(loader);
		
		return result;
	}
}
