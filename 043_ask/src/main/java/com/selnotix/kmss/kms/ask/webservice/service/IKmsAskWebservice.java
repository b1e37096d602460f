/*
 * Web service contract with two operations, adding a question and adding an answer; each takes a
 * request form and returns a status string, reporting failures as KmsFaultException.
 */
package com.selnotix.kmss.kms.ask.webservice.service;

import com.selnotix.kmss.kms.ask.webservice.form.KmsAskAnswerRequest;
import com.selnotix.kmss.kms.ask.webservice.form.KmsAskRequest;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

@WebService
public interface IKmsAskWebservice extends ISysWebservice {

	/**
	 * 添加问答
	 * @param request KmsAskRequest 具体参数在KmsAskRequest中可查
	 * @return status 服务器返回值
	 */
	String addAsk(KmsAskRequest request) throws KmsFaultException;
	
	/**
	 * 添加问答回复
	 */
	String answerQuestion(KmsAskAnswerRequest request) throws KmsFaultException;
}
