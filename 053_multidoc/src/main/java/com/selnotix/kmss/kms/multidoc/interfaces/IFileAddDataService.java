/*
 * Single-method contract that adds a file model, given the model and the current HTTP request.
 */
package com.selnotix.kmss.kms.multidoc.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import javax.servlet.http.HttpServletRequest;

public interface IFileAddDataService {

	public void addFileModel(IBaseModel baseModel, HttpServletRequest request)
			throws Exception;
}
