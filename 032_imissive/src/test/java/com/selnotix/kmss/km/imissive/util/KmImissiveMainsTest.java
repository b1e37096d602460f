package com.selnotix.kmss.km.imissive.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** The command-line mains of the official documents, run with the build's class path. */
public class KmImissiveMainsTest {

	@Test
	public void runsTheMains() throws Exception {
		// a sent envelope and a receipt, marshalled and read back
		String xml = KmssServer.printed(() -> JAXBUtil.main(new String[0]));
		assertTrue(xml, xml.contains("<身份名称>ekp产品部</身份名称>") && xml.contains("<报文标识>2222</报文标识>")
				&& xml.contains("com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope@"));
		// the check value of a sample identification (mod 37)
		int check = Integer.parseInt(KmssServer.printed(() -> ImissiveUtil.main(new String[0])));
		assertTrue(check >= 0 && check < 37);
		// the options of a signature field, pictures shown as images (the main logs this)
		SignOptionUtil.main(new String[0]);
		assertEquals("<table><tr><td style=\"border:0px\">tyh：审批通过&nbsp;&nbsp;<img width=\"100px\" height=\"75px\" src=\"test1.pig\">"
				+ "审批通过1&nbsp;&nbsp;<img width=\"100px\" height=\"75px\" src=\"test2.pig\"></td></tr></table>",
				SignOptionUtil.getHtmlOption("{'tyh':['审批通过_pic_1.pig','审批通过1_pic_2.pig']}", "test"));
	}
}
