package com.selnotix.kmss.sys.hibernate.spi;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** HQLConverToolTest's main prints its sample query after the second conversion (a union stays). */
public class HQLConverToolTestMainTest {

	@Test
	public void mainPrintsTheConvertedQuery() throws Exception {
		String printed = KmssServer.printed(() -> HQLConverToolTest.main(new String[0]));
		assertTrue(printed, printed.startsWith("select count(distinct kmImissiveSendMain.fdId) from "));
		assertTrue(printed, printed.endsWith("leh.fdId =:fdExpecter ) ;"));
	}
}
