/*
 * Routes a knowledge-point update request to one of two injected operate objects, based on the
 * result of WSAuthorityUtils.addOrUpdate. Both operates are supplied through setters and must be
 * set before a request is processed.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;

/**
 * 知识点-【更新】
 */
public class KmsMultidocUpdateDocProcessor extends
		AbstractMaintainMultidocDocProcessor {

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
		// The check uses the inherited auth service and actual operate service. A true result
		// sends the request down the add path and false down the update path, so this update
		// processor can still route a request to the add operate.
		Boolean canAdd =WSAuthorityUtils.addOrUpdate(kmsWebserviceAuthService, req,KmsMultidocKnowledge.class,actualOperateService);
		if(!canAdd){
			return kmsMultidocUpdateDocOperate.processAddOrUpdateOperate(req);
		}
		return kmsMultidocAddDocOperate.processAddOrUpdateOperate(req);
	}

}
