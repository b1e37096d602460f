/*
 * Maintains the permanent and temporary rights lists on documents of any module that the data
 * dictionary can resolve. updateChangeRight swaps one org element for another, or only removes it,
 * across every document of a model. The two setRightPropertyValue overloads do this for the
 * reader/editor lists and for the attachment copy, download and print lists. updateRight
 * overwrites one document's lists from a form by resolving id strings through the org service, and
 * loadRight copies the rights fields of the stored document's converted form into the caller's
 * form. Models and forms may implement one or both rights interfaces, and each part that applies
 * is handled. The application context and sysOrgCoreService must be injected first.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthTmpModel;
import com.selnotix.kmss.sys.right.service.IRightService;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TmpRightServiceImp extends BaseServiceImp implements
		IRightService, ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(TmpRightServiceImp.class);

	/**
	 * Needed to fetch the service bean named by the data dictionary for whichever module the
	 * request names.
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

	/**
	 * Replaces one org element with another across all documents of one model. The element to
	 * remove is always looked up; the replacement is optional.
	 */
	public void updateChangeRight(RequestContext requestContext)
			throws Exception {
		// 模块模型名
		String moduleModelName = requestContext.getParameter("moduleModelName");
		// 被替换的组织元素ID
		String repElementId = requestContext.getParameter("repElementId");
		// 替换成的组织元素ID
		String elementId = requestContext.getParameter("elementId");
		// When elementId is empty, element stays null and the old element is removed from each
		// list without a replacement.
		SysOrgElement repElement = sysOrgCoreService
				.findByPrimaryKey(repElementId);
		SysOrgElement element = null;
		if (StringUtil.isNotNull(elementId)) {
			element = sysOrgCoreService
					.findByPrimaryKey(elementId);
		}
		// Holds the property names the dictionary declares for the model. A rights list is touched
		// only when its name is in this set, so getters of undeclared properties are never called.
		Set propertyNameSet = SysDataDict.getInstance()
				.getModel(moduleModelName).getPropertyMap().keySet();
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance()
						.getModel(moduleModelName).getServiceBean());
		// No where clause is given, so every record of the model is fetched and checked in one
		// pass.
		List datas = baseService.findList(null, null);
		Iterator iter = datas.iterator();
		while (iter.hasNext()) {
			IBaseModel model = (IBaseModel) iter.next();
			// A model that implements both interfaces gets both passes but is saved only once,
			// below.
			if (model instanceof IBaseAuthTmpModel) {
				setRightPropertyValue((IBaseAuthTmpModel) model, propertyNameSet, repElement, element);
			}
			if (model instanceof IExtendAuthTmpModel) {
				setRightPropertyValue((IExtendAuthTmpModel) model, propertyNameSet, repElement, element);
			}
			// Models with neither interface are not saved.
			if (model instanceof IBaseAuthTmpModel || model instanceof IExtendAuthTmpModel) {
				baseService.update(model);
			}
		}

	}

	/**
	 * Each of the four lists follows one rule: only a list that holds repElement is changed.
	 * repElement is removed, then element is added unless it is null or already present. Example:
	 * readers [R,X] with repElement R and element X become [X]; with element Y they become [X,Y].
	 * Lists without R never receive Y.
	 */
	private void setRightPropertyValue(IBaseAuthTmpModel authTmpModel, Set nameSet, SysOrgElement repElement, SysOrgElement element) {
		if (nameSet.contains("authTmpReaders")) {
			if (authTmpModel.getAuthTmpReaders()
					.contains(repElement)) {
				authTmpModel.getAuthTmpReaders()
						.remove(repElement);
				if (element != null && !authTmpModel.getAuthTmpReaders()
				.contains(element)) {
					authTmpModel.getAuthTmpReaders()
							.add(element);
				}
			}
		}
		if (nameSet.contains("authTmpEditors")) {
			if (authTmpModel.getAuthTmpEditors()
					.contains(repElement)) {
				authTmpModel.getAuthTmpEditors()
						.remove(repElement);
				if (element != null && !authTmpModel.getAuthTmpEditors()
				.contains(element)) {
					authTmpModel.getAuthTmpEditors()
							.add(element);
				}
			}
		}
		if (nameSet.contains("authReaders")) {
			if (authTmpModel.getAuthReaders()
					.contains(repElement)) {
				authTmpModel.getAuthReaders()
						.remove(repElement);
				if (element != null && !authTmpModel.getAuthReaders()
				.contains(element)) {
					authTmpModel.getAuthReaders()
							.add(element);
				}
			}
		}
		if (nameSet.contains("authEditors")) {
			if (authTmpModel.getAuthEditors().contains(
					repElement)) {
				authTmpModel.getAuthEditors()
						.remove(repElement);
				if (element != null && !authTmpModel.getAuthEditors()
				.contains(element)) {
					authTmpModel.getAuthEditors()
							.add(element);
				}
			}
		}
	}

	/**
	 * Applies the same remove-then-add rule as the reader/editor overload to the six attachment
	 * lists. The no-copy, no-download and no-print flags are not touched.
	 */
	private void setRightPropertyValue(IExtendAuthTmpModel authTmpModel, Set nameSet, SysOrgElement repElement, SysOrgElement element) {
		if (nameSet.contains("authTmpAttCopys")) {
			if (authTmpModel
					.getAuthTmpAttCopys().contains(
							repElement)) {
				authTmpModel
						.getAuthTmpAttCopys().remove(
								repElement);
				if (element != null && !authTmpModel
						.getAuthTmpAttCopys().contains(
								element)) {
					authTmpModel
							.getAuthTmpAttCopys().add(
									element);
				}
			}
		}
		if (nameSet.contains("authTmpAttDownloads")) {
			if (authTmpModel
					.getAuthTmpAttDownloads().contains(
							repElement)) {
				authTmpModel
						.getAuthTmpAttDownloads().remove(
								repElement);
				if (element != null && !authTmpModel
						.getAuthTmpAttDownloads().contains(
								element)) {
					authTmpModel
							.getAuthTmpAttDownloads().add(
									element);
				}
			}
		}
		if (nameSet.contains("authTmpAttPrints")) {
			if (authTmpModel
					.getAuthTmpAttPrints().contains(
							repElement)) {
				authTmpModel
						.getAuthTmpAttPrints().remove(
								repElement);
				if (element != null && !authTmpModel
						.getAuthTmpAttPrints().contains(
								element)) {
					authTmpModel
							.getAuthTmpAttPrints().add(
									element);
				}
			}
		}
		if (nameSet.contains("authAttCopys")) {
			if (authTmpModel.getAuthAttCopys().contains(
							repElement)) {
				authTmpModel.getAuthAttCopys().remove(
								repElement);
				if (element != null && !authTmpModel
						.getAuthAttCopys().contains(
								element)) {
					authTmpModel.getAuthAttCopys().add(
									element);
				}
			}
		}
		if (nameSet.contains("authAttDownloads")) {
			if (authTmpModel
					.getAuthAttDownloads().contains(
							repElement)) {
				authTmpModel
						.getAuthAttDownloads().remove(
								repElement);
				if (element != null && !authTmpModel
						.getAuthAttDownloads().contains(
								element)) {
					authTmpModel
							.getAuthAttDownloads().add(
									element);
				}
			}
		}
		if (nameSet.contains("authAttPrints")) {
			if (authTmpModel
					.getAuthAttPrints().contains(
							repElement)) {
				authTmpModel
						.getAuthAttPrints().remove(
								repElement);
				if (element != null && !authTmpModel
						.getAuthAttPrints().contains(
								element)) {
					authTmpModel
							.getAuthAttPrints().add(
									element);
				}
			}
		}
	}

	/**
	 * The form's fdId picks the document. The form must implement the rights form interface that
	 * matches each interface the model implements, or the cast fails. The model is saved even when
	 * it implements neither interface.
	 */
	public void updateRight(IExtendForm form,
			RequestContext requestContext) throws Exception {
		// 模块模型名
		String moduleModelName = requestContext.getParameter("moduleModelName");
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance()
						.getModel(moduleModelName).getServiceBean());

		// The model is fetched fresh here, so only the rights fields are taken from the form; its
		// other fields are not applied by this method.
		IBaseModel model = baseService.findByPrimaryKey(form
				.getFdId());
		if (model instanceof IBaseAuthTmpModel) {
			sForm2tModel((IBaseAuthTmpForm) form,
					(IBaseAuthTmpModel) model);
		}
		if (model instanceof IExtendAuthTmpModel) {
			sForm2tModel((IExtendAuthTmpForm) form, (IExtendAuthTmpModel) model);
		}
		baseService.update(model);
	}

	/**
	 * Converts the stored document into a new form, passing null as the target, and copies only
	 * the rights fields onto the caller's form. The caller's form must implement every rights
	 * interface the converted form implements.
	 */
	public void loadRight(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// 模块模型名
		String moduleModelName = requestContext.getParameter("moduleModelName");
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance()
						.getModel(moduleModelName).getServiceBean());
		// 文档id
		String id = requestContext.getParameter("fdId");

		IBaseModel model = baseService.findByPrimaryKey(id);
		IExtendForm sForm = baseService
				.convertModelToForm(null, model, requestContext);

		if (sForm instanceof IBaseAuthTmpForm) {
			sForm2tForm((IBaseAuthTmpForm) sForm,
					(IBaseAuthTmpForm) form);
		}
		if (sForm instanceof IExtendAuthTmpForm) {
			sForm2tForm((IExtendAuthTmpForm) sForm,
					(IExtendAuthTmpForm) form);
		}
	}

	/**
	 * Every list is cleared first, so the form fully replaces the rights: an empty id string
	 * leaves that list empty. Ids may be separated by ';' or ',' with spaces around them, so "a;
	 * b,c" yields a, b and c. Each list is filled in place and then set back onto the model.
	 */
	private void sForm2tModel(IBaseAuthTmpForm sForm,
			IBaseAuthTmpModel tModel) throws Exception {
		tModel.getAuthReaders().clear();
		tModel.getAuthEditors().clear();
		tModel.getAuthTmpReaders().clear();
		tModel.getAuthTmpEditors().clear();

		// 原权限赋权
		if (StringUtil.isNotNull(sForm.getAuthReaderIds())) {
			List rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthReaderIds().split("\\s*[;,]\\s*"));
			List authReaders = tModel.getAuthReaders();
			authReaders.addAll(rtnList);
			tModel.setAuthReaders(authReaders);
		}
		if (StringUtil.isNotNull(sForm.getAuthEditorIds())) {
			List rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthEditorIds().split("\\s*[;,]\\s*"));
			List authEditors = tModel.getAuthEditors();
			authEditors.addAll(rtnList);
			tModel.setAuthEditors(authEditors);
		}
		// 临时权限赋权
		if (StringUtil.isNotNull(sForm.getAuthTmpReaderIds())) {
			List rtnList = sysOrgCoreService
					.findByPrimaryKeys(sForm
							.getAuthTmpReaderIds()
							.split("\\s*[;,]\\s*"));
			List authTmpReaders = tModel.getAuthTmpReaders();
			authTmpReaders.addAll(rtnList);
			tModel.setAuthTmpReaders(authTmpReaders);
		}
		if (StringUtil.isNotNull(sForm.getAuthTmpEditorIds())) {
			List rtnList = sysOrgCoreService
					.findByPrimaryKeys(sForm
							.getAuthTmpEditorIds()
							.split("\\s*[;,]\\s*"));
			List authTmpEditors = tModel.getAuthTmpEditors();
			authTmpEditors.addAll(rtnList);
			tModel.setAuthTmpEditors(authTmpEditors);
		}
	}

	/**
	 * Works like the reader/editor overload for the six attachment lists, then sets the six flags.
	 */
	private void sForm2tModel(IExtendAuthTmpForm sForm,
			IExtendAuthTmpModel tModel) throws Exception {
		tModel.getAuthAttCopys().clear();
		tModel.getAuthAttDownloads().clear();
		tModel.getAuthAttPrints().clear();
		tModel.getAuthTmpAttCopys().clear();
		tModel.getAuthTmpAttDownloads().clear();
		tModel.getAuthTmpAttPrints().clear();
		// 原权限赋权
		if (StringUtil.isNotNull(sForm.getAuthAttCopyIds())) {
			List rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthAttCopyIds().split("\\s*[;,]\\s*"));
			List authAttCopys = tModel.getAuthAttCopys();
			authAttCopys.addAll(rtnList);
			tModel.setAuthAttCopys(authAttCopys);
		}
		if (StringUtil.isNotNull(sForm.getAuthAttDownloadIds())) {
			List rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthAttDownloadIds().split("\\s*[;,]\\s*"));
			List authAttDownloads = tModel.getAuthAttDownloads();
			authAttDownloads.addAll(rtnList);
			tModel.setAuthAttDownloads(authAttDownloads);
		}
		if (StringUtil.isNotNull(sForm.getAuthAttPrintIds())) {
			List rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthAttPrintIds().split("\\s*[;,]\\s*"));
			List authAttPrints = tModel.getAuthAttPrints();
			authAttPrints.addAll(rtnList);
			tModel.setAuthAttPrints(authAttPrints);
		}

		// 临时权限赋权
		if (StringUtil.isNotNull(sForm.getAuthTmpAttCopyIds())) {
			List rtnList = sysOrgCoreService
					.findByPrimaryKeys(sForm
							.getAuthTmpAttCopyIds()
							.split("\\s*[;,]\\s*"));
			List authTmpAttCopys = tModel
					.getAuthTmpAttCopys();
			authTmpAttCopys.addAll(rtnList);
			tModel.setAuthTmpAttCopys(authTmpAttCopys);
		}
		if (StringUtil.isNotNull(sForm
				.getAuthTmpAttDownloadIds())) {
			List rtnList = sysOrgCoreService
					.findByPrimaryKeys(sForm
							.getAuthTmpAttDownloadIds()
							.split("\\s*[;,]\\s*"));
			List authTmpAttDownloads = tModel
					.getAuthTmpAttDownloads();
			authTmpAttDownloads.addAll(rtnList);
			tModel.setAuthTmpAttDownloads(authTmpAttDownloads);
		}
		if (StringUtil.isNotNull(sForm.getAuthTmpAttPrintIds())) {
			List rtnList = sysOrgCoreService
					.findByPrimaryKeys(sForm
							.getAuthTmpAttPrintIds()
							.split("\\s*[;,]\\s*"));
			List authTmpAttPrints = tModel
					.getAuthTmpAttPrints();
			authTmpAttPrints.addAll(rtnList);
			tModel.setAuthTmpAttPrints(authTmpAttPrints);
		}

		// 单选按钮数据
		tModel.setAuthAttNocopy(
				new Boolean("1".equals(sForm.getAuthAttNocopy())));
		// Only the exact string "1" makes a flag true. A null, "0" or any other value makes it
		// false.
		tModel.setAuthAttNodownload(new Boolean(
				"1".equals(sForm.getAuthAttNodownload())));
		tModel.setAuthAttNoprint(
				new Boolean("1".equals(sForm.getAuthAttNoprint())));
		tModel.setAuthTmpAttNocopy(new Boolean(
				"1".equals(sForm.getAuthTmpAttNocopy())));
		tModel.setAuthTmpAttNodownload(new Boolean(
				"1".equals(sForm.getAuthTmpAttNodownload())));
		tModel.setAuthTmpAttNoprint(new Boolean(
				"1".equals(sForm.getAuthTmpAttNoprint())));
	}

	/**
	 * Copies the id and name strings of the four lists unchanged, plus fdId so the target form
	 * refers to the same document. No other form fields are copied.
	 */
	private void sForm2tForm(IBaseAuthTmpForm sForm,
			IBaseAuthTmpForm tForm) {
		tForm.setFdId(sForm.getFdId());
		// 临时权限赋权
		tForm.setAuthTmpReaderIds(sForm.getAuthTmpReaderIds());
		tForm.setAuthTmpReaderNames(sForm.getAuthTmpReaderNames());
		tForm.setAuthTmpEditorIds(sForm.getAuthTmpEditorIds());
		tForm.setAuthTmpEditorNames(sForm.getAuthTmpEditorNames());

		// 原权限赋权
		tForm.setAuthReaderIds(sForm.getAuthReaderIds());
		tForm.setAuthReaderNames(sForm.getAuthReaderNames());
		tForm.setAuthEditorIds(sForm.getAuthEditorIds());
		tForm.setAuthEditorNames(sForm.getAuthEditorNames());
	}

	/**
	 * Copies the ids and names of the six attachment lists along with the six flag values. The
	 * flags are passed on as the strings the source form holds, without conversion.
	 */
	private void sForm2tForm(IExtendAuthTmpForm sForm,
			IExtendAuthTmpForm tForm) {
		tForm.setFdId(sForm.getFdId());
		// 临时权限赋权
		tForm.setAuthTmpAttCopyIds(sForm.getAuthTmpAttCopyIds());
		tForm.setAuthTmpAttCopyNames(sForm.getAuthTmpAttCopyNames());
		tForm.setAuthTmpAttDownloadIds(sForm.getAuthTmpAttDownloadIds());
		tForm
				.setAuthTmpAttDownloadNames(sForm.getAuthTmpAttDownloadNames());
		tForm.setAuthTmpAttPrintIds(sForm.getAuthTmpAttPrintIds());
		tForm.setAuthTmpAttPrintNames(sForm.getAuthTmpAttPrintNames());

		// 单选按钮
		tForm.setAuthTmpAttNocopy(sForm.getAuthTmpAttNocopy());
		tForm.setAuthTmpAttNodownload(sForm.getAuthTmpAttNodownload());
		tForm.setAuthTmpAttNoprint(sForm.getAuthTmpAttNoprint());

		// 原权限赋权
		tForm.setAuthAttCopyIds(sForm.getAuthAttCopyIds());
		tForm.setAuthAttCopyNames(sForm.getAuthAttCopyNames());
		tForm.setAuthAttDownloadIds(sForm.getAuthAttDownloadIds());
		tForm.setAuthAttDownloadNames(sForm.getAuthAttDownloadNames());
		tForm.setAuthAttPrintIds(sForm.getAuthAttPrintIds());
		tForm.setAuthAttPrintNames(sForm.getAuthAttPrintNames());

		// 单选按钮
		tForm.setAuthAttNocopy(sForm.getAuthAttNocopy());
		tForm.setAuthAttNodownload(sForm.getAuthAttNodownload());
		tForm.setAuthAttNoprint(sForm.getAuthAttNoprint());
	}

}
