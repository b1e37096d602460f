/*
 * Keeps permission lists on module records in line with forms, and replaces one org element across
 * a whole module. Each public method finds the module's service bean through the data dictionary,
 * using the "moduleModelName" request parameter. Paired overloads handle base auth data (readers,
 * editors) and extended attachment data (copy, download, print); a model or form implementing both
 * interfaces gets both. updateRight writes form ids into the stored model, and loadRight copies a
 * freshly converted form's permission fields into the caller's form. updateChangeRight walks every
 * record of the module, and the org service must be injected through setSysOrgCoreService before
 * any of these run.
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
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthForm;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthForm;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthModel;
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

public class RightServiceImp extends BaseServiceImp implements
		IRightService, ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(RightServiceImp.class);

	private ApplicationContext applicationContext;

	/**
	 * Injected through setSysOrgCoreService; every id-to-element lookup in this class uses it.
	 */
	private ISysOrgCoreService sysOrgCoreService = null;

	@Override
    public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
    public void updateChangeRight(RequestContext requestContext)
			throws Exception {
		// The request names the module, the element to replace (repElementId) and its replacement
		// (elementId). An empty elementId leaves element null, so the old element is only removed.
		String moduleModelName = requestContext
				.getParameter("moduleModelName");//$NON-NLS-1$
		String repElementId = requestContext.getParameter("repElementId");//$NON-NLS-1$
		String elementId = requestContext
				.getParameter("elementId");//$NON-NLS-1$
		SysOrgElement repElement = sysOrgCoreService
				.findByPrimaryKey(repElementId);
		SysOrgElement element = null;
		if (StringUtil.isNotNull(elementId))
			element = sysOrgCoreService
					.findByPrimaryKey(elementId);
		// The module's declared property names, used below to skip list properties the model does
		// not define.
		Set propertyNameSet = SysDataDict.getInstance().getModel(
				moduleModelName).getPropertyMap().keySet();

		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance().getModel(moduleModelName)
						.getServiceBean());
		// Loads every record of the module with no filter and checks each one in memory.
		List datas = baseService.findList(null, null);
		Iterator iter = datas.iterator();
		while (iter.hasNext()) {
			IBaseModel model = (IBaseModel) iter.next();
			if (model instanceof IBaseAuthModel) {
				setRightPropertyValue((IBaseAuthModel) model, propertyNameSet,
						repElement, element);
			}
			if (model instanceof IExtendAuthModel) {
				setRightPropertyValue(
						(IExtendAuthModel) model,
						propertyNameSet, repElement, element);
			}
			// Every auth-capable record is updated, whether or not any list changed.
			if (model instanceof IBaseAuthModel || model instanceof IExtendAuthModel) {
				baseService.update(model);
			}
		}
	}

	/**
	 * Replaces repElement only in lists that contain it. Readers [A, B] with rep A and element C
	 * become [B, C]; with element B they become [B], because an element already present is not
	 * added twice. Property names are checked first, so a list the model does not declare is never
	 * read.
	 */
	@SuppressWarnings("unchecked")
	private void setRightPropertyValue(IBaseAuthModel authModel, Set nameSet,
			SysOrgElement repElement, SysOrgElement element) {
		if ((nameSet.contains("authReaders")) && (authModel.getAuthReaders().contains(repElement))) {//$NON-NLS-1$
			authModel.getAuthReaders().remove(repElement);
			if ((element != null)
					&& (!authModel.getAuthReaders().contains(element))) {
				authModel.getAuthReaders().add(element);
			}
		}
		if ((nameSet.contains("authEditors")) && (authModel.getAuthEditors().contains(repElement))) {//$NON-NLS-1$
			authModel.getAuthEditors().remove(repElement);
			if ((element != null)
					&& (!authModel.getAuthEditors().contains(element)))
				authModel.getAuthEditors().add(element);
		}
	}

	/**
	 * Applies the same replacement rule to the copy, download and print attachment lists.
	 */
	@SuppressWarnings("unchecked")
	private void setRightPropertyValue(
			IExtendAuthModel authModel, Set nameSet,
			SysOrgElement repElement, SysOrgElement element) {
		if ((nameSet.contains("authAttCopys")) && (authModel.getAuthAttCopys().contains(repElement))) {//$NON-NLS-1$
			authModel.getAuthAttCopys().remove(repElement);
			if ((element != null)
					&& (!authModel.getAuthAttCopys().contains(element))) {
				authModel.getAuthAttCopys().add(element);
			}
		}
		if ((nameSet.contains("authAttDownloads")) && (authModel.getAuthAttDownloads().contains(repElement))) {//$NON-NLS-1$
			authModel.getAuthAttDownloads().remove(repElement);
			if ((element != null)
					&& (!authModel.getAuthAttDownloads().contains(element)))
				authModel.getAuthAttDownloads().add(element);
		}

		if ((nameSet.contains("authAttPrints")) && (authModel.getAuthAttPrints().contains(repElement))) {//$NON-NLS-1$
			authModel.getAuthAttPrints().remove(repElement);
			if ((element != null)
					&& (!authModel.getAuthAttPrints().contains(element)))
				authModel.getAuthAttPrints().add(element);
		}
	}

	/**
	 * Loads the stored record by the form's fdId, overwrites its permission lists from the form
	 * and saves it through the module's service.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void updateRight(IExtendForm form,
			RequestContext requestContext) throws Exception {
		String moduleModelName = requestContext
				.getParameter("moduleModelName");//$NON-NLS-1$
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance().getModel(moduleModelName)
						.getServiceBean());
		IBaseModel model = baseService.findByPrimaryKey(form
				.getFdId());
		if (model instanceof IBaseAuthModel) {
			sForm2tModel((IBaseAuthForm) form, (IBaseAuthModel) model);
		}
		if (model instanceof IExtendAuthModel) {
			sForm2tModel((IExtendAuthForm) form,
					(IExtendAuthModel) model);
		}
		baseService.update(model);
	}

	/**
	 * Builds a form from the record named by the "fdId" request parameter. It then copies that
	 * form's permission fields and fdId into the given form, leaving the given form's other fields
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void loadRight(IExtendForm form,
			RequestContext requestContext) throws Exception {
		String moduleModelName = requestContext
				.getParameter("moduleModelName");//$NON-NLS-1$
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(SysDataDict.getInstance().getModel(moduleModelName)
						.getServiceBean());
		String id = requestContext.getParameter("fdId");//$NON-NLS-1$
		IBaseModel model = baseService.findByPrimaryKey(id);
		IExtendForm sForm = baseService
				.convertModelToForm(null, model, requestContext);
		if (sForm instanceof IBaseAuthForm) {
			sForm2tForm((IBaseAuthForm) sForm, (IBaseAuthForm) form);
		}
		if (sForm instanceof IExtendAuthForm)
			sForm2tForm(
					(IExtendAuthForm) sForm,
					(IExtendAuthForm) form);
	}

	/**
	 * The lists are cleared first, so an empty id string leaves a list empty rather than keeping
	 * old members. Ids may be separated by ";" or "," with spaces around them: "a ; b,c" gives the
	 * keys a, b and c.
	 */
	@SuppressWarnings("unchecked")
	private void sForm2tModel(IBaseAuthForm sForm, IBaseAuthModel tModel)
			throws Exception {
		tModel.getAuthReaders().clear();
		tModel.getAuthEditors().clear();
		List rtnList;
		if (StringUtil.isNotNull(sForm.getAuthReaderIds())) {
			rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthReaderIds().split("\\s*[;,]\\s*"));
			List authReaders = tModel.getAuthReaders();
			authReaders.addAll(rtnList);
			tModel.setAuthReaders(authReaders);
		}
		if (StringUtil.isNotNull(sForm.getAuthEditorIds())) {
			rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthEditorIds().split("\\s*[;,]\\s*"));
			List authEditors = tModel.getAuthEditors();
			authEditors.addAll(rtnList);
			tModel.setAuthEditors(authEditors);
		}
	}

	@SuppressWarnings("unchecked")
	private void sForm2tModel(
			IExtendAuthForm sForm,
			IExtendAuthModel tModel)
			throws Exception {
		tModel.getAuthAttCopys().clear();
		tModel.getAuthAttDownloads().clear();
		tModel.getAuthAttPrints().clear();
		List rtnList;
		if (StringUtil.isNotNull(sForm.getAuthAttCopyIds())) {
			rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthAttCopyIds().split("\\s*[;,]\\s*"));
			List authAttCopys = tModel.getAuthAttCopys();
			authAttCopys.addAll(rtnList);
			tModel.setAuthAttCopys(authAttCopys);
		}
		if (StringUtil.isNotNull(sForm.getAuthAttDownloadIds())) {
			rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthAttDownloadIds().split("\\s*[;,]\\s*"));
			List authAttDownloads = tModel.getAuthAttDownloads();
			authAttDownloads.addAll(rtnList);
			tModel.setAuthAttDownloads(authAttDownloads);
		}
		if (StringUtil.isNotNull(sForm.getAuthAttPrintIds())) {
			rtnList = sysOrgCoreService.findByPrimaryKeys(sForm
					.getAuthAttPrintIds().split("\\s*[;,]\\s*"));
			List authAttPrints = tModel.getAuthAttPrints();
			authAttPrints.addAll(rtnList);
			tModel.setAuthAttPrints(authAttPrints);
		}
		// Each flag becomes true only for the exact string "1"; null, "0", "true" or any other
		// value gives false.
		tModel.setAuthAttNocopy(new Boolean("1".equals(sForm
				.getAuthAttNocopy())));
		tModel.setAuthAttNodownload(new Boolean("1".equals(sForm
				.getAuthAttNodownload())));
		tModel.setAuthAttNoprint(new Boolean("1".equals(sForm
				.getAuthAttNoprint())));
	}

	/**
	 * A plain copy of the id and name strings, with no lookups or conversion.
	 */
	private void sForm2tForm(IBaseAuthForm sForm, IBaseAuthForm tForm) {
		tForm.setFdId(sForm.getFdId());
		tForm.setAuthReaderIds(sForm.getAuthReaderIds());
		tForm.setAuthReaderNames(sForm.getAuthReaderNames());
		tForm.setAuthEditorIds(sForm.getAuthEditorIds());
		tForm.setAuthEditorNames(sForm.getAuthEditorNames());
	}

	/**
	 * The attachment flags are also copied here, as form strings, without the "1" conversion used
	 * when writing to the model.
	 */
	private void sForm2tForm(
			IExtendAuthForm sForm,
			IExtendAuthForm tForm) {
		tForm.setFdId(sForm.getFdId());

		tForm.setAuthAttCopyIds(sForm.getAuthAttCopyIds());
		tForm.setAuthAttCopyNames(sForm.getAuthAttCopyNames());
		tForm.setAuthAttDownloadIds(sForm.getAuthAttDownloadIds());
		tForm.setAuthAttDownloadNames(sForm.getAuthAttDownloadNames());
		tForm.setAuthAttPrintIds(sForm.getAuthAttPrintIds());
		tForm.setAuthAttPrintNames(sForm.getAuthAttPrintNames());
		tForm.setAuthAttNocopy(sForm.getAuthAttNocopy());
		tForm.setAuthAttNodownload(sForm.getAuthAttNodownload());
		tForm.setAuthAttNoprint(sForm.getAuthAttNoprint());
	}
}
