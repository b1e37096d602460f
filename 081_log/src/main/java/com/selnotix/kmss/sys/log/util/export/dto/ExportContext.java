/*
 * Mutable holder that carries a SearchSourceBuilders value together with a list method name, an
 * event type and an fdId, filled through the four-argument constructor or the setters and handed
 * back as stored by the getters.
 */
package com.selnotix.kmss.sys.log.util.export.dto;

import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;

/**
 * 导出上下文
 * 
 */
public class ExportContext {

	private SearchSourceBuilders builders;
	private String listMethod;
	private String eventType;
	private String fdId;

	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public ExportContext() {

	}

	public ExportContext(SearchSourceBuilders builders, String listMethod,
			String eventType, String fdId) {
		this.builders = builders;
		this.listMethod = listMethod;
		this.eventType = eventType;
		this.fdId = fdId;
	}

	public SearchSourceBuilders getBuilders() {
		return builders;
	}

	public void setBuilders(SearchSourceBuilders builders) {
		this.builders = builders;
	}

	public String getListMethod() {
		return listMethod;
	}

	public void setListMethod(String listMethod) {
		this.listMethod = listMethod;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}
}
