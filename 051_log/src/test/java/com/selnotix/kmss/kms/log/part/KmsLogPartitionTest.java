/*
 * Checks the month partitioning of log tables: the yyyyMM key of a date, the month keys a time
 * range covers as a list and as one semicolon-joined string, and the first instant of a month.
 */
package com.selnotix.kmss.kms.log.part;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class KmsLogPartitionTest {

	/**
	 * Builds a local-time Date with minutes, seconds and milliseconds at zero; clear() drops the
	 * current time's milliseconds, and m - 1 turns a 1-based month into Calendar's 0-based one.
	 */
	private static Date date(int y, int m, int d, int h) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(y, m - 1, d, h, 0, 0);
		return cal.getTime();
	}

	@Test
	public void monthlyTablesOfATimeRange() {
		Date start = date(2023, 11, 20, 8);
		Date end = date(2024, 1, 1, 0);
		assertEquals("202311", KmsLogPartition.getYearMonth(start));
		assertEquals(Arrays.asList("202311", "202312", "202401"),
				KmsLogPartition.getYearMonthList(start, end));
		assertEquals("202311;202312;202401", KmsLogPartition.getYearMonth(end, start));
		// a range inside one month gives that month alone, as the table builder expects
		assertEquals("202401", KmsLogPartition.getYearMonth(date(2024, 1, 31, 23), end));
		// Unlike the joined form above, the list form with the later date first is expected to be
		// empty.
		assertEquals(Collections.emptyList(), KmsLogPartition.getYearMonthList(end, start));
		assertEquals(date(2024, 1, 1, 0), KmsLogPartition.getFirstDay(date(2024, 1, 31, 23)).getTime());
	}
}
