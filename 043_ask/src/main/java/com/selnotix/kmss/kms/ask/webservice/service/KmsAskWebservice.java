/*
 * Implements the question web service by handing each request, wrapped in a one-element array, to
 * an injected processor. Validation failures are logged as warnings and passed on with their error
 * code and message, and any other throwable is logged as an error and reported as a generic
 * application error.
 */
package com.selnotix.kmss.kms.ask.webservice.service;

import com.selnotix.kmss.kms.ask.webservice.form.KmsAskAnswerRequest;
import com.selnotix.kmss.kms.ask.webservice.form.KmsAskRequest;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.processor.IKmsWebserviceProcessor;
import com.selnotix.kmss.kms.common.webservice.util.FaultUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsAskWebservice implements IKmsAskWebservice {
	
	/**
	 * Injected through the setter below; handles addAsk.
	 */
	private IKmsWebserviceProcessor<KmsAskRequest, String> kmsAddAskProcessor;
	
	/**
	 * Injected; handles answerQuestion.
	 */
	private IKmsWebserviceProcessor<KmsAskAnswerRequest, String> kmsAskAnswerProcessor;
	
	private static Log logger = LogFactory.getLog(KmsAskWebservice.class);

	@Override
	public String addAsk(KmsAskRequest request) throws KmsFaultException {
		// Stays OPERATION_FAIL if the processor throws and the fault helper returns instead of
		// throwing.
		String result = WSConstant.OPERATION_FAIL;
		try {
			result = kmsAddAskProcessor.processMessage(true, new KmsAskRequest[]{request});
		}catch(ValidationException e){
			logger.warn("KmsAskWebservice execute addAsk occur wran:" + e.getMessage());
			FaultUtils.throwValidationException(e.getErrorCode(), e.getMessage());
		}catch(Throwable ex){
			logger.error("KmsAskWebservice execute addAsk occur an error:" + ex.getMessage(), ex);
			FaultUtils.throwApplicationError();
		}
		return result;
	}

	public void setKmsAddAskProcessor(
			IKmsWebserviceProcessor<KmsAskRequest, String> kmsAddAskProcessor) {
		this.kmsAddAskProcessor = kmsAddAskProcessor;
	}

	public void setKmsAskAnswerProcessor(
			IKmsWebserviceProcessor<KmsAskAnswerRequest, String> kmsAskAnswerProcessor) {
		this.kmsAskAnswerProcessor = kmsAskAnswerProcessor;
	}

	/**
	 * Same flow as addAsk, using the answer processor.
	 */
	@Override
	public String answerQuestion(KmsAskAnswerRequest request) throws KmsFaultException {
		String result = WSConstant.OPERATION_FAIL;
		try {
			result = kmsAskAnswerProcessor.processMessage(true, new KmsAskAnswerRequest[]{request});
		}catch(ValidationException e){
			logger.warn("KmsAskWebservice execute answerQuestion occur wran:" + e.getMessage());
			FaultUtils.throwValidationException(e.getErrorCode(), e.getMessage());
		}catch(Throwable ex){
			logger.error("KmsAskWebservice execute answerQuestion occur an error:" + ex.getMessage(), ex);
			FaultUtils.throwApplicationError();
		}
		return result;
	}

}
