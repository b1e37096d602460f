/*
 * Keeps relation records in step with the owning document as that document is added, updated,
 * deleted, converted between form and model, cloned or exported. Each public hook first checks
 * that the form and model implement the single or the many relation interfaces. If they don't, it
 * returns and does nothing. The single variant carries one SysRelationMain, while the many variant
 * carries a list on the model and a map of relation forms on the form. Storage and conversion are
 * delegated to the injected sysRelationMainService. cloneModelToForm runs convertModelToForm first
 * and then clears or regenerates the ids, so the copy is saved as new rows.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.relation.forms.SysRelationConditionForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainDataForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationStaticNewForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationTextForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainFormForMany;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModelForMany;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.relation.service.ISysRelationMainService;
import com.selnotix.kmss.sys.relation.util.SysRelationUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRelationMainCoreServiceImp extends BaseCoreOuterServiceImp
		implements ICoreOuterService {
	/**
	 * Injected through the setter and null until then; every hook that passes its type check calls
	 * it, so it must be set before the first call.
	 */
	private ISysRelationMainService sysRelationMainService = null;
	private static final Log logger = LogFactory
			.getLog(SysRelationMainCoreServiceImp.class);

	@SuppressWarnings("unchecked")
	@Override
	public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof ISysRelationMainModel || model instanceof ISysRelationMainModelForMany)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的关联信息记录");
		}
		// The owning model itself is passed, so the service finds the relation rows to remove by
		// that model rather than by a relation id.
		sysRelationMainService.deleteCoreModels(model);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {

		if ((form instanceof ISysRelationMainForm
				&& model instanceof ISysRelationMainModel)
				|| (form instanceof ISysRelationMainFormForMany
						&& model instanceof ISysRelationMainModelForMany)) {

			// Loads the stored relations into the form first; the loops below then rewrite only
			// the ids of what this call filled in.
			convertModelToForm(form, model, requestContext);
			SysRelationMainForm sysRelationMainForm = ((ISysRelationMainForm) form)
					.getSysRelationMainForm();
			// A null id on the relation form makes the copy save as a new relation instead of
			// overwriting the one it came from.
			sysRelationMainForm.setFdId(null);

			if (model instanceof ISysRelationMainModel
					&& form instanceof ISysRelationMainForm) {
				Iterator iter = sysRelationMainForm
						.getSysRelationEntryFormList().iterator();
				while (iter.hasNext()) {
					SysRelationEntryForm entryForm = (SysRelationEntryForm) iter
							.next();
					// In the single variant, entries get fresh ids while their conditions, static
					// items, main-data items and text items get null ids.
					entryForm.setFdId(IDGenerator.generateID());

					Iterator it = entryForm.getSysRelationConditionFormList()
							.iterator();
					while (it.hasNext()) {
						SysRelationConditionForm conditionForm = (SysRelationConditionForm) it
								.next();
						conditionForm.setFdId(null);

					}

					Iterator it1 = entryForm.getSysRelationStaticNewFormList()
							.iterator();
					while (it1.hasNext()) {
						SysRelationStaticNewForm staticForm = (SysRelationStaticNewForm) it1
								.next();
						staticForm.setFdId(null);

					}
					
					Iterator it2 = entryForm.getSysRelationMainDataFormList()
							.iterator();
					while (it2.hasNext()) {
						SysRelationMainDataForm staticForm = (SysRelationMainDataForm) it2
								.next();
						staticForm.setFdId(null);
						
					}
					
					Iterator it3 = entryForm.getSysRelationTextFormList()
							.iterator();
					while (it3.hasNext()) {
						SysRelationTextForm staticForm = (SysRelationTextForm) it3
								.next();
						staticForm.setFdId(null);
						
					}
				}
			} else if (form instanceof ISysRelationMainFormForMany
					&& model instanceof ISysRelationMainModelForMany) {
				ISysRelationMainFormForMany mainForm = (ISysRelationMainFormForMany) form;
				// With a null map there is nothing to copy, so no ids are touched.
				AutoHashMap map = mainForm.getSysRelationMainFormMap();
				if (map != null) {
					Iterator it = map.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						SysRelationMainForm formForMany = (SysRelationMainForm) entry
								.getValue();
						AutoArrayList autoArrayList = formForMany
								.getSysRelationEntryFormList();
						for (int i = 0; i < autoArrayList.size(); i++) {
							SysRelationEntryForm sysRelationEntryForm = (SysRelationEntryForm) autoArrayList
									.get(i);
							sysRelationEntryForm
									.setFdId(IDGenerator.generateID());
							AutoArrayList temp = sysRelationEntryForm
									.getSysRelationConditionFormList();
							if (temp != null) {
								for (int j = 0; j < temp.size(); j++) {
									SysRelationConditionForm sysRelationConditionForm = (SysRelationConditionForm) temp
											.get(j);
									// Unlike the single variant, child rows here get newly
									// generated ids rather than null.
									sysRelationConditionForm
											.setFdId(IDGenerator.generateID());
								}
							}
							AutoArrayList staticFormList = sysRelationEntryForm
									.getSysRelationStaticNewFormList();
							if (staticFormList != null) {
								for (int j = 0; j < staticFormList.size(); j++) {
									SysRelationStaticNewForm staticForm = (SysRelationStaticNewForm) staticFormList
											.get(j);
									staticForm.setFdId(IDGenerator
											.generateID());
									// Clearing the entry, source id and source model name stops
									// the copied static rows from pointing at the source
									// document's entry.
									staticForm.setFdEntryId(null);
									staticForm.setFdSourceId(null);
									staticForm.setFdSourceModelName(null);
								}
							}
							
							AutoArrayList mainDataList = sysRelationEntryForm
									.getSysRelationMainDataFormList();
							if (mainDataList != null) {
								for (int j = 0; j < mainDataList.size(); j++) {
									SysRelationMainDataForm mainDataForm = (SysRelationMainDataForm) mainDataList
											.get(j);
									mainDataForm.setFdId(IDGenerator
											.generateID());
									mainDataForm.setFdEntryId(null);
								}
							}
							AutoArrayList textList = sysRelationEntryForm
									.getSysRelationTextFormList();
							if (textList != null) {
								for (int j = 0; j < textList.size(); j++) {
									SysRelationTextForm textForm = (SysRelationTextForm) textList
											.get(j);
									textForm.setFdId(IDGenerator
											.generateID());
									textForm.setFdEntryid(null);
								}
							}
						}
					}
				}
			}

		} else {
			return;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if ((form instanceof ISysRelationMainForm
				&& model instanceof ISysRelationMainModel)
				|| (form instanceof ISysRelationMainFormForMany
						&& model instanceof ISysRelationMainModelForMany)) {

			if (model instanceof ISysRelationMainModel
					&& form instanceof ISysRelationMainForm) {
				ISysRelationMainForm mainForm = (ISysRelationMainForm) form;
				ISysRelationMainModel mainModel = (ISysRelationMainModel) model;

				// Only a persisted model (non-null id) is reloaded from storage, and the first
				// stored relation found replaces the one on the model; an empty result keeps
				// whatever the model already held.
				if (model.getFdId() != null) {
					List<?> coreModels = sysRelationMainService.getCoreModels(
							model, null);
					if (coreModels != null && !coreModels.isEmpty()) {
						mainModel.setSysRelationMain((SysRelationMain) coreModels
								.get(0));
					}
				}

				// A missing relation, or one without an id (never saved), leaves the form
				// untouched.
				if (mainModel.getSysRelationMain() == null
						|| mainModel.getSysRelationMain().getFdId() == null) {
					if (logger.isDebugEnabled()) {
						logger.debug("无法获取关联信息，忽略关联信息从Model中clone并转成Form的操作");
					}
					return;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("将关联信息从Model转成Form");
				}
				SysRelationMainForm relationForm = mainForm
						.getSysRelationMainForm();
				// The owner's form id and class name are stamped on the relation form before the
				// service fills in the rest.
				relationForm.setFdModelId(mainForm.getFdId());
				relationForm
						.setFdModelName(ModelUtil.getModelClassName(mainModel));
				sysRelationMainService.convertModelToForm(
						relationForm, mainModel.getSysRelationMain(),
						requestContext);
			} else if (form instanceof ISysRelationMainFormForMany
					&& model instanceof ISysRelationMainModelForMany) {
				ISysRelationMainFormForMany mainForm = (ISysRelationMainFormForMany) form;
				ISysRelationMainModelForMany mainModel = (ISysRelationMainModelForMany) model;

				if (model.getFdId() != null) {
					List coreModels = sysRelationMainService.getCoreModels(
							model, null);
					if (coreModels != null && !coreModels.isEmpty()) {
						// The model list is replaced only when storage returns at least one
						// relation; otherwise the model's own list is kept and checked below.
						mainModel.setSysRelationMainList(coreModels);
					}
				}

				if (mainModel.getSysRelationMainList() == null
						|| mainModel.getSysRelationMainList().isEmpty()) {
					if (logger.isDebugEnabled()) {
						logger.debug("无法获取关联信息，忽略关联信息从Model中clone并转成Form的操作");
					}
					return;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("将关联信息从Model转成Form");
				}
				// The inherited helper turns each relation in the list into an entry of the form's
				// relation map.
				convertModelListToFormMap(
						mainForm.getSysRelationMainFormMap(),
						mainModel.getSysRelationMainList(), requestContext,
						sysRelationMainService);
			}
		} else {
			return;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void add(IBaseModel model) throws Exception {
		if (!(model instanceof ISysRelationMainModel || model instanceof ISysRelationMainModelForMany)) {
			return;
		}
		if (model instanceof ISysRelationMainModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("增加关联文档记录");
			}
			ISysRelationMainModel mainModel = (ISysRelationMainModel) model;
			// A relation with an empty entry list is not saved at all in the single variant.
			if (mainModel.getSysRelationMain() == null || mainModel
					.getSysRelationMain().getFdRelationEntries().isEmpty()) {
				return;
			}
			SysRelationMain sysRelationMain = mainModel.getSysRelationMain();
			// The owner's id and class name are set before changeStaticInfo and add, so the stored
			// record points at the document that owns it.
			sysRelationMain.setFdModelId(model.getFdId());
			sysRelationMain.setFdModelName(ModelUtil.getModelClassName(model));
			sysRelationMainService.changeStaticInfo(
					sysRelationMain.getFdRelationEntries(), model);
			sysRelationMainService.add(sysRelationMain);
		} else if (model instanceof ISysRelationMainModelForMany) {
			ISysRelationMainModelForMany mainModel = (ISysRelationMainModelForMany) model;
			if (mainModel.getSysRelationMainList() == null || mainModel
					.getSysRelationMainList().isEmpty()) {
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("增加多关联文档记录");
			}
			List<SysRelationMain> sysRelationMainList = mainModel
					.getSysRelationMainList();
			// Each relation in the list is linked to the owner and added in list order; unlike the
			// single variant, relations with no entries are still added.
			for (int i = 0; i < sysRelationMainList.size(); i++) {
				SysRelationMain sysRelationMain = sysRelationMainList
						.get(i);
				sysRelationMain.setFdModelId(model.getFdId());
				sysRelationMain.setFdModelName(ModelUtil
						.getModelClassName(model));
				sysRelationMainService.changeStaticInfo(sysRelationMain
						.getFdRelationEntries(), model);
				sysRelationMainService.add(sysRelationMain);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(IBaseModel model) throws Exception {

		if (!(model instanceof ISysRelationMainModel || model instanceof ISysRelationMainModelForMany)) {
			return;
		}

		if (model instanceof ISysRelationMainModel) {
			ISysRelationMainModel mainModel = (ISysRelationMainModel) model;
			// A model with no relation attached is left as is; nothing is deleted.
			if (mainModel.getSysRelationMain() == null) {
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("保存关联文档记录");
			}
			SysRelationMain sysRelationMain = mainModel.getSysRelationMain();
			// The same per-relation routine handles both variants, so one relation behaves like a
			// list of size one.
			update(model, sysRelationMain);
		} else if (model instanceof ISysRelationMainModelForMany) {
			ISysRelationMainModelForMany mainModel = (ISysRelationMainModelForMany) model;
			if (mainModel.getSysRelationMainList() == null
					|| mainModel.getSysRelationMainList().isEmpty()) {
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("保存多关联文档记录");
			}
			List<SysRelationMain> sysRelationMainList = mainModel
					.getSysRelationMainList();
			for (int i = 0; i < sysRelationMainList.size(); i++) {
				SysRelationMain sysRelationMain = sysRelationMainList
						.get(i);
				update(model, sysRelationMain);
			}
		}

	}

	private void update(IBaseModel model, SysRelationMain sysRelationMain)
			throws Exception {
		// The main-data document name is updated first, on every call, even when the relation is
		// then removed.
		sysRelationMainService.updateMainDataDocName(model);
		if ((sysRelationMain.getFdRelationEntries() == null
		|| sysRelationMain.getFdRelationEntries().isEmpty())) {
			// no entries left: drop the relation record entirely
			sysRelationMainService.delete(sysRelationMain);
			sysRelationMainService.deleteRelaMain(sysRelationMain);
        } else {
			List list = sysRelationMain.getFdRelationEntries();
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// An entry with no parent gets this relation as its parent so it stays
					// attached when saved; an entry that already has a parent keeps it.
					SysRelationEntry rela = (SysRelationEntry) list.get(i);
					SysRelationMain sysRelationMain0 = rela.getSysRelationMain();
					if (sysRelationMain0 == null) {
						rela.setSysRelationMain(sysRelationMain);
					}
				}
			}
			// Static info is refreshed and the owner link is stamped again before update, so a
			// relation moved to another owner gets that owner's id and class.
			sysRelationMainService.changeStaticInfo(list, model);
			sysRelationMain.setFdModelId(model.getFdId());
			sysRelationMain.setFdModelName(ModelUtil.getModelClassName(model));
			sysRelationMainService.update(sysRelationMain);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if ((form instanceof ISysRelationMainForm
				&& model instanceof ISysRelationMainModel)
				|| (form instanceof ISysRelationMainFormForMany
						&& model instanceof ISysRelationMainModelForMany)) {
			if (logger.isDebugEnabled()) {
				logger.debug("将关联文档信息从Form转成Model");
			}

			if (form instanceof ISysRelationMainForm
					&& model instanceof ISysRelationMainModel) {
				ISysRelationMainForm mainForm = (ISysRelationMainForm) form;
				ISysRelationMainModel mainModel = (ISysRelationMainModel) model;

				// Validation runs on the raw form, before null objects are stripped and before the
				// null check below.
				sysRelationMainService.validateDocLegality(
						mainForm.getSysRelationMainForm());
				SysRelationUtil.removeNullObject(
						mainForm.getSysRelationMainForm());

				SysRelationMainForm relationForm = mainForm
						.getSysRelationMainForm();
				if (relationForm == null) {
					return;
				}
				relationForm.setFdModelId(mainForm.getFdId());
				relationForm
						.setFdModelName(ModelUtil.getModelClassName(mainModel));
				// The inherited associateMech2Main gets the model's current relation, before the
				// service's conversion replaces it.
				associateMech2Main(model, relationForm,
						mainModel.getSysRelationMain());
				// Whatever the service returns, including a new object when the model had no
				// relation, becomes the model's relation.
				mainModel.setSysRelationMain(
						(SysRelationMain) sysRelationMainService
								.convertFormToModel(
										relationForm,
										mainModel.getSysRelationMain(),
										requestContext));
			} else if (form instanceof ISysRelationMainFormForMany
					&& model instanceof ISysRelationMainModelForMany) {
				ISysRelationMainFormForMany mainForm = (ISysRelationMainFormForMany) form;
				ISysRelationMainModelForMany mainModel = (ISysRelationMainModelForMany) model;

				Iterator mainIter = mainForm.getSysRelationMainFormMap()
						.values()
						.iterator();
				while (mainIter.hasNext()) {
					SysRelationMainForm relationMainForm = (SysRelationMainForm) mainIter
							.next();
					sysRelationMainService.validateDocLegality(
							relationMainForm);

					// A relation form whose fdKey is blank is dropped from the form map; removing
					// through the iterator avoids a concurrent modification exception while the
					// loop runs.
					if (StringUtil.isNull(relationMainForm.getFdKey())) {
						mainIter.remove();
						continue;
					}

					SysRelationUtil.removeNullObject(relationMainForm);
				}
				// The model list is reloaded from storage, so the helper below works on the stored
				// relations instead of what was on the model.
				mainModel.setSysRelationMainList(
						sysRelationMainService.getCoreModels(model, null));

				convertFormMapToModelList(form, model,
						mainForm.getSysRelationMainFormMap(),
						mainModel.getSysRelationMainList(), requestContext,
						sysRelationMainService);
			}
		} else {
			return;
		}
	}

	@Override
	public void initFormSetting(IExtendForm form, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		// The settings model is cloned into the form, so the ids are cleared or regenerated as in
		// any copy.
		cloneModelToForm(form, settingModel, requestContext);
	}

	public void setSysRelationMainService(
			ISysRelationMainService sysRelationMainService) {
		this.sysRelationMainService = sysRelationMainService;
	}

	/**
	 * Returns every stored relation record whose fdModelId and fdModelName match both arguments,
	 * bound as named parameters. For example, id "A1" with a model class name returns the
	 * relations of that one document.
	 */
	@Override
	public List exportData(String id, String modelName) throws Exception {

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", id);
		hqlInfo.setParameter("modelName", modelName);
		List<?> processes = sysRelationMainService
				.findValue(hqlInfo);
		return processes;

	}

}
