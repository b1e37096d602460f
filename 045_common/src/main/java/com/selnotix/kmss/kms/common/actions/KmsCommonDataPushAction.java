/*
 * Starts a data push in accept. For wiki pushes it first checks that the user may edit the source
 * knowledge document or its category. It then refuses a record already pushed, saves a new push
 * record in to-do status and forwards to the target module's page built from a URL template. The
 * category check goes through validateCategory, which lets administrators pass and otherwise asks
 * isEditors or isReaders, with isReaders falling back to isEditors. The push service is looked up
 * on its own and cached, while getServiceImp returns null.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.forms.KmsCommonDataPushForm;
import com.selnotix.kmss.kms.common.model.KmsCommonDataPush;
import com.selnotix.kmss.kms.common.service.IKmsCommonDataPushService;
import com.selnotix.kmss.kms.common.util.KmsCommonDataPushUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.query.Query;

/**
 * 数据推送 Action
 *
 */
public class KmsCommonDataPushAction extends ExtendAction {
	private IKmsCommonDataPushService kmsCommonDataPushService;

	protected IKmsCommonDataPushService getKmsCommonDataPushService(
			HttpServletRequest request) {
		if (kmsCommonDataPushService == null) {
			kmsCommonDataPushService = (IKmsCommonDataPushService) getBean(
					"kmsCommonDataPushService");
		}
		return kmsCommonDataPushService;
	}

	public ActionForward accept(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");
		String fdCategoryId = request.getParameter("fdCategoryId");
		// Only wiki pushes get the permission check: the source record is loaded as a knowledge
		// base document by the fdId parameter, and a missing record skips the check.
		if ("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equals(modelName)) {
			// wiki
			SysDictModel docModel = SysDataDict.getInstance()
					.getModel("com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
			IBaseService docService = (IBaseService) SpringBeanUtil
					.getBean(docModel.getServiceBean());
			String fdId = request.getParameter("fdId");
			SysDocBaseInfo recModel = (SysDocBaseInfo) docService.findByPrimaryKey(fdId,
					"com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc", true);
			if (recModel != null) {
				//若是当前用户没有编辑权限，则去校验分类的编辑权限
				if (!recModel.getAuthAllEditors().contains(UserUtil.getUser())) {
					// Users not listed as document editors need edit rights on a category, so the
					// category model's dictionary entry and service are swapped in.
					docModel = SysDataDict.getInstance()
							.getModel("com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory");
					IBaseService baseService = (IBaseService) SpringBeanUtil
							.getBean(docModel.getServiceBean());

					//若入口分类为空，则用原文档所属分类去校验权限
					if (StringUtil.isNotNull(fdCategoryId)) {
						fdId = fdCategoryId;
					} else {
						IBaseModel cateory = (IBaseModel) PropertyUtils.getProperty(recModel,
								"docCategory");
						fdId = cateory.getFdId();

					}
					//获取分类的写权限
					if (!validateCategory("editors", fdId, baseService, docModel)) {
						// A refusal ends with the e403 forward before any push record is written.
						return getActionForward("e403", mapping, form, request,
								response);
					}
				}
			}
		}
		Boolean isPushed = getKmsCommonDataPushService(request)
				.isPushed(request.getParameter("fdModelId"), modelName);
		if (isPushed) {
			KmssMessages messages = new KmssMessages();
			try {
				String str = ResourceUtil
						.getString("kms-common:kmsCommonDataPush.push");
				// Throwing and catching at once wraps the localized push message in an exception
				// so KmssMessages can hold it as an error; the failure page then shows it with one
				// button.
				throw new Exception(str);
			} catch (Exception e) {
				messages.addError(e);
				if (messages.hasError()) {
					KmssReturnPage.getInstance(request).addMessages(messages)
							.addButton(0).save(request);
					return getActionForward("failure", mapping, form, request,
							response);
				}
			}
		}
		String url = KmsCommonDataPushUtil.getPushURL(modelName);

		KmsCommonDataPushForm kmsCommonDataPushForm = createFormInstance(
				request);
		kmsCommonDataPushForm.setFdModelName(modelName);
		// Each accept call creates a new record with a freshly generated id and to-do status,
		// saves it before forwarding and exposes it to the target page as kmsCommonDataPushForm.
		kmsCommonDataPushForm.setFdId(IDGenerator.generateID());
		kmsCommonDataPushForm.setStatus(KmsCommonDataPush.STATUS_TODO);
		getKmsCommonDataPushService(request).add(kmsCommonDataPushForm,
				new RequestContext(request));
		request.setAttribute("kmsCommonDataPushForm", kmsCommonDataPushForm);

		if (StringUtil.isNotNull(fdCategoryId)) {
			// With a category, the !{fdCategoryId} placeholder is filled with the URL-encoded id;
			// without one, everything after the first 'add' is cut, e.g. a template ending
			// method=add&fdCategoryId=!{fdCategoryId} keeps only up to method=add.
			url = url.replace("!{fdCategoryId}",
					URLEncoder.encode(fdCategoryId, "UTF-8"));
		} else {
			url = url.substring(0, url.indexOf("add") + 3);
		}

		String flag = request.getParameter("flag");
		if (StringUtil.isNotNull(flag)) {
			String fdId = request.getParameter("fdId");
			// String.replace swaps every 'add' in the URL for the encoded flag, then the source
			// fdId is appended as a parameter.
			url = url.replace("add", URLEncoder.encode(flag, "UTF-8"));
			url += "&fdId=" + (fdId == null ? null : URLEncoder.encode(fdId, "UTF-8"));
		}

		url += "&isPush=true";

		// The forward writes the response, so null is returned and the framework adds no further
		// forward.
		request.getRequestDispatcher(url).forward(request, response);
		return null;
	}

	protected KmsCommonDataPushForm createFormInstance(HttpServletRequest request)
			throws Exception {
		return null;
	}

	private String getFormName(Object form) {
		String formName = form.getClass().getName();
		formName = formName.substring(formName.lastIndexOf('.') + 1);
		formName = formName.substring(0, 1).toLowerCase()
				+ formName.substring(1);
		return formName;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * Administrators pass without a query; any fieldType other than editors (case-insensitive) is
	 * treated as a reader check.
	 */
	private boolean validateCategory(String fieldType, String fdId, IBaseService service,
			SysDictModel dict) throws Exception {
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}
		if ("editors".equalsIgnoreCase(fieldType)) {
			return isEditors(fdId, service, dict);
		} else {
			return isReaders(fdId, service, dict);
		}
	}

	private boolean isEditors(String id, IBaseService service, SysDictModel dict)
			throws Exception {
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel) service.findByPrimaryKey(id);
		// Models whose dictionary lacks authAllEditors fall back to comparing the user with the
		// category creator.
		if (dict.getPropertyMap().get("authAllEditors") == null) {
			return UserUtil.checkUserModel(categoryModel.getDocCreator());
		}
		String modelName = dict.getModelName();
		String tableName = ModelUtil.getModelTableName(modelName);
		// Counts editor links between the ids in the category's hierarchy string and the user's
		// authorization org ids, so edit rights on any listed id grant access; the model's table
		// name serves as the alias.
		String hql = "select count(*) from " + modelName + " " + tableName + " inner join "
				+ tableName + ".authAllEditors editors where " + tableName + ".fdId in (:categoryIds) and editors.fdId in (:orgIds)";
		Query query = service.getBaseDao().getHibernateSession().createQuery(hql);
		// Splitting on 'x' turns the hierarchy id into a list, e.g. xAxBx gives an empty first
		// entry, then A and B.
		query.setParameterList("categoryIds", Arrays.asList(categoryModel.getFdHierarchyId().split("x")));
		query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		Long result = (Long) query.uniqueResult();
		if (result > 0) {
			return true;
		}
		return false;
	}

	private boolean isReaders(String id, IBaseService service, SysDictModel dict)
			throws Exception {
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel) service.findByPrimaryKey(id);
		boolean reader = false;
		// The reader flag grants read at once; otherwise the user is checked against all readers,
		// and editors still count as readers through isEditors.
		if (categoryModel.getAuthReaderFlag()) {
			reader = true;
		} else {
			reader = UserUtil.checkUserModels(categoryModel.getAuthAllReaders());
		}
		if (reader) {
			return true;
		}
		return isEditors(id, service, dict);
	}

	public ActionForward getPushModels(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmsCommonDataPushUtil.getPushModules(request);
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
