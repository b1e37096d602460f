/*
 * Applies one batch change of reader and editor rights to many documents of one module, then
 * optionally notifies the people involved. updateBatchChangeRight reads its inputs from the
 * request and resolves the semicolon-separated org ids into elements. It picks the module's
 * service bean from the data dictionary, using the category's model name when a category is given,
 * and builds a where clause from the category and the comma-separated document ids. Each matching
 * model that carries reader and editor lists is then changed and saved, and an HTML link list of
 * the changed documents is handed to sendNotifyOnBatchChangeRight. Spring must inject the
 * application context and the three services before any call.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.right.service.IBatchChangeRightService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TmpBatchChangeRightServiceImp implements IBatchChangeRightService,
		ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(TmpBatchChangeRightServiceImp.class);

	/**
	 * Used at call time to fetch the module's service bean by the name the data dictionary gives.
	 */
	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	private ISysOrgCoreService sysOrgCoreService = null;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {

		this.sysOrgCoreService = sysOrgCoreService;
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {

		return sysNotifyMainCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	private ISysCategoryMainService sysCategoryMainService;

	public ISysCategoryMainService getSysCategoryMainService() {
		return sysCategoryMainService;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public void updateBatchChangeRight(RequestContext requestContext)
			throws Exception {

		// 模块模型名
		String moduleModelName = requestContext.getParameter("moduleModelName");
		// 新增可阅读者id
		String authReaderIds = requestContext.getParameter("authReaderIds");
		// 新增可编辑者id
		String authEditorIds = requestContext.getParameter("authEditorIds");
		// 文档id
		String fdIds = requestContext.getParameter("fdIds");
		// 是否通知
		String fdNotifyType = requestContext.getParameter("fdNotifyType");
		// 删除？添加
		String fdOperationType = requestContext.getParameter("fdOperationType");
		// 文档分类
		String fdCategoryId = requestContext.getParameter("fdCategoryId");

		String[] authReaderId = null;
		String[] authEditorId = null;
		List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
		List<SysOrgElement> editors = new ArrayList<SysOrgElement>();
		// Each id is looked up on its own in input order, and the result is added unchecked, so a
		// repeated id gives a repeated entry.
		if (StringUtil.isNotNull(authReaderIds)) {
			authReaderId = authReaderIds.split(";");
			SysOrgElement orgElement = null;
			for (int i = 0; i < authReaderId.length; i++) {
				orgElement = sysOrgCoreService
						.findByPrimaryKey(authReaderId[i]);
				readers.add(orgElement);
			}
		}
		if (StringUtil.isNotNull(authEditorIds)) {
			authEditorId = authEditorIds.split(";");
			SysOrgElement orgElement = null;
			for (int i = 0; i < authEditorId.length; i++) {
				orgElement = sysOrgCoreService
						.findByPrimaryKey(authEditorId[i]);
				editors.add(orgElement);
			}

		}
		// A category overrides the moduleModelName parameter, because the category's own model
		// name decides which service bean runs the query.
		if (StringUtil.isNotNull(fdCategoryId)) {
			SysCategoryMain cate = (SysCategoryMain) sysCategoryMainService
					.findByPrimaryKey(fdCategoryId);
			moduleModelName = cate.getFdModelName();
		}
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance()
						.getModel(moduleModelName).getServiceBean());
		StringBuffer whereBlock = new StringBuffer();// 查询语句
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock.append("docCategory='" + fdCategoryId.replace("'", "''") + "'");
		}
		// Example: category c with fdIds "a,b" gives docCategory='c' and (fdId='a' or fdId='b').
		// Single quotes are doubled so each value stays one literal, and " or " is written only
		// while another id follows.
		if (StringUtil.isNotNull(fdIds)) {
			String[] fdId = fdIds.split(",");
			if (whereBlock.length() > 0)
				whereBlock.append(" and ");
			whereBlock.append("(");
			int i;
			for (i = 0; i < fdId.length; i++) {
				whereBlock.append("fdId=");
				whereBlock.append("'" + fdId[i].replace("'", "''") + "'");
				if ((fdId.length - i) > 1)
					whereBlock.append(" or ");
			}
			whereBlock.append(")");
		}
		// With neither a category nor ids, findList receives an empty string as its where clause.
		List datas = baseService.findList(whereBlock.toString(), null);
		StringBuffer content = new StringBuffer();
		// Set once any rights-bearing model has been saved; the notice is only sent in that case.
		boolean flag = false;// 是否操作成功
		for (int i = 0; i < datas.size(); i++) {
			IBaseModel model = (IBaseModel) datas.get(i);
			// Other models are not changed, saved or listed. An fdOperationType other than "1" or
			// "2" still saves and lists each model, with its rights unchanged.
			if (model instanceof IBaseAuthTmpModel) {
				// 判断操作类型，1：添加，2：删除
				if ("1".equalsIgnoreCase(fdOperationType)) {
					addReaderAndEditorRight((IBaseAuthTmpModel) model, readers,
							editors);
				} else if ("2".equalsIgnoreCase(fdOperationType)) {
					deleteReaderAndEditorRight((IBaseAuthTmpModel) model,
							readers, editors);
				}
				// One link per document, with the formatted model URL and the XML-escaped name,
				// separated by line breaks.
				content.append("<a href='");
				content.append(StringUtil.formatUrl(ModelUtil.getModelUrl(model)));
				content.append("'>");
				content.append(StringUtil.XMLEscape(((IBaseAuthTmpModel) model).getFdName()));
				content.append("</a>");
				content.append("<br />");
				baseService.update(model);

				flag = true;
			}

		}
		if (flag && StringUtil.isNotNull(fdNotifyType)) {
			sendNotifyOnBatchChangeRight(fdNotifyType, readers, editors,
					content.toString());
		}
	}

	/**
	 * Builds the notice from a fixed template key with flag 2. Targets are the readers followed by
	 * the editors, so an element passed in both lists is targeted twice.
	 */
	private void sendNotifyOnBatchChangeRight(String fdNotifyType, List readers,
			List editors, String content) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("sys-right:right.batchChangeRight.notify");
		notifyContext.setKey("batchChangeRightKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(fdNotifyType);
		List targets = new ArrayList();
		targets.addAll(readers);
		targets.addAll(editors);
		notifyContext.setNotifyTarget(targets);
		notifyContext.setContent(content);
		sysNotifyMainCoreService.sendNotify(null, notifyContext, null);
	}

	/**
	 * Each list removes whichever of its elements are present. With readers [A,B] and a model
	 * holding only [A], A is removed.
	 */
	private void deleteReaderAndEditorRight(IBaseAuthTmpModel authModel,
			List readers, List editors) {
		// The disjoint test only skips a removeAll that would change nothing. A null or empty
		// input list leaves the model's list untouched.
		if (readers != null && !readers.isEmpty()) {
			if (!Collections.disjoint(authModel.getAuthReaders(), readers)) {
				authModel.getAuthReaders().removeAll(readers);
			}
		}
		if (editors != null && !editors.isEmpty()) {
			if (!Collections.disjoint(authModel.getAuthEditors(), editors)) {
				authModel.getAuthEditors().removeAll(editors);
			}
		}
	}

	private void addReaderAndEditorRight(IBaseAuthTmpModel authModel,
			List readers, List editors) {
		// The containsAll test skips adding only when every element is already held; otherwise the
		// whole input list is added. With a model holding [A] and readers [A,B], both A and B are
		// added, and whether A then appears twice depends on the collection the model returns.
		if (readers != null && !readers.isEmpty()) {
			if (!authModel.getAuthReaders().containsAll(readers)) {
				authModel.getAuthReaders().addAll(readers);
			}
		}
		if (editors != null && !editors.isEmpty()) {
			if (!authModel.getAuthEditors().containsAll(editors)) {
				authModel.getAuthEditors().addAll(editors);
			}
		}

	}
}
