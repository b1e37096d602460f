/*
 * Declares lookups of behaviors by a behavior object, by main trigger scene or by main operation,
 * plus form and info queries tied to a model id. It also inherits IBaseCheckDeteleService.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface ISysModelingBehaviorService extends IExtendDataService,IBaseCheckDeteleService {

	/**
	 * Takes a whole SysModelingBehavior rather than an id.
	 */
	List<SysModelingBehavior> findByModelTarget(SysModelingBehavior sysModelingBehavior) throws Exception;

    List<SysModelingBehavior> findByMainTirgger(SysModelingScenes fdMainTirgger) throws Exception;

    List<SysModelingBehavior> findByMainOperation(SysModelingOperation fdMainOperation) throws Exception;

	SysFormTemplate getFormByModelId(String modelId) throws Exception;

	/**
	 * Takes the whole request rather than a model id argument.
	 */
	JSONObject findInfosByModelId(HttpServletRequest request) throws Exception;

}
