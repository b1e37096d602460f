/*
 * Persistent model for one automatic fill task, with its app, fillers, notification, entry flow,
 * skip setting and run-time configuration. AutomaticFillServiceHandle parses the fdTimeCfg text
 * into AutomaticFillTimeCfg to decide each run. It also passes the model to the quartz core
 * service when the schedule is deleted.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutomaticFillForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

import java.util.ArrayList;
import java.util.List;

public class ModelingAutomaticFill extends BaseCreateInfoModel implements ISysQuartzModel {
	/*`
	*   自定义应用
	* */
	private ModelingAppModel fdModel;
	
	/*`
	*   名称
	* */
	private String fdName;
	
	/*`
	*   是否启用
	* */
	private Integer fdIsEnable;
	
	/*`
	 *   收集人
	 * */
	private List<SysOrgElement> fdFillers = new ArrayList<>();
	
	/*`
	 *  通知方式
	 * */
	private String fdNotifyType;
	
	
	/*`
	*  录入流程
	* */
	private String fdFlowId;
	
	/*`
	*   是否跳过收集人
	* */
	private Integer fdIsJumpFiller;
	
	/*`
	*  执行时间配置
	* */
	private String fdTimeCfg;
	
	/*`
	*   超期处理策略
	* */
	private List<SysOrgElement> fdTimeoutStrategy = new ArrayList<>();
	
	public ModelingAppModel getFdModel() {
		return fdModel;
	}
	
	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}
	
	public String getFdName() {
		return fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	public Integer getFdIsEnable() {
		return fdIsEnable;
	}
	
	public void setFdIsEnable(Integer fdIsEnable) {
		this.fdIsEnable = fdIsEnable;
	}
	
	/**
	 * The list starts empty, so this returns null only after setFdFillers(null).
	 */
	public List<SysOrgElement> getFdFillers() {
		return fdFillers;
	}
	
	public void setFdFillers(List<SysOrgElement> fdFillers) {
		this.fdFillers = fdFillers;
	}
	
	public String getFdNotifyType() {
		return fdNotifyType;
	}
	
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}
	
	public String getFdFlowId() {
		return fdFlowId;
	}
	
	public void setFdFlowId(String fdFlowId) {
		this.fdFlowId = fdFlowId;
	}
	
	public Integer getFdIsJumpFiller() {
		return fdIsJumpFiller;
	}
	
	public void setFdIsJumpFiller(Integer fdIsJumpFiller) {
		this.fdIsJumpFiller = fdIsJumpFiller;
	}
	
	/**
	 * AutomaticFillServiceHandle builds AutomaticFillTimeCfg from this text. From it, it reads the
	 * start and end, end type, repeat count, cron and non-working-day choice.
	 */
	public String getFdTimeCfg() {
		return fdTimeCfg;
	}
	
	public void setFdTimeCfg(String fdTimeCfg) {
		this.fdTimeCfg = fdTimeCfg;
	}
	
	@Override
	public Class getFormClass() {
		return ModelingAutomaticFillForm.class;
	}
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built once into the static field declared at the end of the class and is
		// shared by all instances. The parent's entries are copied in first.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// Fillers are turned into paired strings, fdFillerIds from each element's fdId and
			// fdFillerNames from its deptLevelNames.
			toFormPropertyMap.put("fdFillers", new ModelConvertor_ModelListToString("fdFillerIds:fdFillerNames", "fdId:deptLevelNames"));
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// The app is flattened to fdModelId and fdModelName rather than carried as an object.
			toFormPropertyMap.put("fdModel.fdId", "fdModelId");
			toFormPropertyMap.put("fdModel.fdName", "fdModelName");
		}
		return toFormPropertyMap;
	}
	
	private static ModelToFormPropertyMap toFormPropertyMap;
}
