package com.selnotix.kmss.sys.hibernate.spi;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** HQLConverToolTest's main prints its sample query after the second conversion (a union stays). */
public class HQLConverToolTestMainTest {

	@Test
	public void mainPrintsTheConvertedQuery() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			HQLConverToolTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8").trim();
		assertTrue(printed, printed.startsWith("select count(distinct kmImissiveSendMain.fdId) from "));
		assertTrue(printed, printed.endsWith("leh.fdId =:fdExpecter ) ;"));
	}
}
