package com.selnotix.kmss.sys.portal.cloud.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a cloud portal list.
 */
public class RowDataVO {

	private List<CellDataVO> cells = new ArrayList<CellDataVO>();

	// where a click on the row leads
	private String href;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public List<CellDataVO> getCells() {
		return cells;
	}

	public void setCells(List<CellDataVO> cells) {
		this.cells = cells;
	}
}
