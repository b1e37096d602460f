/*
 * Holds the handlers, handler type code, index and active flag that are copied onto each log
 * record built for one task.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public class ExpecterOrgInfo {
	
    private final List<SysOrgElement> handlerList;
    private final String handlerType;
    /**
     * These defaults apply only in the constructors that take no index or active flag. The
     * four-argument constructor overwrites both, even with null.
     */
    private  Integer fdIndex = 0;
    private  Boolean fdIsActive = true;
    
   
    
    public ExpecterOrgInfo(SysOrgElement handler, String handlerType, Integer fdIndex, Boolean fdIsActive){
        handlerList =  new ArrayList<SysOrgElement>();
        handlerList.add(handler);
        this.handlerType = handlerType;
        this.fdIndex = fdIndex;
        this.fdIsActive = fdIsActive;
    }
    public ExpecterOrgInfo(SysOrgElement handler, String handlerType){
        handlerList =  new ArrayList<SysOrgElement>();
        handlerList.add(handler);
        this.handlerType = handlerType;
    }
    
    /**
     * Stores the caller's list itself, so later changes to that list show through getHandlerList
     * and reach any records built afterwards.
     */
    public ExpecterOrgInfo(List<SysOrgElement> handlerList, String handlerType){
        this.handlerList =handlerList;
        this.handlerType = handlerType;        
    }
 
    public List<SysOrgElement> getHandlerList() {
		return handlerList;
	}
	public String getHandlerType() {
		return handlerType;
	}
	public Integer getFdIndex() {
		return fdIndex;
	}
	public Boolean getFdIsActive() {
		return fdIsActive;
	}

}
