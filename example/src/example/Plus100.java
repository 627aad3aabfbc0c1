package example;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Adds 100 to what call() returns in the example's application classes.
 */
@Aspect
public class Plus100 {

	@Around("execution(Integer example.app..*.call())")
	public Object add(ProceedingJoinPoint call) throws Throwable {
		return (Integer) call.proceed() + 100;
	}
}
