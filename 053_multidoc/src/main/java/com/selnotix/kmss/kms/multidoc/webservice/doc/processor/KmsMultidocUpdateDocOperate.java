/*
 * Updates an existing multi-document entry from a web-service request. The request is first mapped
 * to a stored web-service record whose main id names the target entry. Extended properties and
 * request fields fill one form, while the stored entry is loaded into a second form, whose first
 * author may be swapped. WSUtils.copyData combines the two forms, and the result is saved.
 * Attachments are then deleted and saved again for the same id.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.common.webservice.util.WSAuthorityUtils;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeMainAuthorForm;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

import java.util.List;
import java.util.Map;

/**
 * <p>通过请求类型来创建或者修改专业文档的具体业务逻辑处理</p>
 * 
 *
 */
public class KmsMultidocUpdateDocOperate extends AbstractMaintainMultidocDocProcessor {
	
	@Override
	protected KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMaintainMultidocDocRequest req) throws Exception {

		KmsMultidocKnowledgeForm form = new KmsMultidocKnowledgeForm();
		
		// The main id of this record identifies the entry to update and is reused for extended
		// properties, loading and attachments.
		KmsWebserviceAuth model = WSAuthorityUtils.getTranslateModel(kmsWebserviceAuthService, req, KmsMultidocKnowledge.class.getName());
		
		form.setFdId(model.getFdMainId());
		// 设置扩展属性
		ExtendPropertyProcessor processor = getExtendPropertyProcessor();
		// 更新扩展属性值
		updateExtendProperty(processor, req, form, model.getFdMainId());

		// 表单数据
		WSUtils.copyDataToForm(form, req, sysWsOrgService, kmsWebserviceAuthService);
		
		IExtendForm targetForm = new KmsMultidocKnowledgeForm();
		WSUtils.convertModelDataTOForm(this.actualOperateService, model.getFdMainId(), targetForm);
		// Author replacement happens only when the request names an author and the loaded entry
		// already has one. The first list entry is removed and the new author is appended with
		// flag 0. Example: authors [A, B] with request author C give [B, C]; request author A
		// leaves the list unchanged.
		if(!req.getDocAuthorId().isEmpty()) {
			KmsMultidocKnowledgeForm entity = (KmsMultidocKnowledgeForm)targetForm;
			List<KmsKnowledgeMainAuthorForm> list = entity.getFdDocAuthorList();
			KmsKnowledgeMainAuthorForm obj = null;
			KmsKnowledgeMainAuthorForm kmsKnowledgeMainAuthorForm=null;
			if(list.size()>0) {
				kmsKnowledgeMainAuthorForm =list.get(0);
				if(!req.getDocAuthorId().equals(kmsKnowledgeMainAuthorForm.getFdOrgId())) {
					list.remove(kmsKnowledgeMainAuthorForm);
					obj = new KmsKnowledgeMainAuthorForm();
					obj.setFdOrgId(req.getDocAuthorId());
					obj.setFdAuthorFag(0);
					list.add(obj);
					entity.setFdDocAuthorList(list);
					targetForm = (IExtendForm)entity;
				}
			}
		}
		WSUtils.copyData(targetForm, form);
		// 更改知识
		this.getActualOperateService().update(targetForm, new RequestContext());

		// 删除附件
		deleAttachmentFile(req, form, model.getFdMainId());

		// 创建附件
		saveAttachmentFile(req, form, model.getFdMainId());

		// 组装响应消息
		KmsMaintianDocResponse response = buildKmsMaintianDocResponse(processor);

		return response;
		
	}
	
	private void updateExtendProperty(ExtendPropertyProcessor processor, KmsMaintainMultidocDocRequest req, IExtendForm form, String fdId) throws Exception {

		KmsMultidocKnowledge knowledge = (KmsMultidocKnowledge) actualOperateService
				.findByPrimaryKey(fdId);
		// A missing entry leaves the form without extended property data instead of failing.
		if (knowledge == null) {
			return;
		}
		SysPropertyTemplate template = knowledge.getKmsMultidocTemplate()
				.getSysPropertyTemplate();
		
		// Values are extracted against the property template reached through the stored entry's
		// own template.
		Map <String, Object> extendInfoMap = processor.extractPropertyForUpdate(req.getPropertyEntities(), template, this.isFromInnerSystem(new KmsMaintainMultidocDocRequest[] { req }));
		
		KmsMultidocKnowledgeForm kForm = (KmsMultidocKnowledgeForm) form;
		kForm.getExtendDataFormInfo().getFormData().putAll(extendInfoMap);

	}
	

}
