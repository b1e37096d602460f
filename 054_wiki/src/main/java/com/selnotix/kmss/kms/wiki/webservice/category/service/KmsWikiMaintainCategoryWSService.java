/*
 * Implements the wiki category web service by handing each operation to an injected processor and
 * turning failures into faults. Add passes its request array with a TRUE flag. Update wraps its
 * single request in an array with FALSE, and delete does the same with a null flag. Validation
 * failures are logged as warnings and rethrown as validation faults keeping their code and
 * message. Any other Throwable is logged with its stack trace and replaced by a generic
 * application fault. The three processors must be set through the setters before use, or the
 * resulting NullPointerException surfaces only as that generic fault.
 */
package com.selnotix.kmss.kms.wiki.webservice.category.service;

import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryResponse;
import com.selnotix.kmss.kms.common.webservice.processor.IKmsWebserviceProcessor;
import com.selnotix.kmss.kms.common.webservice.util.FaultUtils;
import com.selnotix.kmss.kms.wiki.webservice.category.form.KmsWikiMaintainCategoryRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsWikiMaintainCategoryWSService implements
		IKmsWikiMaintainCategoryWSService {

	private static Log logger = LogFactory
			.getLog(KmsWikiMaintainCategoryWSService.class);

	/**
	 * Its typed output is the combined response for all requests, whereas the update and delete
	 * processors return a status string.
	 */
	private IKmsWebserviceProcessor<KmsWikiMaintainCategoryRequest, KmsMaintainCategoryResponse> addCategoryProcessor;

	private IKmsWebserviceProcessor<KmsWikiMaintainCategoryRequest, String> updateCategoryProcessor;

	private IKmsWebserviceProcessor<KmsWikiMaintainCategoryRequest, String> delCategoryProcessor;

	@Override
	public KmsMaintainCategoryResponse addCategories(
			KmsWikiMaintainCategoryRequest... kmsWikiMaintainCategoryRequest)
			throws KmsFaultException {
		// The return after the catch blocks relies on FaultUtils to throw; if it returned instead,
		// the caller would receive null here.
		KmsMaintainCategoryResponse response = null;
		try {
			response = addCategoryProcessor
					.processMessage(Boolean.TRUE, kmsWikiMaintainCategoryRequest);
		} catch (ValidationException ex) {
			logger.warn("KmsWikiMaintainCategoryWSService execute add occur wran:"
					+ ex.getMessage());
			FaultUtils.throwValidationException(ex.getErrorCode(),
					ex.getMessage());
		} catch (Throwable ex) {
			logger.error(
					"KmsWikiMaintainCategoryWSService execute add occur an error:"
							+ ex.getMessage(), ex);

			FaultUtils.throwApplicationError();
		}
		return response;
	}

	@Override
	public String updateCategory(
			KmsWikiMaintainCategoryRequest kmsWikiMaintainCategoryRequest)
			throws KmsFaultException {
		// Starts as the failure constant, so a catch path that does not throw still reports
		// failure rather than null.
		String resultState = WSConstant.OPERATION_FAIL;
		try {
			// The processor contract takes an array, so the single request is wrapped in a
			// one-element array.
			resultState = updateCategoryProcessor.processMessage(
					Boolean.FALSE,
					new KmsWikiMaintainCategoryRequest[] { kmsWikiMaintainCategoryRequest });
		} catch (ValidationException ex) {
			logger.warn("KmsWikiMaintainCategoryWSService execute update occur wran:"
					+ ex.getMessage());
			FaultUtils.throwValidationException(ex.getErrorCode(),
					ex.getMessage());
		} catch (Throwable ex) {
			logger.error(
					"KmsWikiMaintainCategoryWSService execute update occur an error:"
							+ ex.getMessage(), ex);

			FaultUtils.throwApplicationError();
		}

		return resultState;
	}

	@Override
	public String delCategory(
			KmsWikiMaintainCategoryRequest kmsWikiMaintainCategoryRequest)
			throws KmsFaultException {
		// Same failure default as update, for the same reason.
		String resultState = WSConstant.OPERATION_FAIL;
		try {
			resultState = delCategoryProcessor.processMessage(null,
					new KmsWikiMaintainCategoryRequest[] { kmsWikiMaintainCategoryRequest });
		} catch (ValidationException ex) {
			logger.warn("KmsWikiMaintainCategoryWSService execute delete occur wran:"
					+ ex.getMessage());
			FaultUtils.throwValidationException(ex.getErrorCode(),
					ex.getMessage());
		} catch (Throwable ex) {
			logger.error(
					"KmsWikiMaintainCategoryWSService execute delete occur an error:"
							+ ex.getMessage(), ex);

			FaultUtils.throwApplicationError();
		}

		return resultState;
	}

	// ---------------------setting----------------------
	public void setAddCategoryProcessor(
			IKmsWebserviceProcessor<KmsWikiMaintainCategoryRequest, KmsMaintainCategoryResponse> addCategoryProcessor) {
		this.addCategoryProcessor = addCategoryProcessor;
	}

	public void setUpdateCategoryProcessor(
			IKmsWebserviceProcessor<KmsWikiMaintainCategoryRequest, String> updateCategoryProcessor) {
		this.updateCategoryProcessor = updateCategoryProcessor;
	}

	public void setDelCategoryProcessor(
			IKmsWebserviceProcessor<KmsWikiMaintainCategoryRequest, String> delCategoryProcessor) {
		this.delCategoryProcessor = delCategoryProcessor;
	}
}
