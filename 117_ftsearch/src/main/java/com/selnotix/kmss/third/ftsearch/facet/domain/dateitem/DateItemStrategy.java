/*
 * Builds a list of named date ranges, relative to the moment of the call, from configured key/name
 * pairs, then turns them into string-bounded range entries for the index engine.
 * generateAsRangeEntry calls generateDateItems. That method takes one "now" for all items and
 * hands each item to the subclass's doGenerate, except a trailing "before" key, which goes to
 * generateBefore along with the item just before it. Each result is then named after its item. The
 * conversion step formats each non-null bound with datePattern. setItems must be called before any
 * generation.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain.dateitem;

import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.facet.domain.RangeEntry;
import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 用来根据关键字和相对于的值，返回时间段的生成策略实现.
 * 
 */
public abstract class DateItemStrategy {

	/** 一小时之内 */
	public static final String DateItemWithinHour = "hour"; // 一小时内

	/** n小时之内 */
	public static final String DateItemWithinNHour = "nhour"; // n
																// 小时内
	/** 一天之内 */
	public static final String DateItemWithinDay = "day"; // 一天内

	/** n天之内 */
	public static final String DateItemWithinNDay = "nday"; // n天内

	/** 一月之内 */
	public static final String DateItemWithinMonth = "month"; // 一月内

	/** n月之内 */
	public static final String DateItemWithinNMonth = "nmonth"; // n
																// 月内
	/** 一年之内 */
	public static final String DateItemWithinYear = "year"; // 一年内

	/** n年之内 */
	public static final String DateItemWithinNYear = "nyear"; // n
																// 年内

	/** 之前 */
	public static final String DateItemBefore = "before"; // 之前

	/**
	 * 所有的关键字
	 */
	protected static final Set<String> _itemsSet = new HashSet<String>();

	static {
		_itemsSet.add(DateItemWithinHour);
		_itemsSet.add(DateItemWithinNHour);
		_itemsSet.add(DateItemWithinDay);
		_itemsSet.add(DateItemWithinNDay);
		_itemsSet.add(DateItemWithinMonth);
		_itemsSet.add(DateItemWithinNMonth);
		_itemsSet.add(DateItemWithinYear);
		_itemsSet.add(DateItemWithinNYear);
		_itemsSet.add(DateItemBefore);
	}

	/**
	 * Order matters: the generated ranges follow this order, and a "before" entry is treated
	 * specially only when it is last, taking its end from the entry just before it.
	 */
	private KeyValue[] items;

	/**
	 * Local date-time with a literal T and no zone part; every non-null range bound is formatted
	 * with it, and setDatePattern replaces it.
	 */
	private String datePattern = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * 直接产生对应的RangeEntry[],用于索引引擎的默认的时间段
	 * 
	 * @return
	 */
	public RangeEntry[] generateAsRangeEntry() {
		DateRangeEntry[] dres = generateDateItems();
		return dateRangeEntry2RangeEntry(dres);
	}

	private RangeEntry dateRangeEntry2RangeEntry(DateRangeEntry dre) {
		// A null bound stays null, so an open-ended range such as the "before" one reaches the
		// engine as unbounded on that side; the inclusive flags are copied unchanged.
		String from = dre.getFrom() == null ? null : DateTimeUtils
				.DateToString(dre.getFrom(), this.datePattern);
		String to = dre.getTo() == null ? null : DateTimeUtils.DateToString(
				dre.getTo(), this.datePattern);
		return new RangeEntry(dre.getName(), from, to,
				dre.isIncludeFrom(), dre.isIncludeTo());
	}

	private RangeEntry[] dateRangeEntry2RangeEntry(DateRangeEntry[] dres) {
		// The output has the same length and order as the generated ranges, so position i still
		// matches items[i].
		RangeEntry[] r = new RangeEntry[dres.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = dateRangeEntry2RangeEntry(dres[i]);
		}

		return r;
	}

	/**
	 * 根据相对值，返回DateRangeEntry 列表 . 子类可以override.
	 * 
	 * @return
	 */
	public DateRangeEntry[] generateDateItems() {
		// One instant is shared by every item, so all ranges are measured from the same moment and
		// adjacent ranges meet exactly.
		Date now = new Date();
		DateRangeEntry[] es = new DateRangeEntry[this.items.length];
		for (int i = 0; i < this.items.length; i++) {
			// Only a "before" key in the last position is special. For items hour, day, before,
			// the third range comes from generateBefore with the day item, so it ends where the
			// day range starts.
			if (i == this.items.length - 1
					&& this.items[i].getKey().equals(DateItemBefore)) {
				// 如果是最后一个，需要特殊处理，他的to为最后一个的from
				es[i] = generateBefore(now, this.items[i - 1]);
			} else {
				es[i] = this.doGenerate(now, this.items[i]);
			}
			// The name always comes from the configured item, whatever the subclass set on the
			// entry.
			es[i].setName(this.items[i].getName());
		}

		return es;
	}

	/**
	 * 非最后一个查询的时间段生成.
	 * 
	 * @param now
	 * @param item
	 * @return
	 */
	protected abstract DateRangeEntry doGenerate(Date now, KeyValue item);

	/**
	 * 最后一个"之前" 的时间段生成.
	 * 
	 * @param now
	 * @param lastItem
	 * @return
	 */
	protected abstract DateRangeEntry generateBefore(Date now, KeyValue lastItem);

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(KeyValue[] items) {
		this.items = items;
	}

	/**
	 * @return the datePattern
	 */
	public String getDatePattern() {
		return datePattern;
	}

	/**
	 * @param datePattern
	 *            the datePattern to set
	 */
	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

}
