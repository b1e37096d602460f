/*
 * Applies a change to the recycle-bin (soft delete) configuration to stored documents, driven by
 * request parameters. When the master switch is turned off, each model registered with
 * SoftDeletePlugin has its flagged records restored or permanently removed, depending on
 * allOpertType. When the switch is on, only the models of the modules listed in delModules get
 * that treatment, and afterwards every registered model has rows with a null docDeleteFlag set to
 * 0. Records are found through findSoftDelData, and each model's service is resolved from the
 * service bean name in the data dictionary.
 */
package com.selnotix.kmss.sys.recycle.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePlugin;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePluginData;
import com.selnotix.kmss.sys.recycle.service.ISysRecycleService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRecycleServiceImp extends BaseServiceImp implements ISysRecycleService {

	private static final Log logger = LogFactory.getLog(SysRecycleServiceImp.class);

	@Override
	public void updateSoftDeleteConfig(RequestContext requestContext)
			throws Exception {
		try{
		String allOpertType = requestContext.getParameter("allOpertType");
		String enable = requestContext.getParameter("enable");


		// Only the exact string "false" takes this path; a missing or different value falls
		// through to the enabled branch. allOpertType "1" restores, "2" hard-deletes, and any
		// other value leaves records untouched.
		if("false".equals(enable)){//关闭时，只考虑操作类型
			if(logger.isDebugEnabled()) logger.debug("“回收站”总开关 --> 关闭，所有回收站数据将"+("1".equals(allOpertType) ? "【还原】" : "【永久删除】"));
			Map<String,SoftDeletePluginData> map = SoftDeletePlugin.getExtensionMap();//取出所有已配置的
			for(String key : map.keySet()){
				SoftDeletePluginData data = map.get(key);
				if("1".equals(allOpertType)){
					update2Recover(data.getModelClassName());
				}else if("2".equals(allOpertType)){
					deleteHard(data.getModelClassName());
				}
			}
			// Returning here skips the null-to-0 transfer below, which runs only while the switch
			// stays on.
			return;
		}
		//开启时，只考虑取消的模块、新增的模块
		String addModules = requestContext.getParameter("addModules");//新增的、所选择的模块
		String delModules = requestContext.getParameter("delModules");//取消的

		if(logger.isDebugEnabled()){
			logger.debug("“回收站”总开关 --> 开启");
			if(StringUtil.isNotNull(delModules)) logger.debug("“回收站”总开关 --> 开启，取消的模块有："+delModules);
			if(StringUtil.isNotNull(addModules)) logger.debug("“回收站”总开关 --> 开启，新增的模块有："+addModules);
		}

		if(StringUtil.isNotNull(delModules)){//将取消的模块下所有插件都操作
			// delModules is a semicolon-separated list of module keys, so "a;b" yields two
			// module-map lookups; a key with no registered plugins is skipped.
			String[] _delModules = delModules.split(";");
			Map<String,List<SoftDeletePluginData>> moduleMap = SoftDeletePlugin.getModuleMap();
			if(_delModules != null){
				for(String _delModule : _delModules){
					List<SoftDeletePluginData> list = moduleMap.get(_delModule);
					if(list != null){
						for(SoftDeletePluginData data : list){
							if("1".equals(allOpertType)){
								update2Recover(data.getModelClassName());
							}else if("2".equals(allOpertType)){
								deleteHard(data.getModelClassName());
							}
						}
					}
				}
			}
		}

		//所有已配置的模块执行转接操作
		Map<String,SoftDeletePluginData> map = SoftDeletePlugin.getExtensionMap();//取出所有已配置的,docDeleteFlag 为空的，置0
		for(String key : map.keySet()){
			SoftDeletePluginData data = map.get(key);
			update2Transfer(data.getModelClassName());
		}
		}catch (Exception e){
			logger.error("更新回收站配置失败", e);
			throw e;
		}

	}

	/**
	 * Yields the primary key values (fdId) of the model's rows whose docDeleteFlag is 1, which the
	 * two callers below load one by one.
	 */
	private Iterator findSoftDelData(String modelName) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		hqlInfo.setSelectBlock("fdId");
		hqlInfo.setDocDeleteFlag(1);
		hqlInfo.setWhereBlock("docDeleteFlag = 1");
		return getBaseDao().findValueIterator(hqlInfo);
	}

	/**
	 * Restores each flagged record through the model's own service; a failure on one record is
	 * logged with model and id, and the loop continues. With no service bean configured, nothing
	 * happens.
	 */
	private void update2Recover(String modelName) throws Exception{
		Iterator iter = findSoftDelData(modelName);
		IBaseService service = getBaseService(modelName);
		if(iter != null && service != null){
			while(iter.hasNext()){
				String fdId = (String)iter.next();
				IBaseModel baseModel = getBaseDao().findByPrimaryKey(fdId, modelName, true);
				try{
				   service.update2Recover(baseModel);
				}catch(Exception e){
					logger.error("还原文档失败:" + modelName +" - " + fdId);
				}
			}
		}
	}

	/**
	 * Uses the same lookup as update2Recover, but an exception from any deleteHard call ends the
	 * loop and propagates to updateSoftDeleteConfig, which logs and rethrows it.
	 */
	private void deleteHard(String modelName) throws Exception{
		Iterator iter = findSoftDelData(modelName);
		IBaseService service = getBaseService(modelName);
		if(iter != null && service != null){
			while(iter.hasNext()){
				String fdId = (String)iter.next();
				IBaseModel baseModel = getBaseDao().findByPrimaryKey(fdId, modelName, true);
				service.deleteHard(baseModel);
			}
		}
	}

	@Override
	public void update2Transfer(String modelName) throws Exception {
		// The count query guards the bulk update, so models with no null flags issue no write. The
		// HQL concatenates modelName, so it must be an entity name Hibernate knows.
		if(findTransferCount(modelName) > 0){
			String hql = "update " + modelName + " set docDeleteFlag = 0 where docDeleteFlag is null";
			getBaseDao().getHibernateSession().createQuery(hql).executeUpdate();
		}
	}

	/**
	 * Returns null when the model is absent from the data dictionary or has no service bean name;
	 * both callers then skip the model.
	 */
	private IBaseService getBaseService(String modelName) throws Exception {
		IBaseService service = null;
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel != null) {
			String serviceBean = dictModel.getServiceBean();
			if (StringUtil.isNotNull(serviceBean)) {
				service = (IBaseService) SpringBeanUtil
						.getBean(serviceBean);
			}
		}
		return service;
	}

	@Override
	public int findTransferCount(String modelName) throws Exception{
		//当前需要文档转接的modelname
		String hql = "select count(*) from " + modelName + " where docDeleteFlag is null";
		List list = getBaseDao().getHibernateSession().createQuery(hql).list();
		if(logger.isDebugEnabled()){
			logger.debug("检查是否需要迁移，modelName=["+modelName+"]，count="+list);
		}
		// count(*) returns a single row whose value is parsed through toString, so a count of 3
		// becomes "3" and then 3.
		return Integer.valueOf(list.get(0).toString());
	}
}
