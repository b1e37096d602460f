/*
 * Holds one page of records for a handover item: the paging info given at construction and a
 * growing list of records, each with an id, subject, url and ordered label/value rows. Callers add
 * a record with addDetail, then chain addItem on the returned record to fill its rows.
 */
package com.selnotix.kmss.sys.handover.support.config.item;

import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 交接项的待交接记录明细（一页）：每条记录有ID、标题、链接和若干显示项
 */
public class ItemDetailPage {

	private final Page page;

	/**
	 * Records are kept in the order they were added, and getDetails hands back this same list
	 * rather than a copy.
	 */
	private final List<ItemDetail> details = new ArrayList<ItemDetail>();

	public ItemDetailPage(Page page) {
		this.page = page;
	}

	/**
	 * 分页信息（页码、每页条数、总数）
	 */
	public Page getPage() {
		return page;
	}

	public List<ItemDetail> getDetails() {
		return details;
	}

	public ItemDetail addDetail(String id, String subject, String url) {
		ItemDetail detail = new ItemDetail(id, subject, url);
		details.add(detail);
		return detail;
	}

	/**
	 * 一条记录
	 */
	public static class ItemDetail {

		private final String id;

		private final String subject;

		private final String url;

		private final List<String[]> items = new ArrayList<String[]>();

		public ItemDetail(String id, String subject, String url) {
			this.id = id;
			this.subject = subject;
			this.url = url;
		}

		public String getId() {
			return id;
		}

		public String getSubject() {
			return subject;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * 显示项：名称和值
		 */
		public List<String[]> getItems() {
			return items;
		}

		public ItemDetail addItem(String label, Object value) {
			// A null value becomes an empty string, so every row is a two-element string array;
			// for example addItem("Count", 3) stores {"Count", "3"}.
			items.add(new String[] { label, value == null ? "" : value.toString() });
			return this;
		}
	}
}
