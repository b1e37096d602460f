/*
 * Records that one organization element finished one to-do item, linking the SysNotifyTodo to the
 * SysOrgElement and stamping the finish time.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 待办已处理人中间表。<br>
 * 待办：待办负责人在某个时间段内必须完成或处理的已经分配给它的工作<br>
 * 这里记录了已处理人及处理时间。
 */
public class SysNotifyTodoDoneInfo extends BaseModel {

	/**
	 * 处理完成时间
	 */
	private Date fdFinishTime = new Date();

    /**
     * The finish time defaults to when the record was constructed, so a record built at completion
     * needs no explicit time.
     */
    public Date getFdFinishTime() {
        return fdFinishTime;
    }

    public void setFdFinishTime(Date fdFinishTime) {
        this.fdFinishTime = fdFinishTime;
    }
    
    /**
     * 对应的待办主表
     */
    private SysNotifyTodo todo;

    public SysNotifyTodo getTodo() {
        return todo;
    }

    public void setTodo(SysNotifyTodo todo) {
        this.todo = todo;
    }
    
    /**
     * 对应的待办已处理人
     */
    private SysOrgElement orgElement;
    
    public SysOrgElement getOrgElement() {
        return orgElement;
    }

    public void setOrgElement(SysOrgElement orgElement) {
        this.orgElement = orgElement;
    }

	@Override
	public Class getFormClass() {
		return null;
	}

}
