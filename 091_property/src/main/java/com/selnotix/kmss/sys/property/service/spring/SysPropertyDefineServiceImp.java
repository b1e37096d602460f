/*
 * Manages property definitions: it adds the att_ prefix to structure names when a form becomes a
 * model and strips it on the way back, checks names for duplicates, and keeps dependent records in
 * step on every change. Adding fills a random structure name when none is set, stores the define,
 * then creates one default filter setting from the plugin filters. Deleting removes the define's
 * filter settings before the row itself. The add, update and delete methods each reload the define
 * cache and then call the extension manager's onPropertyAdd. Import adds and updates go through
 * setModelValue, which turns the imported display parameter and default value into a JSON
 * parameter string.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.ext.SysPropertyExtendManager;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.forms.SysPropertyDefineForm;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyCategoryService;
import com.selnotix.kmss.sys.property.service.ISysPropertyClusterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.sys.property.util.PluginUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.transport.service.ISysTransportImport;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.DateUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类属性定义
 */
public class SysPropertyDefineServiceImp extends BaseServiceImp implements
		ISysPropertyDefineService, SysPropertyConstant, ISysTransportImport {

	/**
	 * Used only for the debug messages around cluster publishing in update.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyDefineServiceImp.class);

	/**
	 * The collaborator services below are injected through their setters and are used without null
	 * checks, so each must be set before a method that needs it runs.
	 */
	protected ISysOrgElementService sysOrgElementService;

	protected ISysPropertyTemplateService sysPropertyTemplateService;

	protected ISysPropertyTreeService sysPropertyTreeService;

	protected ISysPropertyFilterSettingService sysPropertyFilterSettingService;

	protected ISysPropertyClusterService sysPropertyClusterService;

	protected ISysPropertyCategoryService sysPropertyCategoryService;

	private SysPropertyExtendManager sysPropertyExtendManager;

	public SysPropertyExtendManager getSysPropertyExtendManager() {
		return sysPropertyExtendManager;
	}

	public void setSysPropertyExtendManager(
			SysPropertyExtendManager sysPropertyExtendManager) {
		this.sysPropertyExtendManager = sysPropertyExtendManager;
	}

	public void setSysPropertyTemplateService(
			ISysPropertyTemplateService sysPropertyTemplateService) {
		this.sysPropertyTemplateService = sysPropertyTemplateService;
	}

	public void setSysPropertyFilterSettingService(
			ISysPropertyFilterSettingService sysPropertyFilterSettingService) {
		this.sysPropertyFilterSettingService = sysPropertyFilterSettingService;
	}

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setSysPropertyClusterService(ISysPropertyClusterService sysPropertyClusterService) {
		this.sysPropertyClusterService = sysPropertyClusterService;
	}

	public void setSysPropertyTreeService(ISysPropertyTreeService sysPropertyTreeService) {
		this.sysPropertyTreeService = sysPropertyTreeService;
	}

	/**
	 * Used to look up the current user's auth area when a define or filter setting implements
	 * ISysAuthAreaModel.
	 */
	private ISysAuthAreaService sysAuthAreaService;
	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	public void setSysPropertyCategoryService(ISysPropertyCategoryService sysPropertyCategoryService) {
		this.sysPropertyCategoryService = sysPropertyCategoryService;
	}

	@Override
	public ISysPropertyCategoryService getSysPropertyCategoryService() {
		return sysPropertyCategoryService;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysPropertyDefineForm sysPropertyDefineForm = (SysPropertyDefineForm) form;
		// The form is changed in place before the base conversion copies it, so a form value of
		// abc is stored as att_abc.
		sysPropertyDefineForm.setFdStructureName("att_"
				+ sysPropertyDefineForm.getFdStructureName());
		return super.convertFormToModel(form, model, requestContext);
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// The base conversion runs first; the template names and the bare structure name are then
		// written over its result.
		SysPropertyDefineForm sysPropertyDefineForm = (SysPropertyDefineForm) super
				.convertModelToForm(form, model, requestContext);

		// Template names are joined with semicolons, so templates A and B give A;B, and no
		// templates give an empty string.
		List<?> results = sysPropertyTemplateService
				.findTemplateByDefineId(model.getFdId());
		StringBuffer fdTemplateNames = new StringBuffer();
		for (int i = 0; i < results.size(); i++) {
			SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) results
					.get(i);
			// The separator is added only before the second and later names, so there is no
			// leading or trailing semicolon.
			if (fdTemplateNames.length() != 0)
				fdTemplateNames.append(";");
			fdTemplateNames.append(sysPropertyTemplate.getFdName());
		}

		sysPropertyDefineForm.setFdTemplateNames(fdTemplateNames.toString());
		// Removes the first att_ found, which undoes the prefix added in convertFormToModel so the
		// user edits the bare name.
		sysPropertyDefineForm.setFdStructureName(sysPropertyDefineForm
				.getFdStructureName().replaceFirst("att_", ""));

		// Date, Time and DateTime are all shown on the form as DateTime.
		if ("DateTime".equals(sysPropertyDefineForm.getFdType())
				|| "Date".equals(sysPropertyDefineForm.getFdType())
				|| "Time".equals(sysPropertyDefineForm.getFdType())) {
			sysPropertyDefineForm.setFdType("DateTime");
		}
		return sysPropertyDefineForm;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysPropertyDefine sysPropertyDefine = (SysPropertyDefine) modelObj;

		// The define is saved before its templates are touched, so the template updates below see
		// the stored define.
		super.update(sysPropertyDefine);

		// 更新使用该属性扩展对应文档的字典
		List<?> results = sysPropertyTemplateService
				.findTemplateByDefineId(sysPropertyDefine.getFdId());
		for (int i = 0; i < results.size(); i++) {
			SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) results
					.get(i);
			// Every template that uses this define gets fdIsHbmChange cleared and is saved again.
			sysPropertyTemplate.setFdIsHbmChange(false);
			sysPropertyTemplateService.update(sysPropertyTemplate);
		}

		// The cluster message is published only when the define's own fdIsHbmChange flag is set.
		if (sysPropertyDefine.getFdIsHbmChange()) {
			if (logger.isDebugEnabled())
				logger.debug("发布消息...");

			sysPropertyClusterService.publishMessage();

			if (logger.isDebugEnabled())
				logger.debug("发布消息成功！");

		}

		// 重新加载定义缓存
		SysPropertyCacheUtil.reloadDefineCache();

		// 属性改变（更新或删除）时，调用扩展（用于更新对应文档或字该属性数据字典）
		sysPropertyExtendManager.onPropertyAdd(sysPropertyDefine);
	}

	@Override
	public boolean isDuplicate(String fieldName, String fieldValue,
			String excludeFdId) throws Exception {
		// Counts the defines whose given field equals the value; any count above zero means a
		// duplicate.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(*)");
		// fieldName is placed into the HQL as both the property path and the parameter name, so it
		// must be a real property of the define; for example fdName gives
		// sysPropertyDefine.fdName=:fdName.
		String whereBlock = "sysPropertyDefine." + fieldName + "=:"
				+ fieldName;
		hqlInfo.setParameter(fieldName, fieldValue);
		if (StringUtil.isNotNull(excludeFdId)) {
			// When an id is given, that record is left out, so an edit does not count the record
			// against itself.
			whereBlock += " and sysPropertyDefine.fdId <> :fdId";
			hqlInfo.setParameter("fdId", excludeFdId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		Object obj = findFirstOne(hqlInfo);
		if (obj != null) {
			// The count comes back as an Object and is read through its string form.
			long size = Long.valueOf(obj.toString());
			if (size > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在同一分类下判断是否重复，编辑时结合原名称与来源判断
	 */
	@Override
	public boolean isDuplicate(String fieldName, String fieldValue,
			String excludeFdId, String oldFdName, String method,
			String beFromId) throws Exception {
		// Reads fdId and fdName of the first matching define only; despite its name, excludeFdId
		// here holds a category id, and an empty value limits the search to defines with no
		// category.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdId,fdName");
		String whereBlock = "sysPropertyDefine." + fieldName + "=:"
				+ fieldName;
		hqlInfo.setParameter(fieldName, fieldValue);
		if (StringUtil.isNotNull(excludeFdId)) {
			whereBlock += " and sysPropertyDefine.sysPropertyCategory.fdId=:fdId";
			hqlInfo.setParameter("fdId", excludeFdId);
		} else {
			whereBlock += " and sysPropertyDefine.sysPropertyCategory.fdId IS NULL";
		}
		hqlInfo.setWhereBlock(whereBlock);
		Object objData = findFirstOne(hqlInfo);
		if (objData != null) {
			Object[] obj = (Object[]) objData;
			// Outside edit mode any match is a duplicate. In edit mode with beFromId 2, a match
			// counts only when its name equals fieldValue. Otherwise a match counts unless its
			// name equals oldFdName; for example, saving Color unchanged finds Color itself and
			// returns false, while renaming it to Colour when Colour already exists returns true.
			if ("edit".equals(method)) {
				if ("2".equals(beFromId)) {
					if (((String) obj[1]).equals(fieldValue)) {
						return true;
					}
					return false;
				} else {
					// 检测当前，没有老的名字则提示重复
					if (((String) obj[1]).equals(oldFdName)) {
						return false;
					}
					return true;
				}
			} else {
				return true;
			}

		}
		return false;
	}

	/**
	 * 添加一组默认的筛选设置
	 */
	@Override
	public void addFilterSetting(String defineId) throws Exception {
		// At most one filter setting is built, and nothing is saved when defineId is empty or no
		// plugin filter accepts the define.
		SysPropertyFilterSetting sysPropertyFilterSetting = new SysPropertyFilterSetting();
		if (StringUtil.isNotNull(defineId)) {
			SysPropertyDefine define = (SysPropertyDefine) findByPrimaryKey(defineId);
			// Each plugin option names its Spring bean under filterBean; an option whose bean
			// cannot be fetched is skipped rather than failing the add.
			List<Map<String, Object>> options = PluginUtil.getFilters();
			List<Map<String, Object>> hasType = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> option : options) {
				ISysPropertyFilter filter = null;
				String filterBean = (String) option.get("filterBean");
				try {
					filter = (ISysPropertyFilter) SpringBeanUtil
							.getBean(filterBean);
				} catch (Exception e) {

					continue;
				}

				// accept is asked with a null first argument and the define as the second.
				if (filter != null && filter.accept(null, define)) {
					hasType.add(option);
				}
			}

			if (!hasType.isEmpty()) {
				// Only the first accepting option is used, in the order PluginUtil.getFilters
				// returns them.
				Map<String, Object> op = hasType.get(0);
				sysPropertyFilterSetting.setFdDefine(define);
				sysPropertyFilterSetting.setFdFilterBean((String) op
						.get("filterBean"));
				sysPropertyFilterSetting.setFdIsEnabled(true);
				sysPropertyFilterSetting.setFdModelName("*");// 应用于所有文档，默认为生成
				sysPropertyFilterSetting.setFdName(define.getFdName() + "筛选");
				// Gives the setting the auth area looked up from the current user's auth area id.
				if (sysPropertyFilterSetting instanceof ISysAuthAreaModel) {
					KMSSUser user =  UserUtil.getKMSSUser();
					SysAuthArea authArea = (SysAuthArea) sysAuthAreaService
							.findByPrimaryKey(user.getAuthAreaId());
					sysPropertyFilterSetting.setAuthArea(authArea);
				}

				sysPropertyFilterSettingService.add(sysPropertyFilterSetting);
			}
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPropertyDefine define = (SysPropertyDefine) modelObj;
		// Structure name and status get the same defaults as on import, so a define added without
		// a form still gets an att_ structure name and is enabled.
		if (StringUtil.isNull(define.getFdStructureName())) {
			define.setFdStructureName("att_" + createRandomStructureName());
		}
		if (define.getFdStatus() == null) {
			define.setFdStatus(true);
		}

		// The base add runs first because addFilterSetting reloads the define by its id and needs
		// the stored row.
		String fdId = super.add(define);

		addFilterSetting(define.getFdId());

		// 重新加载定义缓存
		SysPropertyCacheUtil.reloadDefineCache();

		// 属性改变时，调用扩展（用于更新对应文档或字该属性数据字典）
		sysPropertyExtendManager.onPropertyAdd(define);
		return fdId;
	}

	@Override
	public String createRandomStructureName() {
		// Returns a 17-digit timestamp down to the millisecond followed by four random letters or
		// digits, 21 characters in all.
		Date today = new Date();
		String formatString = "yyyyMMddHHmmssSSS";
		SimpleDateFormat dateformat = new SimpleDateFormat(formatString);
		String filename = dateformat.format(today);
		String randomCharts = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random rd1 = new Random();
		for (int i = 0; i < 4; i++) {
			// nextInt(62) yields indexes 0 to 61, which covers the 26 lowercase letters, 10 digits
			// and 26 uppercase letters of randomCharts.
			char c = randomCharts.charAt(rd1.nextInt(62));
			filename += c;
		}
		return filename;
	}

	public void addImport(IBaseModel modelObj) throws Exception {
		SysPropertyDefine define = (SysPropertyDefine) modelObj;
		// Appends the suffix again and again until no other define, in any category, has the name;
		// each pass runs one count query.
		while (isDuplicate("fdName", define.getFdName(), define.getFdId())) {
			define.setFdName(define.getFdName() + "_重命名");
		}

		setModelValue(define);

		// Uses the base add rather than this class's add, so the define cache is not reloaded and
		// the extension manager is not called here.
		super.add(define);

		addFilterSetting(define.getFdId());
	}

	public void updateImport(IBaseModel modelObj) throws Exception {
		SysPropertyDefine define = (SysPropertyDefine) modelObj;

		// Unlike update, this neither touches templates nor reloads the cache or calls the
		// extension manager.
		setModelValue(define);

		super.update(define);
	}

	/**
	 * Reads the imported human-readable fdParams and fdDefaultValue, builds a JSON parameter map
	 * that depends on the display type, and then overwrites fdParams with that JSON; any display
	 * type other than tree, calendar, address or other is treated as a choice list.
	 */
	@SuppressWarnings("deprecation")
	private void setModelValue(SysPropertyDefine define) throws Exception {
		if (StringUtil.isNull(define.getFdStructureName())) {
			define.setFdStructureName("att_" + createRandomStructureName());
		}
		if (define.getFdStatus() == null) {
			define.setFdStatus(true);
		}

		// 根据显示类型生成参数JSON
		Map map = new JSONObject();

		// For a tree, fdParams holds the name of a root node, that is, one with no parent; its id
		// becomes the data source, or an empty value when no root has that name.
		if ("tree".equals(define.getFdDisplayType())) {
			HQLInfo treeInfo = new HQLInfo();
			treeInfo.setWhereBlock("fdName=:fdName and sysPropertyTree.hbmParent is null");
			treeInfo.setParameter("fdName", define.getFdParams());
			Object obj = sysPropertyTreeService.findFirstOne(treeInfo);
			if (obj == null) {
				map.put("fd_data_source", "");
				map.put("fd_default_value", "");
			} else {
				SysPropertyTree tree = (SysPropertyTree) obj;
				map.put("fd_data_source", tree.getFdId());
				if (StringUtil.isNotNull(define.getFdDefaultValue())) {
					HQLInfo nodeInfo = new HQLInfo();
					// The default is looked up by name among non-root nodes whose hierarchy id
					// starts with x followed by the root id and x, which keeps the search inside
					// that tree.
					nodeInfo.setWhereBlock("fdName=:fdName"
							+ " and sysPropertyTree.hbmParent is not null and fdHierarchyId like 'x"
							+ tree.getFdId() + "x%'");
					nodeInfo.setParameter("fdName", define.getFdDefaultValue());
					Object obj2 = sysPropertyTreeService.findFirstOne(nodeInfo);
					if (obj2 == null) {
						map.put("fd_default_value", "");
						map.put("fd_default_value_name", "");
					} else {
						SysPropertyTree tree2 = (SysPropertyTree) obj2;
						map.put("fd_default_value", tree2.getFdId());
						map.put("fd_default_value_name",
								define.getFdDefaultValue());
					}
				}
			}
			// 树型弹出框
			String dialogTree = PluginUtil.getDefinesJs("tree");
			map.put("fd_options", "");
			map.put("fd_dialog_js", dialogTree);
		} else if ("calendar".equals(define.getFdDisplayType())) {
			// Each of the three known labels picks the date type and the pattern used to format
			// the default; an unknown label leaves datetype empty, which falls back to Date below
			// while keeping the yyyy-MM-dd HH:mm pattern.
			String datetype = "";
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (StringUtil.isNotNull(define.getFdParams())) {
				if (define.getFdParams().equals("日期")) {
					datetype = "Date";
					df = new SimpleDateFormat("yyyy-MM-dd");
				}
				if (define.getFdParams().equals("日期+时间")) {
					datetype = "DateTime";
					df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				}
				if (define.getFdParams().equals("时间")) {
					datetype = "Time";
					df = new SimpleDateFormat("HH:mm:ss");
				}
			} else {
				datetype = "Date";
			}
			map.put("fd_date_type", StringUtil.isNull(datetype) ? "Date"
					: datetype);
			if (StringUtil.isNull(define.getFdDefaultValue())) {
				map.put("fd_default_value", "");
			} else {
				try {
					// The default is read as a spreadsheet serial number through POI; for example
					// 0.5 formatted with the time pattern gives 12:00:00, and text that is not a
					// number leaves an empty default.
					Date date = DateUtil.getJavaDate(Double.valueOf(define
							.getFdDefaultValue()));
					String time = df.format(date);
					map.put("fd_default_value", time);
				} catch (Exception e) {
					map.put("fd_default_value", "");
				}
			}

		} else if ("address".equals(define.getFdDisplayType())) {
			String orgtype = "";
			// Each known label maps to one organization type; an empty value or an unknown label
			// both give all three types joined by semicolons.
			if (StringUtil.isNotNull(define.getFdParams())) {
				if (define.getFdParams().equals("人员"))
					orgtype = "ORG_TYPE_PERSON";
				if (define.getFdParams().equals("岗位"))
					orgtype = "ORG_TYPE_POST";
				if (define.getFdParams().equals("机构/部门"))
					orgtype = "ORG_TYPE_ORGORDEPT";
			} else {
				orgtype = "ORG_TYPE_ORGORDEPT;ORG_TYPE_PERSON;ORG_TYPE_POST";
			}
			map.put("fd_org_type",
					StringUtil.isNull(orgtype) ? "ORG_TYPE_ORGORDEPT;ORG_TYPE_PERSON;ORG_TYPE_POST"
							: orgtype);

			if (StringUtil.isNotNull(define.getFdDefaultValue())) {
				HQLInfo orgInfo = new HQLInfo();
				orgInfo.setWhereBlock("fdName=:fdName");
				orgInfo.setParameter("fdName", define.getFdDefaultValue());
				// Only the first organization element with that name is used; when none matches,
				// no default keys are written at all.
				Object objOrg = sysOrgElementService.findFirstOne(orgInfo);
				if (objOrg != null) {
					SysOrgElement org = (SysOrgElement) objOrg;
					map.put("fd_default_value", org.getFdId());
					map.put("fd_default_value_name",
							define.getFdDefaultValue());
				}
			}
		} else if ("other".equals(define.getFdDisplayType())) {
			// For the other type, fdParams is copied into fd_jsp_prve unchanged.
			map.put("fd_jsp_prve", StringUtil.isNull(define.getFdParams()) ? ""
					: define.getFdParams());
			map.put("fd_default_value",
					StringUtil.isNull(define.getFdDefaultValue()) ? ""
							: define.getFdDefaultValue());
		} else {
			// 选择框
			map.put("fd_options_source", "input");
			// Line breaks in the option list become CRLF, so a then newline then b is stored as a,
			// CRLF, b.
			map.put("fd_options",
					StringUtil.isNull(define.getFdParams()) ? "" : define
							.getFdParams().replaceAll("\n", "\r\n"));
			map.put("fd_default_value",
					StringUtil.isNull(define.getFdDefaultValue()) ? ""
							: define.getFdDefaultValue());
		}
		// 生成数据库字段的长度
		map.put("fd_field_length", "255");
		// Field length 255, scale 2 and an empty SQL value are written for every display type.
		map.put("fd_scale", "2");
		map.put("fd_sql", "");
		// From here on fdParams holds the JSON text, not the imported value.
		define.setFdParams(map.toString());

		// 参数为空时生成默认参数
		if (StringUtil.isNull(define.getFdParams())) {
			// Fallback map used only when the JSON text is empty: text and textarea get only a
			// default value, calendar gets Date plus the default, and any other type gets empty
			// option and data source entries.
			Map maps = new JSONObject();

			if ("text".equals(define.getFdDisplayType())
					|| "textarea".equals(define.getFdDisplayType())) {
				maps.put("fd_default_value",
						StringUtil.isNull(define.getFdDefaultValue()) ? ""
								: define.getFdDefaultValue());
			} else {
				if ("calendar".equals(define.getFdDisplayType())) {
					maps.put("fd_date_type", "Date");
					maps.put("fd_default_value",
							StringUtil.isNull(define.getFdDefaultValue()) ? ""
									: define.getFdDefaultValue());
				} else {
					maps.put("fd_options_source", "input");
					maps.put("fd_options", "");
					maps.put("fd_data_source", "");
					maps.put("fd_default_value",
							StringUtil.isNull(define.getFdDefaultValue()) ? ""
									: define.getFdDefaultValue());
				}
				// 生成数据库字段的长度
				maps.put("fd_field_length", "255");

				define.setFdParams(maps.toString());
			}
		}
		// ISysAuthAreaModel
		if (define instanceof ISysAuthAreaModel) {
			// Gives the define the auth area looked up from the current user's auth area id.
			KMSSUser user =  UserUtil.getKMSSUser();
			SysAuthArea authArea = (SysAuthArea) sysAuthAreaService
					.findByPrimaryKey(user.getAuthAreaId());
			define.setAuthArea(authArea);
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The delete is logged and passed to the optional dispatch service before any rows are
		// removed.
		UserOperHelper.logDelete(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.delete(modelObj);
		}

		SysPropertyDefine define = (SysPropertyDefine) modelObj;
		// Filter settings point to the define through fdDefine, so they are removed before the
		// define row itself.
		delFilterSetting(define.getFdId());

		// Deletes through the DAO directly instead of the base delete, because logging and
		// dispatch are already done above.
		getBaseDao().delete(modelObj);

		// 重新加载缓存
		SysPropertyCacheUtil.reloadDefineCache();

		// 属性改变（更新或删除）时，调用扩展（用于更新对应文档或字该属性数据字典）
		sysPropertyExtendManager.onPropertyAdd(define);
	}

	/**
	 * 删除定义对应的筛选器
	 * 
	 * @param defineId
	 * @throws Exception
	 */
	public void delFilterSetting(String defineId) throws Exception {
		// Does nothing for an empty id; otherwise each matching setting is deleted one by one
		// through its own service.
		if (StringUtil.isNotNull(defineId)) {
			String whereBlock = "sysPropertyFilterSetting.fdDefine.fdId = :defineId";
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("defineId", defineId);
			List<SysPropertyFilterSetting> list = sysPropertyFilterSettingService
					.findList(hqlInfo);
			for (SysPropertyFilterSetting setting : list) {
				sysPropertyFilterSettingService.delete(setting);
			}
		}
	}

	@Override
	public SysPropertyDefine findByfdName(String fdName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysPropertyDefine.fdName=:fdName");
		hqlInfo.setParameter("fdName", fdName);
		// Returns null when no define has the name, and whichever row findFirstOne yields first
		// when several share it.
		Object obj = findFirstOne(hqlInfo);
		return (SysPropertyDefine) obj;
	}
}
