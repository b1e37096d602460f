/*
 * Lists the flows of an application model, filtered by the current user's read access, and edits
 * their reader and editor settings. It also copies flows, finds a flow's latest process
 * definition, and deletes flows together with any linked right config. findFlows and getDataList
 * both list through getListByModelId, which runs the valid-flow query and, for non-admins, keeps
 * only ids returned by findIdByReader. Model-wide and application-wide deletions query the
 * matching flows and pass each one through the overridden delete, so its right config goes first.
 * copyFlow puts an operation log into a thread-local before adding the copies.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingRightConfigService;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppFlowForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingOperLogThreadLocal;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingTriggerUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppFlowServiceImp extends ModelingOperLogExtendDataService
        implements IModelingAppFlowService, IBaseCheckDeteleService, IXMLDataBean {

    private static Logger logger = LoggerFactory.getLogger(ModelingAppFlowServiceImp.class);

    /**
     * The two services below are fetched from the Spring context on first use if not set.
     * accessManager has no such lookup, so findLbpmProcessDefinition needs it injected through
     * setAccessManager.
     */
    private ISysOrgElementService sysOrgElementService;
    private SysFormDictTreeVarService sysFormDictVarTree;
    private AccessManager accessManager;

    protected ISysOrgElementService getSysOrgElementService() {
        if (sysOrgElementService == null) {
            sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
        }
        return sysOrgElementService;
    }

    public SysFormDictTreeVarService getSysFormDictVarTree() {
        if (sysFormDictVarTree == null) {
            sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
        }
        return sysFormDictVarTree;
    }

    public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Builds the select-list JSON for one model's visible flows, with localized labels under
	 * "land" and a fixed "success" status.
	 */
	@Override
	public JSONObject findFlows(HttpServletRequest request) throws Exception {
		JSONObject rtn = new JSONObject();
		HQLInfo hql = new HQLInfo();
		// Fills hql from the request's own parameters first; getListByModelId then joins its model
		// and validity conditions onto that where block with " and ".
		HQLHelper.by(request).buildHQLInfo(hql, ModelingAppFlow.class);
		// 获取应用模型Id
		String fdAppModelId = request.getParameter("fdAppModelId");
		List<ModelingAppFlow> records = this.getListByModelId(fdAppModelId, hql);
		// 数据转换
		JSONArray datas = new JSONArray();
		for (int i = 0; i < records
				.size(); i++) {
			ModelingAppFlow appFlow = records.get(i);
			JSONObject node = new JSONObject();
			// Each flow carries both id/name and value/text pairs with the same values, so
			// consumers reading either key pair get the same data.
			node.put("id", appFlow.getFdId());
			node.put("name", appFlow.getFdName());
			node.put("value", appFlow.getFdId());
			node.put("text", appFlow.getFdName());
			datas.add(node);
		}
		rtn.put("data", datas);
		// 添加多语言信息
		JSONObject landJson = new JSONObject();
		landJson.put("flowName", ResourceUtil.getString("modeling.flow.fdName", "sys.modeling.base"));
		landJson.put("noRecord", ResourceUtil.getString("modeling.flow.noRecord", "sys.modeling.base"));
		rtn.put("land", landJson);
		rtn.put("status", "success");
		return rtn;
	}

	// 根据应用模型id获取流程列表
	@Override
	public List<ModelingAppFlow> getListByModelId(String fdAppModelId, HQLInfo hql) throws Exception {
		List<ModelingAppFlow> rs = new ArrayList<ModelingAppFlow>();
		// 获取流程信息
		String tableName = hql.getModelTable();
		StringBuffer whereBlock = new StringBuffer();
		// 获取未删除的流程
		whereBlock.append(tableName + ".fdModel.fdId=:fdAppModelId and ");
		// Only flows with fdValid true are listed, and only those of the given model.
		whereBlock.append(tableName + ".fdValid=:fdValid");
		// 设置查询参数
		hql.setParameter("fdValid", true);
		hql.setParameter("fdAppModelId", fdAppModelId);
		hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ", whereBlock.toString()));
		List<ModelingAppFlow> records = this.findList(hql);
		// 查询角色：管理员、阅读者
		List<?> readIds = new ArrayList<String>();
		// readIds stays empty for admins, because admins keep every record in the loop below.
		// Example: records A, B, C with readIds [B] gives [B] for a non-admin and all three for an
		// admin.
		if (!UserUtil.getKMSSUser().isAdmin()) {
			readIds = findIdByReader(fdAppModelId);
		}
		// 取交集
		for (int i = 0; i < records.size(); i++) {
			ModelingAppFlow appFlow = records.get(i);
			if (UserUtil.getKMSSUser().isAdmin() || readIds.contains(appFlow.getFdId())) {
				rs.add(appFlow);
			}
		}
		return rs;
	}

	/**
	 * Replaces the flow's editor and reader lists from ";"-separated org ids, for example "a;b"
	 * gives two looked-up elements. A null or empty string clears the list instead.
	 */
	@Override
	public void saveFlowAuth(String fdAppFlowId, String authEditorIds, String authReaderIds, String authNotReaderFlag)
			throws Exception {
		ModelingAppFlow appFlow = (ModelingAppFlow) findByPrimaryKey(fdAppFlowId);
		if (StringUtil.isNotNull(authEditorIds)) {
			List els = getSysOrgElementService().findByPrimaryKeys(authEditorIds.split(";"));
			appFlow.setAuthEditors(els);
		} else {
			appFlow.setAuthEditors(new ArrayList());
		}
		if (StringUtil.isNotNull(authReaderIds)) {
			List els = getSysOrgElementService().findByPrimaryKeys(authReaderIds.split(";"));
			appFlow.setAuthReaders(els);
		} else {
			appFlow.setAuthReaders(new ArrayList());
		}

		// Only the exact string "true" sets the flag; null, "TRUE" or any other value stores
		// false.
		if ("true".equals(authNotReaderFlag)) {
			appFlow.setAuthNotReaderFlag(true);
		} else {
			appFlow.setAuthNotReaderFlag(false);
		}
		// The log module name is set before update so the update is logged under the flow-auth
		// module.
		OperLogUtil.setShowModule("modelingAppFlowAuth");
		update(appFlow);
	}

	/**
	 * Returns ids of the model's flows whose readers match one of the user's auth org ids. A flow
	 * can appear more than once if several readers match, which the contains check in
	 * getListByModelId tolerates.
	 */
	@Override
	public List<String> findIdByReader(String fdAppModelId) throws Exception {

		String hql = "select modelingAppFlow.fdId from " + ModelingAppFlow.class.getName()
				+ " modelingAppFlow inner join modelingAppFlow.authAllReaders readers where ";

		hql += " modelingAppFlow.fdModel.fdId =:fdAppModelId";

		List<String> orgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();

		// 外部用户不需要判断everyone权限
		if (!BooleanUtils.isTrue(UserUtil.getUser().getFdIsExternal())) {
			// 加上everyone权限
			orgIds.add(UserUtil.getEveryoneUser().getFdId());
			// Non-external users also match through the everyone id added above, and through rows
			// whose reader id is null; external users match only their own org ids.
			hql += " and (readers.fdId is null or readers.fdId in (:orgIds))";
		} else {
			hql += " and (readers.fdId in (:orgIds))";
		}

		org.hibernate.query.Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdAppModelId", fdAppModelId);
		query.setParameterList("orgIds", orgIds);
		return query.list();
	}

	/**
	 * Same shape as findIdByReader, but against editors, with only the user's auth org ids and no
	 * everyone or null-reader case.
	 */
	@Override
	public List<String> findIdByEditor(String fdAppModelId) throws Exception {

		String hql = "select modelingAppFlow.fdId from " + ModelingAppFlow.class.getName()
				+ " modelingAppFlow inner join modelingAppFlow.authAllEditors editors where ";

		hql += " modelingAppFlow.fdModel.fdId =:fdAppModelId";

		hql += " and editors.fdId in (:orgIds)";

		org.hibernate.query.Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdAppModelId", fdAppModelId);
		query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	// 根据应用模型id获取主表单
	@Override
	public SysFormTemplate getFormByModelId(String fdModelId) throws Exception {
		return (SysFormTemplate) getSysFormDictVarTree().getFormByTempId(fdModelId, "template");
	}

	/**
	 * Deletes every flow of one model, valid or not, each through this class's delete so its right
	 * config is removed too.
	 */
	@Override
	public void deleteCoreModels(ModelingAppModel appModel) throws Exception {
		HQLInfo hql = new HQLInfo();
		// 获取流程信息
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(tableName + ".fdModel.fdId=:fdModelId");
		hql.setWhereBlock(whereBlock.toString());
		// 设置查询参数
		hql.setParameter("fdModelId", appModel.getFdId());
		List<ModelingAppFlow> records = findList(hql);
		for (int i = 0; i < records.size(); i++) {
			delete(records.get(i));
		}
	}


	@Override
	public void deleteCoreApp(ModelingApplication app) throws Exception {
		HQLInfo hql = new HQLInfo();
		// 获取流程信息
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		StringBuffer whereBlock = new StringBuffer();
		// Matching on fdModel.fdApplication.fdId covers the flows of every model in the
		// application.
		whereBlock.append(tableName + ".fdModel.fdApplication.fdId=:fdAppId");
		hql.setWhereBlock(whereBlock.toString());
		// 设置查询参数
		hql.setParameter("fdAppId", app.getFdId());
		List<ModelingAppFlow> records = findList(hql);
		for (int i = 0; i < records.size(); i++) {
			delete(records.get(i));
		}
	}


	//根据id获取行为·场景对应的入参信息
	@Override
	public JSONObject getOperaInfo(HttpServletRequest request) {
		String type = request.getParameter("type");
		String operaId = request.getParameter("operaId");
		ReturnJson returnJson = ReturnJson.getInstance();
		try {
			// Any type other than "behavior" or "scene" returns the JSON without inputs. A failed
			// lookup is logged and its message returned as an error instead of thrown.
			if("behavior".equals(type)) {
				returnJson.put("inputs", this.getInputParamsOfBehavior(operaId));
			}else if("scene".equals(type)) {
				returnJson.put("inputs", this.getInputParamsOfScenes(operaId));
			}
		}catch(Exception e) {
			returnJson.errMsg(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		return returnJson.getRtnJson();
	}

	private Object getInputParamsOfScenes(String operaId) throws Exception {
		SysModelingScenes scenes = (SysModelingScenes) findByPrimaryKey(operaId, SysModelingScenes.class.getName(), false);
		return ModelingTriggerUtil.getInputParamsOfScenes(scenes);
	}

	private Object getInputParamsOfBehavior(String operaId) throws Exception {
		SysModelingBehavior behavior = (SysModelingBehavior) findByPrimaryKey(operaId, SysModelingBehavior.class.getName(), false);
		return ModelingTriggerUtil.getInputParamsOfBehavior(behavior);
	}

	/**
	 * Uses the same filtering as findFlows but starts from a fresh HQLInfo, so no request-derived
	 * conditions apply, and returns plain id/name maps.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		String fdAppModelId = requestInfo.getParameter("fdAppModelId");
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		List<ModelingAppFlow> records = getListByModelId(fdAppModelId, hql);
		for (int i = 0; i < records.size(); i++) {
			ModelingAppFlow record = records.get(i);
			Map<String, String> node = new HashMap<String, String>();
			node.put("id", record.getFdId());
			node.put("name", record.getFdName());
			rs.add(node);
		}
		return rs;
	}

	/**
	 * 当前人对当前应用模型下的流程是否有使用权限
	 */
	@Override
	public boolean isAuthEnabled(ModelingAppFlow modelingAppFlow) throws Exception {
		// Checks run in order: system admin, then business admin of the flow's application, then
		// the flow's own reader settings; the first match grants access.
		if (modelingAppFlow == null) {
			throw new NoRecordException();
		}

		// 系统管理员直接放行
		if (UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}

		// 业务管理员需要验证应用权限（业务管理员检查当前应用模型下所有模块）
		if (SysModelingAuthUtils.isBusinessAdmin(modelingAppFlow.getFdModel().getFdApplication())) {
			return true;
		}

		boolean reader = false;
		// 流程本身判断
		// 查阅权限
		if (modelingAppFlow.getAuthReaderFlag()) {// 流程没有配置权限时，所有人均有权限
			// A true reader flag opens the flow to everyone; otherwise the user must match one of
			// all readers, including roles.
			reader = true;
		} else {
			reader = UserUtil.checkUserModels(modelingAppFlow.getAuthAllReaders());// 有流程权限配置(包含角色权限)
		}

		if (reader) {
			return true;
		}

		return false;
	}
	
	/**
	 * 根据流程id查询最新的流程定义
	 */
	@Override
	public LbpmProcessDefinition findLbpmProcessDefinition(String appFlowId)
			throws Exception {
		LbpmProcessDefinition lbpmProcessDefinition = null;
		HQLInfo hql = new HQLInfo();
		// The LbpmTemplate rows are matched by their fdModelId against the flow id; only the first
		// template id found is used.
		hql.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate");
		hql.setWhereBlock("fdModelId=:fdModelId");
		hql.setParameter("fdModelId", appFlowId);
		hql.setSelectBlock("fdId");
		List lbpmTemplateIds = findValue(hql);
		// Returns null when the flow has no template, without calling accessManager.
		if (lbpmTemplateIds.size() > 0) {
			String lbpmTempId = (String) lbpmTemplateIds.get(0);
			// The named query receives the template id and Boolean.TRUE as its two positional
			// arguments.
			lbpmProcessDefinition = 
					(LbpmProcessDefinition) accessManager.findFirst("LbpmProcessDefinition.findLastDefinitionByTemplateId", 
					 new Object[] { lbpmTempId, Boolean.TRUE } );
		}
		return lbpmProcessDefinition;
	}

	/**
	 * Only flows with a problem are added to the array. The same array, possibly empty, is
	 * returned whether or not any ids were found.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingAppFlow> list = findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (ModelingAppFlow appFlow : list) {
				JSONObject json = checkDelete(appFlow);
				if (!json.isEmpty()) {
					// 为空不放入数组中，减少连接传输量
					arr.add(json);
				}
			}
			return arr;
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingAppFlow appFlow = (ModelingAppFlow) modelObj;
		JSONObject json = new JSONObject();
		// 校验是否被自动填充绑定
		CheckDeleteUtil.checkAutomaticFillRelation(this, appFlow.getFdId(), json);
		// 没有异常情况的时候不返回id和主题(减少数据量)
		if (!json.isEmpty()) {
			// fdId and subject are added only after checkAutomaticFillRelation put something into
			// json, so a flow free to delete yields an empty object.
			json.put("fdId", appFlow.getFdId());
			json.put("subject", appFlow.getFdName());
		}
		return json;
	}

	// 此处不删除流程
	@Override
	public void deleteByApplication(String fdAppId) throws Exception {

	}

	/**
	 * Left empty, like deleteByApplication.
	 */
	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {

	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		ISysModelingRightConfigService modelingRightConfigService = (ISysModelingRightConfigService)SpringBeanUtil.getBean("sysModelingRightConfigService");
		// The right config tied to this flow id is deleted before the flow itself.
		SysModelingRightConfig sysModelingRightConfig = modelingRightConfigService.getModelingRightConfigByFlowId(modelObj.getFdId());
		if(sysModelingRightConfig!=null) {
			modelingRightConfigService.delete(sysModelingRightConfig);
		}
		super.delete(modelObj);
	}

	/**
	 * Creates an unsaved flow stamped with the current time and user, then lets
	 * initModelFromRequest fill it from the request context.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {

		ModelingAppFlow appFlow = new ModelingAppFlow();
		appFlow.setDocCreateTime(new Date());
		appFlow.setDocCreator(UserUtil.getUser());

		SysModelingUtil.initModelFromRequest(appFlow, requestContext);

		return appFlow;
	}

	@Override
	public void copyFlow(String[] ids, RequestContext requestContext) throws Exception {
		String fdName=null;
		ModelingAppFlow modelingAppFlow=null;
		Date nowDate = new Date();
		// 初始化日志
		ModelingOperLog operLog = new ModelingOperLog();
		// The log gets the creator, IP and "copy" method, and is put into the thread-local with
		// status init before the loop so each add below runs with it.
		operLog.setFdCreator(UserUtil.getUser());
		operLog.setFdIp(requestContext.getRemoteAddr());
		operLog.setFdMethod("copy");
		ModelingOperLogThreadLocal.setLog(operLog);
		ModelingOperLogThreadLocal.setLogStatus(ModelingOperLogThreadLocal.LogStatus.init);
		for(int i=0;i<ids.length;i++) {
			// Ids with no record are skipped silently.
			IBaseModel baseModel = findByPrimaryKey(ids[i]);
			if (baseModel != null){
				modelingAppFlow=(ModelingAppFlow)baseModel;
				IExtendForm iExtendForm = this.cloneModelToForm(null, modelingAppFlow, requestContext);
				ModelingAppFlowForm modelingAppFlowForm = (ModelingAppFlowForm) iExtendForm;
				// All copies share one HHmm stamp taken before the loop. Example: "Leave" copied
				// at 14:05 becomes "Leave_1405" followed by the localized copy suffix.
				fdName=modelingAppFlow.getFdName()+"_"+((new SimpleDateFormat("HHmm")).format(nowDate)+ResourceUtil.getString("sys-modeling-base:sysform.copy"));
				modelingAppFlowForm.setFdName(fdName);
				this.add(modelingAppFlowForm, requestContext);
			}

		}
		
	}


	@Override
	public List<ModelingAppFlow> getAllFlow(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Unlike getListByModelId, this applies no validity or reader filter, so invalid flows and
        // flows the user cannot read are included.
        hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdId=:fdModelId ");
        hqlInfo.setParameter("fdModelId", fdModelId);
        return this.findList(hqlInfo);
	}


	@Override
	public ModelingAppFlow getOneFlow(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdId=:fdModelId ");
        hqlInfo.setParameter("fdModelId", fdModelId);
        // Returns the first flow matching the same condition as getAllFlow; no ordering is set
        // here.
        return (ModelingAppFlow) this.findFirstOne(hqlInfo);
	}

}
