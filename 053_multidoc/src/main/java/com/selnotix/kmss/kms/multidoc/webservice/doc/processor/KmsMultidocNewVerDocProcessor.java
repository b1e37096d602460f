/*
 * Handles requests that create a new version of an existing multi-document entry. It casts the
 * request to the new-version request type, passes it to the injected new-version operation and
 * returns that operation's response as is.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainNewVerDocRequest;

/**
 * <p>维护专业文档接口,如果对文档做的是新建文档版本或者暂存文档版本的操作,采用该处理器</p>
 * 
 *
 */
public class KmsMultidocNewVerDocProcessor extends
		AbstractMaintainMultidocDocProcessor {
	
	private KmsMultidocNewVerDocOperate kmsMultidocUpdateDocVerOperate;
	
	private KmsMultidocUpdateDocOperate kmsMultidocUpdateDocOperate;
	

	public void setKmsMultidocUpdateDocOperate(
			KmsMultidocUpdateDocOperate kmsMultidocUpdateDocOperate) {
		this.kmsMultidocUpdateDocOperate = kmsMultidocUpdateDocOperate;
	}
	/**
	 * The setter name, not the field name, fixes the bean property through which the new-version
	 * operation is injected.
	 */
	public void setKmsMultidocNewVerDocOperate(KmsMultidocNewVerDocOperate kmsMultidocUpdateDocVerOperate) {
		this.kmsMultidocUpdateDocVerOperate = kmsMultidocUpdateDocVerOperate;
	}

	@Override
	protected KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMaintainMultidocDocRequest req) throws Exception {
		
		return this.kmsMultidocUpdateDocVerOperate.processAddOrUpdateOperate((KmsMaintainNewVerDocRequest)req);
		
	}


}
