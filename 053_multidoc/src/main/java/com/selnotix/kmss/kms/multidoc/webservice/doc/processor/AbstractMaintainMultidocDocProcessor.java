/*
 * Shared steps for the multi-document web service processors. validateRequests checks the
 * attachment sizes of the first request, and processRequest hands that same request to the
 * subclass's add-or-update step. The helpers give that step a property processor bound to the
 * knowledge category service, delete old attachments before new ones are saved, and build a
 * success response that carries discarded property values as a warning.
 * kmsKnowledgeCategoryService must be set before getExtendPropertyProcessor is used.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.processor;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.WranEntity;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.common.webservice.processor.property.ExtendPropertyProcessor;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.multidoc.webservice.doc.form.KmsMaintainMultidocDocRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护文档知识的对外服务处理器：只处理请求数组中的第一个请求，新增或修改由子类完成
 */
public abstract class AbstractMaintainMultidocDocProcessor extends
		AbstractMaintainProcessor<KmsMaintainMultidocDocRequest, KmsMaintianDocResponse> {

	protected IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	@Override
	protected void validateRequests(KmsMaintainMultidocDocRequest[] reqParams)
			throws ValidationException {
		// Only the first request is checked, the same one processRequest handles.
		attachmentProcessor.checkAttachmentSize(reqParams[0].getAttachmentForms());
	}

	@Override
	protected KmsMaintianDocResponse processRequest(
			KmsMaintainMultidocDocRequest[] reqParams) throws Exception {
		return processAddOrUpdateOperate(reqParams[0]);
	}

	protected abstract KmsMaintianDocResponse processAddOrUpdateOperate(
			KmsMaintainMultidocDocRequest req) throws Exception;

	/**
	 * 扩展属性按知识分类的属性模板解析
	 */
	protected ExtendPropertyProcessor getExtendPropertyProcessor() {
		// A new processor is made on each call, so its warning text belongs to one request only.
		// buildKmsMaintianDocResponse must be given this same instance.
		ExtendPropertyProcessor processor = new ExtendPropertyProcessor();
		processor.setBaseService(kmsKnowledgeCategoryService);
		return processor;
	}

	protected void saveAttachmentFile(KmsMaintainMultidocDocRequest req,
			IExtendForm form, String modelId) throws Exception {
		// The owner model name comes from the form's model class, so the attachments are tied to
		// the document saved under modelId.
		attachmentProcessor.saveAttachments(req.getAttachmentForms(), modelId,
				form.getModelClass().getName(), actualOperateService);
	}

	/**
	 * 请求带有附件时，先删除文档原有的附件，再由 saveAttachmentFile 保存新附件
	 */
	protected void deleAttachmentFile(KmsMaintainMultidocDocRequest req,
			IExtendForm form, String modelId) throws Exception {
		// A request whose attachment list is null or empty keeps the document's old attachments.
		if (req.getAttachmentForms() != null
				&& !req.getAttachmentForms().isEmpty()) {
			attachmentProcessor.delAttachmentsForUpdate(actualOperateService
					.findByPrimaryKey(modelId));
		}
	}

	/**
	 * 成功的响应；扩展属性中被丢弃的值作为警告返回
	 */
	protected KmsMaintianDocResponse buildKmsMaintianDocResponse(
			ExtendPropertyProcessor processor) {
		KmsMaintianDocResponse response = new KmsMaintianDocResponse();
		response.setResult(WSConstant.OPERATION_SUCCESS);
		List<WranEntity> entities = new ArrayList<WranEntity>();
		// With no warning text the response still gets a list, just an empty one.
		if (processor.getWranMessage().length() > 0) {
			WranEntity entity = new WranEntity();
			entity.setWranSubject("Discard values");
			entity.setWranInfo(processor.getWranMessage());
			entities.add(entity);
		}
		response.setWranEntites(entities);
		return response;
	}
}
