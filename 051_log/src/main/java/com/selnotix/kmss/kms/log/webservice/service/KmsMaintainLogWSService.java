/*
 * Serves the log-adding operations as POST endpoints and passes each entry to the injected
 * processor. addLog logs any processor exception, hands it to FaultUtils, and makes sure a
 * response with a fail result exists when the processor returned none. addLogs runs addLog once
 * per list element and returns a single response chosen from the per-entry results.
 */
package com.selnotix.kmss.kms.log.webservice.service;

import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.IKmsWebserviceProcessor;
import com.selnotix.kmss.kms.common.webservice.util.FaultUtils;
import com.selnotix.kmss.kms.log.webservice.form.KmsMaintainLogRequest;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 日志维护webservice服务类
 */
@Controller
@RequestMapping(value = "/api/kms-log/kmsMaintainLogRestService", method = RequestMethod.POST)
@RestApi(docUrl = "/kms/log/restservice/kmsMaintainLogRestServiceHelp.jsp", name = "kmsMaintainLogRestService", resourceKey = "kms-log:kmsMaintainLogRestService.title")
public class KmsMaintainLogWSService implements IKmsMaintainLogWSService {

	/**
	 * 添加日志逻辑对象
	 */
	private IKmsWebserviceProcessor<KmsMaintainLogRequest, KmsMaintianDocResponse> kmsLogAddLogsProcessor;

	/**
	 * Must be set before any request arrives; both endpoints depend on it.
	 */
	public void setKmsLogAddLogsProcessor(IKmsWebserviceProcessor<KmsMaintainLogRequest, KmsMaintianDocResponse> kmsLogAddLogsProcessor) {
		this.kmsLogAddLogsProcessor = kmsLogAddLogsProcessor;
	}

	private static Log logger = LogFactory
			.getLog(KmsMaintainLogWSService.class);

	@Override
	@RequestMapping("/addLog")
	@ResponseBody
	public KmsMaintianDocResponse addLog(@RequestBody KmsMaintainLogRequest request) throws Exception {
		// Stays null when the processor throws, which the finally block relies on to detect
		// failure.
		KmsMaintianDocResponse response = null;
		Throwable exception = null;
		try {
			response = kmsLogAddLogsProcessor.processMessage(Boolean.TRUE, request);
		} catch (ValidationException e) {
			logger.warn(new StringBuilder(
					"KmsMaintainLogWSService execute add occur wran:").append(
					e.getMessage()).toString());
			exception = e;
			// Whatever this call does, the finally block below still runs and fills in the
			// response.
			FaultUtils.throwValidationException(e.getErrorCode(), e.getMessage());
		} catch (Throwable ex) {
			logger.error(new StringBuilder(
					"KmsMaintainLogWSService execute add occur an error:")
					.append(ex.getMessage()).toString(), ex);
			exception = ex;
			FaultUtils.throwApplicationError();
		} finally {
			// No response from the processor means it failed, so a fail response is built here.
			if (response == null) {
				response = new KmsMaintianDocResponse();
				response.setResult(WSConstant.OPERATION_FAIL);
			}
			// Marks the response failed whenever an exception was caught, even if a response
			// object exists.
			setResponseResultField(response, exception);
		}
		return response;
	}

	private void setResponseResultField(KmsMaintianDocResponse response,
			Throwable exception) {
		// Both must be non-null; with no exception, the processor's own result is kept.
		if (response != null && exception != null) {
			response.setResult(WSConstant.OPERATION_FAIL);
		}
	}

	@Override
	@RequestMapping("/addLogs")
	@ResponseBody
	public KmsMaintianDocResponse addLogs(@RequestBody List<KmsMaintainLogRequest> list) throws Exception {
		KmsMaintianDocResponse response = null;
		// An empty list leaves response null, so the fallback below returns a fail result.
		for(KmsMaintainLogRequest request : list) {
			KmsMaintianDocResponse current = addLog(request);
			// The stored response is replaced until it holds a fail result; after that it stays.
			// Results success, fail, success give success, then fail, then fail kept, so the first
			// failure wins, or the last response if none failed. Comparing via String.valueOf
			// works whatever type the result has.
			if (response == null || !String.valueOf(WSConstant.OPERATION_FAIL)
					.equals(String.valueOf(response.getResult()))) {
				response = current;
			}
		}
		// Reached only for an empty list, which is reported as a failure.
		if (response == null) {
			response = new KmsMaintianDocResponse();
			response.setResult(WSConstant.OPERATION_FAIL);
		}
		return response;
	}
}
