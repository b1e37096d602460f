/*
 * Form bean for one SysModelingScenes record. It holds the name, type, cron settings, availability
 * flag and description, plus a set of behavior ids and a main model id. getToModelPropertyMap
 * lazily builds a static map on top of the parent's entries. In that map, docCreateTime is marked
 * no-convert, the behavior ids become a list of SysModelingBehavior entities, and the main model
 * id becomes a ModelingAppModel. getFdRunType fills in "0" when the run type is null.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysModelingScenesForm extends ExtendForm {
    /**
     * Volatile, and assigned only once the map is complete. A thread reading a non-null value
     * therefore sees a fully built map. If two threads arrive while it is still null, both build
     * equal maps and the last assignment is kept.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    private String fdName;
    private String fdType;
    private String fdCronType;
    private String fdCron;
    private String fdCronTimes;// 执行次数
    private String fdCronTime;// 执行具体时间
    private String fdCronStr;// 定时任务串
    private Boolean fdIsAvailable;
    private String fdDesc;

    private String docCreateTime;
    private String docCreatorId;
    private String docCreatorName;

    /**
     * The ids string is converted into a list of SysModelingBehavior on the model property
     * fdBehaviors. fdBehaviorNames has no converter entry.
     */
    private String fdBehaviorIds;
    private String fdBehaviorNames;
    private String modelMainId;
    private String modelMainName;
    private String fdExtension;
    private String fdRunType;


    /**
     * Sets the fields listed here to null and then runs ExtendForm's reset. After this, fdRunType
     * is null again, so the next getFdRunType call returns "0".
     */
    @Override
    public void reset(ActionMapping mapping,
                      HttpServletRequest request) {
        fdName = null;
        fdType = null;
        fdCronType = null;
        fdCron = null;
        fdIsAvailable = null;
        fdDesc = null;
        docCreateTime = null;
        docCreatorId = null;
        docCreatorName = null;
        fdBehaviorIds = null;
        fdBehaviorNames = null;
        modelMainId = null;
        modelMainName = null;
        fdRunType = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<SysModelingScenes> getModelClass() {
        return SysModelingScenes.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if(toModelPropertyMap==null){
            // The map is filled in a local variable so that the shared static field never points
            // at a partly built map.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            // docCreateTime is registered through addNoConvertProperty rather than given a
            // converter like the ids below.
            map.addNoConvertProperty("docCreateTime");
            map.put("fdBehaviorIds", new FormConvertor_IDsToModelList(
                    "fdBehaviors", SysModelingBehavior.class));
            map.put("modelMainId", new FormConvertor_IDToModel(
                    "modelMain", ModelingAppModel.class));
            // This assignment is the last step, which publishes the finished map.
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdCronType() {
        return fdCronType;
    }

    public void setFdCronType(String fdCronType) {
        this.fdCronType = fdCronType;
    }

    public String getFdCron() {
        return fdCron;
    }

    public void setFdCron(String fdCron) {
        this.fdCron = fdCron;
    }

    public Boolean getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(Boolean fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdBehaviorIds() {
        return fdBehaviorIds;
    }

    public void setFdBehaviorIds(String fdBehaviorIds) {
        this.fdBehaviorIds = fdBehaviorIds;
    }

    public String getFdBehaviorNames() {
        return fdBehaviorNames;
    }

    public void setFdBehaviorNames(String fdBehaviorNames) {
        this.fdBehaviorNames = fdBehaviorNames;
    }

    public String getModelMainId() {
        return modelMainId;
    }

    public void setModelMainId(String modelMainId) {
        this.modelMainId = modelMainId;
    }

    public String getModelMainName() {
        return modelMainName;
    }

    public void setModelMainName(String modelMainName) {
        this.modelMainName = modelMainName;
    }

	public String getFdCronTimes() {
		return fdCronTimes;
	}

	public void setFdCronTimes(String fdCronTimes) {
		this.fdCronTimes = fdCronTimes;
	}

	public String getFdCronTime() {
		return fdCronTime;
	}

	public void setFdCronTime(String fdCronTime) {
		this.fdCronTime = fdCronTime;
	}

	public String getFdCronStr() {
		return fdCronStr;
	}

	public void setFdCronStr(String fdCronStr) {
		this.fdCronStr = fdCronStr;
	}

	public String getFdExtension() {
		return fdExtension;
	}

	public void setFdExtension(String fdExtension) {
		this.fdExtension = fdExtension;
	}

    /**
     * A null run type is replaced with "0" and written back to the field, so later reads return
     * "0" without a setter being called. For example, after reset the first call stores and
     * returns "0". A non-null value, including an empty string, is returned unchanged.
     */
    public String getFdRunType() {
        if (null == fdRunType) {
            fdRunType = "0";
        }
        return fdRunType;
    }

    public void setFdRunType(String fdRunType) {
        this.fdRunType = fdRunType;
    }
}
