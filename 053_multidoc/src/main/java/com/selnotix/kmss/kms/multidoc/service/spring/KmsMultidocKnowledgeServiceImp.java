package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * Multi-documents: a document's subject is unique among the documents of its category that are not deleted. A new
 * document (the REST service names its category as fdTemplateId) is set up in its category, with the category's flow.
 */
public class KmsMultidocKnowledgeServiceImp extends ExtendDataServiceImp implements IKmsMultidocKnowledgeService {

	private IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	public void setKmsKnowledgeCategoryService(IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	@Override
	protected IBaseModel initBizModelSetting(RequestContext request) throws Exception {
		String templateId = request.getParameter("fdTemplateId");
		if (StringUtil.isNull(templateId)) {
			return null;
		}
		KmsKnowledgeCategory category = (KmsKnowledgeCategory) kmsKnowledgeCategoryService.findByPrimaryKey(templateId);
		KmsMultidocKnowledge model = new KmsMultidocKnowledge();
		model.setDocCategory(category);
		model.setDocCreator(UserUtil.getUser());
		model.setDocCreateTime(new Date());
		model.setDocDept(UserUtil.getUser().getFdParent());
		model.setExtendFilePath(SysPropertyUtil.getExtendFilePath(category));
		return model;
	}

	@Override
	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		KmsMultidocKnowledge mainModel = (KmsMultidocKnowledge) model;
		dispatchCoreService.initFormSetting(form, "mainDoc", mainModel.getDocCategory(), "mainDoc", requestContext);
	}

	/** Answers {"fdIsExist": true} when another document of the category carries the subject. */
	@Override
	public JSONObject checkSubject(KmsMultidocKnowledge kmsMultidocKnowledge) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsMultidocKnowledge.fdId");
		hqlInfo.setWhereBlock("kmsMultidocKnowledge.docSubject = :docSubject"
				+ " and kmsMultidocKnowledge.docCategory.fdId = :docCategoryId"
				+ " and (kmsMultidocKnowledge.docDeleteFlag is null or kmsMultidocKnowledge.docDeleteFlag = 0)"
				+ " and kmsMultidocKnowledge.fdId <> :fdId");
		hqlInfo.setParameter("docSubject", kmsMultidocKnowledge.getDocSubject());
		hqlInfo.setParameter("docCategoryId", kmsMultidocKnowledge.getDocCategory().getFdId());
		hqlInfo.setParameter("fdId", kmsMultidocKnowledge.getFdId());
		JSONObject info = new JSONObject();
		info.put("fdIsExist", !findValue(hqlInfo).isEmpty());
		return info;
	}

	/** Stores a document that was put together from outside (a subsided or imported one) as it stands. */
	@Override
	public void addSubsideDocToDB(KmsMultidocKnowledge kmsMultidocKnowledge) throws Exception {
		add(kmsMultidocKnowledge);
	}
}
