/*
 * Check item service built on the extension-data base service. It prepares new items with creation
 * time, creator and fields taken from the request. It finds items by category, rule or category
 * property using single-parameter HQL where clauses, and it stores uploaded pictures as
 * attachments. addPicFile delegates to addAtt, which uploads the file first and then records it.
 * Collaborating services are looked up through AssisterUtils or the Spring context when needed.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.forms.KmssFormFile;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterItemService;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.sys.iassister.util.SysIassisterUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class SysIassisterItemServiceImp extends ExtendDataServiceImp
		implements ISysIassisterItemService {
	
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof SysIassisterItem) {
			
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Creation time and creator are set before SysIassisterUtil.initModelFromRequest runs. If
		// that call assigns the same fields, its values are the ones kept.
		SysIassisterItem sysIassisterItem = new SysIassisterItem();
		sysIassisterItem.setDocCreateTime(new Date());
		sysIassisterItem.setDocCreator(UserUtil.getUser());
		// 初始化通用字段
		SysIassisterUtil.initModelFromRequest(sysIassisterItem, requestContext);
		String categoryId = requestContext.getParameter("categoryId");
		if(StringUtil.isNotNull(categoryId)){
			
		}
		return sysIassisterItem;
	}

	@Override
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {

	}

	@Override
	public List<SysIassisterItem> findByDocCategory(SysCategoryMain docCategory)
			throws Exception {
		// docCategory is dereferenced for its id, so a null argument throws NullPointerException
		// before any query runs. The id is bound as the named parameter fdId rather than being
		// concatenated into the HQL.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysIassisterItem.docCategory.fdId=:fdId");
		hqlInfo.setParameter("fdId", docCategory.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public List<SysIassisterItem> findByRule(SysRuleSetDoc rule)
			throws Exception {
		// Follows the same pattern as findByDocCategory but matches the item's rule id. A null
		// rule throws before any query runs.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysIassisterItem.rule.fdId=:fdId");
		hqlInfo.setParameter("fdId", rule.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public List<SysIassisterItem> findByDocProperties(
			SysCategoryProperty docProperties) throws Exception {
		// Follows the same pattern but matches the item's docProperties id. A null docProperties
		// throws before any query runs.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysIassisterItem.docProperties.fdId=:fdId");
		hqlInfo.setParameter("fdId", docProperties.getFdId());
		return this.findList(hqlInfo);
	}
	private ISysNotifyMainCoreService sysNotifyMainCoreService;


	/**
	 * On the first call, resolves the bean named sysNotifyMainCoreService from the Spring context
	 * and keeps it in the field. The method is not synchronised, so concurrent first calls may
	 * each look the bean up.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public JSONObject getRuleInfo(String ruleId) throws Exception {
		// Loads the rule set document by primary key and passes it to
		// AssisterUtils.getRuleInfoByRule. The cast requires that the service return a
		// SysRuleSetDoc.
		SysRuleSetDoc rule = (SysRuleSetDoc) AssisterUtils.getService(ISysRuleSetDocService.class).findByPrimaryKey(ruleId);
		return AssisterUtils.getRuleInfoByRule(rule);
	}
	
	/**
	 * Returns the id of the new SysAttMain record. Try-with-resources closes the input stream as
	 * soon as the upload service has returned a file id, before the record is built. If add throws
	 * later, the exception propagates, and this method does not remove the file that was already
	 * uploaded.
	 */
	private String addAtt (KmssFormFile picFile) throws Exception {
		SysAttMain attMain = new SysAttMain();
		String rtnId = "";
		String fileName = picFile.getFileName();
		String fileId;
		try (InputStream fileIS = picFile.getInputStream()) {
			// 添加文件服务标识ID到sysAttMain中
			fileId = AssisterUtils.getService(ISysAttUploadService.class)
	                .addFile(fileIS, fileName);
		}
		attMain.setFdFileId(fileId);
		attMain.setFdFileName(fileName);
		attMain.setDocCreateTime(new Date());
		// The content type comes from the file name, not the file's bytes. The record is marked as
		// a picture stored on the server under key iassisterPic and is tied to the
		// SysIassisterItem model name.
		attMain.setFdContentType(FileMimeTypeUtil.getContentType(fileName));
		attMain.setFdAttType(SysAttBase.ATTACHMENT_TYPE_PIC);
		attMain.setFdAttLocation("server");
		attMain.setFdKey("iassisterPic");
		// The size is taken from the form file and stored as a double.
		attMain.setFdSize((double) picFile.getSize());
		attMain.setFdModelName(SysIassisterItem.class.getName());
		// Saves through the bean named sysAttMainService, and the id that bean returns overwrites
		// the empty initial value.
		rtnId = AssisterUtils.getService(ISysAttMainCoreInnerService.class, "sysAttMainService").add(attMain);
		return rtnId;
	}
	
	@Override
	public JSONObject addPicFile(KmssFormFile picFile) throws Exception {
		JSONObject rtnData =new JSONObject();
		// The attachment is saved before the response is built. The returned JSON therefore pairs
		// the original file name with the id of the saved record.
		String attId = addAtt(picFile);
		// 构造返回数据
		rtnData.fluentPut("name", picFile.getFileName()).
				fluentPut("attId", attId);
		return rtnData;
	}

	
}
