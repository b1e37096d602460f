package com.selnotix.kmss.third.ftsearch;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The SOAP command-line mains: a _Server main publishes its service on localhost:9090 in a JVM of
 * its own, and the matching _Client main calls it with the served WSDL. The services' engines are
 * not set in these mains, and the clients send empty arguments, so each first call comes back as
 * the server's fault.
 */
public class FtsearchSoapMainsTest {

	static final String WS = "com.selnotix.kmss.third.ftsearch.";

	@Test
	public void indexerClientCallsThePublishedIndexer() throws Exception {
		String out = roundTrip("indexer.ws.", "IndexerServiceWSAPI");
		assertTrue(out, out.contains("Invoking addDocument..."));
		assertTrue(out, out.contains("because \"wsIrb\" is null"));
	}

	@Test
	public void searcherClientCallsThePublishedSearcher() throws Exception {
		String out = roundTrip("searcher.ws.", "SearcherService2WSAPI");
		assertTrue(out, out.contains("Invoking countSearch..."));
		assertTrue(out, out.contains("because \"schema\" is null"));
	}

	/** Starts the _Server main, waits for its WSDL, runs the _Client main on it; the client's output. */
	static String roundTrip(String pkg, String service) throws Exception {
		String type = service + "PortType_" + service + "Port_";
		String wsdl = "http://localhost:9090/" + service + "Port?wsdl";
		Process server = java(WS + pkg + "stub." + type + "Server").redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectErrorStream(true).start();
		try {
			for (int i = 0; i < 120 && !answers(wsdl); i++) {
				assertTrue("server ended", server.isAlive());
				Thread.sleep(500);
			}
			Process client = java(WS + pkg + "proxy." + type + "Client", wsdl).redirectErrorStream(true).start();
			String out = IOUtils.toString(client.getInputStream(), StandardCharsets.UTF_8);
			client.waitFor(60, TimeUnit.SECONDS);
			return out;
		} finally {
			server.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		}
	}

	static ProcessBuilder java(String... mainAndArgs) {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--patch-module", "jdk.unsupported=" + new File("target/patch-classes").getAbsolutePath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(mainAndArgs));
		return new ProcessBuilder(cmd);
	}

	static boolean answers(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			return c.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}
}
