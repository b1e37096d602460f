/*
 * Connects a case-publishing interface to multidoc knowledge in two directions. addPublishMultidoc
 * turns an input map into a knowledge form, saves it through the knowledge service under a freshly
 * generated id, then clones the supplied attachment onto the new record. getMultidoc loads a
 * record and flattens its subject, content, tags, authors and department back into a map. Most
 * keys that getMultidoc writes are the ones addPublishMultidoc reads. Both services must be set
 * through the setters before either method runs, because each method dereferences them without
 * checks.
 */
package com.selnotix.kmss.kms.multidoc.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.common.interfaces.IKmsKmatchCasePublish;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeMainAuthorForm;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsKmatchCasePublishProvider implements IKmsKmatchCasePublish {

	private IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;

	private ISysTagMainService sysTagMainService;

	public void setKmsMultidocKnowledgeService(
			IKmsMultidocKnowledgeService kmsMultidocKnowledgeService) {
		this.kmsMultidocKnowledgeService = kmsMultidocKnowledgeService;
	}

	public void setSysTagMainService(ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}

	/**
	 * fdTemplateId and docSubject are required: if either key is missing, toString throws a
	 * NullPointerException before anything is saved. Every other text key is optional and stays
	 * null when absent.
	 */
	public void addPublishMultidoc(Map<String, Object> inputMap)
			throws Exception {
		String fdTemplateId = inputMap.get("fdTemplateId").toString();
		String docSubject = inputMap.get("docSubject").toString();
		String fdTagNames = null;
		if (inputMap.get("fdTagNames") != null) {
			fdTagNames = inputMap.get("fdTagNames").toString();
		}
		String fdDescription = null;
		if (inputMap.get("fdDescription") != null) {
			fdDescription = inputMap.get("fdDescription").toString();
		}
		String docContent = null;
		if (inputMap.get("docContent") != null) {
			docContent = inputMap.get("docContent").toString();
		}
		
		IAttachment main = (IAttachment) inputMap.get("main");
		
		// The request context carries the template id and the new id, so initFormSetting and add
		// see the same values that the form is given below.
		RequestContext req = new RequestContext();
		req.setParameter("fdTemplateId", fdTemplateId);
		String id = IDGenerator.generateID();
		req.setParameter("fdId", id);

		KMSSUser user = UserUtil.getKMSSUser();

		KmsMultidocKnowledgeForm multidocForm = new KmsMultidocKnowledgeForm();
		kmsMultidocKnowledgeService.initFormSetting(multidocForm, req);
		multidocForm.setDocCategoryId(fdTemplateId);
		multidocForm.setFdId(id);
		multidocForm.setDocSubject(docSubject);
		multidocForm.setDocStatus("20");
		multidocForm.setFdDescription(fdDescription);
		multidocForm.setDocContent(docContent);
		// An author entry is built only when both id and name are present. The pair becomes a
		// single entry in a one-element list; if either key is missing, the author list is left
		// untouched.
		if (inputMap.get("docAuthorId") != null
				&& inputMap.get("docAuthorName") != null) {
			String docAuthorId = inputMap.get("docAuthorId").toString();
			String docAuthorName = inputMap.get("docAuthorName").toString();
			List<KmsKnowledgeMainAuthorForm> list = new ArrayList<KmsKnowledgeMainAuthorForm>();
			KmsKnowledgeMainAuthorForm kmsKnowledgeMainAuthorForm = new KmsKnowledgeMainAuthorForm();
			kmsKnowledgeMainAuthorForm.setFdOrgId(docAuthorId);
			kmsKnowledgeMainAuthorForm.setFdOrgName(docAuthorName);
			kmsKnowledgeMainAuthorForm.setFdAuthorFag(0);
			list.add(kmsKnowledgeMainAuthorForm);
			multidocForm.setFdDocAuthorList(list);
		}
		
		if (inputMap.get("outerAuthor") != null) {
			String outerAuthor = inputMap.get("outerAuthor").toString();
			multidocForm.setOuterAuthor(outerAuthor);
		}

		// Tag names are passed even when null, so a record published without tags is saved with a
		// null tag string.
		multidocForm.getSysTagMainForm().setFdTagNames(fdTagNames);
		multidocForm.setDocCreatorId(user.getUserId());
		// The current user's post ids are joined with semicolons; for example, posts p1 and p2
		// give "p1;p2".
		multidocForm.setDocPostsIds(StringUtil.join(user.getPostIds(), ";"));
		multidocForm.setAuthAreaId(user.getAuthAreaId());
		multidocForm.setAuthAreaName(user.getAuthAreaName());

		// add returns the id of the saved record. That returned id, not the locally generated one,
		// keys the attachment clones below.
		String multiModelId = kmsMultidocKnowledgeService.add(multidocForm, req);
		
		ISysAttachmentService attService = (ISysAttachmentService) SpringBeanUtil
				.getBean("sysAttachmentService");
		// A bare model holding only the saved id is enough here, since only its id is passed on.
		KmsMultidocKnowledge attModel = new KmsMultidocKnowledge();
		attModel.setFdId(multiModelId);
		// The same source attachment is cloned twice onto the new record, once under the
		// attachment key and once under the spic key.
		attService.getCloneAttachmentMapForModel(main,
				KmsMultidocKnowledge.class.getName(), attModel.getFdId(),
				"attachment");
		attService.getCloneAttachmentMapForModel(main,
				KmsMultidocKnowledge.class.getName(), attModel.getFdId(),
				"spic");
	}

	/**
	 * The record is assumed to exist: if findByPrimaryKey yields null, the later
	 * main.getDocSubject() call throws.
	 */
	public Map<String, Object> getMultidoc(String id) throws Exception {
		KmsMultidocKnowledge main = (KmsMultidocKnowledge) kmsMultidocKnowledgeService
				.findByPrimaryKey(id);
		List list = sysTagMainService.getCoreModels(main, "mainDoc");
		String fdTags = null;
		// Only the first tag record found for the mainDoc key is used. joinProperty joins the
		// fdTagName of its relations with semicolons, and only the first array element is kept.
		// fdTags stays null when there are no tags.
		if (!ArrayUtil.isEmpty(list)) {
			SysTagMain tagMain = (SysTagMain) list.get(0);
			List tagRelation = tagMain.getSysTagMainRelationList();
			if (!ArrayUtil.isEmpty(tagRelation)) {
				String[] joinArr = ArrayUtil.joinProperty(tagRelation,
						"fdTagName", ";");
				if(joinArr!=null && joinArr.length>0){
					fdTags = joinArr[0];
				}
			}
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fdTagNames", fdTags);
		map.put("docSubject", main.getDocSubject());
		map.put("fdDescription",main.getFdDescription());
		map.put("docContent", main.getDocContent());
		List<SysDocAuthor> fdDocAuthorList = main.getFdDocAuthorList();
        // Author ids and names are each built with a trailing semicolon, which the substring then
        // drops. For example, two authors give "id1;id2;", trimmed to "id1;id2". The size check
        // keeps substring from running on an empty builder.
        if (fdDocAuthorList != null && fdDocAuthorList.size() > 0) {
			StringBuilder docAuthorIds = new StringBuilder();
			StringBuilder docAuthorNames = new StringBuilder();
            for (SysDocAuthor sysDocAuthor : fdDocAuthorList) {
				docAuthorIds.append(sysDocAuthor
						.getFdSysOrgElement().getFdId()
						+ ";");
				docAuthorNames.append(sysDocAuthor
						.getFdSysOrgElement().getFdName()
						+ ";");
			}
			map.put("docAuthorId", docAuthorIds.substring(0, docAuthorIds.length()-1));
			map.put("docAuthorName", docAuthorNames.substring(0, docAuthorNames.length()-1));
		}
		map.put("outerAuthor", main.getOuterAuthor());
		// Department keys are written only when a department is set, so callers must allow them to
		// be absent.
		if (main.getDocDept() != null) {
			map.put("docDeptId", main.getDocDept().getFdId());
			map.put("docDeptName", main.getDocDept().getFdName());
		}
		// The loaded entity itself is returned under main, alongside the flattened values.
		map.put("main", main);
		
		return map;
	}
}
