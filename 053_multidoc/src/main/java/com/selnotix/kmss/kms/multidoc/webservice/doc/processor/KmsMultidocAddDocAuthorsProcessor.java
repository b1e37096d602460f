/*
 * Routes a web-service request that maintains the people on a multi-document knowledge entry to
 * one of two injected operations. The Boolean returned by WSAuthorityUtils.addOrUpdate picks the
 * branch: true sends the request to the add operation, false sends it to the update operation. The
 * chosen operation's response is returned unchanged.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMultidocAddDocAuthorsRequest;

/**
 * <p>维护专业文档接口,维护文档相关人时,用该处理器</p>
 * 
 *
 */
public class KmsMultidocAddDocAuthorsProcessor extends
		AbstractMaintainMultidocDocAuthorsProcessor {

	/**
	 * Both operations are set through the setters below and must be present before processing,
	 * since either branch may be taken.
	 */
	private KmsMultidocAddDocAuthorsOperate kmsMultidocAddDocAuthorsOperate;
	private KmsMultidocUpdateDocAuthorsOperate kmsMultidocUpdateDocAuthorsOperate;
	
	public void setKmsMultidocAddDocAuthorsOperate(
			KmsMultidocAddDocAuthorsOperate kmsMultidocAddDocAuthorsOperate) {
		this.kmsMultidocAddDocAuthorsOperate = kmsMultidocAddDocAuthorsOperate;
	}

	public void setKmsMultidocUpdateDocAuthorsOperate(
			KmsMultidocUpdateDocAuthorsOperate kmsMultidocUpdateDocAuthorsOperate) {
		this.kmsMultidocUpdateDocAuthorsOperate = kmsMultidocUpdateDocAuthorsOperate;
	}
	
	@Override
	protected KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMultidocAddDocAuthorsRequest req) throws Exception {
		Boolean canAdd = WSAuthorityUtils.addOrUpdate(kmsWebserviceAuthService, req, KmsMultidocKnowledge.class, actualOperateService);
		
		// A false result routes to the update operation; any other result falls through to the add
		// operation below.
		if (!canAdd) {

			return this.kmsMultidocUpdateDocAuthorsOperate.processAddOrUpdateOperate(req);

		}
		
		return this.kmsMultidocAddDocAuthorsOperate.processAddOrUpdateOperate(req);

	}

}
