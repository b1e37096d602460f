/*
 * Carries the parameters of a document search. It does not extend KmsAuthRequest, so the
 * KmsAuthRequest-based checks in AbstractMaintainProcessor do not apply to it.
 */
package com.selnotix.kmss.kms.common.webservice.form.doc;

public class KmsSearchDocRequest {
	
	private String userId;

	private String fdId;
	
	private String fdTemplateId;
	
	/**
	 * Paging values and keywordsJson are kept as text, and nothing here parses or range-checks
	 * them, so any conversion happens wherever they are read.
	 */
	private String pageNo;
	
	private String rowSize;
	
	private String keywordsJson;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getRowSize() {
		return rowSize;
	}

	public void setRowSize(String rowSize) {
		this.rowSize = rowSize;
	}

	public String getKeywordsJson() {
		return keywordsJson;
	}

	public void setKeywordsJson(String keywordsJson) {
		this.keywordsJson = keywordsJson;
	}

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
