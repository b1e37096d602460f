/*
 * Runs the main methods of several programs and checks what they print or log. Most run in this
 * JVM through reflection, with their output taken by KmssServer.printed or by a logback
 * ListAppender. The circuit breaker runs in a child JVM because its workers keep going for
 * minutes. Tests that need a directory, a key file or a listening server create it first and
 * remove or stop it in a finally block.
 */
package com.selnotix.kmss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.authentication.token.LRTokenGenerator;
import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.test.KmssServer;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/** The command-line mains of 002_kmss, run as java -cp would run them: by class name. */
public class KmssMainsTest {

	@Test
	public void serializeUtilsRoundTripsLongs() throws Exception {
		assertEquals("true\ntrue", run("com.selnotix.kmss.sys.cache.redis.SerializeUtils"));
	}

	/** Its workers run for five minutes: it runs in a JVM of its own, stopped after two reports. */
	@Test
	public void circuitBreakerTestReportsEachSecond() throws Exception {
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.selnotix.kmss.util.breaker.CircuitBreakerTest").start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(java.getInputStream(), "UTF-8"))) {
			// Reads three lines: the header and the reports for seconds 0 and 1. A stream that
			// ends early appends null.
			for (int i = 0; i < 3; i++) {
				out.append(in.readLine()).append('\n');
			}
		} finally {
			// Ends the child JVM whether or not the reads succeeded, so its workers don't outlive
			// the test.
			java.destroyForcibly();
		}
		assertTrue(out.toString(), out.toString().startsWith("时间\t\t错误率\t\t当前线程数\t执行过的线程数\n0\t\t0%\t\t"));
		assertTrue(out.toString(), out.toString().contains("\n1\t\t2%\t\t"));
	}

	@Test
	public void sampleClientWritesTheWorkbook() throws Exception {
		File dir = new File("e:");
		new File(dir, "temp").mkdirs();
		try {
			run("com.selnotix.kmss.util.excel.SampleClient");
			// The main writes its workbook here. Cells of all rows are joined with '|', so the
			// header row and the first data row read as one run of text.
			try (InputStream in = new FileInputStream("e:/temp/test.xls")) {
				Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
				StringBuilder cells = new StringBuilder();
				sheet.forEach(row -> row.forEach(cell -> cells.append(cell.toString()).append('|')));
				assertTrue(cells.toString(), cells.toString().contains("姓名|实发金额|发放日期|导出项|Tom|123"));
				assertTrue(cells.toString(), cells.toString().contains("Henry|789"));
			}
		} finally {
			FileUtils.deleteDirectory(dir);
		}
	}

	@Test
	public void tokenGeneratorsMakeAndReadTokens() throws Exception {
		List<ILoggingEvent> lr = logged(LRTokenGenerator.class, () -> run(LRTokenGenerator.class.getName()));
		assertEquals("http://sdfsdf/asdf.jsp", lr.get(0).getFormattedMessage());
		// TokenGenerator's main reads the key file LRToken beside it
		File key = new File(new File(TokenGenerator.class.getResource("TokenGenerator.class").toURI())
				.getParentFile(), "LRToken");
		// Makes fresh keys with a cookie name and domain, and stores them in the key file the main
		// reads.
		LRTokenGenerator generator = new LRTokenGenerator();
		generator.generateKeys();
		generator.setCookieName("LRToken");
		generator.setDomain(".example.test");
		generator.storeToKeyFile(key.getPath());
		try {
			List<ILoggingEvent> events = logged(TokenGenerator.class, () -> run(TokenGenerator.class.getName()));
			assertEquals("test01", events.get(1).getFormattedMessage());
			assertEquals("通过用户名生成Token false", events.get(2).getFormattedMessage());
		} finally {
			// The key file is removed even when an assertion fails.
			key.delete();
		}
	}

	@Test
	public void casUrlFilterReadsTheTicketAnswer() throws Exception {
		// A local server on port 8090 answers /validate with yes, then cas followed by the length
		// of the query string it got. The expected cas66 therefore holds only when the main sends
		// a 66-character query.
		HttpServer cas = HttpServer.create(new InetSocketAddress(8090), 0);
		cas.createContext("/validate", x -> {
			byte[] body = ("yes\ncas" + x.getRequestURI().getQuery().length() + "\n").getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		cas.start();
		try {
			String out = run("com.selnotix.kmss.sys.authentication.ssoclient.internalfilter.CASURLFilter");
			assertTrue(out, out.endsWith("\ncas66\nyes\ncas66"));
		} finally {
			// Stopping with no delay frees the port for later runs.
			cas.stop(0);
		}
	}

	@Test
	public void programMainsRunOnTheStartedProgram() throws Exception {
		// Nothing is asserted here: the test passes when both mains return without throwing.
		KmssServer.start();
		run("com.selnotix.kmss.sys.authentication.transfer.SysAuthSqlGenerator");
		run("com.selnotix.kmss.sys.datainit.service.spring.SysDatainitMainServiceImp");
	}

	/** Runs the main and answers what it printed. */
	static String run(String className) throws Exception {
		Method main = Class.forName(className).getMethod("main", String[].class);
		// setAccessible lets a main in a class that is not public be invoked. The empty array is
		// cast to Object so it is passed as the one String[] argument rather than spread as
		// varargs.
		main.setAccessible(true);
		return KmssServer.printed(() -> main.invoke(null, (Object) new String[0]));
	}

	interface Run {
		void run() throws Exception;
	}

	static List<ILoggingEvent> logged(Class<?> logger, Run run) throws Exception {
		Logger log = (Logger) LoggerFactory.getLogger(logger);
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		// An appender records nothing until it is started.
		appender.start();
		log.addAppender(appender);
		try {
			run.run();
		} finally {
			// Detached in finally so later logging is not collected; the returned list keeps the
			// events in the order they were logged.
			log.detachAppender(appender);
		}
		return appender.list;
	}
}
