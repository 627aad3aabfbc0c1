/*
 * Checks WeavingAdaptorUtil.fix: fixing twice keeps one wrapper, which hands each generated class
 * name to the first handler until a hand-off succeeds and then stops handing that name on.
 */
package org.aspectj.weaver.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class WeavingAdaptorUtilTest {

	@Test
	public void fixWrapsOnceAndHandsEachNameOnUntilItIsAccepted() {
		final List<String> handed = new ArrayList<String>();
		WeavingAdaptor adaptor = new WeavingAdaptor() {};
		adaptor.generatedClassHandler = (name, bytes) -> {
			handed.add(name);
			// Only the first hand-off fails, so the wrapper sees one failure, then success.
			if (handed.size() == 1) throw new LinkageError();
		};
		WeavingAdaptorUtil.fix(adaptor);
		GeneratedClassHandler wrapper = adaptor.generatedClassHandler;
		WeavingAdaptorUtil.fix(adaptor);
		assertSame(wrapper, adaptor.generatedClassHandler);

		try {
			wrapper.acceptClass("A", null);
			fail();
		} catch (LinkageError expected) {
		}
		wrapper.acceptClass("A", null);
		// A was accepted by the previous call, so this one must not reach the handler.
		wrapper.acceptClass("A", null);
		wrapper.acceptClass("B", null);
		assertEquals(Arrays.asList("A", "A", "B"), handed);
	}
}
