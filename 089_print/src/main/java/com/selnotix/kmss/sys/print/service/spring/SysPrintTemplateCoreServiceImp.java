/*
 * Links a host business model that carries a print template to the print template service. On add
 * and update it fills the creator and alteror fields, copies the host model's id and class name
 * onto the template and onto its sub and related templates, and takes edition settings from the
 * host's first form template. It then runs generation and edition calculation and saves the
 * result. The form conversion methods look up the stored template through getCoreModels and pass
 * the first match to the template service. updateMainForm merges a request's print form into the
 * main form, either as its default template or as a related one, and findRelTemplatePage pages the
 * top-level templates of one host.
 */
package com.selnotix.kmss.sys.print.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateCoreService;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.print.util.PrintMessage;
import com.selnotix.kmss.sys.print.util.SysPrintEditionUtil;
import com.selnotix.kmss.sys.print.util.SysPrintMessageUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintTemplateCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysPrintTemplateCoreService {

	/**
	 * Injected through the setter below. Every method that stores, loads or pages templates calls
	 * it, so it must be set before those methods run.
	 */
	private ISysPrintTemplateService sysPrintTemplateService;

	public void setSysPrintTemplateService(
			ISysPrintTemplateService sysPrintTemplateService) {
		this.sysPrintTemplateService = sysPrintTemplateService;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintTemplateCoreServiceImp.class);

	/**
	 * Unlike add, this only logs for a print-template-bearing model. It neither builds nor stores
	 * a template.
	 */
	public void save(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("新增保存相关的打印机制模板设置信息");
			}
		}
	}

	public void add(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("新增保存相关的打印机制模板设置信息");
			}
			// Passing true makes getPrintTemplate fill any missing creator fields on the main
			// template. A null result means the template has no main model name, and then nothing
			// is stored.
			SysPrintTemplate sysPrintTemplate = getPrintTemplate(model, true);
			if (sysPrintTemplate != null) {
				// Sub templates get a creator and create time only where these are missing. One
				// Date is shared, so every sub template gets the same timestamp.
				if (!ArrayUtil.isEmpty(sysPrintTemplate.getFdSubTemplates())) {
					List<SysPrintTemplate> fdSubTemplates = sysPrintTemplate
							.getFdSubTemplates();
					Date date = new Date();
					for (SysPrintTemplate fdSubTemplate : fdSubTemplates) {
						if (fdSubTemplate.getDocCreator() == null) {
							fdSubTemplate.setDocCreator(UserUtil.getUser());
						}
						if (fdSubTemplate.getDocCreateTime() == null) {
							fdSubTemplate.setDocCreateTime(date);
						}
					}
				}
				// Related templates only get times, and only when the matching user is already
				// set. A related template with no creator keeps a null create time.
				if (!ArrayUtil.isEmpty(sysPrintTemplate.getFdRelTemplates())) {
					List<SysPrintTemplate> fdRelTemplates = sysPrintTemplate
							.getFdRelTemplates();
					Date date = new Date();
					for (SysPrintTemplate fdRelTemplate : fdRelTemplates) {
						if (fdRelTemplate.getDocCreator() != null
								&& fdRelTemplate.getDocCreateTime() == null) {
							fdRelTemplate.setDocCreateTime(date);
						}
						if (fdRelTemplate.getDocAlteror() != null
								&& fdRelTemplate.getDocAlterTime() == null) {
							fdRelTemplate.setDocAlterTime(date);
						}
					}
				}
				// Saved after getPrintTemplate has already run generation and edition calculation
				// on the main template and its children.
				sysPrintTemplateService.add(sysPrintTemplate);
			}
		}
	}

	public void update(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("更新打印机制模板设置信息");
			}
			// Passing false makes getPrintTemplate stamp the alteror when the template already has
			// a creator or a create time.
			SysPrintTemplate sysPrintTemplate = getPrintTemplate(model, false);
			if (sysPrintTemplate != null) {
				if (!ArrayUtil.isEmpty(sysPrintTemplate.getFdSubTemplates())) {
					List<SysPrintTemplate> fdSubTemplates = sysPrintTemplate
							.getFdSubTemplates();
					Date date = new Date();
					for (SysPrintTemplate fdSubTemplate : fdSubTemplates) {
						// A sub template with neither a creator nor a create time is treated as
						// new and gets both. On every update, each sub template's alteror and
						// alter time are then overwritten with the current user and the shared
						// date.
						if (fdSubTemplate.getDocCreator() == null
								&& fdSubTemplate.getDocCreateTime() == null) {
							fdSubTemplate.setDocCreateTime(date);
							fdSubTemplate.setDocCreator(
									UserUtil.getUser());
						}

						fdSubTemplate.setDocAlteror(
								UserUtil.getUser());

						fdSubTemplate.setDocAlterTime(date);
					}
				}
				if (!ArrayUtil.isEmpty(sysPrintTemplate.getFdRelTemplates())) {
					List<SysPrintTemplate> fdRelTemplates = sysPrintTemplate
							.getFdRelTemplates();
					Date date = new Date();
					for (SysPrintTemplate fdRelTemplate : fdRelTemplates) {
						if (fdRelTemplate.getDocCreator() != null
								&& fdRelTemplate.getDocCreateTime() == null) {
							fdRelTemplate.setDocCreateTime(date);
						}
						if (fdRelTemplate.getDocAlteror() != null
								&& fdRelTemplate.getDocAlterTime() == null) {
							fdRelTemplate.setDocAlterTime(date);
						}
					}
				}
				sysPrintTemplateService.update(sysPrintTemplate);
				// The message is sent only on update, after the save, and is built from the host
				// model, not from the template.
				SysPrintMessageUtil.sendMessage(new PrintMessage(model));
			}
		}
	}

	/**
	 * The model must implement ISysPrintTemplateModel and return a non-null template, or the reads
	 * below fail. When sub or related templates exist, the model is also cast to
	 * ISysFormTemplateModel without a check.
	 */
	private SysPrintTemplate getPrintTemplate(IBaseModel model, boolean isAdd)
			throws Exception {
		ISysPrintTemplateModel tmpModel = (ISysPrintTemplateModel) model;

		SysPrintTemplate sysPrintTemplate = tmpModel.getSysPrintTemplate();
		String fdModelId = model.getFdId();
		String fdModelName = ModelUtil.getModelClassName(model);
		// An empty key falls back to the template's own id. For example, key "" with id "abc"
		// gives key "abc", and this later makes each child use its own id as its key.
		String fdKey = StringUtils.isNotEmpty(sysPrintTemplate.getFdKey())
				? sysPrintTemplate.getFdKey() : sysPrintTemplate.getFdId();
		sysPrintTemplate.setFdModelId(fdModelId);
		sysPrintTemplate.setFdModelName(fdModelName);
		sysPrintTemplate.setFdKey(fdKey);

		Date date = new Date();
		// On update, a template that already has a creator or a create time gets the alteror
		// fields. On add, or on an update of a template that was never stamped, only the missing
		// creator fields are filled.
		if ((!isAdd) && (sysPrintTemplate.getDocCreator() != null
				|| sysPrintTemplate.getDocCreateTime() != null)) {
			sysPrintTemplate.setDocAlteror(UserUtil.getUser());

			sysPrintTemplate.setDocAlterTime(date);
		} else {
			if (sysPrintTemplate.getDocCreator() == null) {
				sysPrintTemplate.setDocCreator(UserUtil.getUser());

			}
			if (sysPrintTemplate.getDocCreateTime() == null) {
				sysPrintTemplate.setDocCreateTime(date);
			}
		}
		// Returning here skips all child processing and generation. The model id, model name, key
		// and audit fields above have already been written to the template.
		if (StringUtil.isNull(sysPrintTemplate.getFdMainModelName())) {
			return null;// 如果没有主表单模板，则不继续处理
		}

		// 子模板处理
		if (!ArrayUtil.isEmpty(sysPrintTemplate.getFdSubTemplates())) {

			// Only the first form template of the host is used, both here and in the sections
			// below.
			ISysFormTemplateModel xformTemplate = (ISysFormTemplateModel) model;
			List<SysFormTemplate> formTemplateList = xformTemplate
					.getSysFormTemplateModels();
			SysFormTemplate formTemplate = null;
			if (formTemplateList != null && !formTemplateList.isEmpty()) {
				formTemplate = formTemplateList.get(0);
			}
			// Sub templates inherit the print flag, print mode, edit flag, main model name and
			// form mode from the main template. When the main template has no form mode, the first
			// form template's mode is used.
			Boolean fdPrintTemplate = sysPrintTemplate.getFdPrintTemplate();
			String fdPrintMode = sysPrintTemplate.getFdPrintMode();
			Boolean fdPrintEdit = sysPrintTemplate.getFdPrintEdit();
			String mainModelName = sysPrintTemplate.getFdMainModelName();
			Integer fdFormMode = sysPrintTemplate.getFdFormMode();
			if (fdFormMode == null && formTemplate != null) {
				fdFormMode = formTemplate.getFdMode();
			}
			List<SysPrintTemplate> fdSubTemplates = sysPrintTemplate
					.getFdSubTemplates();
			for (SysPrintTemplate template : fdSubTemplates) {
				if (formTemplate != null) {
					template.setFdSaveAsNewEdition(
							formTemplate.getFdSaveAsNewEdition());
					template.setFdTemplateEdition(
							formTemplate.getFdTemplateEdition());
				}
				// If the main template's key equals its own id, each sub template uses its own id
				// as its key. Otherwise all of them share the main key. For example, main id "A"
				// with key "A" gives sub "S1" key "S1"; main key "K" gives every sub template "K".
				String key = sysPrintTemplate.getFdId()
						.equals(sysPrintTemplate.getFdKey())
								? template.getFdId()
								: sysPrintTemplate.getFdKey();
						template.setFdModelId(fdModelId);
						template.setFdModelName(fdModelName);
						template.setFdKey(key);
						template.setFdPrintTemplate(fdPrintTemplate);
						template.setFdPrintMode(fdPrintMode);
						template.setFdPrintEdit(fdPrintEdit);
						template.setFdMainModelName(mainModelName);
						template.setFdFormMode(fdFormMode);
						// The order matters: generation first, then the edition is recalculated
						// from the generated result, and only then does overWrite run.
						SysPrintGenerateService.execGenerate(template);
						// 表单版本代码转打印版本，重新计算版本
						template.calculateEdition();
						// 同步表单版本到子表单版本
						SysPrintGenerateService.overWrite(template);
			}
		}
		// 关联模板处理
		if (!ArrayUtil.isEmpty(sysPrintTemplate.getFdRelTemplates())) {
			ISysFormTemplateModel xformTemplate = (ISysFormTemplateModel) model;
			List<SysFormTemplate> formTemplateList = xformTemplate
					.getSysFormTemplateModels();
			SysFormTemplate formTemplate = null;
			if (formTemplateList != null && !formTemplateList.isEmpty()) {
				formTemplate = formTemplateList.get(0);
			}
			// Related templates inherit only the main model name and the main template's form
			// mode. Unlike sub templates, they get no fallback to the form template's mode and no
			// print flags, and they point back to the main template as their default.
			String mainModelName = sysPrintTemplate.getFdMainModelName();
			Integer fdFormMode = sysPrintTemplate.getFdFormMode();
			List<SysPrintTemplate> fdRelTemplates = sysPrintTemplate
					.getFdRelTemplates();
			for (SysPrintTemplate template : fdRelTemplates) {
				if (formTemplate != null) {
					template.setFdSaveAsNewEdition(
							formTemplate.getFdSaveAsNewEdition());
					template.setFdTemplateEdition(
							formTemplate.getFdTemplateEdition());
				}
				String key = sysPrintTemplate.getFdId()
						.equals(sysPrintTemplate.getFdKey())
								? template.getFdId()
								: sysPrintTemplate.getFdKey();
						template.setFdModelId(fdModelId);
						template.setFdModelName(fdModelName);
						template.setFdKey(key);
						template.setFdMainModelName(mainModelName);
						template.setFdFormMode(fdFormMode);
						template.setFdDefaultTemplate(sysPrintTemplate);
						SysPrintGenerateService.execGenerate(template);

						// 表单版本代码转打印版本，重新计算版本
						template.calculateEdition();
						// 同步表单版本到子表单版本
						SysPrintGenerateService.overWrite(template);
			}
		}

		// Edition settings for the main template come from the host's first form template, if
		// there is one.
		boolean isForm = false;
		if (model instanceof ISysFormTemplateModel) {
			ISysFormTemplateModel xformTemplate = (ISysFormTemplateModel) model;
			List<SysFormTemplate> formTemplateList = xformTemplate
					.getSysFormTemplateModels();
			if (formTemplateList != null && !formTemplateList.isEmpty()) {
				SysFormTemplate formTemplate = formTemplateList.get(0);

				if (isAdd) {
					// On add, form mode 2 takes its edition from the common template and never
					// saves as a new edition. Every other mode copies both the save-as-new flag
					// and the edition from the form template.
					sysPrintTemplate.setFdFormMode(formTemplate.getFdMode());
					if (!Integer.valueOf(2).equals(formTemplate.getFdMode())) {
						sysPrintTemplate.setFdSaveAsNewEdition(
								formTemplate.getFdSaveAsNewEdition());
						sysPrintTemplate.setFdTemplateEdition(
								formTemplate.getFdTemplateEdition());
					} else {
						SysFormCommonTemplate commonTemplate = formTemplate
								.getFdCommonTemplate();

						String commonTemplateEdition = commonTemplate
								.getFdTemplateEdition();
						sysPrintTemplate.setFdSaveAsNewEdition(false);
						sysPrintTemplate.setFdTemplateEdition(
								commonTemplateEdition);
					}

				} else {
					Integer printformMode = sysPrintTemplate.getFdFormMode();
					Integer templateFormMode = formTemplate.getFdMode();
					// On update the form mode is always refreshed from the form template. Modes
					// other than 2 copy the edition settings just as add does.
					sysPrintTemplate.setFdFormMode(formTemplate.getFdMode());

					if (!Integer.valueOf(2).equals(formTemplate.getFdMode())) {
						sysPrintTemplate.setFdSaveAsNewEdition(
								formTemplate.getFdSaveAsNewEdition());
						sysPrintTemplate.setFdTemplateEdition(
								formTemplate.getFdTemplateEdition());
					} else {
						SysFormCommonTemplate commonTemplate = formTemplate
								.getFdCommonTemplate();

						String commonTemplateEdition = commonTemplate
								.getFdTemplateEdition();
						sysPrintTemplate.setFdTemplateEdition(
								commonTemplateEdition);

						// For mode 2, saving as a new edition is true only when the common
						// template's edition is numerically greater than the last history edition.
						// For example, common "3" with history "2" gives true, "2" with "2" gives
						// false, and "1" with "2" gives false. No history, or an empty history
						// edition, gives false. Both values must parse as integers.
						SysPrintTemplateHistory history = SysPrintEditionUtil
								.getLastHistory(sysPrintTemplate
										.getHbmHistoriesByFormMode());
						if (history != null) {
							String edition = history.getFdTemplateEdition();
							if (StringUtil.isNull(edition)) {
								sysPrintTemplate.setFdSaveAsNewEdition(false);
							} else {
								if (edition.equals(commonTemplateEdition)) {
									sysPrintTemplate
											.setFdSaveAsNewEdition(false);
								} else {
									if (Integer
											.valueOf(commonTemplateEdition)
											.compareTo(Integer
													.valueOf(edition)) > 0) {
										sysPrintTemplate
												.setFdSaveAsNewEdition(true);
									} else {
										sysPrintTemplate
												.setFdSaveAsNewEdition(false);
									}
								}
							}

						} else {
							sysPrintTemplate.setFdSaveAsNewEdition(false);
						}
					}
				}

				// 表单模式为2、3、4时需要重新计算版本
				if (Integer.valueOf(2).equals(formTemplate.getFdMode())
						|| Integer.valueOf(3).equals(formTemplate.getFdMode())
						|| Integer.valueOf(4)
								.equals(formTemplate.getFdMode())) {
					// Only form modes 2, 3 and 4 set this flag, which makes the main template's
					// edition be recalculated after generation.
					isForm = true;
				}
			}

		}

		// Generation here runs on the host model itself, after every child template has been
		// generated.
		SysPrintGenerateService.execGenerate(model);

		if (isForm) {
			sysPrintTemplate.calculateEdition();
		}
		// Runs whether or not the edition was recalculated.
		SysPrintGenerateService.overWrite(sysPrintTemplate);

		return sysPrintTemplate;
	}

	/**
	 * Passes the host model itself to deleteCoreModels.
	 */
	public void delete(IBaseModel model) throws Exception {
		if (model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除相关的打印模板信息记录");
			}
			sysPrintTemplateService.deleteCoreModels(model);
		}
	}

	/**
	 * Fills the form from the stored template, then gives the main print form and each sub
	 * template form a fresh id, keeping the previous id in fdOldId. Related template forms keep
	 * their ids.
	 */
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysPrintTemplateForm
				&& model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将打印模板信息从Model中clone并转成Form");
			}
			convertModelToForm(form, model, requestContext);
			SysPrintTemplateForm coreForm = ((ISysPrintTemplateForm) form)
					.getSysPrintTemplateForm();
			String fdOldFormId = coreForm.getFdId();
			String fdNewFormId = IDGenerator.generateID();
			coreForm.setFdId(fdNewFormId);
			coreForm.setFdOldId(fdOldFormId);
			List fdSubTemplates = coreForm.getFdSubTemplates();
			if (!ArrayUtil.isEmpty(fdSubTemplates)) {
				for (int i = 0; i < fdSubTemplates.size(); i++) {
					SysPrintTemplateForm subPrint = (SysPrintTemplateForm) fdSubTemplates
							.get(i);
					fdNewFormId = IDGenerator.generateID();
					fdOldFormId = subPrint.getFdId();
					subPrint.setFdId(fdNewFormId);
					subPrint.setFdOldId(fdOldFormId);
				}
			}
		}
	}

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysPrintTemplateForm
				&& model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将打印模板信息从Form转成Model");
			}
			ISysPrintTemplateForm mainForm = (ISysPrintTemplateForm) form;
			ISysPrintTemplateModel mainModel = (ISysPrintTemplateModel) model;
			// If a stored template exists, the first one replaces the model's current template.
			// Otherwise the template already on the model is converted.
			List coreModels = sysPrintTemplateService
					.getCoreModels(mainModel, null);// 这里只取了第一个自然值
			if (!ArrayUtil.isEmpty(coreModels)) {
				mainModel.setSysPrintTemplate(
						(SysPrintTemplate) coreModels.get(0));
			}
			SysPrintTemplate sysPrintTemplate = mainModel
					.getSysPrintTemplate();

			// Runs before the service conversion, using the same form and template that the
			// conversion then fills.
			associateMech2Main(model,
					mainForm.getSysPrintTemplateForm(),
					sysPrintTemplate);
			sysPrintTemplateService.convertFormToModel(
					mainForm.getSysPrintTemplateForm(), sysPrintTemplate,
					requestContext);
		}
	}

	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysPrintTemplateForm
				&& model instanceof ISysPrintTemplateModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将打印模板信息从Model转成Form");
			}
			ISysPrintTemplateForm mainForm = (ISysPrintTemplateForm) form;
			ISysPrintTemplateModel mainModel = (ISysPrintTemplateModel) model;
			// With no stored template, the form is left untouched.
			List sysPrintTemplateList = sysPrintTemplateService
					.getCoreModels(mainModel, null);// 这里只取了第一个自然值
			if (sysPrintTemplateList != null
					&& !sysPrintTemplateList.isEmpty()) {
				sysPrintTemplateService.convertModelToForm(
						mainForm.getSysPrintTemplateForm(),
						(IBaseModel) sysPrintTemplateList.get(0),
						requestContext);
			}
		}
	}

	/**
	 * Replaces any existing print form with an empty SysPrintTemplateForm and returns the same
	 * mainForm object. The form must implement ISysPrintTemplateForm.
	 */
	@Override
	public IExtendForm createPrintForm(IExtendForm mainForm) throws Exception {
		((ISysPrintTemplateForm) mainForm)
				.setSysPrintTemplateForm(new SysPrintTemplateForm());
		return mainForm;
	}

	@Override
	public void loadPrintForm(IExtendForm mainForm, String fdId,
			RequestContext requestContext) throws Exception {
		// Loads the template by id. Converting with a null form makes the service return a new
		// form, which is then set on the main form.
		SysPrintTemplate sysPrintTemplate = (SysPrintTemplate) sysPrintTemplateService
				.findByPrimaryKey(fdId, null,
						true);
		SysPrintTemplateForm sysPrintTemplateForm = (SysPrintTemplateForm) sysPrintTemplateService
				.convertModelToForm(null, sysPrintTemplate, requestContext);
		((ISysPrintTemplateForm) mainForm)
				.setSysPrintTemplateForm(sysPrintTemplateForm);
	}

	/**
	 * 更新主表单中的打印模板信息：关联模板或默认模板
	 *
	 * @param mainForm
	 *            主表单
	 * @param reqForm
	 *            包含要更新内容的请求表单
	 * @param operType
	 *            更新类型：新建或更新，create或update
	 * @return 是否更新打印模板信息
	 */
	@Override
	public boolean updateMainForm(ISysPrintTemplateForm mainForm,
			ISysPrintTemplateForm reqForm, String operType) {
		// Any operType other than "create" or "update" changes nothing and returns true.
		SysPrintTemplateForm mainPrintForm = mainForm
				.getSysPrintTemplateForm();
		SysPrintTemplateForm reqPrintForm = reqForm.getSysPrintTemplateForm();
		boolean isUpdate = true;
		if (StringUtil.isNotNull(operType) && "create".equals(operType)) {
			// The main form has no usable default template when its print form is missing, has no
			// id, or lacks both a model id and a name. In that case the request becomes the
			// default and false is returned.
			if (mainPrintForm == null || StringUtil.isNull(
					mainPrintForm.getFdId()) || (StringUtil.isNull(
							mainPrintForm.getFdModelId())
							&& StringUtil
									.isNull(mainPrintForm.getFdName()))) {
				mainForm.setSysPrintTemplateForm(reqPrintForm);
				isUpdate = false;
			} else {
				// Otherwise the request is added as another related template, stamped with the
				// current user as creator, and true is returned.
				reqPrintForm.setDocCreatorId(
						UserUtil.getUser().getFdId());

				mainForm.getSysPrintTemplateForm().getFdRelTemplates()
						.add(reqPrintForm);
			}
		} else if (StringUtil.isNotNull(operType)
				&& "update".equals(operType)) {
			// The request is treated as a related template if it names a default template or its
			// id differs from the main print form's id. This path needs a non-null main print
			// form.
			if (StringUtil.isNotNull(reqPrintForm.getFdDefaultTemplateId())
					|| !reqPrintForm.getFdId()
							.equals(mainPrintForm.getFdId())) {

				List<SysPrintTemplateForm> relTemplates = mainPrintForm
						.getFdRelTemplates();
				List<SysPrintTemplateForm> newReltemplates = new ArrayList<SysPrintTemplateForm>();
				// The list is rebuilt in its original order, and the request replaces the entry
				// with the same id, stamped as altered by the current user. A request whose id
				// matches no entry is not added.
				for (SysPrintTemplateForm relTemplate : relTemplates) {
					if (relTemplate.getFdId()
							.equals(reqPrintForm.getFdId())) {
						reqPrintForm.setDocAlterorId(
								UserUtil.getUser().getFdId());

						newReltemplates.add(reqPrintForm);
					} else {
						newReltemplates.add(relTemplate);
					}
				}
				mainPrintForm.setFdRelTemplates(newReltemplates);
			} else {
				// A request with the main form's own id and no default template replaces the
				// default template.
				mainForm.setSysPrintTemplateForm(reqPrintForm);
			}
		}
		return isUpdate;
	}

	@Override
	public Page findRelTemplatePage(String fdModelId, String fdModelName,
			HQLInfo hqlInfo) throws Exception {
		// This replaces any join block already set. The where clause is appended with "and", so an
		// incoming "a = 1" becomes "a = 1 and" followed by the host conditions. Only templates
		// with no parent template are matched.
		hqlInfo.setJoinBlock(
				"left join sysPrintTemplate.fdParentTemplate fdParentTemplate");
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNotNull(whereBlock)) {
			whereBlock += " and ";
		} else {
			whereBlock = "";
		}
		whereBlock += " sysPrintTemplate.fdModelId = :fdModelId and sysPrintTemplate.fdModelName = :fdModelName";
		whereBlock += " and fdParentTemplate.fdId is null";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		return sysPrintTemplateService.findPage(hqlInfo);
	}

}
