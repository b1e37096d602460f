/*
 * Checks how formatValue converts values to a named type: each element of a list or array, and a
 * double to BigDecimal.
 */
package com.selnotix.kmss.sys.formula.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FormulaParserByJSTest {

	@Test
	public void convertsEveryElementOfAListOrArray() throws Exception {
		List<Object> list = new ArrayList<Object>(Arrays.asList("1", "2.0"));
		// The string 2.0 becomes the Integer 2.
		assertEquals(Arrays.asList(1, 2), FormulaParserByJS.formatValue(list, "Integer"));
		assertArrayEquals(new Object[] { 1, 2 },
				(Object[]) FormulaParserByJS.formatValue(new String[] { "1", "2" }, "Integer"));
	}

	@Test
	public void keepsTheDecimalValueOfADouble() throws Exception {
		// BigDecimal equals compares scale too, so the result must be exactly 0.1 with a scale of
		// one, not the double's binary expansion.
		assertEquals(new BigDecimal("0.1"), FormulaParserByJS.formatValue(0.1, "BigDecimal"));
	}
}
