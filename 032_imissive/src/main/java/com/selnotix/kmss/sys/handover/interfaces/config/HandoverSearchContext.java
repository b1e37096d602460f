/*
 * Carries one handover search: the inputs fixed at construction (module, item, its message key,
 * the person whose work is handed over) and the results the search fills in. The count and the
 * record list are kept apart: addHandoverRecord grows both, while setTotal only changes the
 * number.
 */
package com.selnotix.kmss.sys.handover.interfaces.config;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 交接查询的上下文：查询哪个模块的哪个交接项中被交接人的记录，结果为总数和（可选的）记录列表
 */
public class HandoverSearchContext {

	private String module;

	private String item;

	private String itemMessageKey;

	private SysOrgElement handoverOrg;

	private long total = 0;

	/**
	 * The getter returns this live list, so adding to it directly leaves total unchanged.
	 */
	private final List<HandoverRecord> handoverRecords = new ArrayList<HandoverRecord>();

	public HandoverSearchContext(String module, String item, String itemMessageKey,
			SysOrgElement handoverOrg) {
		this.module = module;
		this.item = item;
		this.itemMessageKey = itemMessageKey;
		this.handoverOrg = handoverOrg;
	}

	/**
	 * 模块（模型名）
	 */
	public String getModule() {
		return module;
	}

	/**
	 * 交接项（模型属性名）
	 */
	public String getItem() {
		return item;
	}

	/**
	 * 交接项的显示名称
	 */
	public String getItemMessageKey() {
		return itemMessageKey;
	}

	/**
	 * 被交接人
	 */
	public SysOrgElement getHandoverOrg() {
		return handoverOrg;
	}

	public long getTotal() {
		return total;
	}

	/**
	 * Overwrites the count: two addHandoverRecord calls followed by setTotal(5) leave total at 5
	 * with two records.
	 */
	public void setTotal(long total) {
		this.total = total;
	}

	public List<HandoverRecord> getHandoverRecords() {
		return handoverRecords;
	}

	/**
	 * 添加一条待交接记录，总数随之加一
	 */
	public void addHandoverRecord(String id, String url, String[] desc) {
		handoverRecords.add(new HandoverRecord(id, url, desc));
		total++;
	}

	/**
	 * 一条待交接记录
	 */
	public static class HandoverRecord {

		private final String id;

		private final String url;

		private final String[] desc;

		/**
		 * desc is kept by reference, so later changes to the caller's array show through getDesc.
		 */
		public HandoverRecord(String id, String url, String[] desc) {
			this.id = id;
			this.url = url;
			this.desc = desc;
		}

		public String getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public String[] getDesc() {
			return desc;
		}
	}
}
