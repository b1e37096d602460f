/*
 * Applies one batch reader-permission change across the documents of a module.
 * updateBatchChangeRight turns the request parameters into organization elements and an HQL where
 * clause. It loads the matching records through the service bean that the data dictionary names
 * for the module, adds the elements to or removes them from each record's readers, and saves each
 * record. It also builds an HTML list of links to those records. When at least one record was
 * processed, that list is sent as a notification to the same elements.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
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

/**
 * 重构过程：编辑时的设置权限，以及文档的批量权限调整
 * 
 *
 */
public class BatchChangeRightServiceImp implements IBatchChangeRightService,
		ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(BatchChangeRightServiceImp.class);

	private ApplicationContext applicationContext;

	private ISysOrgCoreService sysOrgCoreService = null;
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		return sysNotifyMainCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	public void updateBatchChangeRight(RequestContext requestContext)
			throws Exception {
		String moduleModelName = requestContext
				.getParameter("moduleModelName");
		String elementIds = requestContext.getParameter("elementIds");
		String fdIds = requestContext.getParameter("fdIds");
		String fdNotifyType = requestContext.getParameter("fdNotifyType");
		// 编辑界面 扩展参数
		String fdTmpId = requestContext.getParameter("fdId");
		// 1:添加；2:移除
		String fdOperationType = requestContext
				.getParameter("fdOperationType");
		String fdSubjectKeyword = requestContext
				.getParameter("fdSubjectKeyword");
		String fdCategoryId = requestContext.getParameter("fdCategoryId");// 分类ID

		StringBuffer whereBlock = new StringBuffer();
		// 处理对象
		String[] elementId = null;
		List element = new ArrayList();
		// elementIds is split on semicolons while fdIds below is split on commas; each element id
		// is looked up one by one through the organization service.
		if (StringUtil.isNotNull(elementIds)) {
			elementId = elementIds.split(";");
			for (int i = 0; i < elementId.length; i++) {
				SysOrgElement orgElement = sysOrgCoreService
						.findByPrimaryKey(elementId[i]);
				element.add(orgElement);// 查询处理对象
			}
		}
		if (StringUtil.isNotNull(fdIds)) {
			String[] fdId = fdIds.split(",");
			// Builds one parenthesized OR group, e.g. fdIds "a,b" gives (fdId='a' or fdId='b');
			// the separator is skipped after the last id.
			whereBlock.append("(");
			for (int i = 0; i < fdId.length; i++) {
				whereBlock.append("fdId=");
				whereBlock.append("'" + escapeHqlValue(fdId[i]) + "'");
				if (fdId.length - i > 1) {
					whereBlock.append(" or ");
				}
			}
			whereBlock.append(")");
		}

		if (StringUtil.isNotNull(fdCategoryId)) {
			if (whereBlock.length() > 0) {
				whereBlock.append(" and ");
			}
			// Uses the first dictionary property whose name contains Template, e.g. docTemplate,
			// so fdCategoryId c adds docTemplate.docCategory='c', joined by and when a clause
			// already precedes it.
			whereBlock.append(getForeignalKeyName(moduleModelName, "Template"));
			whereBlock.append(".docCategory='" + escapeHqlValue(fdCategoryId) + "'");
		}

		// 编辑界面 扩展参数
		if (StringUtil.isNotNull(fdTmpId)) {
			if (whereBlock.length() > 0) {
				whereBlock.append(" and ");
			}
			whereBlock.append(getForeignalKeyName(moduleModelName, "Template")
					+ "='" + escapeHqlValue(fdTmpId) + "'");
		}
		// The service bean name comes from the data dictionary entry for moduleModelName, so the
		// module must be registered there.
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance()
						.getModel(moduleModelName)
						.getServiceBean());
		List datas = baseService.findList(whereBlock.toString(), null);
		boolean flag = false;// 标记是否有文档
		StringBuffer content = new StringBuffer();// 提醒内容
		for (int i = 0; i < datas.size(); i++) {
			IBaseModel model = (IBaseModel) datas.get(i);
			// Records that do not implement IBaseAuthModel are skipped entirely: they are not
			// changed, saved, linked or counted for the notification.
			if (model instanceof IBaseAuthModel) {

				// fdIds或主题关键字为空，或主题包含关键字时，直接按操作类型处理
				if (StringUtil.isNull(fdIds)
						|| StringUtil.isNull(fdSubjectKeyword)
						|| ((IBaseAuthModel) model).getDocSubject().indexOf(
								fdSubjectKeyword) > -1) {
					// Operation type 1 adds readers and 2 removes them; any other value leaves
					// readers unchanged, yet the record is still linked, saved and counted below.
					if ("1".equalsIgnoreCase(fdOperationType)) {
						setReaderRightForDoc((IBaseAuthModel) model, element);
					} else if ("2".equalsIgnoreCase(fdOperationType)) {
						deleteReaderRightForDoc((IBaseAuthModel) model, element);
					}
				} // 添加或移除 fdIds里所定义的记录
				else if (StringUtil.isNotNull(fdIds)) {
					if ("1".equalsIgnoreCase(fdOperationType)) {
						setReaderRightForDoc((IBaseAuthModel) model, element);
					} else if ("2".equalsIgnoreCase(fdOperationType)) {
						deleteReaderRightForDoc((IBaseAuthModel) model, element);
					}
				}
				// Each link's URL comes from ModelUtil and is formatted by StringUtil.formatUrl;
				// the subject is XML-escaped before it goes into the HTML.
				content.append("<a href='");
				content.append(StringUtil.formatUrl(ModelUtil
						.getModelUrl(model)));
				content.append("'>");
				content.append(StringUtil.XMLEscape(((IBaseAuthModel) model).getDocSubject()));
				content.append("</a>");
				content.append("<br />");
				// Saves through the module's DAO inside the loop, one update per record.
				baseService.getBaseDao().update(model);
				flag = true;
			}
		}
		// When no auth records matched, no notification is sent.
		if (flag) {
			sendNotifyOnBatchChangeRight(fdNotifyType, element, content
					.toString());
		}
	}

	/**
	 * 转义HQL字符串字面量中的单引号
	 */
	private static String escapeHqlValue(String value) {
		// Doubles each single quote so the value stays inside its quoted literal, e.g. O'Neil
		// becomes O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private String getForeignalKeyName(String modelName, String key) {
		String name = "";
		/*
		 * 从字典中找到包含关键字的属性名
		 */
		List propertyList = SysDataDict.getInstance().getModel(
				modelName).getPropertyList();
		for (int i = 0; i < propertyList.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) propertyList
					.get(i);
			String tmp = property.getName();
			// An indexOf greater than 0 requires the key to follow at least one character, so a
			// property named exactly Template does not match; if nothing matches, the result is an
			// empty string.
			if (tmp.indexOf(key) > 0) {
				name = tmp;
				break;
			}
		}
		return name;
	}

	private void sendNotifyOnBatchChangeRight(String fdNotifyType, List element,
			String content) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("sys-right:right.batchChangeRight.notify");
		notifyContext.setKey("batchChangeRightKey");
		notifyContext.setFlag(2);// 不带主题
		notifyContext.setNotifyType(fdNotifyType);
		// 提醒对象，以处理者为准
		List targets = new ArrayList();
		targets.addAll(element);
		notifyContext.setNotifyTarget(targets);

		notifyContext.setContent(content);
		// Sent without a main model, so null is passed for it and for the last argument.
		sysNotifyMainCoreService.sendNotify(null, notifyContext, null);
	}

	/**
	 * 批量移除阅读权限
	 * 
	 * @param authModel
	 * @param element
	 */
	private void deleteReaderRightForDoc(IBaseAuthModel authModel,
			List element) {
		if (element != null && !element.isEmpty()) {
			// removeAll runs only when the readers share at least one element with the list.
			if (!Collections.disjoint(authModel.getAuthReaders(), element)) {
				authModel.getAuthReaders().removeAll(element);
			}
		}
	}

	/**
	 * 批量添加阅读权限
	 * 
	 * @param authModel
	 * @param element
	 */
	private void setReaderRightForDoc(IBaseAuthModel authModel, List element) {
		if (element != null && !element.isEmpty()) {
			// When the readers already hold every element, nothing is added; otherwise the whole
			// list goes to addAll, including elements already present.
			if (!authModel.getAuthReaders().containsAll(element)) {
				authModel.getAuthReaders().addAll(element);
			}
		}
	}

}
