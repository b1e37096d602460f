/*
 * Routes a web-service request that maintains a multi-document knowledge entry to one of two
 * injected operations. The Boolean from WSAuthorityUtils.addOrUpdate decides: true goes to the add
 * operation, false to the update operation, and that operation's response is returned as is.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;

/**
 * <p>维护专业文档接口,维护文档时,用该处理器</p>
 * 
 *
 */
public class KmsMultidocAddDocProcessor extends AbstractMaintainMultidocDocProcessor {

	/**
	 * Both operations must be injected before processing, because the branch taken depends on each
	 * request.
	 */
	private KmsMultidocAddDocOperate kmsMultidocAddDocOperate;
	private KmsMultidocUpdateDocOperate kmsMultidocUpdateDocOperate;
	public void setKmsMultidocAddDocOperate(
			KmsMultidocAddDocOperate kmsMultidocAddDocOperate) {
		this.kmsMultidocAddDocOperate = kmsMultidocAddDocOperate;
	}

	public void setKmsMultidocUpdateDocOperate(
			KmsMultidocUpdateDocOperate kmsMultidocUpdateDocOperate) {
		this.kmsMultidocUpdateDocOperate = kmsMultidocUpdateDocOperate;
	}

	@Override
	protected KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMaintainMultidocDocRequest req) throws Exception {
		Boolean canAdd = WSAuthorityUtils.addOrUpdate(kmsWebserviceAuthService, req, KmsMultidocKnowledge.class, actualOperateService);
		
		if (!canAdd) {

			return this.kmsMultidocUpdateDocOperate.processAddOrUpdateOperate(req);

		}
		
		return this.kmsMultidocAddDocOperate.processAddOrUpdateOperate(req);
		
	}

}
