/*
 * Carries one handover run. The module, item, from and to people, exec mode and selected record
 * ids come in through the constructor. The item handler fills in the success and ignore totals,
 * the per-record errors and the log details. The context itself persists nothing: errors and log
 * details only build up in memory for the caller to read.
 */
package com.selnotix.kmss.sys.handover.interfaces.config;

import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交接执行的上下文：把选中记录中某交接项的交接人换成（或追加）接收人，收集成功数、忽略数、错误和日志明细
 */
public class HandoverExecuteContext {

	/**
	 * AbstractItemHandler.execute uses this as the model name when it loads each record.
	 */
	private String module;

	private String item;

	private String itemMessageKey;

	private SysOrgElement from;

	private SysOrgElement to;

	private Integer execMode;

	/**
	 * May be null; AbstractItemHandler.execute then only sets the success total to zero.
	 */
	private List<String> selectedRecordIds;

	private long succTotal = 0;

	private long ignoreTotal = 0;

	/**
	 * Keyed by record id in insertion order; a second error for the same id replaces the message
	 * and keeps its place.
	 */
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	/**
	 * Grows by one detail for each log call.
	 */
	private final List<SysHandoverConfigLogDetail> logDetails = new ArrayList<SysHandoverConfigLogDetail>();

	public HandoverExecuteContext(String module, String item, String itemMessageKey,
			SysOrgElement from, SysOrgElement to, Integer execMode, List<String> selectedRecordIds) {
		this.module = module;
		this.item = item;
		this.itemMessageKey = itemMessageKey;
		this.from = from;
		this.to = to;
		this.execMode = execMode;
		this.selectedRecordIds = selectedRecordIds;
	}

	public String getModule() {
		return module;
	}

	public String getItem() {
		return item;
	}

	public String getItemMessageKey() {
		return itemMessageKey;
	}

	/**
	 * 交接人
	 */
	public SysOrgElement getFrom() {
		return from;
	}

	/**
	 * 接收人
	 */
	public SysOrgElement getTo() {
		return to;
	}

	/**
	 * 执行方式：替换（AbstractItemHandler.EXEC_MODE_REPLACE）或追加
	 */
	public Integer getExecMode() {
		return execMode;
	}

	public List<String> getSelectedRecordIds() {
		return selectedRecordIds;
	}

	public long getSuccTotal() {
		return succTotal;
	}

	public void setSuccTotal(long succTotal) {
		this.succTotal = succTotal;
	}

	public long getIgnoreTotal() {
		return ignoreTotal;
	}

	public void setIgnoreTotal(long ignoreTotal) {
		this.ignoreTotal = ignoreTotal;
	}

	/**
	 * 记录一条未能交接的记录及原因
	 */
	public void error(String id, String message) {
		errors.put(id, message);
	}

	public Map<String, String> getErrors() {
		return errors;
	}

	/**
	 * 记录一条日志明细
	 */
	public void log(String fdModelId, String fdModelName, String desc, String url,
			String content, Integer state) {
		// A new detail is built on every call, so logging a record twice gives two entries.
		SysHandoverConfigLogDetail detail = new SysHandoverConfigLogDetail();
		detail.setFdModelId(fdModelId);
		detail.setFdModelName(fdModelName);
		detail.setFdDescription(desc);
		detail.setFdUrl(url);
		detail.setFdContent(content);
		detail.setFdState(state);
		logDetails.add(detail);
	}

	public List<SysHandoverConfigLogDetail> getLogDetails() {
		return logDetails;
	}
}
