/*
 * Fills an edit form's permission fields from a permission template, and gives models a default
 * authorization area before saving. initFormSetting converts the template model to a template form
 * through the service bean that the data dictionary names for that model class. It then passes
 * that form to one or both copyTemplateToForm overloads. Each overload resolves the template's org
 * ids into concrete people for the current user and writes back ";"-joined ids and names. save
 * only sets an area on area-aware models that still lack one, preferring the creator's default
 * area over the current user's area. Every bean lookup goes through the Spring context, so
 * setApplicationContext must run before any other method.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthDefaultAreaService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthForm;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthForm;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthTmpModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RightCoreServiceImp extends BaseCoreOuterServiceImp implements
		ICoreOuterService, ApplicationContextAware {
	private static final Logger logger = LoggerFactory
			.getLogger(RightCoreServiceImp.class);

	/**
	 * Set by Spring through setApplicationContext; every bean lookup in this class uses it,
	 * including the lazily cached base DAO.
	 */
	private ApplicationContext applicationContext;

	@Override
    public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/*
	 * 加载权限模板的信息到表单中
	 */
	@Override
	public void initFormSetting(IExtendForm form, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		// Work proceeds only for a matching pair: a base auth form with a base auth template, or
		// an extended auth form with an extended auth template. Any other pairing returns with the
		// form untouched, and so does a null template, since instanceof is false for null.
		if (!(form instanceof IBaseAuthForm)
				|| !(settingModel instanceof IBaseAuthTmpModel)) {
			if (!(form instanceof IExtendAuthForm)
					|| !(settingModel instanceof IExtendAuthTmpModel)) {
				return;
			}
		}
		if (settingModel == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模板信息不存在，忽略加载操作"); //$NON-NLS-1$
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("加载模板权限信息到表单中"); //$NON-NLS-1$
		}
		// The service bean is found by the template model's class name in the data dictionary. The
		// template's own service then builds a fresh template form, because no existing form is
		// passed in.
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance()
						.getModel(ModelUtil.getModelClassName(settingModel))
						.getServiceBean());
		IExtendForm templateForm = baseService.convertModelToForm(null,
				settingModel, requestContext);
		// The two checks are independent, so a template form implementing both interfaces fills
		// the reader/editor fields and the attachment fields in one call.
		if (templateForm instanceof IBaseAuthTmpForm) {
			copyTemplateToForm((IBaseAuthTmpForm) templateForm,
					(IBaseAuthForm) form);
		}
		if (templateForm instanceof IExtendAuthTmpForm) {
			copyTemplateToForm((IExtendAuthTmpForm) templateForm,
					(IExtendAuthForm) form);
		}
	}

	/**
	 * 将模板表单的权限拷贝到主表表单中
	 * 
	 * @param mainForm
	 * @param templateForm
	 */
	private void copyTemplateToForm(IBaseAuthTmpForm templateForm,
			IBaseAuthForm mainForm) throws Exception {
		// Looked up from the context on each call rather than injected.
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) applicationContext
				.getBean("sysOrgCoreService");

		// 可阅读者
		String tmpAuths = templateForm.getAuthTmpReaderIds();
		List list = new ArrayList();
		// The set removes duplicates after role resolution: if resolution yields the same element
		// twice, it is kept once. Being a HashSet, it does not keep the template's order. It is
		// cleared and reused for the editor list below.
		Set orgSet = new HashSet();
		if (StringUtil.isNotNull(tmpAuths)) {
			// Template ids are ";"-separated, so "id1;id2" becomes two keys. The found elements
			// are resolved by parseSysOrgRole against the current user's org element, so the
			// result depends on who is loading the form.
			List tmpList = sysOrgCoreService.findByPrimaryKeys(tmpAuths
					.split(";"));// 模板中所有可阅读者
			List orgList = sysOrgCoreService.parseSysOrgRole(tmpList,
					sysOrgCoreService.findByPrimaryKey(UserUtil.getUser()
							.getFdId()));// 解析后的可阅读人员
			orgSet.addAll(orgList);
			list.addAll(orgSet);
		}

		if (list != null && !list.isEmpty()) {
			// joinProperty is given the property pair "fdId:deptLevelNames" and ";" as separator.
			// Index 0 of the result goes to the id field and index 1 to the name field.
			String[] orgArray = ArrayUtil.joinProperty(list,
					"fdId:deptLevelNames", ";", Boolean.TRUE);
			mainForm.setAuthReaderIds(orgArray[0]);
			mainForm.setAuthReaderNames(orgArray[1]);
		} else {
			// A missing or empty template value, or one that resolves to nobody, clears both
			// fields rather than leaving earlier values on the form.
			mainForm.setAuthReaderIds(null);
			mainForm.setAuthReaderNames(null);
		}
		// 可编辑者
		String tmpEditAuths = templateForm.getAuthTmpEditorIds();
		List editList = new ArrayList();
		if (StringUtil.isNotNull(tmpEditAuths)) {
			List tmpEditList = sysOrgCoreService.findByPrimaryKeys(tmpEditAuths
					.split(";"));// 模板中所有可编辑者
			List orgList = sysOrgCoreService.parseSysOrgRole(tmpEditList,
					sysOrgCoreService.findByPrimaryKey(UserUtil.getUser()
							.getFdId()));// 解析后的可编辑人员
			// Without this clear, resolved readers would carry into the editor list.
			orgSet.clear();// 使用前先清空的Set
			orgSet.addAll(orgList);
			editList.addAll(orgSet);
		}
		if (editList != null && !editList.isEmpty()) {
			String[] orgEditArray = ArrayUtil.joinProperty(editList,
					"fdId:deptLevelNames", ";", Boolean.TRUE);
			mainForm.setAuthEditorIds(orgEditArray[0]);
			mainForm.setAuthEditorNames(orgEditArray[1]);
		} else {
			mainForm.setAuthEditorIds(null);
			mainForm.setAuthEditorNames(null);
		}

		mainForm.setAuthChangeReaderFlag(templateForm.getAuthChangeReaderFlag());
		mainForm.setAuthChangeEditorFlag(templateForm.getAuthChangeEditorFlag());
		// A template that never set the RBP flag yields "true" on the form. Any non-null value,
		// including "false", is copied as it is.
		if (templateForm.getAuthRBPFlag() == null) {// 默认true
			mainForm.setAuthRBPFlag("true");
		} else {
			mainForm.setAuthRBPFlag(templateForm.getAuthRBPFlag());
		}
	}

	/**
	 * 将模板表单的权限拷贝到主表表单中
	 * 
	 * @param mainForm
	 * @param templateForm
	 */
	private void copyTemplateToForm(IExtendAuthTmpForm templateForm,
			IExtendAuthForm mainForm) throws Exception {
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) applicationContext
				.getBean("sysOrgCoreService");

		// 附件拷贝者
		String tmpCopyAuths = templateForm.getAuthTmpAttCopyIds();
		List copyList = new ArrayList();
		// One set serves all three attachment lists and is cleared before each later reuse, so
		// members of one list never appear in the next.
		Set orgSet = new HashSet();
		if (StringUtil.isNotNull(tmpCopyAuths)) {
			// Same resolution as for readers and editors: split the ids on ";", look them up,
			// parse roles against the current user, then drop duplicates.
			List tmpCopyList = sysOrgCoreService.findByPrimaryKeys(tmpCopyAuths
					.split(";"));// 模板中所有附件拷贝者
			List orgList = sysOrgCoreService.parseSysOrgRole(tmpCopyList,
					sysOrgCoreService.findByPrimaryKey(UserUtil.getUser()
							.getFdId()));// 解析后的附件拷贝人员
			orgSet.addAll(orgList);
			copyList.addAll(orgSet);
		}

		if (copyList != null && !copyList.isEmpty()) {
			String[] orgCopyArray = ArrayUtil.joinProperty(copyList,
					"fdId:deptLevelNames", ";", Boolean.TRUE);
			mainForm.setAuthAttCopyIds(orgCopyArray[0]);
			mainForm.setAuthAttCopyNames(orgCopyArray[1]);
		} else {
			// Empty or unresolved template values clear both the ids and the names.
			mainForm.setAuthAttCopyIds(null);
			mainForm.setAuthAttCopyNames(null);
		}
		// 附件下载者
		String tmpDownloadAuths = templateForm.getAuthTmpAttDownloadIds();
		List downloadList = new ArrayList();
		if (StringUtil.isNotNull(tmpDownloadAuths)) {
			List tmpDownloadList = sysOrgCoreService
					.findByPrimaryKeys(tmpDownloadAuths.split(";"));// 模板中所有附件下载者
			List orgList = sysOrgCoreService.parseSysOrgRole(tmpDownloadList,
					sysOrgCoreService.findByPrimaryKey(UserUtil.getUser()
							.getFdId()));// 解析后的附件下载人员
			orgSet.clear();// 使用前先清空的Set
			orgSet.addAll(orgList);
			downloadList.addAll(orgSet);
		}
		if (downloadList != null && !downloadList.isEmpty()) {
			String[] orgdownloadArray = ArrayUtil.joinProperty(downloadList,
					"fdId:deptLevelNames", ";", Boolean.TRUE);
			mainForm.setAuthAttDownloadIds(orgdownloadArray[0]);
			mainForm.setAuthAttDownloadNames(orgdownloadArray[1]);
		} else {
			mainForm.setAuthAttDownloadIds(null);
			mainForm.setAuthAttDownloadNames(null);
		}

		// 附件打印者
		String tmpPrintAuths = templateForm.getAuthTmpAttPrintIds();
		List printList = new ArrayList();
		if (StringUtil.isNotNull(tmpPrintAuths)) {
			List tmpPrintList = sysOrgCoreService.findByPrimaryKeys(tmpPrintAuths
					.split(";"));// 模板中所有附件打印者
			List orgList = sysOrgCoreService.parseSysOrgRole(tmpPrintList,
					sysOrgCoreService.findByPrimaryKey(UserUtil.getUser()
							.getFdId()));// 解析后的附件打印人员
			orgSet.clear();// 使用前先清空的Set
			orgSet.addAll(orgList);
			printList.addAll(orgSet);
		}
		if (printList != null && !printList.isEmpty()) {
			String[] orgprintArray = ArrayUtil.joinProperty(printList,
					"fdId:deptLevelNames", ";", Boolean.TRUE);
			mainForm.setAuthAttPrintIds(orgprintArray[0]);
			mainForm.setAuthAttPrintNames(orgprintArray[1]);
		} else {
			mainForm.setAuthAttPrintIds(null);
			mainForm.setAuthAttPrintNames(null);
		}

		// Unlike the lists, these three flags and the change-attachment setting are copied
		// directly with no default, so a null in the template stays null on the form.
		mainForm.setAuthAttNocopy(templateForm.getAuthTmpAttNocopy());
		mainForm.setAuthAttNodownload(templateForm.getAuthTmpAttNodownload());
		mainForm.setAuthAttNoprint(templateForm.getAuthTmpAttNoprint());
		mainForm.setAuthChangeAtt(templateForm.getAuthChangeAtt());

	}
	/**
	 * Cached after the first getBaseDao call, which resolves it from the context by bean name.
	 */
	private IBaseDao baseDao;
	private IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) applicationContext.getBean("KmssBaseDao");
		}
		return baseDao;
	}
	/**
	 * Only fills in the authorization area on the model. Nothing changes when areas are disabled,
	 * when the model is not area-aware, or when it already has an area.
	 */
	protected void save(IBaseModel model) throws Exception {
		if(ISysAuthConstant.IS_AREA_ENABLED
				&& model instanceof ISysAuthAreaModel){
			ISysAuthAreaModel authAreaModel = (ISysAuthAreaModel)model;
			if (authAreaModel.getAuthArea() == null) {
				// The creator's default area wins. When one is found it is set, and the method
				// returns before the fallback.
				if(authAreaModel instanceof BaseCreateInfoModel) {
					SysOrgPerson docCreator = ((BaseCreateInfoModel) authAreaModel).getDocCreator();
					if (docCreator != null) {
						ISysAuthDefaultAreaService service = (ISysAuthDefaultAreaService) SpringBeanUtil
								.getBean("sysAuthDefaultAreaService");
						SysAuthDefaultArea authDefArea = service.findValue(docCreator.getFdId());
						if (authDefArea != null) {
							authAreaModel.setAuthArea(authDefArea.getAuthArea());
							return;
						}
					}
				}
				// Reached when the model is not a BaseCreateInfoModel, has no creator, or its
				// creator has no default area. The area is then loaded by the current KMSS user's
				// area id and set on the model.
				IBaseDao dao = getBaseDao();
				String id = UserUtil.getKMSSUser().getAuthAreaId();
				SysAuthArea authArea = (SysAuthArea)dao.findByPrimaryKey(id, SysAuthArea.class, false);
				authAreaModel.setAuthArea(authArea);
			}
		}
	}
}
