package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.modeling.base.depend.IKmArchivesServiceApi;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service of the form models of the modeling applications (bean modelingAppModelService): the
 * forms of an application, a new form created from the page, the xform template and print
 * templates of a form, and the check of a form design against its table.
 * <p>
 * A form is listed as {id, name, type, icon}, type being whether the form runs a flow.
 */
public class ModelingAppModelServiceImp extends ModelingAppModelBaseServiceImp {

	private static final Logger logger = LoggerFactory.getLogger(ModelingAppModelServiceImp.class);

	private static final String ARCHIVES_MECHANISM = "KmArchivesFileTemplate";

	@Override
	public JSONObject findFormByAppId(HttpServletRequest request) throws Exception {
		return findFormByAppId(request.getParameter("fdAppId"));
	}

	@Override
	public JSONObject findFormByAppId(String appId) throws Exception {
		JSONArray formInfos = new JSONArray();
		if (StringUtil.isNotNull(appId)) {
			for (ModelingAppModel model : findByAppId(appId)) {
				JSONObject formInfo = new JSONObject();
				formInfo.put("id", model.getFdId());
				formInfo.put("name", model.getFdName());
				formInfo.put("type", Boolean.TRUE.equals(model.getFdEnableFlow()));
				formInfo.put("icon", model.getFdIcon());
				formInfos.add(formInfo);
			}
		}
		JSONObject rtn = new JSONObject();
		rtn.put("formInfos", formInfos);
		return rtn;
	}

	@SuppressWarnings("unchecked")
	private List<ModelingAppModel> findByAppId(String appId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppModel.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", appId);
		return findList(hqlInfo);
	}

	/**
	 * The forms of the application node chosen in a tree of other applications (parentNodeId, an
	 * application id ending in "_app").
	 */
	@Override
	public JSONObject findOtherFormByAppId(HttpServletRequest request) throws Exception {
		String nodeId = request.getParameter("parentNodeId");
		if (nodeId != null && nodeId.endsWith("_app")) {
			nodeId = nodeId.substring(0, nodeId.length() - "_app".length());
		}
		return findFormByAppId(nodeId);
	}

	/**
	 * {formNum, selfBuild}: the number of forms of the application (fdAppId) and whether it is
	 * self-built.
	 */
	@Override
	public JSONObject findFormNumAndAppIsSelfBuild(HttpServletRequest request) throws Exception {
		String appId = request.getParameter("fdAppId");
		JSONObject rtn = new JSONObject();
		rtn.put("formNum", StringUtil.isNull(appId) ? 0 : findByAppId(appId).size());
		ModelingApplication app = StringUtil.isNull(appId) ? null
				: (ModelingApplication) findByPrimaryKey(appId, ModelingApplication.class, true);
		rtn.put("selfBuild", app != null && Boolean.TRUE.equals(app.getFdSelfBuild()));
		return rtn;
	}

	/**
	 * Creates a form named modelName in the application fdAppId (fdEnableFlow, fdIcon and
	 * fdTableName may be given too). The reply is {status: "00", fdId} on success.
	 */
	@Override
	public JSONObject saveBaseInfoByAjax(HttpServletRequest request) throws Exception {
		JSONObject rtn = new JSONObject();
		String appId = request.getParameter("fdAppId");
		String name = request.getParameter("modelName");
		ModelingApplication app = StringUtil.isNull(appId) ? null
				: (ModelingApplication) findByPrimaryKey(appId, ModelingApplication.class, true);
		if (app == null || StringUtil.isNull(name)) {
			rtn.put("status", "01");
			return rtn;
		}
		ModelingAppModel model = new ModelingAppModel();
		model.setFdName(name);
		model.setFdApplication(app);
		model.setFdEnableFlow(Boolean.valueOf(request.getParameter("fdEnableFlow")));
		model.setFdIcon(request.getParameter("fdIcon"));
		model.setDocCreator(UserUtil.getUser());
		model.setDocAlterTime(new Date());
		String tableName = request.getParameter("fdTableName");
		if (StringUtil.isNull(tableName)) {
			// the same default table name as the form page gives a new form
			String fdId = model.getFdId();
			tableName = new StringBuilder("ekp_").append(fdId.substring(fdId.length() - 20)).toString();
		}
		model.setFdTableName(tableName);
		String fdId = add(model);
		rtn.put("status", "00");
		rtn.put("fdId", fdId);
		return rtn;
	}

	@Override
	public SysFormTemplate getFormByModelId(String fdModelId) throws Exception {
		SysFormDictTreeVarService treeVarService = (SysFormDictTreeVarService) SpringBeanUtil
				.getBean("sysFormDictVarTree");
		return (SysFormTemplate) treeVarService.getFormByTempId(fdModelId, "template");
	}

	/**
	 * The mechanism settings of the form, empty when it has none.
	 */
	@Override
	public JSONObject getMechanism(String fdModelId) throws Exception {
		ModelingAppModel model = (ModelingAppModel) findByPrimaryKey(fdModelId, null, true);
		if (model == null || StringUtil.isNull(model.getFdMechanismConfig())) {
			return new JSONObject();
		}
		return JSONObject.fromObject(model.getFdMechanismConfig());
	}

	/**
	 * Forms made before the archives mechanism was a setting have archive templates without the
	 * setting: the setting is turned on for them.
	 */
	@Override
	public void updateCheckAndRepairArchivesForHistory(ModelingAppModel model) throws Exception {
		if (model == null || ModelingAppModelUtil.hasDeployMechanism(model.getFdMechanismConfig(),
				ARCHIVES_MECHANISM)) {
			return;
		}
		IBaseCoreInnerService archives = (IBaseCoreInnerService) ModuleCenter
				.getApiProxy(IKmArchivesServiceApi.class);
		if (archives == null) {
			return;
		}
		List templates = archives.getCoreModels(model, null);
		if (templates == null || templates.isEmpty()) {
			return;
		}
		JSONObject config = StringUtil.isNull(model.getFdMechanismConfig()) ? new JSONObject()
				: JSONObject.fromObject(model.getFdMechanismConfig());
		JSONObject archivesConfig = new JSONObject();
		archivesConfig.put("enable", "true");
		config.put(ARCHIVES_MECHANISM, archivesConfig);
		model.setFdMechanismConfig(config.toString());
		getBaseDao().update(model);
		logger.info("表单" + model.getFdId() + "已补充归档机制配置");
	}

	private ISysPrintTemplateService getSysPrintTemplateService() {
		return (ISysPrintTemplateService) SpringBeanUtil.getBean("sysPrintTemplateService");
	}

	private HQLInfo buildPrintTemplateHql(String fdId) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysPrintTemplate.class.getName());
		hqlInfo.setWhereBlock("sysPrintTemplate.fdModelId = :fdModelId and sysPrintTemplate.fdModelName = :fdModelName");
		hqlInfo.setParameter("fdModelId", fdId);
		hqlInfo.setParameter("fdModelName", ModelingAppModel.class.getName());
		return hqlInfo;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SysPrintTemplate> allPrintTemplateForModelId(String fdId) throws Exception {
		return getSysPrintTemplateService().findList(buildPrintTemplateHql(fdId));
	}

	/**
	 * A page (pageno, rowsize) of the print templates of the form.
	 */
	@Override
	public Page findRelTemplatePage(String fdId, ActionForm actionForm, HttpServletRequest request)
			throws Exception {
		HQLInfo hqlInfo = buildPrintTemplateHql(fdId);
		String pageno = request.getParameter("pageno");
		String rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(pageno) && pageno.matches("\\d+")) {
			hqlInfo.setPageNo(Integer.parseInt(pageno));
		}
		if (StringUtil.isNotNull(rowsize) && rowsize.matches("\\d+")) {
			hqlInfo.setRowSize(Integer.parseInt(rowsize));
		}
		return getSysPrintTemplateService().findPage(hqlInfo);
	}

	/**
	 * Caches the application of every form, as add does for a new form.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doRedisInit() {
		try {
			List<ModelingAppModel> models = findList(new HQLInfo());
			for (ModelingAppModel model : models) {
				if (model.getFdApplication() != null) {
					RedisTemplateUtil.getInstance().set("modelingMain:filter:" + model.getFdId(),
							model.getFdApplication().getFdId());
				}
			}
		} catch (Exception e) {
			logger.error("缓存表单所属应用失败", e);
		}
	}

	/**
	 * Compares a form design (its metadata XML) with the table of the form fdTableName names by
	 * id; the differences as compareForm2DbTable gives them.
	 */
	@Override
	public com.alibaba.fastjson.JSONObject checkBaseDatahbm(String xml, String formId) throws Exception {
		JSONObject config = new JSONObject();
		config.put("xml", xml);
		config.put("id", formId);
		return com.alibaba.fastjson.JSONObject.parseObject(compareForm2DbTable(config).toString());
	}

	/**
	 * Deletes the form with its records; the outcome goes into rs (status "01" and errmsg when the
	 * form does not exist or cannot be deleted).
	 */
	@Override
	public void delete(String id, ReturnJson rs) throws Exception {
		ModelingAppModel model = (ModelingAppModel) findByPrimaryKey(id, null, true);
		if (model == null) {
			rs.errMsg(new NoRecordException().getMessage());
			return;
		}
		deleteCoreModels(model, rs);
		if ("00".equals(rs.getStatus())) {
			delete(model);
			rs.put("fdId", id);
		}
	}

	/**
	 * Deletes the records of the form; a failure is reported in rs.
	 */
	@Override
	public void deleteCoreModels(ModelingAppModel baseModel, ReturnJson rs) throws Exception {
		try {
			deleteData(baseModel);
		} catch (Exception e) {
			logger.error("删除表单数据失败：" + baseModel.getFdId(), e);
			rs.errMsg(e.getMessage());
		}
	}
}
