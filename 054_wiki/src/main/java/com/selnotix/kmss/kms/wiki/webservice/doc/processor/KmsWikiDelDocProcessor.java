/*
 * Deletes a wiki document named by an external relate id. It translates the id through the
 * web-service auth table, deletes the document and then deletes the mapping record itself. Any
 * exception along the way propagates instead of producing the fail result.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.processor;

import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;

import java.util.HashMap;
import java.util.Map;

public class KmsWikiDelDocProcessor extends AbstractMaintainProcessor<KmsAuthRequest, String>{

	@Override
	protected String processRequest(KmsAuthRequest[] request) throws Exception {
		String result = WSConstant.OPERATION_FAIL;
		KmsWebserviceAuth authModel = WSAuthorityUtils.getTranslateModel(
				kmsWebserviceAuthService, request[0], KmsWikiMain.class,
				actualOperateService);
		// The document is deleted before its mapping, so if that delete throws, the mapping stays
		// and the call can be retried.
		actualOperateService.delete(authModel.getFdMainId());
		kmsWebserviceAuthService.delete(authModel);
		result = WSConstant.OPERATION_SUCCESS;
		return result;
	}

	@Override
	protected void validateRequests(KmsAuthRequest[] request)
			throws ValidationException {
		Map<String,String> fields = new HashMap<String, String>();
		fields.put("relateId", request[0].getRelateId());
		// Only relateId is required, since it is the sole key used to find the document.
		WSUtils.checkRequiredField(fields);
	}

}
