/*
 * Records one logged action on a document: the module name, the action, the document id and a
 * creation time. Converting it to SysFollowLogForm uses a property map cached in a static volatile
 * field. That map is built on the first call from the inherited map with nothing added, so each
 * field transfers only as the parent mapping handles it.
 */
package com.selnotix.kmss.sys.follow.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.follow.forms.SysFollowLogForm;

import java.util.Date;

public class SysFollowLog extends BaseModel {

	/**
	 * 所在模块
	 */
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String modelName) {
		this.fdModelName = modelName;
	}

	/**
	 * 操作的行为
	 */
	protected String fdAction;

	public String getFdAction() {
		return fdAction;
	}

	public void setFdAction(String action) {
		this.fdAction = action;
	}
	
    /**
     * 文档创建时间
     */
    protected Date docCreateTime;

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

	/**
	 * 文档ID
	 */
	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

    @Override
    public Class getFormClass() {
        return SysFollowLogForm.class;
    }

    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    /**
     * Racing first calls may each build the map, but the volatile write only ever publishes a
     * finished copy.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.putAll(super.getToFormPropertyMap());
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }
}
