/*
 * Stores modeling scenes and keeps a Quartz scheduler job in step with each saved scene. When a
 * scene of type "0" has a cron expression, add and update register a job that names bean
 * "sysModelingScenesService", method doSchedulerJob and the scene id. On each firing,
 * doSchedulerJob reloads the scene and passes it to the trigger-scenes service. The class also
 * lists scenes for an app model and type as maps or JSON, reports references that block deletion,
 * and bulk-deletes by application or model. Its notify, quartz and trigger collaborators are
 * fetched from Spring on first use and then cached.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerScenes;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingScenesServiceImp extends ModelingOperLogExtendDataService implements
		ISysModelingScenesService, IXMLDataBean {

	private static Logger logger = LoggerFactory.getLogger(SysModelingScenesServiceImp.class);
	/**
	 * These three fields stay null until their getters first look the beans up by name, so code
	 * should go through the getters rather than read the fields.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	private IBizTriggerScenes bizTriggerScenes;
	private ISysQuartzCoreService sysQuartzCoreService;

	@Override
	public List<SysModelingScenes> findByModelResource (ModelingAppModel modelResource) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingScenes.modelResource.fdId=:fdId");
		hqlInfo.setParameter("fdId", modelResource.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<SysModelingScenes> findByFdBehaviors (SysModelingBehavior fdBehaviors) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingScenes.fdBehaviors.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdBehaviors.getFdId());
		return findList(hqlInfo);
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	/**
	 * Builds an unsaved scene stamped with the current time and user, then applies values from the
	 * request to it through SysModelingUtil.
	 */
	public IBaseModel initBizModelSetting (RequestContext requestContext) throws Exception {
		SysModelingScenes sysModelingScenes = new SysModelingScenes();
		sysModelingScenes.setDocCreateTime(new Date());
		sysModelingScenes.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(sysModelingScenes, requestContext);
		return sysModelingScenes;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rs = new ArrayList();
		String fdModelId = requestInfo.getParameter("fdAppModelId");

		String fdSceneType = requestInfo.getParameter("fdSceneType");
		// A missing fdSceneType falls back to "0", the same type for which schedulerJob creates
		// jobs.
		if(StringUtil.isNull(fdSceneType)){
			fdSceneType = "0";
		}

		List<SysModelingScenes> records=getSceneRecords(fdModelId, fdSceneType);

		for (int i = 0; i < records.size(); i++) {
			SysModelingScenes sysModelingScene = records.get(i);
			Map<String, String> node = new HashMap<>();
			node.put("name", sysModelingScene.getFdName());
			node.put("id", sysModelingScene.getFdId());
			rs.add(node);
		}
		return rs;

	}

	/**
	 * Uses the table alias derived from this service's model name, so both conditions refer to the
	 * same entity alias.
	 */
	private List<SysModelingScenes> getSceneRecords(String fdModelId, String fdSceneType) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		String tableName = hql.getModelTable();

		hql.setWhereBlock(tableName + ".modelMain.fdId=:fdModelId and " + tableName + ".fdType=:fdSceneType");
		hql.setParameter("fdModelId", fdModelId);
		hql.setParameter("fdSceneType", fdSceneType);

		return this.findList(hql);
	}

	@Override
	public String add (IBaseModel model) throws Exception {
		String fdId = super.add(model);
		schedulerJob(model);
		return fdId;
	}

	/**
	 * Creates no job unless the type is exactly "0" and the cron is non-empty. For example, a type
	 * "1" scene with a cron, or a type "0" scene with an empty cron, gets no job.
	 */
	private void schedulerJob (IBaseModel model) throws Exception {
		SysModelingScenes sysModelingScenes = (SysModelingScenes) model;
		if (!"0".equals(sysModelingScenes.getFdType())) {
			return;
		}
		if (StringUtil.isNull(sysModelingScenes.getFdCron())) {
			return;
		}

		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzCronExpression(sysModelingScenes.getFdCron());
		quartzContext.setQuartzJobMethod("doSchedulerJob");
		quartzContext.setQuartzJobService("sysModelingScenesService");
		// The parameter set here comes back as context.getParameter() in doSchedulerJob, where it
		// serves as the primary key to reload the scene.
		quartzContext.setQuartzKey(model.getFdId());
		quartzContext.setQuartzParameter(model.getFdId());
		quartzContext.setQuartzSubject("【低代码平台】" + sysModelingScenes.getFdName());
		quartzContext.setQuartzLink("");
		getSysQuartzCoreService().saveScheduler(quartzContext, sysModelingScenes);
	}

	@Override
	public void update (IBaseModel model) throws Exception {
		// Because any old job is removed before schedulerJob runs, a scene changed away from type
		// "0" or with its cron cleared ends up with no job.
		super.update(model);
		// 删除已有定时任务，再按当前设置重新创建
		getSysQuartzCoreService().delete(model);
		schedulerJob(model);
	}

	@Override
	public void delete (IBaseModel modelObj) throws Exception {
		// 删除定时任务
		getSysQuartzCoreService().delete(modelObj);
		super.delete(modelObj);
	}

	@Override
	public void doSchedulerJob (SysQuartzJobContext context) throws Exception {
		try {
			SysModelingScenes sysModelingScenes = (SysModelingScenes) findByPrimaryKey(
					context.getParameter());
			// Triggers the scene only when it has behaviors, passing a fresh RequestContext and a
			// null second argument. Otherwise it only logs a warning with the scene id and the
			// current time.
			if (!sysModelingScenes.getFdBehaviors().isEmpty()) {
				ScenesContext scenesContext = new ScenesContext(new RequestContext(), null,
						sysModelingScenes);
				getBizTriggerScenes().doScenes(scenesContext);
			} else {
				logger.warn("触发场景 doSchedulerJob Behaviors isEmpty");
				// 输出id和时间
				logger.warn(context.getParameter() + "--"
						+ DateUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	protected IBizTriggerScenes getBizTriggerScenes() {
		if (bizTriggerScenes == null) {
			bizTriggerScenes = (IBizTriggerScenes) SpringBeanUtil.getBean("bizTriggerScenes");
		}
		return bizTriggerScenes;
	}

	public ISysQuartzCoreService getSysQuartzCoreService() {
		if (sysQuartzCoreService == null) {
			sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");
		}
		return sysQuartzCoreService;
	}

	@Override
	public JSONObject findInfosByModelId (HttpServletRequest request) throws Exception {
		JSONObject infos = new JSONObject();
		JSONArray listViewInfos = new JSONArray();
		String fdModelId = request.getParameter("fdAppModelId");

		String fdSceneType = request.getParameter("fdSceneType");
		if(StringUtil.isNull(fdSceneType)){
			fdSceneType = "0";
		}

		HQLInfo hql = new HQLInfo();
		// HQLHelper first fills the query from the request; the model and type condition is then
		// joined with " and " onto whatever where block it produced.
		HQLHelper.by(request).buildHQLInfo(hql, SysModelingScenes.class);

		String tableName = hql.getModelTable();
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(tableName + ".modelMain.fdId=:fdModelId and " + tableName + ".fdType=:fdSceneType");
		hql.setParameter("fdModelId", fdModelId);
		hql.setParameter("fdSceneType", fdSceneType);
		hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ", whereBlock.toString()));

		List<SysModelingScenes> records = this.findList(hql);


		for (int i = 0; i < records.size(); i++) {
			SysModelingScenes sysModelingScenes = records.get(i);
			JSONObject listViewInfo = new JSONObject();
			listViewInfo.put("name", sysModelingScenes.getFdName());
			listViewInfo.put("id", sysModelingScenes.getFdId());
			listViewInfos.add(listViewInfo);
		}
		infos.put("datas", listViewInfos);
		return infos;
	}

	@Override
	public JSONArray checkDelete (String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<SysModelingScenes> list = findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (SysModelingScenes modelingScenes : list) {
				JSONObject json = checkDelete(modelingScenes);
				if (!json.isEmpty()) {
					arr.add(json);
				}
			}
			return arr;
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete (IBaseModel modelObj) throws Exception {
		SysModelingScenes modelingScenes = (SysModelingScenes) modelObj;
		JSONObject json = new JSONObject();
		// CheckDeleteUtil records any relations that reference this scene under "fdScenes" into
		// json. The id and name are added only when something was found.
		CheckDeleteUtil.checkOperRelation(this, "fdScenes", modelingScenes.getFdId(), null, json);
		if (!json.isEmpty()) {
			// 补充被引用场景的信息
			json.put("fdId", modelingScenes.getFdId());
			json.put("subject", modelingScenes.getFdName());
		}
		return json;
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join sysModelingScenes.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<SysModelingScenes> mainList = this.findList(hqlInfo);
		for(int i=0;i<mainList.size();i++) {
			this.delete(mainList.get(i));
		}
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join sysModelingScenes.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<SysModelingScenes> mainList = this.findList(hqlInfo);
		for(int i=0;i<mainList.size();i++) {
			this.delete(mainList.get(i));
		}
	}
}
