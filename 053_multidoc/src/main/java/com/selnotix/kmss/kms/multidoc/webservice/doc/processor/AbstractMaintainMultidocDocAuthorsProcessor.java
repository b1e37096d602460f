/*
 * Passes an author request on to the add-or-update step of the subclass, which does the work and
 * builds the response.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMultidocAddDocAuthorsRequest;

/**
 * 维护文档知识作者的对外服务处理器：只处理请求数组中的第一个请求
 */
public abstract class AbstractMaintainMultidocDocAuthorsProcessor extends
		AbstractMaintainProcessor<KmsMultidocAddDocAuthorsRequest, KmsMaintianDocResponse> {

	@Override
	protected KmsMaintianDocResponse processRequest(
			KmsMultidocAddDocAuthorsRequest[] reqParams) throws Exception {
		// Only the first request is handled and any others are ignored. An empty array throws
		// ArrayIndexOutOfBoundsException.
		return processAddOrUpdateOperate(reqParams[0]);
	}

	protected abstract KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMultidocAddDocAuthorsRequest req) throws Exception;
}
