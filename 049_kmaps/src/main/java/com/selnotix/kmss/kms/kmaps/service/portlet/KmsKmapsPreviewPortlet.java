/*
 * Returns the stored category preview markup as a single JSON object under "content". The first
 * stored preview is used. If none exists, or its content is null, the result of
 * kmsKmapsPreviewService.updateCategoryPre() is returned instead.
 */
package com.selnotix.kmss.kms.kmaps.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsPreview;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsPreviewService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKmapsPreviewPortlet implements IXMLDataBean  {

	private IKmsKmapsPreviewService kmsKmapsPreviewService;

	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String content = getKmsKmapsPreviewContent();
		if(content == null) {
			content = kmsKmapsPreviewService.updateCategoryPre();
		}
		jsonObject.put("content", content);
		jsonArray.add(jsonObject);
		return jsonArray;
	}

	/**
	 * Yields null for an empty preview list so the caller can tell that nothing is stored; when
	 * there are several rows, only the first one returned by findList is read.
	 */
	private String getKmsKmapsPreviewContent() throws Exception {
		String content = "";
		List<KmsKmapsPreview> kmsKmapsPreviewList = kmsKmapsPreviewService.findList("", "");
		if(kmsKmapsPreviewList.size() == 0) {
			content = null;
		} else {
			content = kmsKmapsPreviewList.get(0).getFdPreContent();
		}
		return content;
	}
	public void setKmsKmapsPreviewService(
			IKmsKmapsPreviewService kmsKmapsPreviewService) {
		this.kmsKmapsPreviewService = kmsKmapsPreviewService;
	}
}
