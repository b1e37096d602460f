package com.selnotix.kmss.kms.wiki.util.compare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Comparing two versions marks a changed line as removed and added and keeps the common lines.
 */
public class TextCompareUtilTest {

	@Test
	public void changedLineIsMarkedRemovedAndAdded() throws Exception {
		assertEquals("<span><br/>a<br/>"
				+ "<font style='color:red'><strike>b<br/></strike></font><br/>"
				+ "<font style='color:green'>x<br/></font><br/>c<br/></span>",
				TextCompareUtil.getHTMLCompareResult("a\nb\nc\n", "a\nx\nc\n"));
	}
}
