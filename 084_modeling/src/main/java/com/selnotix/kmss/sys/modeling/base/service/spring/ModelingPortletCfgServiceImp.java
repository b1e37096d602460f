/*
 * Manages stored portlet configurations of the low-code platform and keeps the live portlet
 * registry in step with them. Add, copy and update persist first, then register the portlet
 * locally and broadcast an "addPortlet" cluster message. Removal parses the stored config,
 * unregisters it and broadcasts "removePortlet". deleteAndClear removes before deleting because
 * the removal path reloads the config by id. registerAllPortlet rebuilds the registry from all
 * stored configs at once.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.portlet.ModelingPortlet;
import com.selnotix.kmss.sys.modeling.base.portlet.ModelingPortletConstructor;
import com.selnotix.kmss.sys.modeling.base.portlet.ModelingPortletRegister;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingConfigClusterService;
import com.selnotix.kmss.sys.modeling.base.service.message.SysModelingClusterMessage;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class ModelingPortletCfgServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingPortletCfgService {
	
	private static Logger logger = LoggerFactory.getLogger(ModelingPortletCfgServiceImp.class);
	
	private IModelingAppModelService modelingAppModelService;

	/**
	 * Looks the service up by bean name on each call; this getter does not read the field that the
	 * setter assigns.
	 */
	public IModelingAppModelService getModelingAppModelService() {
		return(IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
	}
	
	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	/**
	 * Builds an unsaved config for a new-form screen. When fdModelId is given, the app model is
	 * loaded and linked, and its application name plus the low-code suffix becomes the module
	 * name. fdKey copies whatever fdId the new object already holds.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingPortletCfg modelingPortletCfg = new ModelingPortletCfg();
		String appModelId = requestContext.getParameter("fdModelId");
		if (StringUtil.isNotNull(appModelId)) {
			ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService()
					.findByPrimaryKey(appModelId);
			String appName = modelingAppModel.getFdApplication().getFdAppName();
			modelingPortletCfg.setFdModuleName(appName + "(低代码平台)");
			modelingPortletCfg.setModelMain(modelingAppModel);
		}
		modelingPortletCfg.setDocCreateTime(new Date());
		modelingPortletCfg.setDocCreator(UserUtil.getUser());
		modelingPortletCfg.setFdKey(modelingPortletCfg.getFdId());
		return modelingPortletCfg;
	}
	
	/**
	 * Loads every config; for each one it broadcasts an "addPortlet" message and then parses the
	 * config. A config that throws is logged and skipped, so the returned count equals the number
	 * of portlets passed to the single local register call.
	 */
	@Override
	public int registerAllPortlet() throws Exception {
		List<ModelingPortletCfg> allCfg = new ArrayList<>();
		allCfg = this.findList(new HQLInfo());
		List<ModelingPortlet> portletList = new ArrayList<>();
		SysModelingClusterMessage message = new SysModelingClusterMessage("addPortlet", "sysModelingClusterHandler");
		for (ModelingPortletCfg cfg : allCfg) {
			try {
				//注册portlet时兼容旧的业务建模模块名
				if (StringUtil.isNotNull(cfg.getFdModuleName()) && cfg.getFdModuleName().endsWith("(业务建模)")) {
					// replaceAll reads the pattern as a regex, so the parentheses form a group and
					// only the inner text is swapped: "Sales(业务建模)" becomes "Sales(低代码平台)", the
					// same suffix that initBizModelSetting writes.
					cfg.setFdModuleName(cfg.getFdModuleName().replaceAll("(业务建模)", "低代码平台"));
				} 
				String fdId = cfg.getFdId();
				// One message object is reused for every config; only its portlet id changes
				// before each send.
				message.setPortletId(fdId);
				this.sendToCluster(message);
				ModelingPortlet portlet = ModelingPortletConstructor.parse(cfg);
				// The serialized string is discarded; if serialization throws, the catch below
				// keeps this portlet out of the list.
				JSONObject.fromObject(portlet).toString();
				portletList.add(portlet);
			} catch (Exception e) {
				logger.error("", e);
			}
		}
		ModelingPortletRegister.register(portletList);
		return portletList.size();
	}
	
	@Override
	public int registerPortlet(String fdId) throws Exception {
		// Registers locally by id, then tells the other nodes; the return value is always 0.
		ModelingPortletRegister.register(fdId);
		SysModelingClusterMessage message = new SysModelingClusterMessage("addPortlet", "sysModelingClusterHandler");
		message.setPortletId(fdId);
		this.sendToCluster(message);
		return 0;
	}

	@Override
	public int removePortlet(String fdId) throws Exception {
		ModelingPortletCfg cfg = (ModelingPortletCfg)this.findByPrimaryKey(fdId);
		return this.removePortlet(cfg);
	}
	
	/**
	 * Parses the config into a portlet to unregister it locally, then broadcasts "removePortlet"
	 * with the same id.
	 */
	private int removePortlet(ModelingPortletCfg cfg) throws Exception {
		String fdId = cfg.getFdId();
		ModelingPortlet portlet = ModelingPortletConstructor.parse(cfg);
		ModelingPortletRegister.remove(portlet);
		
		SysModelingClusterMessage message = new SysModelingClusterMessage("removePortlet", "sysModelingClusterHandler");
		message.setPortletId(fdId);
		this.sendToCluster(message);
		return 0;
	}
	
	@Override
	public List<ModelingPortletCfg> findByAppId(String fdAppId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Configs are matched through modelMain's application id, which is bound as a named
		// parameter.
		hqlInfo.setWhereBlock(
				"modelingPortletCfg.modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		return this.findList(hqlInfo);
	}

	@Override
	public List<ModelingPortletCfg> findByAppModelId(String fdAppModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"modelingPortletCfg.modelMain.fdId = :fdAppModelId");
		hqlInfo.setParameter("fdAppModelId", fdAppModelId);
		return this.findList(hqlInfo);
	}
	
	@Override
	public void deleteByApplication(ModelingApplication app) throws Exception {
		// Each config is unregistered before its row is deleted; an empty result returns at once.
		List<ModelingPortletCfg> cfgs = this.findByAppId(app.getFdId());
		if(ArrayUtil.isEmpty(cfgs)) {
			return;
		}
		for(ModelingPortletCfg cfg : cfgs) {
			this.removePortlet(cfg);
			this.delete(cfg);
		}
	}
	
	@Override
	public void deleteByAppModel(ModelingAppModel model) throws Exception {
		// Same cascade as deleteByApplication, limited to configs whose modelMain is the given app
		// model.
		List<ModelingPortletCfg> cfgs = this.findByAppModelId(model.getFdId());
		if(ArrayUtil.isEmpty(cfgs)) {
			return;
		}
		for(ModelingPortletCfg cfg : cfgs) {
			this.removePortlet(cfg);
			this.delete(cfg);
		}
	}	

	@Override
	public String goMore(String fdId) throws Exception {
		ModelingPortletCfg cfg = (ModelingPortletCfg)this.findByPrimaryKey(fdId);
		String operation = cfg.getFdOperationMapping();
		JSONObject operationJson = JSONObject.fromObject(operation);
		// When the operation mapping has no "more" key, the default link is returned with the
		// literal #listviewId, #modelId and #isFlow placeholders still in it.
		String moreHref = "/sys/modeling/main/pcAndMobileListView.do?method=toView&auto=true&pamId=#listviewId&fdAppModelId=#modelId&isFlow=#isFlow";
		if (operationJson.containsKey("more")) {
			// Requires the path more.value.viewSet.id in the mapping JSON. For example, with
			// listview "lv1", model "m1" and flow enabled, the link ends in
			// "pamId=lv1&fdAppModelId=m1&isFlow=true".
			JSONObject moreValue = operationJson.getJSONObject("more").getJSONObject("value");
			JSONObject moreViewSet = moreValue.getJSONObject("viewSet");
			String modelId = cfg.getModelMain().getFdId();
			String isFlow = String.valueOf(cfg.getModelMain().getFdEnableFlow());
			String listviewId = moreViewSet.getString("id");
			moreHref = moreHref.replace("#listviewId", listviewId);
			moreHref = moreHref.replace("#modelId", modelId);
			moreHref = moreHref.replace("#isFlow", isFlow);
		}
		return moreHref;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Registration needs the generated id, so it runs only after the parent add has stored the
		// config.
		String fdId = super.add(modelObj);
		this.registerPortlet(fdId);
		return fdId;
	}

	@Override
	public void deleteAndClear(String id) throws Exception {
		// Removal comes first because removePortlet reloads the config by id, so the config must
		// still exist.
		removePortlet(id);
		delete(findByPrimaryKey(id));
	}

	@Override
	public void deleteAndClear(String[] ids) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			// The session is flushed before each deletion after the first, which writes out the
			// prior deletion before the next config is loaded.
			if (i > 0) {
				flushHibernateSession();
			}
			deleteAndClear(ids[i]);
		}
	}
	
	@Override
	public void copyView(String[] fdIds) throws Exception {
		IBaseModel byPrimaryKey = null;
		ModelingPortletCfg copyModel = null;
		String fdId = null;
		Date now = new Date();
		String fdName = null;
		for(int i=0;i<fdIds.length;i++) {
			// Ids that find no config are skipped.
			byPrimaryKey = this.findByPrimaryKey(fdIds[i],ModelingPortletCfg.class,true);
			if(byPrimaryKey != null) {
				copyModel = new ModelingPortletCfg();
				// Copies all properties, then clears fdId and fdKey so the copy does not carry the
				// source's identity. All copies share one timestamp: "Report" copied at 14:05
				// becomes "Report_1405复制".
				BeanUtils.copyProperties(byPrimaryKey, copyModel);
				copyModel.setFdId(null);
				copyModel.setFdKey(null);
				fdName = copyModel.getFdName()+"_"+new SimpleDateFormat("HHmm").format(now)+"复制";
				copyModel.setFdName(fdName);
				copyModel.setDocCreateTime(now);
				copyModel.setDocCreator(UserUtil.getUser());
				fdId = super.add(copyModel);
				this.registerPortlet(fdId);
			}
		}
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Saves, updates the dispatch service when one is set, and refreshes field mappings. It
		// then unregisters and re-registers the portlet so that the registry and the other nodes
		// pick up the saved config.
		super.update(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.update(modelObj);
		}
		getModelingFieldMappingService().maintainFieldMapping(modelObj, true);
		removePortlet(modelObj.getFdId());
		this.registerPortlet(modelObj.getFdId());
	}
	
	private void sendToCluster(SysModelingClusterMessage msg) throws Exception {
		// The cluster service is fetched from Spring on each send.
		ISysModelingConfigClusterService sysModelingConfigClusterService = (ISysModelingConfigClusterService) SpringBeanUtil
				.getBean("sysModelingConfigClusterService");
		sysModelingConfigClusterService.publishMessage(msg);
	}
	
}
