/*
 * Declared contract for adding a subside file main document from a request and a string value,
 * returning a String.
 */
package com.selnotix.kmss.kms.multidoc.depend;

import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.declare.Declare;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;

import javax.servlet.http.HttpServletRequest;

@Declare
public interface IFileDataServiceApi {


	/**
	 * Unlike IFileDataService, it receives the KmsMultidocSubside through an IBeanEnhance wrapper
	 * rather than directly.
	 */
	public String addSubsideFileMainDoc(HttpServletRequest request, String pValue, IBeanEnhance<KmsMultidocSubside> subsideEnhancer)
			throws Exception;

}
