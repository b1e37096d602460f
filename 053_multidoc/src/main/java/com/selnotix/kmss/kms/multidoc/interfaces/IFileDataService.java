/*
 * Single-method contract that takes the request, a string value and a KmsMultidocSubside model,
 * and returns a String.
 */
package com.selnotix.kmss.kms.multidoc.interfaces;

import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;

import javax.servlet.http.HttpServletRequest;

public interface IFileDataService {

	public String addSubsideFileMainDoc(HttpServletRequest request,
			String pValue, KmsMultidocSubside mainModel) throws Exception;
}
