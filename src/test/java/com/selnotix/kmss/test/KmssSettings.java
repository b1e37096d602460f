package com.selnotix.kmss.test;

import static org.junit.Assert.assertEquals;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Test code only: runs a test method against the program started with settings of its own. The
 * program reads kmssconfig.properties from the web content beside the folder its classes are loaded
 * from (PluginConfigLocationsUtil), so the method runs again in a JVM whose classes stand in
 * target/kmss-NAME/classes (hard links of target/classes) beside target/kmss-NAME/webapp (the web
 * content, with the given settings written over kmssconfig.properties). KmssServer starts that web
 * content there.
 */
public final class KmssSettings {

	private static final String NAME = "kmss.test.settings";

	private KmssSettings() {
	}

	/**
	 * In the test JVM: runs the calling test method in a JVM with the settings (key, value pairs
	 * over kmssconfig.properties) and answers true once it passed; in that JVM: answers false, and
	 * the method goes on with its test.
	 */
	public static boolean runWith(String name, String... keyValues) throws Exception {
		if (name.equals(System.getProperty(NAME))) {
			return false;
		}
		StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(s -> s.skip(1).findFirst()).get();
		Path target = Paths.get("target").toAbsolutePath(), dir = target.resolve("kmss-" + name);
		Path classes = Paths.get(PluginConfigLocationsUtil.class.getProtectionDomain().getCodeSource().getLocation()
				.toURI());
		delete(dir);
		link(classes, dir.resolve("classes"));
		link(Paths.get(PluginConfigLocationsUtil.getWebContentPath()), dir.resolve("webapp"));
		Path config = dir.resolve("webapp/WEB-INF/KmssConfig/kmssconfig.properties");
		StringBuilder settings = new StringBuilder(new String(Files.readAllBytes(config), StandardCharsets.ISO_8859_1));
		settings.append("\n# the settings of the test ").append(caller.getClassName()).append('\n');
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			settings.append(keyValues[i]).append('=').append(keyValues[i + 1]).append('\n');
		}
		Files.delete(config);
		Files.write(config, settings.toString().getBytes(StandardCharsets.ISO_8859_1));
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("--patch-module");
		command.add("jdk.unsupported=" + target.resolve("patch-classes"));
		command.add("-D" + NAME + "=" + name);
		// as surefire's test JVMs (pom.xml): the quick JIT compiler alone, for a JVM that mostly starts the program
		command.add("-XX:TieredStopAtLevel=1");
		command.add("-cp");
		command.add(System.getProperty("java.class.path").replace(classes.toString(), dir.resolve("classes").toString()));
		command.add(KmssSettings.class.getName());
		command.add(caller.getClassName());
		command.add(caller.getMethodName());
		File log = dir.resolve("test.log").toFile();
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		int status = process.waitFor();
		String tail = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertEquals(tail.substring(Math.max(0, tail.length() - 6000)), 0, status);
		return true;
	}

	/** In the JVM with the settings: runs the one test method. */
	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(Request.method(Class.forName(args[0]), args[1]));
		result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
		System.out.println("tests run: " + result.getRunCount() + ", failed: " + result.getFailureCount());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	static void link(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path copy = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(copy);
				} else {
					Files.createLink(copy, path);
				}
			}
		}
	}

	static void delete(Path dir) throws IOException {
		if (Files.exists(dir)) {
			try (Stream<Path> paths = Files.walk(dir)) {
				for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(path);
				}
			}
		}
	}
}
