/*
 * Carries a stock data sync job between the web page and the TicCacheSyncJob model: subject,
 * interface key and relation, schedule expression, enable flag, run type, server, run time and
 * cache option, all as strings. reset clears these fields and puts back a default schedule before
 * a record is loaded. getFdTempCronExpression falls back to the main schedule when no temporary
 * one is set. The property map used for the form-to-model conversion is created once and shared by
 * every instance.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheSyncJob;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 存量数据任务 Form
 */
public class TicCacheSyncJobForm extends ExtendForm {

	private String fdSubject;

    public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
     * 引入接口的语义ID
     */
    protected String fdRelationId;

    public String getFdRelationId() {
        return fdRelationId;
    }

    public void setFdRelationId(String fdRelationId) {
        this.fdRelationId = fdRelationId;
    }

    /**
     * 接口KEY
     */
    protected String fdKey;

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    /**
     * 调度表达式
     */
    protected String fdCronExpression;

    public String getFdCronExpression() {
        return fdCronExpression;
    }

    public void setFdCronExpression(String fdCronExpression) {
        this.fdCronExpression = fdCronExpression;
    }

    /**
     * 调度表达式
     */
    private String fdTempCronExpression;

    /**
     * Copies fdCronExpression on first read when unset and keeps it. After reset, the first call
     * returns "0 0 1 * * ?" and stores it, so a later setFdCronExpression no longer changes this
     * value.
     */
    public String getFdTempCronExpression() {
        if (fdTempCronExpression == null) {
            fdTempCronExpression = fdCronExpression;
        }
        return fdTempCronExpression;
    }

    public void setFdTempCronExpression(String fdTempCronExpression) {
        this.fdTempCronExpression = fdTempCronExpression;
    }

    /**
     * Enable flag, run type, run time and cache option stay null until bound from the request or
     * loaded from a record.
     */
    protected String fdEnabled = null;

    public String getFdEnabled() {
        return fdEnabled;
    }

    public void setFdEnabled(String fdEnabled) {
        this.fdEnabled = fdEnabled;
    }

    protected String fdRunType = null;

    public String getFdRunType() {
        return fdRunType;
    }

    public void setFdRunType(String fdRunType) {
        this.fdRunType = fdRunType;
    }
    
    private String fdRunServer;
    
    public String getFdRunServer() {
		return fdRunServer;
	}

	public void setFdRunServer(String fdRunServer) {
		this.fdRunServer = fdRunServer;
	}

	protected String fdRunTime = null;

    public String getFdRunTime() {
        return fdRunTime;
    }

    public void setFdRunTime(String fdRunTime) {
        this.fdRunTime = fdRunTime;
    }

    protected String fdUseCache = null;

    public String getFdUseCache() {
        return fdUseCache;
    }

    public void setFdUseCache(String fdUseCache) {
        this.fdUseCache = fdUseCache;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdSubject = null;
    	this.fdRelationId = null;
        this.fdKey = null;
        // Default schedule for a new job; in the seconds-first cron layout "0 0 1 * * ?" fires at
        // 01:00:00 each day.
        this.fdCronExpression = "0 0 1 * * ?";
        // Cleared so the next getFdTempCronExpression takes the default schedule set just above.
        this.fdTempCronExpression = null;
        this.fdEnabled = null;
        this.fdRunType = null;
        this.fdRunServer = null;
        this.fdRunTime = null;
        this.fdUseCache = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return TicCacheSyncJob.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Created on the first call and reused; this method puts no entries into it and does not
        // copy the parent form's map.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
        } 
        return toModelPropertyMap;
    }

    private static FormToModelPropertyMap toModelPropertyMap = null;
}
