/*
 * Runs a SignJob on the path given as the first argument, or on "ekp" when no argument is given;
 * test does the same after printing and logging sample lines.
 */
package com.selnotix.kmss.plugin;

import com.selnotix.kmss.plugin.sign.SignJob;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("deprecation")
public class Activator {

	private final static org.apache.logging.log4j.Logger LOGGER = LogManager.getLogger(Activator.class);

	/**
	 * A mutable shared static that starts empty; nothing here assigns it.
	 */
	public static String PluginPath = "";

	// The plug-in ID
	public static final String PLUGIN_ID = "KmssDevPlugin_idea";

	public static void main(String[] args) {
		String path = "ekp";// 本地运行的例子

		if (args != null && args.length > 0) {
			path = args[0];
		}
		new SignJob(path).run();
	}

	public static void test(String[] args) {
		String path = "ekp";// 本地运行的例子
		System.out.println("System.out.println test");
		LOGGER.info("LOGGER.info test");
		LOGGER.debug("LOGGER.debug test");
		if (args != null && args.length > 0) {
			path = args[0];
		}
		new SignJob(path).run();
	}
}
