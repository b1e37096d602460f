/*
 * Keeps a date and the two counts recorded when that date was set. toString writes them as
 * "date,count,extCount", and the two-argument constructor parses that text back. mark decides
 * whether to record today. isExceeded reports whether more than Config.getLazyDay() has passed
 * since the date. today and date are compared as plain longs, so they must share a unit.
 */
package com.selnotix.kmss.sys.authentication.user.validate;

import com.selnotix.kmss.util.StringUtil;

public class HistoryExceed {

	private long today;

	private long date;

	private int count;

	private int extCount;

	protected HistoryExceed(long today) {
		this.today = today;
		// A date of -1 makes mark return false on every call.
		this.date = -1L;
		this.count = Config.getLicCount();
		this.extCount = Config.getLicExtCount();
	}

	protected HistoryExceed(String value, long today) {
		this.today = today;
		if (StringUtil.isNull(value)) {
			// A date of 0 means not yet marked.
			this.date = 0;
			this.count = Config.getLicCount();
			this.extCount = Config.getLicExtCount();

		} else {
			// For example, "19000,50" parses to date 19000, count 50 and extCount 0. Text without
			// a comma throws an ArrayIndexOutOfBoundsException.
			String[] split = value.split(",");
			this.date = Long.parseLong(split[0], 10);
			this.count = Integer.parseInt(split[1], 10);
			if (split.length > 2) {
				this.extCount = Integer.parseInt(split[2], 10);
			} else {
				this.extCount = 0;
			}
		}
	}

	public boolean mark(boolean isExt) {
		if ((isExt && (-1L == date || Config.getLicExtCount() == Integer.MAX_VALUE))
				|| (!isExt && (-1L == date || Config.getLicCount() == Integer.MAX_VALUE))) {
			return false;
		}

		// A Config count smaller than the stored one leaves the state unchanged.
		if ((isExt && Config.getLicExtCount() < extCount)
				|| (!isExt && Config.getLicCount() < count)) {
			return false;
		}

		// With equal counts, today is recorded only on the first mark, while the date is still 0.
		if ((isExt && Config.getLicExtCount() == extCount)
				|| (!isExt && Config.getLicCount() == count)) {
			if (date == 0) {
				this.date = today;
				return true;
			}
			return false;
		}

		// Config.getLicCount()>count，扩容会更新Config.getLicCount()
		// Config.getLicExtCount()>extCount，扩容会更新Config.getLicExtCount()
		this.count = Config.getLicCount();
		this.extCount = Config.getLicExtCount();

		this.date = today;
		return true;
	}

	public boolean isExceeded(boolean isExt) {
		// A date of 0 returns false whatever isExt is.
		if ((isExt && Config.getLicExtCount() > extCount) || date == 0) {
			return false;
		}
		
		if (!isExt && (Config.getLicCount() > count || date == 0)) {
			return false;
		}
		
		// For example, with date 100 and a grace of 30, a today of 131 is exceeded and 130 is not.
		if (today > date + Config.getLazyDay()) {
			return true;
		}
		return false;
	}

	public long getToday() {
		return today;
	}

	public long getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}
	
	public int getExtCount() {
		return extCount;
	}

	@Override
	public String toString() {
		return date + "," + count + "," + extCount;
	}

}
