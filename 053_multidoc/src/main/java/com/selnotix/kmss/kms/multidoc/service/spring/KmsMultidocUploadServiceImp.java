/*
 * Saves the three kinds of documents from a multiple upload: plain uploads, documents edited in
 * the browser, and unedited ones with batch operations. Each method builds a new form from the
 * shared upload form with KmsKnowledgeMultiUploadUtil and fills it through static helpers of
 * KmsMultipleUploadServiceImp. It then clears the request cache and saves the single document
 * through the injected IKmsMultidocKnowledgeService. Results go back through caller-owned objects:
 * infoList collects callback data per attachment, and two StringBuilders collect comma-terminated
 * subjects, one for duplicates and one for other save failures.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.exception.KmsRepeatException;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeBaseDocForm;
import com.selnotix.kmss.kms.knowledge.forms.KmsMultipleUploadEditDocForm;
import com.selnotix.kmss.kms.knowledge.forms.KmsMultipleUploadMainForm;
import com.selnotix.kmss.kms.knowledge.service.IKmsMultipleUploadService;
import com.selnotix.kmss.kms.knowledge.service.spring.KmsMultipleUploadServiceImp;
import com.selnotix.kmss.kms.knowledge.util.KmsKnowledgeMultiUploadUtil;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsMultidocUploadServiceImp extends ExtendDataServiceImp implements IKmsMultipleUploadService {

	/**
	 * Injected through the setter. Every upload method saves through it, so it must be set first.
	 */
	private IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;
	
	public IKmsMultidocKnowledgeService getKmsMultidocKnowledgeService() {
		return kmsMultidocKnowledgeService;
	}

	public void setKmsMultidocKnowledgeService(
			IKmsMultidocKnowledgeService kmsMultidocKnowledgeService) {
		this.kmsMultidocKnowledgeService = kmsMultidocKnowledgeService;
	}

	/**
	 * Unlike the other two methods, this one catches nothing, so any save exception reaches the
	 * caller after infoList has already been updated.
	 */
	@Override
	public void addUploadDoc(KmsMultipleUploadMainForm multiForm, RequestContext context, Map<String, String> attIdMap, JSONObject infoList,
			Map.Entry<String, String> entry, AttachmentDetailsForm wholeAttForm) throws Exception {
		HttpServletRequest request = context.getRequest();
		IExtendForm extendForm = KmsKnowledgeMultiUploadUtil.buildExtendFormInstance(multiForm,request);
		// 生成正文
		KmsKnowledgeMultiUploadUtil.initForm(extendForm, multiForm, request);
		// 放入标题,作者,创建时间等
		KmsMultipleUploadServiceImp.setDocInfo(extendForm, entry.getValue(), "");
		// 根据key获取附件文档Id
		String docAttId = attIdMap.get(entry.getKey());
		// The attachment document id is looked up by the entry key. A key that is missing from
		// attIdMap passes null on.
		KmsMultipleUploadServiceImp.setAttachmentForm(extendForm, docAttId, wholeAttForm);	
		// 上传文档成功的回调数据
		JSONArray jArray = new JSONArray();
		// The callback value is the pair [docId, authorName] under the attachment id. JSON-lib's
		// accumulate turns the value into an array of arrays if that key is already present.
		String attId = entry.getKey();
		String docId = ((SysDocBaseInfoForm) extendForm).getFdId();
		String authorName = ((SysDocBaseInfoForm) extendForm).getDocAuthorName();
		jArray.add(docId);
		jArray.add(authorName);
		infoList.accumulate(attId, jArray);
		// Cleared only after the form is fully built and the callback data recorded, just before
		// the save.
		KmsMultipleUploadServiceImp.cleanRequestCache(context);
		//单篇文档的保存
		kmsMultidocKnowledgeService.add(extendForm,context);
	}

	@Override
	public void addEditDoc(KmsMultipleUploadMainForm multiForm, RequestContext context, Map<String, String> attIdAndNameMap,
			KmsMultipleUploadEditDocForm mainForm, Map<String, KmsMultipleUploadEditDocForm> bufferMap,
			String actuallyId, String uploadAttId, StringBuilder buliderMessage,
			StringBuilder docSubjectRepeatMessage) throws Exception {
		//根据类型实例化表单
		IExtendForm targetForm = KmsKnowledgeMultiUploadUtil.buildExtendFormInstance(multiForm, context.getRequest());
		//初始化表单
		KmsKnowledgeMultiUploadUtil.initForm(targetForm, multiForm, context.getRequest());
		// 将存在表单中的待处理标记为已处理，并从带处理列表中移除
		bufferMap.remove(actuallyId);
		// 编辑表单使用新建表单的Id
		mainForm.setFdId(targetForm.getFdId());
		// 将浏览器发送过来的表单值放入编辑状态表单中
		KmsKnowledgeMultiUploadUtil.traslateFormData(targetForm, mainForm);
		// Needs targetForm to be a KmsKnowledgeBaseDocForm that has an attachment form under
		// "spic", since its ids are overwritten with the browser's edited values.
		AttachmentDetailsForm attachmentDetailsForm = (AttachmentDetailsForm) ((KmsKnowledgeBaseDocForm) targetForm).getAttachmentForms().get("spic");
		// 覆盖隐藏表单数据
		// 将浏览器中编辑后的文档主表单放入到相应对象中
		attachmentDetailsForm.setAttachmentIds(mainForm.getSpicAttIds());
		// 第一次保存时要将自己删除的附件放入即将删除的附件源uploadfrom里，等到保存时才删除
		attachmentDetailsForm.setDeletedAttachmentIds(mainForm.getSpicDeleteAttIds());
		// The uploaded file's attachment form is taken from multiForm under its own fdKey.
		KmsMultipleUploadServiceImp.setAttachmentForm(targetForm, uploadAttId, (AttachmentDetailsForm) multiForm.getAttachmentForms().get(multiForm.getFdKey()));
		// 设置标题等非文档属性值
		KmsMultipleUploadServiceImp.setDocInfo(targetForm, attIdAndNameMap.get(mainForm.getAttId()), uploadAttId);
		// The authors from the edited form are used only when the built form has no author list of
		// its own.
		if(((KmsKnowledgeBaseDocForm)targetForm).getFdDocAuthorList().size() <= 0) {
			((KmsKnowledgeBaseDocForm)targetForm).setFdDocAuthorList(mainForm.getFdDocAuthorList());
		}
		KmsMultipleUploadServiceImp.cleanRequestCache(context);
		// 可提供出去重功能，用于重复上传时跳过
		try {
			//单篇文档的保存
			kmsMultidocKnowledgeService.add(targetForm, context);
		} catch (KmsRepeatException e) {
			// A duplicate goes into docSubjectRepeatMessage and any other exception into
			// buliderMessage. Neither is rethrown, so one failed document does not stop the rest
			// of the batch.
			docSubjectRepeatMessage.append(((SysDocBaseInfoForm) targetForm).getDocSubject()).append(",");
		} catch (Exception e) {
			buliderMessage.append(((SysDocBaseInfoForm) targetForm).getDocSubject()).append(",");
		}
	}

	@Override
	public void addUnEditDoc(KmsMultipleUploadMainForm multiForm, RequestContext context, Map.Entry<String, String> entry, Map<String, String> batchIdMap,
			JSONObject infoList, Map<String, String> attIdMap, StringBuilder buliderMessage,
			StringBuilder docSubjectRepeatMessage) throws Exception {
		// 初始化表单新的的表单，避免对旧表单数据造成影响
		IExtendForm targetForm = KmsKnowledgeMultiUploadUtil.buildExtendFormInstance(multiForm, context.getRequest());
		// 生成正文
		KmsKnowledgeMultiUploadUtil.initForm(targetForm, multiForm, context.getRequest());
		// 根据从记录中获取到批操作类型和附件Id,生成相应的文档分类Id或知识仓库Id
		// 不取消再次选择的批操作数据
		String attId = entry.getKey();
		// Batch choices recorded for this attachment id are applied before the attachment and
		// title are set.
		KmsMultipleUploadServiceImp.processBatchOperate(batchIdMap, targetForm, attId);
		// 放入标题,作者,创建时间等
		String attName = entry.getValue();
		String attDocId = attIdMap.get(attId);
		// As in addEditDoc, the attachment form is found under multiForm's fdKey and given the
		// document id mapped to this attachment.
		KmsMultipleUploadServiceImp.setAttachmentForm(targetForm, attDocId, (AttachmentDetailsForm) multiForm.getAttachmentForms().get(multiForm.getFdKey()));
		KmsMultipleUploadServiceImp.setDocInfo(targetForm, attName, "");
		SysDocBaseInfoForm docForm = (SysDocBaseInfoForm) targetForm;
		// 保存文档操作日志，上传文档成功的回调数据
		KmsMultipleUploadServiceImp.addAttDocInfo(infoList, docForm, attId);
		KmsMultipleUploadServiceImp.cleanRequestCache(context);
		// Same failure handling as addEditDoc: subjects are collected by failure kind and nothing
		// propagates from the save.
		try {
			//单篇文档的保存
			kmsMultidocKnowledgeService.add(targetForm, context);
		} catch (KmsRepeatException e) {
			docSubjectRepeatMessage.append(((SysDocBaseInfoForm) targetForm).getDocSubject()).append(",");
		} catch (Exception e) {
			buliderMessage.append(((SysDocBaseInfoForm) targetForm).getDocSubject()).append(",");
		}
	}

}
