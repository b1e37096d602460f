/*
 * Declares lookup and removal of KmSuperviseDynamic records linked to a main supervise record.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * Records can be removed by main supervise id or by related model id, and a single record is found
 * by an id together with a model name string.
 */
public interface IKmSuperviseDynamicService extends IExtendDataService {

	//获取指定主督办下关联的督办动态
	public abstract List<KmSuperviseDynamic> findByFdSupervise(KmSuperviseMain supervise) throws Exception;

	//根据主督办Id删除对应的督办动态
	public abstract void deleteAllDynamic(String superviseId) throws Exception;

	//根据关联模型Id删除对应的督办动态
	public abstract void deleteByModelId(String modelId) throws Exception;

	/*
	 * 根据指定的Id以及关联modelname查找出一条督办任务动态的信息
	 */
	public abstract KmSuperviseDynamic findByModelIdAndModelName(String fdSuperviseId,String superModelName) throws Exception;

}
