/*
 * Checks StringUtil helpers with fixed inputs and expected outputs: joining where-clause pieces,
 * null tests, literal replacement, escape and unescape, reading and setting query parameters, and
 * hex conversion.
 */
package com.selnotix.kmss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void linkStringSkipsEmptySidesAsWhereBlocksNeed() {
		// A null or empty side gives the other side alone, with no dangling separator.
		assertEquals("a=1", StringUtil.linkString(null, " and ", "a=1"));
		assertEquals("a=1", StringUtil.linkString("", " and ", "a=1"));
		assertEquals("a=1", StringUtil.linkString("a=1", " and ", null));
		assertEquals("a=1 and b=2", StringUtil.linkString("a=1", " and ", "b=2"));
	}

	@Test
	public void isNullMeansNullOrEmptyButNotBlank() {
		assertTrue(StringUtil.isNull(null));
		assertTrue(StringUtil.isNull(""));
		// A string of spaces does not count as null here, so code that must reject blanks needs
		// its own check.
		assertFalse(StringUtil.isNull(" "));
		assertTrue(StringUtil.isNotNull(" "));
		assertEquals("", StringUtil.getString(null));
	}

	@Test
	public void replaceTakesTheTextLiterally() {
		// The dot is matched as plain text, not as a regular-expression wildcard.
		assertEquals("a/b/c", StringUtil.replace("a.b.c", ".", "/"));
		assertEquals("x.do?fdId=42", StringUtil.replace("x.do?fdId=${fdId}", "${fdId}", "42"));
		// An empty search text leaves the input unchanged.
		assertEquals("abc", StringUtil.replace("abc", "", "x"));
	}

	@Test
	public void escapeIsReversedByUnescape() {
		String text = "名称 a&b=c/d+e%";
		String escaped = StringUtil.escape(text);
		// Characters past ASCII become %u escapes, while / and + are kept as they are.
		assertEquals("%u540D%u79F0%20a%26b%3Dc/d+e%25", escaped);
		assertEquals(text, StringUtil.unescape(escaped));
	}

	@Test
	public void queryParametersAreReadAndReplaced() {
		// When a name repeats, the first value is returned.
		assertEquals("2", StringUtil.getParameter("a=1&b=2&b=3", "b"));
		assertNull(StringUtil.getParameter("a=1", "b"));
		assertEquals("x.do?a=1&fdId=9#top",
				StringUtil.setQueryParameter("x.do?a=1&fdId=3#top", "fdId", "9"));
		// With no query present, the parameter is appended after a question mark.
		assertEquals("x.do?fdId=9", StringUtil.setQueryParameter("x.do", "fdId", "9"));
	}

	@Test
	public void hexRoundTrips() {
		byte[] bytes = { 0, 15, -1, 127 };
		// Each byte becomes two lowercase hex digits, so -1 is written as ff.
		assertEquals("000fff7f", StringUtil.toHexString(bytes));
		assertEquals(StringUtil.toHexString(bytes),
				StringUtil.toHexString(StringUtil.toBytes("000fff7f")));
	}
}
