package com.selnotix.kmss.common.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * The JSON body of a REST list request: the page (offset and pageSize, or pageNo), the sorts
 * (property -> "asc" or "desc", in order), the conditions (property -> value or values) and any
 * other parameter by its name.
 */
public class QueryRequest {

	private Integer offset;

	private Integer pageNo;

	private Integer pageSize;

	private Map<String, String> sorts = new LinkedHashMap<String, String>();

	private Map<String, Object> conditions = new LinkedHashMap<String, Object>();

	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Map<String, String> getSorts() {
		return sorts;
	}

	public void setSorts(Map<String, String> sorts) {
		this.sorts = sorts == null ? new LinkedHashMap<String, String>() : sorts;
	}

	public Map<String, Object> getConditions() {
		return conditions;
	}

	public void setConditions(Map<String, Object> conditions) {
		this.conditions = conditions == null ? new LinkedHashMap<String, Object>() : conditions;
	}

	@JsonAnyGetter
	public Map<String, Object> getParams() {
		return params;
	}

	@JsonAnySetter
	public void setParam(String name, Object value) {
		params.put(name, value);
	}
}
