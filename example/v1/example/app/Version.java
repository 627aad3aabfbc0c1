/*
 * First version of the callable application class; call() returns 1.
 */
package example.app;

import java.util.concurrent.Callable;

public class Version implements Callable<Integer> {

	public Integer call() {
		return 1;
	}
}
