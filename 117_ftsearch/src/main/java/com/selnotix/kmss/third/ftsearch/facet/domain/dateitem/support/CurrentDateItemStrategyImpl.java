/*
 * For the four single-period keys, builds a range that starts at "now" with minutes and seconds
 * cleared. Its end is computed from that start by the matching DateTimeUtils "next" method, with
 * the start included and the end excluded. Any other key yields null. The "before" range has no
 * start and ends at the start of the given item's range.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.support;

import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.DateItemStrategy;
import com.selnotix.kmss.third.ftsearch.facet.domain.dateitem.DateRangeEntry;
import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;

import java.util.Date;

/**
 * 实现当前日期提供的支持 Date, 如请求处理时间等. 对于时间段的选定是当前的小时,天,月,年的当前时间为起始时间到同周期的下一个小时,天.月,年的当前时间,循环.
 * 
 */
public class CurrentDateItemStrategyImpl extends DateItemStrategy {

	/**
	 * 根据输入的关键字生成对应的时间段.
	 * 
	 * @param now
	 * @param item
	 * @return
	 */
	@Override
	protected DateRangeEntry doGenerate(Date now, KeyValue item) {
		if (item.getKey().equals(DateItemWithinHour)) {
			// Works on a copy because setMinutes and setSeconds change the object, and the same
			// now is reused for every item.
			Date d1 = new Date(now.getTime());
			// Milliseconds are left as they were. At 14:37:25 the start becomes 14:00:00 plus the
			// original milliseconds.
			d1.setMinutes(0);
			d1.setSeconds(0);

			Date d2 = DateTimeUtils.getNextHour(d1);

			// Start inclusive, end exclusive.
			return new DateRangeEntry(d1, d2, true, false);
		} else if (item.getKey().equals(DateItemWithinDay)) {
			Date d1 = new Date(now.getTime());
			d1.setMinutes(0);
			d1.setSeconds(0);

			Date d2 = DateTimeUtils.getNextDay(d1);

			return new DateRangeEntry(d1, d2, true, false);
		} else if (item.getKey().equals(DateItemWithinMonth)) {
			Date d1 = new Date(now.getTime());
			d1.setMinutes(0);
			d1.setSeconds(0);

			Date d2 = DateTimeUtils.getNextMonth(d1);

			return new DateRangeEntry(d1, d2, true, false);
		} else if (item.getKey().equals(DateItemWithinYear)) {
			Date d1 = new Date(now.getTime());
			d1.setMinutes(0);
			d1.setSeconds(0);

			Date d2 = DateTimeUtils.getNextYear(d1);

			return new DateRangeEntry(d1, d2, true, false);
		}
		// Any key other than hour, day, month or year, including the n-variants, gives null.
		return null;
	}

	/**
	 * 生成"之前" 的时间段. 没有起始时间，截止到最后一个的起始时间.
	 * 
	 * @param now
	 * @param lastItem
	 * @return
	 */
	@Override
	protected DateRangeEntry generateBefore(Date now, KeyValue lastItem) {
		// Recomputes the given item's range with the same now, so the end matches that range's
		// start exactly.
		DateRangeEntry last = this.doGenerate(now, lastItem);

		// No lower bound, and the end is excluded. A document exactly at the boundary therefore
		// falls only into the given item's range, which includes its start.
		return new DateRangeEntry(null, last.getFrom(), false, false);
	}

}
