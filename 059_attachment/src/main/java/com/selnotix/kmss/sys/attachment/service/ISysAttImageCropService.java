/*
 * Extends the base service with four image operations, covering a form-driven add that returns a
 * JSON array, a cancel by id, a key-based lookup over several model ids, and per-attachment info
 * as JSON.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 附件图片裁剪/图片水印
 */
public interface ISysAttImageCropService extends IBaseService {

	JSONArray addCrop(IExtendForm form) throws Exception;
	
	void updateCancel(String fdId) throws Exception;

	JSONArray findByKeys(String keys, String fieldName,String[] modelIds) throws Exception;

	JSONObject obtainImageInfo(String attId) throws Exception;

}
