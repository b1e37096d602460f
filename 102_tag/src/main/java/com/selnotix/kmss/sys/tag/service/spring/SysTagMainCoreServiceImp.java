/*
 * Links a business model's tag settings to the tag core records. On form-to-model it removes
 * duplicate tag names, loads the relations already stored for the tag record by native SQL, and
 * marks each relation as added or soft-deleted. On add or update, save copies status, subject,
 * creator and create time from the host model by reflection and persists the SysTagMain. When the
 * status is "30" it also refreshes the tag data, and it writes one application log per relation.
 * Model-to-form loads the first core record and rebuilds the tag-name string without deleted
 * relations. Each entry point returns quietly unless the form or model implements the tag
 * interfaces.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainModel;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagTemplateModel;
import com.selnotix.kmss.sys.tag.model.SysTagApplicationLog;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTemplate;
import com.selnotix.kmss.sys.tag.service.ISysTagApplicationLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainRelationService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.service.ISysTagTemplateService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 标签主数据core接口
 *
 */
public class SysTagMainCoreServiceImp extends BaseCoreOuterServiceImp
		implements
		ICoreOuterService {

	private ISysTagMainRelationService sysTagMainRelationService = null;

	private ISysTagMainService sysTagMainService = null;

	private ISysTagTemplateService sysTagTemplateService = null;

	private ISysTagTagsService sysTagTagsService = null;

	private ISysTagApplicationLogService sysTagApplicationLogService = null;

	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

	private static final Log logger = LogFactory
			.getLog(SysTagMainCoreServiceImp.class);

	/**
	 * 注入标签关联关系数据服务
	 *
	 * @param sysTagMainRelationService
	 *            标签关联关系业务对象接口
	 */
	public void setSysTagMainRelationService(
			ISysTagMainRelationService sysTagMainRelationService) {
		this.sysTagMainRelationService = sysTagMainRelationService;
	}

	/**
	 * 注入标签机制主数据服务
	 *
	 * @param sysTagMainService
	 *            标签机制主数据业务对象接口
	 */
	public void setSysTagMainService(ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}

	/**
	 * 注入标签机制模板数据服务
	 *
	 * @param sysTagTemplateService
	 *            标签机制模板数据业务对象接口
	 */
	public void setSysTagTemplateService(
			ISysTagTemplateService sysTagTemplateService) {
		this.sysTagTemplateService = sysTagTemplateService;
	}

	/**
	 * 注入标签应用日志业务对象
	 *
	 * @param sysTagApplicationLogService
	 *            标签应用日志业务对象接口
	 */
	public void setSysTagApplicationLogService(
			ISysTagApplicationLogService sysTagApplicationLogService) {
		this.sysTagApplicationLogService = sysTagApplicationLogService;
	}

	/**
	 * Copies the tag names of the first template record found for the setting model into the
	 * nested tag form, and sets its fdKey to mainKey. It does nothing when the types don't match
	 * or no template record exists.
	 */
	public void initFormSetting(IExtendForm mainForm, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		if (mainForm instanceof ISysTagMainForm
				&& settingModel instanceof ISysTagTemplateModel) {
			List settingList = sysTagTemplateService.getCoreModels(
					settingModel, settingKey);

			if (settingList == null || settingList.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("标签设置信息不存在，忽略加载操作");
				}
				return;
			}

			ISysTagMainForm mainSettingForm = (ISysTagMainForm) mainForm;

			SysTagMainForm sysTagMainForm = mainSettingForm
					.getSysTagMainForm();

			SysTagTemplate sysTagTemplate = (SysTagTemplate) settingList
					.get(0);

			sysTagMainForm.setFdTagNames(sysTagTemplate.getFdTagNames());

			sysTagMainForm.setFdKey(mainKey);
		} else {
			return;
		}
	}

	/**
	 * Dedups the submitted tag names, ties the tag form to the host model's id and class name,
	 * converts it into the model's SysTagMain, then compares the resulting relation list with the
	 * relations stored before this request.
	 */
	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysTagMainForm
				&& model instanceof ISysTagMainModel) {

			if (logger.isDebugEnabled()) {
				logger.debug("将标签机制设置从Form转成Model");
			}

			ISysTagMainForm mainForm = (ISysTagMainForm) form;

			SysTagMainForm tagForm = mainForm.getSysTagMainForm();

			String fdTagNames = tagForm.getFdTagNames();

			// 去除标签重复的问题
			tagForm.setFdTagNames(filtRepeatTagNames(fdTagNames));

			tagForm.setFdModelId(model.getFdId());

			tagForm.setFdModelName(ModelUtil.getModelClassName(model));

			ISysTagMainModel mainModel = (ISysTagMainModel) model;

			// oldId is the id of the existing tag record, so this query returns the relations as
			// persisted before this edit. formatRelations needs them as its baseline.
			String oldId = tagForm.getFdId();
			String sql = "select * from sys_tag_main_relation relation where relation.fd_main_id = :mainId";
			Session session = sysTagMainRelationService.getBaseDao()
					.getHibernateSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setString("mainId", oldId);
			query.addEntity(SysTagMainRelation.class);
			List<SysTagMainRelation> oldSysTagMainRelations = query.list();

			// With no tag names submitted, the form is refilled with the old names so the
			// conversion still has relations to rebuild. clear then makes formatRelations treat
			// every old relation as removed.
			boolean clear = false;
			if (StringUtil.isNull(tagForm.getFdTagNames())) {
				resetTagNames(tagForm, oldSysTagMainRelations);
				clear = true;
			}

			mainModel.setSysTagMain((SysTagMain) sysTagMainService
					.convertFormToModel(tagForm, mainModel.getSysTagMain(),
							requestContext));

			List<SysTagMainRelation> sysTagMainRelations = mainModel
					.getSysTagMain().getSysTagMainRelationList();

			// Falls back to an empty list so that formatRelations can compare sizes without a null
			// check.
			if (sysTagMainRelations == null) {
				sysTagMainRelations = new ArrayList<>();
			}
			this.formatRelations(oldSysTagMainRelations, sysTagMainRelations,
					clear);

		} else {
			return;
		}
	}

	/**
	 * Joins the old relations' tag names with ";" and drops the trailing separator, so relations a
	 * and b give "a;b". An empty list leaves the form's names unchanged.
	 */
	public void resetTagNames(SysTagMainForm tagForm,
			List<SysTagMainRelation> oldSysTagMainRelations) {
		if (oldSysTagMainRelations.size() <= 0) {
			return;
		}

		String Name = "";
		for (SysTagMainRelation sysTagMainRelation : oldSysTagMainRelations) {
			Name += sysTagMainRelation.getFdTagName() + ";";
		}

		Name = Name.substring(0, Name.length() - 1);
		tagForm.setFdTagNames(Name);
	}

	/**
	 * Compares old and new relations with List.contains, so it relies on
	 * SysTagMainRelation.equals. In add mode (new list longer and not clear) it walks the new
	 * list, and entries missing from the old list get the current user as docCreatorId. In delete
	 * mode it walks the old list: entries still present are set not deleted, and entries that are
	 * absent are stamped, set deleted and appended to the new list. Example: old [a,b,c], new
	 * [a,b] gives delete mode and the new list becomes [a,b,c(deleted)]. With clear set, every old
	 * entry takes the deleted branch.
	 */
	public void formatRelations(List<SysTagMainRelation> oldSysTagMainRelations,
			List<SysTagMainRelation> mainSysTagMainRelations, boolean clear) {

		String mode;
		// mode describe a list is op(del or add)
		List<SysTagMainRelation> smallList;
		List<SysTagMainRelation> bigList;
		if ((mainSysTagMainRelations.size() > oldSysTagMainRelations
				.size() && !clear)) {
			mode = "add";
			smallList = oldSysTagMainRelations;
			bigList = mainSysTagMainRelations;
		} else {
			mode = "delete";
			smallList = mainSysTagMainRelations;
			bigList = oldSysTagMainRelations;
		}

		// In delete mode, entries are appended to smallList, not bigList, so the index loop over
		// bigList keeps a fixed bound.
		if (bigList != null && bigList.size() > 0) {
			for (int i = 0; i < bigList.size(); i++) {
				SysTagMainRelation bigListEntry = bigList
						.get(
								i);
				// 新增或被删除的关联记录标注一下本次操作的人员
				if (smallList.contains(bigListEntry) && !clear) {
					if (!"add".equals(mode)) {
						bigListEntry.setDocIsDelete(false);
					}
				} else {
					bigListEntry.setDocCreatorId(
							UserUtil.getUser().getFdId());
					// 如果是删除模式则标记为已删除，然后重新加入列表
					if ("delete".equals(mode)) {
						bigListEntry.setDocIsDelete(true);
						smallList.add(bigListEntry);
					}
				}
			}
		}
	}

	/**
	 * Shared persistence step for add and update. It stamps the URL, order, status, subject and
	 * creator onto the SysTagMain, updates it, refreshes the tag data for status "30", and then
	 * logs each relation.
	 */
	public void save(IBaseModel model) throws Exception {
		// 标签机制通过切面进行调用，如果是非标签机制的，则忽略记录标签机制信息操作

		if (!(model instanceof ISysTagMainModel)) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("保存标签机制设置记录");
		}

		ISysTagMainModel mainModel = (ISysTagMainModel) model;

		// 核心信息不存在时忽略标签机制信息操作
		if (mainModel.getSysTagMain() == null) {
			return;
		}

		SysTagMain sysTagMain = mainModel.getSysTagMain();

		// 记录当前业务模型类的URL
		sysTagMain.setFdUrl(ModelUtil.getModelUrl(model));

		String fdTagIds = sysTagMain.getFdTagIds() == null ? null
				: sysTagMain.getFdTagIds().trim();
		String[] tagIds = null;
		if (StringUtil.isNotNull(fdTagIds)) {
			tagIds = fdTagIds.split("；|;");
		}

		List<SysTagMainRelation> sysTagMainRelations = sysTagMain
				.getSysTagMainRelationList();

		// fdOrder follows list position, so soft-deleted relations appended by formatRelations
		// sort after the live ones.
		if (sysTagMainRelations != null && sysTagMainRelations.size() > 0) {
			for (int i = 0; i < sysTagMainRelations.size(); i++) {
				SysTagMainRelation sysTagMainRelation = sysTagMainRelations
						.get(i);

				sysTagMainRelation.setFdOrder(i);
			}
		}

		// 获取Model对象中的标题字段名称
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(ModelUtil.getModelClassName(model));
		// The subject comes from the data dictionary's display property for the model class, or
		// from "docSubject" when none is configured.
		String displayPropery = "docSubject";
		if (dictModel.getDisplayProperty() != null) {
			displayPropery = dictModel.getDisplayProperty();
		}

		// Reads the host model by bean reflection. Status falls back to "30" when the model has no
		// readable docStatus. The creator and create time read here replace the values add() set
		// just before. Any reflection failure is rethrown as a RuntimeException.
		try {
			sysTagMain.setDocAlterTime(new Date());
			if (PropertyUtils.isReadable(model, "docStatus")) {
				sysTagMain.setDocStatus(
						(String) PropertyUtils.getProperty(model, "docStatus"));
			} else {
				sysTagMain.setDocStatus("30");
			}
			sysTagMain.setDocSubject((String) PropertyUtils
					.getProperty(model, displayPropery));
			sysTagMain.setDocCreator((SysOrgElement) PropertyUtils
					.getProperty(model, "docCreator"));
			sysTagMain.setDocCreateTime((Date) PropertyUtils
					.getProperty(model, "docCreateTime"));
		} catch (Exception e) {
			throw new RuntimeException();
		}
		sysTagMain.setDocAlterTime(new Date());

		// 机制主数据
		sysTagMainService.update(sysTagMain);

		// 更新标签数据（包括标签以及标签和名的包含关系）
		if (sysTagMain.getDocStatus()
				.equals("30")
				&& sysTagMainRelations != null
				&& sysTagMainRelations.size() > 0) {
			// One slot per relation. A relation whose docIsDelete prints as "true" leaves its slot
			// null, so [a, b(deleted)] passes {"a", null}. A null flag counts as not deleted.
			String[] sysTagNames = new String[sysTagMainRelations.size()];
			for (int i = 0; i < sysTagMainRelations.size(); i++) {
				SysTagMainRelation sysTagMainRelation = sysTagMainRelations
						.get(i);
				if (!"true".equals(
						String.valueOf(sysTagMainRelation.getDocIsDelete()))) {
					sysTagNames[i] = sysTagMainRelation.getFdTagName();
				}
			}
			sysTagTagsService.updateTags(sysTagNames, UserUtil.getUser());
		}

		// 记录标签应用日志
		List<SysTagMainRelation> relationList = sysTagMain
				.getSysTagMainRelationList();

		// Logs every relation in the list, soft-deleted ones included. Each row has count 1, the
		// tag record's create time, the current user as creator, and the record's query condition
		// as its value.
		if (relationList != null && relationList.size() > 0) {
			for (int i = 0; i < relationList.size(); i++) {
				SysTagMainRelation sysTagMainRelation = relationList
						.get(i);
				String sysTagNames = sysTagMainRelation.getFdTagName();

				SysTagApplicationLog sysTagApplicationLog = new SysTagApplicationLog();
				sysTagApplicationLog.setDocCreateTime(
						sysTagMain.getDocCreateTime());
				sysTagApplicationLog.setDocCreator(UserUtil.getUser());
				sysTagApplicationLog.setDocStatus(sysTagMain.getDocStatus());
				sysTagApplicationLog.setFdAccount(new Integer(1));
				sysTagApplicationLog
						.setFdModelName(sysTagMain.getFdModelName());
				sysTagApplicationLog.setFdModelId(sysTagMain.getFdModelId());
				sysTagApplicationLog.setFdTagName(sysTagNames);
				sysTagApplicationLog.setFdValue(sysTagMain.getFdQueryCondition());

				sysTagApplicationLogService.add(sysTagApplicationLog);
			}
		}
	}

	/**
	 * Stamps the create time, the current user and the status, then delegates to save. save reads
	 * the creator, create time and status again from the host model.
	 */
	@Override
	public void add(IBaseModel model) throws Exception {
		// 标签机制通过切面进行调用，如果是非标签机制的，则忽略记录标签机制信息操作

		if (!(model instanceof ISysTagMainModel)) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("增加标签机制设置记录");
		}

		ISysTagMainModel mainModel = (ISysTagMainModel) model;

		// 核心信息不存在时忽略标签机制信息操作
		if (mainModel.getSysTagMain() == null) {
			return;
		}

		SysTagMain sysTagMain = mainModel.getSysTagMain();

		sysTagMain.setDocCreateTime(new Date());
		sysTagMain.setDocCreator(UserUtil.getUser());

		if (PropertyUtils.isReadable(model, "docStatus")) {
			sysTagMain.setDocStatus(
					(String) PropertyUtils.getProperty(model, "docStatus"));
		} else {
			sysTagMain.setDocStatus("30");
		}

		save(mainModel);
	}

	/**
	 * Updates go through the same save path as adds, with no extra stamping.
	 */
	@Override
	public void update(IBaseModel model) throws Exception {
		// 标签机制通过切面进行调用，如果是非标签机制的，则忽略记录标签机制信息操作

		if (!(model instanceof ISysTagMainModel)) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("更新标签机制设置记录");
		}

		save(model);
	}

	/**
	 * Removes the tag core records tied to this model through the main service.
	 */
	@Override
	public void delete(IBaseModel model) throws Exception {
		// 标签机制通过切面进行调用，如果是非标签机制的，则忽略记录标签机制信息操作

		if (!(model instanceof ISysTagMainModel)) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的标签机制记录");
		}

		sysTagMainService.deleteCoreModels(model);
	}

	/**
	 * Attaches the first stored tag record to the model and converts it into the nested form. The
	 * tag names are then rebuilt, because the stored relation list also holds soft-deleted rows.
	 */
	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (model instanceof ISysTagMainModel
				&& form instanceof ISysTagMainForm) {

			ISysTagMainForm mainForm = (ISysTagMainForm) form;

			ISysTagMainModel mainModel = (ISysTagMainModel) model;

			List coreModels = sysTagMainService.getCoreModels(model, null);

			if (coreModels == null || coreModels.size() == 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("无法获取标签信息，忽略标签信息从Model中clone并转成Form的操作");
				}
				return;
			}

			mainModel.setSysTagMain((SysTagMain) coreModels.get(0));

			if (logger.isDebugEnabled()) {
				logger.debug("将标签信息从Model转成Form");
			}

			sysTagMainService.convertModelToForm(mainForm.getSysTagMainForm(),
					mainModel.getSysTagMain(), requestContext);

			// 过滤掉已删除的标签名称
			filterDeletedTag(mainModel.getSysTagMain(), mainForm.getSysTagMainForm());

		} else {
			return;
		}

	}

	/**
	 * Joins the names of relations not flagged deleted with ";". The clamp on l keeps substring
	 * valid when nothing is joined, which yields "". Example: [a, b(deleted), c] gives "a;c".
	 */
	public void filterDeletedTag(SysTagMain sysTagMain, SysTagMainForm sysTagMainForm) {
		List<SysTagMainRelation> list = sysTagMain
				.getSysTagMainRelationList();
		if (list == null) {
			return;
		}
		String name = "";
		for (SysTagMainRelation sysTagMainRelation : list) {
			if (!"true".equals(String.valueOf(sysTagMainRelation.getDocIsDelete()))) {
				name += sysTagMainRelation.getFdTagName() + ";";
			}
		}
		int l = name.length() - 1 < 0 ? 0 : name.length() - 1;
		name = name.substring(0, l);
		sysTagMainForm.setFdTagNames(name);
	}

	/**
	 * Fills the form like convertModelToForm, then clears the nested form's id so it no longer
	 * carries the source record's id.
	 */
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {

		if (model instanceof ISysTagMainModel
				&& form instanceof ISysTagMainForm) {

			convertModelToForm(form, model, requestContext);

			SysTagMainForm sysTagMainForm = ((ISysTagMainForm) form)
					.getSysTagMainForm();

			sysTagMainForm.setFdId(null);

		} else {
			return;
		}
	}

	/**
	 * Splits on ASCII ";" or full-width "；", trims each part, and drops blanks and exact repeats
	 * while keeping the first occurrence. It rejoins with a trailing ";", so " a；b; a ;;" becomes
	 * "a;b;". Input that StringUtil.isNotNull rejects is returned unchanged.
	 */
	private String filtRepeatTagNames(String fdTagNames) {
		if (StringUtil.isNotNull(fdTagNames)) {
			List<String> taglist = new ArrayList<String>();
			fdTagNames = fdTagNames.trim();
			String[] tagNames = fdTagNames.split("；|;");
			for (int i = 0; i < tagNames.length; i++) {
				String tempTagName = tagNames[i].trim();
				if (StringUtil.isNotNull(tempTagName) && !taglist
						.contains(tempTagName)) {
					taglist.add(tempTagName);
				}
			}
			fdTagNames = "";
			for (int i = 0; i < taglist.size(); i++) {
				String tempTagName = taglist.get(i);
				fdTagNames += tempTagName + ";";
			}
			fdTagNames = fdTagNames.trim();
			return fdTagNames;
		}
		return fdTagNames;
	}

}
