package example;

import java.io.File;
import java.lang.instrument.ClassDefinition;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.aspectj.weaver.loadtime.Agent;
import org.zeroturnaround.javarebel.IntegrationFactory;

import com.talnolio.javarebel.aspectj.AspectJPlugin;

/**
 * Does the host agent's part: starts the plug-in, loads CLASS (a Callable) from APPDIR and
 * reloads it from each RELOADDIR through the integration's processors, printing call() each time.
 * Usage: Example CLASS APPDIR [RELOADDIR...]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		AspectJPlugin plugin = new AspectJPlugin();
		System.out.println(plugin.getName() + ": " + plugin.getDescription());

		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[1]).toURI().toURL() });
		if (!plugin.checkDependencies(loader, name -> loader.getResource(name.replace('.', '/') + ".class"))) {
			System.out.println("AspectJ was not found");
			return;
		}
		plugin.preinit();

		Class<?> cls = loader.loadClass(args[0]);
		Callable<?> instance = (Callable<?>) cls.getDeclaredConstructor().newInstance();
		System.out.println(instance.call());
		for (int i = 2; i < args.length; i++) {
			byte[] bytes = Files.readAllBytes(new File(args[i], args[0].replace('.', '/') + ".class").toPath());
			bytes = IntegrationFactory.getInstance().process(loader, args[0], bytes);
			Agent.getInstrumentation().redefineClasses(new ClassDefinition(cls, bytes));
			System.out.println(instance.call());
		}
	}
}
