/*
 * Links a main document's form and model to its attached form templates: converting between them,
 * cloning, deleting, saving, exporting and seeding template settings. Form-to-model conversion
 * folds mobile forms into each template's sub form list before the inherited list conversion runs.
 * Model-to-form conversion puts the default web sub form first. Saving stamps each template with
 * its owner and branches on fdMode and fdDisplayType: mode 2 with a common template drops its own
 * content, while changed mode 3/4 templates are regenerated, versioned and written to file, with
 * mode 4 also merging sub form metadata into the main XML.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateCoreService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplatePostProcessor;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetTemplateService;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.service.FileService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Every public conversion, delete and save method returns at once when the form or model does not
 * implement the template interfaces, so mixed modules can call it without checks.
 */
public class SysFormTemplateCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysFormTemplateCoreService {

	private static final Log logger = LogFactory
			.getLog(SysFormTemplateCoreServiceImp.class);

	/**
	 * Set by its setter; every lookup, update, delete and list conversion in this class goes
	 * through it.
	 */
	private ISysFormTemplateService sysFormTemplateService = null;

	/**
	 * Used only by save, to render content for mode 3/4 templates and their sub forms before the
	 * edition is calculated.
	 */
	private SysFormGenerateService sysFormGenerateService;

	/**
	 * Used only by save, after generation and edition calculation, to rewrite the template file.
	 */
	private FileService fileService;

	private ISysFormFragmentSetTemplateService fragmentSetTemplateService;

	public void setFileService(FileService fileService) {
		this.fileService = fileService;
	}

	/**
	 * Looks the bean up by name on first use and keeps it in the field, so later calls skip the
	 * lookup.
	 */
	public ISysFormFragmentSetTemplateService getFragmentSetTemplateService() {
		if (fragmentSetTemplateService == null) {
			fragmentSetTemplateService = (ISysFormFragmentSetTemplateService) SpringBeanUtil
					.getBean("sysFragmentSetTemplateService");
		}
		return fragmentSetTemplateService;
	}

	private ISysFormTemplatePostProcessor sysFormTemplatePostProcessor;

	/**
	 * Resolved lazily like the fragment set service; save calls its hooks around generation and
	 * edition calculation.
	 */
	public ISysFormTemplatePostProcessor getSysFormTemplatePostProcessor() {
		if (sysFormTemplatePostProcessor == null) {
			sysFormTemplatePostProcessor = (ISysFormTemplatePostProcessor) SpringBeanUtil
					.getBean("sysFormTemplatePostProcessor");
		}
		return sysFormTemplatePostProcessor;
	}

	/**
	 * @param sysFormGenerateService
	 *            the sysFormGenerateService to set
	 */
	public void setSysFormGenerateService(
			SysFormGenerateService sysFormGenerateService) {
		this.sysFormGenerateService = sysFormGenerateService;
	}

	/**
	 * Removes every template record tied to the main model through the core models of the template
	 * service.
	 */
	@Override
	public void delete(IBaseModel mainModel) throws Exception {
		if (!(mainModel instanceof ISysFormTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的表单模板信息记录");
		}
		this.sysFormTemplateService.deleteCoreModels(mainModel);

	}

	private ISysFormCommonTemplateService sysFormCommonTemplateService = null;

	@Override
	public void convertFormToModel(IExtendForm mainForm, IBaseModel mainModel,
			RequestContext requestContext) throws Exception {
		if (!(mainForm instanceof ISysFormTemplateForm)) {
			return;
		}
		if (!(mainModel instanceof ISysFormTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将表单模板信息从Form转成Model = "
					+ mainModel.getClass().getName());
		}
		ISysFormTemplateForm templateForm = (ISysFormTemplateForm) mainForm;
		ISysFormTemplateModel templateModel = (ISysFormTemplateModel) mainModel;

		// The persisted templates are attached first, so the inherited conversion below gets the
		// existing records as its target list.
		templateModel.setSysFormTemplateModels(this.sysFormTemplateService
				.getCoreModels(templateModel, null));
		// 得到表单模板的Form
		AutoHashMap formMap = templateForm.getSysFormTemplateForms();

		// Keyed by each top-level form's fdId as read while this loop runs; used afterwards to
		// match mobile forms' fdPcFormId.
		Map<String, SysFormTemplateForm> pcFormsMap = new HashMap<String, SysFormTemplateForm>();

		if (formMap != null) {
			// Appends each form's mobile forms to its sub form list so the conversion treats them
			// as ordinary sub forms; a form with 1 sub form and 2 mobile forms ends up with 3 sub
			// forms.
			for (Object s : formMap.keySet()) {
				SysFormTemplateForm form = (SysFormTemplateForm) formMap.get(s);
				pcFormsMap.put(form.getFdId(), form);
				List fdSubForms = form.getFdSubForms();
				List fdMobileForms = form.getFdMobileForms();
				// An empty or absent sub form list is replaced with a new list so addAll has a
				// target.
				if (ArrayUtil.isEmpty(fdSubForms)) {
					fdSubForms = new ArrayList<>();
				}
				if (!ArrayUtil.isEmpty(fdMobileForms)) {
					fdSubForms.addAll(fdMobileForms);
				}
				form.setFdSubForms(fdSubForms);
			}
		}

		// 将Form转成Model模型
		convertFormMapToModelList(mainForm, mainModel, formMap,
				templateModel.getSysFormTemplateModels(), requestContext,
				this.sysFormTemplateService);

		// 收集所有模板下的手机表单
		List mainFormList = templateModel.getSysFormTemplateModels();
		// Gathers sub templates flagged as default web forms across all main templates once the
		// conversion is done.
		List<SysFormTemplate> allMobileForms = new ArrayList<SysFormTemplate>();
		for (Object mainFormModel : mainFormList) {
			SysFormTemplate formTemplate = (SysFormTemplate) mainFormModel;
			List<SysFormTemplate> fdSubForms = formTemplate.getFdSubForms();
			for (SysFormTemplate fdSubForm : fdSubForms) {
				if (fdSubForm.getFdIsDefWebForm()) {
					allMobileForms.add(fdSubForm);
				}
			}
		}

		// 对应回PCForm的Id，暂存在fdpcformid中
		for (SysFormTemplate mobileForm : allMobileForms) {
			// The lookup uses the id recorded when the map was built, while the value written is
			// that form's fdId at this point.
			if (pcFormsMap.containsKey(mobileForm.getFdPcFormId())) {
				SysFormTemplateForm sysFormTemplateForm = pcFormsMap
						.get(mobileForm.getFdPcFormId());
				mobileForm.setFdPcFormId(sysFormTemplateForm.getFdId());
			}
		}

	}

	@Override
	public void convertModelToForm(IExtendForm mainForm, IBaseModel mainModel,
			RequestContext requestContext) throws Exception {
		if (!(mainForm instanceof ISysFormTemplateForm)) {
			return;
		}
		if (!(mainModel instanceof ISysFormTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(
					"将表单模板信息从Model转成Form :: " + mainModel.getClass().getName());
		}
		ISysFormTemplateForm templateForm = (ISysFormTemplateForm) mainForm;
		ISysFormTemplateModel templateModel = (ISysFormTemplateModel) mainModel;

		// Loads the stored templates so each can be adjusted before the inherited conversion fills
		// the form map.
		List<SysFormTemplate> models = this.sysFormTemplateService
				.getCoreModels(templateModel, null);
		for (SysFormTemplate tem : models) {
			List<SysFormTemplate> subForms = tem.getFdSubForms();

			// Only templates with history get fragment set ids, taken from the last history entry;
			// fdFragmentSetIds is set only when the join yields exactly one string, otherwise it
			// is left as it was.
			if (!ArrayUtil.isEmpty(tem.getHbmHistries())) {
				List<SysFormFragmentSet> fragmentSets = new ArrayList<>();
				SysFormTemplateHistory his = (SysFormTemplateHistory) EditionManager
						.getLastHistory(tem.getHbmHistries());
				getFragmentSetTemplateService().findFragmentSetIds(his.getFdId(),
						fragmentSets);
				String[] fragmentSetIds = ArrayUtil.joinProperty(fragmentSets,
						"fdId", ";");
				if (fragmentSetIds.length == 1) {
					tem.setFdFragmentSetIds(fragmentSetIds[0]);
				}
			}

			SysFormTemplate webForm = null;

			// Moves the first sub form flagged as default web form to the front, so [A, B(web), C]
			// becomes [B, A, C]. The loop breaks right after remove, so it never continues over
			// the changed list.
			for (SysFormTemplate temp : subForms) {
				if (temp.getFdIsDefWebForm() != null
						&& temp.getFdIsDefWebForm()) {
					webForm = temp;
					subForms.remove(temp);
					break;
				}
			}
			if (webForm != null) {
				subForms.add(0, webForm);
			}
		}

		// The adjusted list is written back before conversion so the form map is built from it in
		// this order.
		templateModel.setSysFormTemplateModels(models);
		if (logger.isDebugEnabled()) {
			if (templateModel.getSysFormTemplateModels() == null) {
				logger.debug("找到模板信息 '0' 条");
			} else {
				logger.debug("找到模板信息 '" + templateModel.getSysFormTemplateModels().size()
						+ "' 条");
			}
		}
		// Fills the form map from the adjusted models, with the default web sub form at the front
		// of each list.
		convertModelListToFormMap(
				((ISysFormTemplateForm) mainForm).getSysFormTemplateForms(),
				templateModel.getSysFormTemplateModels(), requestContext,
				this.sysFormTemplateService);

	}

	@Override
	public void save(IBaseModel mainModel) throws Exception {
		if (!(mainModel instanceof ISysFormTemplateModel)) {
			return;
		}
		ISysFormTemplateModel templateModel = (ISysFormTemplateModel) mainModel;
		// A null list means no templates are attached, and nothing is saved.
		List<?> formList = templateModel.getSysFormTemplateModels();
		if (formList == null) {
			logger.debug("未获取到SysFormTemplate："
					+ templateModel.getClass().getName());
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("保存相关的表单模板设置信息 ：：" + templateModel.getClass().getName());
		}
		// Each template is stamped with the owning model's id, class name and the current time
		// before any mode-specific handling.
		for (Iterator<?> it = formList.iterator(); it.hasNext();) {
			SysFormTemplate template = (SysFormTemplate) it.next();
			template.setFdModelId(mainModel.getFdId());
			template.setFdModelName(ModelUtil.getModelClassName(mainModel));
			template.setFdAlterTime(new Date());
			if (template.isUseXForm()) {
				// Modes other than 3 and 4 keep their data, except mode 2 with a common template,
				// which clears its own data and runs the update hook.
				if (template.getFdMode().intValue() != 3
						&& template.getFdMode().intValue() != 4) {
					// 引用其他模板
					if (template.getFdMode().intValue() == 2
							&& template.getFdCommonTemplate() != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("引用其他模板！");
						}
						template.clearData();
						getSysFormTemplatePostProcessor()
								.postProcessorBeforeUpdate(template);
					}
				} else {
					// Mode 3/4 templates are regenerated only when they are flagged as changed and
					// the display type is 2; display type 1 keeps the existing file.
					if (template.getFdIsChanged()
							&& template.getFdDisplayType().intValue() == 2) {
						if (logger.isDebugEnabled()) {
							logger.debug("模板内容发生改变，需要从新生成JSP。并计算版本和更新历史版本！");
						}
						// This repeats the enclosing mode check, so it always holds here.
						if (template.getFdMode().intValue() == 3
								|| template.getFdMode().intValue() == 4) {
							// 预处理自定义表单模板的子模板
							if (!ArrayUtil.isEmpty(template.getFdSubForms())) {
								List<SysFormTemplate> subForms = template
										.getFdSubForms();
								// Each sub form copies the main template's layout, mode, flags,
								// key, owner, edition and language content; its file name is taken
								// from the main template's entity name.
								for (SysFormTemplate subformTemplate : subForms) {
									subformTemplate.setFdUseDefaultLayout(
											template.getFdUseDefaultLayout());
									subformTemplate.setFdDisplayType(
											template.getFdDisplayType());
									subformTemplate.setFdMode(template.getFdMode());
									subformTemplate.setFdSaveAsNewEdition(
											template.getFdSaveAsNewEdition());
									subformTemplate
											.setFdIsChanged(template.getFdIsChanged());
									subformTemplate.setFdFormFileName(
											template.getFdFormEntityName());
									subformTemplate
											.setFdFormEvent(template.getFdFormEvent());
									subformTemplate
											.setFdIsUpTab(template.getFdIsUpTab());
									subformTemplate.setFdKey(template.getFdKey());
									subformTemplate
											.setFdModelId(template.getFdModelId());
									subformTemplate
											.setFdModelName(template.getFdModelName());
									subformTemplate.setFdTemplateEdition(
											template.getFdTemplateEdition());
									subformTemplate.setFdMultiLangContent(
											template.getFdMultiLangContent());
									// Creation time and creator are filled only when missing,
									// while the alteror and alter time are refreshed on every
									// save.
									Date now = new Date();
									if (subformTemplate.getFdCreateTime() == null) {
										subformTemplate.setFdCreateTime(now);
									}
									if (subformTemplate.getFdCreator() == null) {
										subformTemplate.setFdCreator(UserUtil.getUser());
									}
									subformTemplate.setFdAlteror(UserUtil.getUser());
									subformTemplate.setFdAlterTime(now);

									// 生成表单内容
									sysFormGenerateService.execGenerate(subformTemplate);
									subformTemplate.calculateEdition();
									fileService.overWrite(subformTemplate);
									subformTemplate.setFdCommonTemplate(null);
								}
							}

							// 允许预处理，用于支持生成器扩展
							getSysFormTemplatePostProcessor()
									.postProcessBeforeExecGenerate(template);
							// 生成表单内容
							sysFormGenerateService.execGenerate(template);

							// 合并子表单的元数据xml
							if (template.getFdMode().intValue() == 4
									&& !ArrayUtil.isEmpty(
											template.getFdSubForms())) {
								mergeXml(template);
							}

							getSysFormTemplatePostProcessor()
									.postProcessAfterExecGenerate(template);

							// 计算版次
							getSysFormTemplatePostProcessor()
									.postProcessBeforeCalculateEdition(template);
							template.calculateEdition();
							getSysFormTemplatePostProcessor()
									.postProcessAfterCalculateEdition(template);

							// 复写文件
							fileService.overWrite(template);
						}
					} else if (template.getFdDisplayType().intValue() == 1) {
						if (logger.isDebugEnabled()) {
							logger.debug("使用已存在版本！");
						}
						// 只保存表单文件名
						String fileName = template.getFdFormFileName();
						template.clearData();
						template.setFdFormFileName(fileName);
					}
					// All mode 3/4 templates drop the common template reference, whether or not
					// they were regenerated.
					template.setFdCommonTemplate(null);
					// 保存多语言文本内容到缓存中
					String fdContent = template.getFdMultiLangContent();
					LangCacheManager.putCache(template.getFdFormFileName(),
							LangUtil.convertStringToMap(fdContent));
				}
			} else {
				// Templates that do not use XForm keep no content and no common template.
				template.setFdCommonTemplate(null);
				template.clearData();
			}
			// HbmHistries不能为空
			if ((template.getFdMode().intValue() == 3
					|| template.getFdMode().intValue() == 4)
					&& (template.getHbmHistries() == null
							|| template.getHbmHistries().size() == 0)) {
				throw new RuntimeException("HbmHistries 出现为空");
			}
			// 更新数据
			sysFormTemplateService.update(template);
		}
	}

	/**
	 * 解析xml文本，不加载外部实体
	 */
	private Document parseXml(String xml) throws Exception {
		// The features are set before read; with external general and parameter entities and
		// external DTD loading switched off, parsing metadata fetches nothing outside the given
		// text.
		SAXReader reader = new SAXReader();
		reader.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		reader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		reader.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		return reader.read(new StringReader(xml));
	}

	/**
	 * 按照主表单xml中的子表标识符，合并子表单的较主表单多出来的子表以及子表字段
	 * 
	 * @param mainTemplte
	 * @throws Exception
	 */
	private void mergeXml(SysFormTemplate mainTemplte) throws Exception {
		// The main XML is parsed once, every sub form is merged into the same root, and the result
		// is serialized once at the end, so later sub forms also see elements added by earlier
		// ones.
		Document mainDoc = parseXml(mainTemplte.getFdMetadataXml());
		Element mainRoot = mainDoc.getRootElement();
		// 遍历子表单模板
		for (SysFormTemplate subTemplte : mainTemplte.getFdSubForms()) {
			Document subDoc = parseXml(subTemplte.getFdMetadataXml());
			Element subRoot = subDoc.getRootElement();
			Iterator<Element> subIterator = subRoot.elementIterator();
			while (subIterator.hasNext()) {
				Element subEle = subIterator.next();
				// Elements without a name attribute cannot be matched and are skipped, both here
				// and on the main side.
				if (subEle.attribute("name") == null) {
					continue;
				}
				/**
				 * 子表
				 */
				if ("extendSubTableProperty".equals(subEle.getName())) {
					// A sub-table is matched by name against any named direct child of the main
					// root. If it matches, only the missing fields are copied in. If nothing
					// matches, the whole sub-table is cloned in without the marker attribute.
					boolean isExit = false;
					Iterator<Element> mainIterator = mainRoot
							.elementIterator();
					// 遍历主表单
					while (mainIterator.hasNext()) {
						Element mainSubTab = mainIterator.next();
						if (mainSubTab.attribute("name") == null) {
							continue;
						}
						if (subEle.attribute("name").getValue().equals(mainSubTab
								.attribute("name").getValue())) {
							List<Element> subElements = subEle.elements();
							List<Element> mainElements = mainSubTab.elements();
							/**
							 * 子表字段
							 */
							for (Element subE : subElements) {
								// Example: main sub-table T with field a, sub form T with a and b,
								// so only b is cloned into the main T, marked subFormField="true".
								if (subE.attribute("name") == null) {
									continue;
								}
								boolean isInSubTb = false;
								for (Element mainE : mainElements) {
									if (mainE.attribute("name") == null) {
										continue;
									}
									if (subE.attribute("name").getValue().equals(
											mainE.attribute("name").getValue())) {
										isInSubTb = true;
										break;
									}
								}
								if (!isInSubTb) {
									// The marker is set on the sub document's element before
									// cloning, so the clone carries it; the sub document is not
									// written back.
									subE.addAttribute("subFormField", "true");
									mainSubTab.add((Element) subE.clone());
								}
							}
							isExit = true;
							break;
						}
					}
					if (!isExit) {
						mainRoot.add((Element) subEle.clone());
					}
				}
				/**
				 * 普通字段
				 */
				else {
					// A plain field is compared by name with every named child of the main root,
					// sub-tables included, and is added marked only when no name matches.
					boolean isExit = false;
					Iterator<Element> mainIterator = mainRoot
							.elementIterator();
					while (mainIterator.hasNext()) {
						Element mainEle = mainIterator.next();
						if (mainEle.attribute("name") == null) {
							continue;
						}
						if (subEle.attribute("name").getValue()
								.equals(mainEle.attribute("name").getValue())) {
							isExit = true;
							break;
						}
					}
					if (!isExit) {
						subEle.addAttribute("subFormField", "true");
						mainRoot.add((Element) subEle.clone());
					}
				}
			}
		}
		// Only the root element is serialized, so the stored metadata has no XML declaration.
		mainTemplte.setFdMetadataXml(mainRoot.asXML());
	}

	/**
	 * 设置表单模板的服务类
	 * 
	 * @param sysFormTemplateService
	 *            the sysFormTemplateService to set
	 */
	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}

	/**
	 * @param sysFormCommonTemplateService
	 *            the sysFormCommonTemplateService to set
	 */
	public void setSysFormCommonTemplateService(
			ISysFormCommonTemplateService sysFormCommonTemplateService) {
		this.sysFormCommonTemplateService = sysFormCommonTemplateService;
	}

	@Override
	public List<?> exportData(String fdModelId, String fdModelName)
			throws Exception {
		// 查找符合条件的所有表单模板
		HQLInfo hqlInfo = new HQLInfo();
		// Only top-level templates are exported; sub forms, which have a parent form, are left out
		// of the query.
		hqlInfo.setWhereBlock(
				"fdModelId = :modelId and  fdModelName = :modelName and fdParentForm is null");
		hqlInfo.setParameter("modelId", fdModelId);
		hqlInfo.setParameter("modelName", fdModelName);
		// The query result is copied into a new list before it is returned.
		List<Object> rtn = new ArrayList<Object>();
		List<?> temps = sysFormTemplateService.findList(hqlInfo);
		rtn.addAll(temps);
		return rtn;
	}

	@Override
	public void cloneModelToForm(IExtendForm mainForm, IBaseModel mainModel,
			RequestContext requestContext) throws Exception {
		if (!(mainForm instanceof ISysFormTemplateForm)) {
			return;
		}
		if (!(mainModel instanceof ISysFormTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将表单模板信息从Model中clone并转成Form");
		}
		ISysFormTemplateForm templateForm = (ISysFormTemplateForm) mainForm;
		ISysFormTemplateModel templateModel = (ISysFormTemplateModel) mainModel;
		// ------ 查找表单模板记录
		templateModel.setSysFormTemplateModels(this.sysFormTemplateService
				.getCoreModels(templateModel, null));

		// ------ 写入表单模板信息
		convertModelListToFormMap(templateForm.getSysFormTemplateForms(),
				templateModel.getSysFormTemplateModels(), requestContext,
				this.sysFormTemplateService);

		// Every converted form gets a fresh generated id and is rebound to the new main form's id
		// and class; formIdMap records old-to-new ids for remapping sub form links.
		AutoHashMap formMap = templateForm.getSysFormTemplateForms();
		Iterator<?> keys = formMap.keySet().iterator();
		Map<String, String> formIdMap = new HashMap<String, String>();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			IExtendForm extendForm = (IExtendForm) formMap.get(key);
			if (extendForm instanceof BaseCoreInnerForm) {
				BaseCoreInnerForm coreForm = (BaseCoreInnerForm) extendForm;
				String fdOldFormId = coreForm.getFdId();
				String fdNewFormId = IDGenerator.generateID();
				formIdMap.put(fdOldFormId, fdNewFormId);
				coreForm.setFdId(fdNewFormId);
				coreForm.setFdModelId(templateForm.getFdId());
				coreForm.setFdModelName(templateForm.getModelClass().getName());
			}

			if (extendForm instanceof SysFormTemplateForm) {
				SysFormTemplateForm temp = (SysFormTemplateForm) extendForm;
				// File names are cleared on the main form and each sub form, so the copy has none
				// of the source's file names.
				temp.setFdFormFileName(null);
				List fdSubForms = temp.getFdSubForms();
				if (!ArrayUtil.isEmpty(fdSubForms)) {
					for (int i = 0; i < fdSubForms.size(); i++) {
						SysFormTemplateForm form = (SysFormTemplateForm) fdSubForms
								.get(i);
						String fdOldFormId = form.getFdId();
						String fdNewFormId = IDGenerator.generateID();
						formIdMap.put(fdOldFormId, fdNewFormId);
						form.setFdId(fdNewFormId);
						form.setFdModelId(templateForm.getFdId());
						form.setFdModelName(
								templateForm.getModelClass().getName());
						// Each sub form keeps its previous id in fdOldFormId after receiving its
						// new one.
						form.setFdOldFormId(fdOldFormId);
						form.setFdFormFileName(null);
					}

					// Default web sub forms have their fdPcFormId replaced through formIdMap, so
					// they point to the copied forms.
					Iterator subFormIterator = fdSubForms.iterator();
					SysFormTemplateForm subForm = null;
					while (subFormIterator.hasNext()) {
						subForm = (SysFormTemplateForm) subFormIterator.next();
						if (subForm.isFdIsDefWebForm()) {
							String fdPcFormId = subForm.getFdPcFormId();
							if (StringUtil.isNotNull(fdPcFormId)) {
								String fdNewFormId = formIdMap.get(fdPcFormId);
								subForm.setFdPcFormId(fdNewFormId);
							}
						}
					}

				}
			}

		}
	}

	@Override
	public void initFormSetting(IExtendForm mainForm, String mainModelPropName,
			IBaseModel settingModel, String propertyName,
			RequestContext requestContext) throws Exception {
		if (!(mainForm instanceof ISysFormTemplateForm)) {
			return;
		}
		// The request attribute, when set, must be a HashMap keyed by class name; a template found
		// under the AbstractFormTemplate name seeds the form for propertyName.
		Object models = requestContext.getAttribute("_init_template_setting");
		if (models != null) {
			Map<String, Object> modelMap = (HashMap<String, Object>) models;
			IBaseModel model = (IBaseModel) modelMap
					.get(AbstractFormTemplate.class.getName());
			if (model instanceof AbstractFormTemplate) {
				AbstractFormTemplate xformTemplate = (AbstractFormTemplate) model;
				ISysFormTemplateForm sysFormTemplateForm = (ISysFormTemplateForm) mainForm;
				AutoHashMap sysFormTemplateForms = sysFormTemplateForm
						.getSysFormTemplateForms();
				SysFormTemplateForm xformTemplateForm = (SysFormTemplateForm) sysFormTemplateForms
						.get(propertyName);
				// The designer HTML, metadata XML and language content are copied from the source
				// template, and the form is flagged as changed.
				xformTemplateForm
						.setFdDesignerHtml(xformTemplate.getFdDesignerHtml());
				xformTemplateForm
						.setFdMetadataXml(xformTemplate.getFdMetadataXml());
				// A common template gives mode 2 with its id and name and blanks the copied HTML
				// and XML; any other template gives mode 3 and keeps them.
				if (model instanceof SysFormCommonTemplate) {
					SysFormCommonTemplate commonTemplate = (SysFormCommonTemplate) model;
					xformTemplateForm
							.setFdMode(String.valueOf(2));
					xformTemplateForm.setFdCommonTemplateId(
							commonTemplate.getFdId());
					xformTemplateForm.setFdCommonTemplateName(
							commonTemplate.getFdName());
					xformTemplateForm.setFdDesignerHtml("");
					xformTemplateForm.setFdMetadataXml("");
				} else {
					xformTemplateForm.setFdMode(
							String.valueOf(3));
				}
				xformTemplateForm.setFdMultiLangContent(
						xformTemplate.getFdMultiLangContent());
				xformTemplateForm.setFdIsChanged("true");
			}

		} else {
			// Without the attribute, the form for propertyName is only set to mode 3 and flagged
			// as changed, with no content copied.
			ISysFormTemplateForm sysFormTemplateForm = (ISysFormTemplateForm) mainForm;
			AutoHashMap sysFormTemplateForms = sysFormTemplateForm
					.getSysFormTemplateForms();
			SysFormTemplateForm xformTemplateForm = (SysFormTemplateForm) sysFormTemplateForms
					.get(propertyName);
			xformTemplateForm
					.setFdMode(String.valueOf(3));
			xformTemplateForm.setFdIsChanged("true");
		}
	}
}
