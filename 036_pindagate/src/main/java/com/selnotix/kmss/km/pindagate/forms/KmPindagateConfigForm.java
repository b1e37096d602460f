/*
 * Holds four settings as strings, each null until its setter is called; the getters return the
 * stored text as is, and nothing in this class parses, checks or converts it.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class KmPindagateConfigForm extends BaseForm {
	
	/**
	 * Fixed so that serialized instances stay readable while the field layout stays the same.
	 */
	private static final long serialVersionUID = 7859214646072963535L;
	
	private String maxRowSize = null;

	public String getMaxRowSize() {
		return maxRowSize;
	}

	public void setMaxRowSize(String maxRowSize) {
		this.maxRowSize = maxRowSize;
	}

	private String otherAnwerSize = null;

	public String getOtherAnwerSize() {
		return otherAnwerSize;
	}

	public void setOtherAnwerSize(String otherAnwerSize) {
		this.otherAnwerSize = otherAnwerSize;
	}
	
	private String numberOfCell = null;

	public String getNumberOfCell() {
		return numberOfCell;
	}

	public void setNumberOfCell(String numberOfCell) {
		this.numberOfCell = numberOfCell;
	}
	
	private String notifyType = null;

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

}
