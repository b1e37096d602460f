/*
 * Exposes wiki add, update and delete as web service calls, each handing its request to an
 * injected processor and turning exceptions into faults. Validation failures keep their error code
 * and message through FaultUtils. Any other Throwable is logged with its stack trace and reported
 * as a generic application error. Add and update then pass their response through a shared step
 * that rewrites its result value.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.service;

import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.IKmsWebserviceProcessor;
import com.selnotix.kmss.kms.common.webservice.util.FaultUtils;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.KmsMaintainWikiDocRequest;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsWikiMaintainDocWSService implements IKmsWikiMaintainDocWSService {

	private static Log logger = LogFactory.getLog(KmsWikiMaintainDocWSService.class);
	
	/**
	 * Each processor is set only through the setters below and stays null until then. A call made
	 * before injection raises a NullPointerException, which the Throwable catch reports as an
	 * application error.
	 */
	private IKmsWebserviceProcessor<KmsMaintainDocRequest, KmsMaintianDocResponse> wikiAddDocProcessor;
	
	private IKmsWebserviceProcessor<KmsMaintainDocRequest, KmsMaintianDocResponse> wikiUpdateDocProcessor;
	
	private IKmsWebserviceProcessor<KmsAuthRequest, String> wikiDelDocProcessor;

	@Override
	public KmsMaintianDocResponse addWiki(KmsMaintainWikiDocRequest req) throws KmsFaultException {
		KmsMaintianDocResponse resp = null;
		boolean isFail = false;
		try{
			// The first argument differs per operation: TRUE here, FALSE in updateWiki and null in
			// delWiki. The wiki request is passed where the processor's type expects a
			// KmsMaintainDocRequest.
			resp = wikiAddDocProcessor.processMessage(Boolean.TRUE, req);
		}catch(ValidationException vex){
			isFail = true;
			logger.warn(new StringBuilder("KmsWikiMaintainDocWSService execute add occur wran:").
					append(vex.getMessage()).toString());
			// This catch comes before the Throwable catch, so validation problems keep their own
			// code and message instead of becoming the generic error.
			FaultUtils.throwValidationException(vex.getErrorCode(), vex.getMessage());
		}catch(Throwable th){
			isFail = true;
			logger.error(new StringBuilder("KmsWikiMaintainDocWSService execute add occur an error:").
					append(th.getMessage()).toString(),th);
			FaultUtils.throwApplicationError();
		}finally{
			// Runs on every path, so on success the processor's result is rewritten before the
			// response is returned.
			resetKmsMaintianDocResponse(resp,isFail);
		}
		return resp;
	}

	@Override
	public KmsMaintianDocResponse updateWiki(
			KmsMaintainWikiDocRequest req) throws KmsFaultException {
		KmsMaintianDocResponse resp = null;
		boolean isFail = false;
		try{
			resp = wikiUpdateDocProcessor.processMessage(Boolean.FALSE, req);
		}catch(ValidationException vex){
			isFail = true;
			logger.warn(new StringBuilder("KmsWikiMaintainDocWSService execute update occur wran:").
					append(vex.getMessage()).toString());
			FaultUtils.throwValidationException(vex.getErrorCode(), vex.getMessage());
		}catch(Throwable th){
			isFail = true;
			logger.error(new StringBuilder("KmsWikiMaintainDocWSService execute update occur an error:").
					append(th.getMessage()).toString(),th);
			FaultUtils.throwApplicationError();
		}finally{
			resetKmsMaintianDocResponse(resp,isFail);
		}
		return resp;
	}
	
	/**
	 * Replaces any result that StringUtil.isNotNull accepts with OPERATION_SUCCESS. For example, a
	 * processor result of "ok" becomes OPERATION_SUCCESS. When isFail is set, OPERATION_FAIL is
	 * written afterwards, so it overrides the success value.
	 */
	private void resetKmsMaintianDocResponse(KmsMaintianDocResponse resp,
			boolean isFail){
		if(resp != null && StringUtil.isNotNull(resp.getResult())){
			resp.setResult(WSConstant.OPERATION_SUCCESS);
		}
		if(isFail){
			if(resp == null){
				resp = new KmsMaintianDocResponse();
			}
			resp.setResult(WSConstant.OPERATION_FAIL);
		}
	}

	@Override
	public String delWiki(KmsAuthRequest req) throws KmsFaultException {
		// Delete returns the processor's string unchanged. It has no isFail flag and no rewriting
		// step.
		String result = null;
		try{
			result = wikiDelDocProcessor.processMessage(null, req);
		}catch(ValidationException vex){
			logger.warn(new StringBuilder("KmsWikiMaintainDocWSService execute delete occur wran:").
					append(vex.getMessage()).toString());
			FaultUtils.throwValidationException(vex.getErrorCode(), vex.getMessage());
		}catch(Throwable th){
			logger.error(new StringBuilder("KmsWikiMaintainDocWSService execute delete occur an error:").
					append(th.getMessage()).toString(),th);
			FaultUtils.throwApplicationError();
		}
		return result;
	}
	
	public void setWikiAddDocProcessor(
			IKmsWebserviceProcessor<KmsMaintainDocRequest, KmsMaintianDocResponse> wikiAddDocProcessor) {
		this.wikiAddDocProcessor = wikiAddDocProcessor;
	}

	public void setWikiUpdateDocProcessor(
			IKmsWebserviceProcessor<KmsMaintainDocRequest, KmsMaintianDocResponse> wikiUpdateDocProcessor) {
		this.wikiUpdateDocProcessor = wikiUpdateDocProcessor;
	}

	public void setWikiDelDocProcessor(
			IKmsWebserviceProcessor<KmsAuthRequest, String> wikiDelDocProcessor) {
		this.wikiDelDocProcessor = wikiDelDocProcessor;
	}

}
