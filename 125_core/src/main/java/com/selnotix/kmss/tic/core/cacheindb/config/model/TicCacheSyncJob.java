/*
 * Models a scheduled sync job for the cache database. The relation id and key identify what is
 * synced, and the job also holds a cron expression, an enabled flag, a run type with an optional
 * target server, a run time and a cache flag. recalculateFields normalizes this state. A disabled
 * job gets a far-future run time, and every run type except 2 with a named server collapses to 4
 * with no server. TicCacheSyncJobServiceImp.findByFuncId looks jobs up by fdRelationId and fdKey.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.quartz.SysQuartzConstant;
import com.selnotix.kmss.tic.core.cacheindb.config.forms.TicCacheSyncJobForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * TIC CORE TIC-缓存库同步任务 Model对象
 */
public class TicCacheSyncJob extends BaseModel implements SysQuartzConstant {
    private String fdSubject;

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    /**
	 * 关联id
	 */
	protected String fdRelationId;

	/**
	 * Matched against the fdFuncId argument of TicCacheSyncJobServiceImp.findByFuncId.
	 */
	public String getFdRelationId() {
		return fdRelationId;
	}

	public void setFdRelationId(String fdRelationId) {
		this.fdRelationId = fdRelationId;
	}

    /**
	 * 标识key，作为同步的唯一标识，对应缓存库的key
	 */
	protected String fdKey;

	/**
	 * Optional second filter in findByFuncId; a blank key there skips this condition.
	 */
	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

    /**
     * Cron表达式
     */
    protected String fdCronExpression;

    public String getFdCronExpression() {
        return fdCronExpression;
    }

    public void setFdCronExpression(String fdCronExpression) {
        this.fdCronExpression = fdCronExpression;
    }

    /**
	 * 是否启用
	 */
    protected Boolean fdEnabled = false;

    /**
     * Read by recalculateFields, where false pushes fdRunTime about a century ahead.
     */
    public Boolean getFdEnabled() {
        return fdEnabled;
    }

    public void setFdEnabled(Boolean fdEnabled) {
        this.fdEnabled = fdEnabled;
    }

    /**
     * 执行方式
     */
    protected Integer fdRunType;

    /**
     * 获取执行方式
     *
     * @return 执行方式
     */
    public Integer getFdRunType() {
        return fdRunType;
    }

    /**
     * 设置执行方式
     *
     * @param fdRunType
     *            执行方式
     */
    public void setFdRunType(Integer fdRunType) {
        this.fdRunType = fdRunType;
    }

    /**
     * 指定节点 - ID
     */
    private String fdRunServer;

    /**
     * 获取指定节点的ID
     *
     * @return 指定节点的ID
     */
    public String getFdRunServer() {
        return fdRunServer;
    }

    /**
     * 设置指定节点的ID
     *
     * @param fdRunServer
     *            指定节点的ID
     */
    public void setFdRunServer(String fdRunServer) {
        this.fdRunServer = fdRunServer;
    }

    /**
     * 启动时间
     */
    protected Date fdRunTime;

    /**
     * 获取启动时间
     *
     * @return 启动时间
     */
    public Date getFdRunTime() {
        return fdRunTime;
    }

    /**
     * 设置启动时间
     *
     * @param fdRunTime
     *            启动时间
     */
    public void setFdRunTime(Date fdRunTime) {
        this.fdRunTime = fdRunTime;
    }

    /**
	 * 是否使用缓存
	 */
    protected Boolean fdUseCache = false;

    public Boolean getFdUseCache() {
        return fdUseCache;
    }

    public void setFdUseCache(Boolean fdUseCache) {
        this.fdUseCache = fdUseCache;
    }

    public Class getFormClass() {
        return TicCacheSyncJobForm.class;
    }

	/**
	 * Runs the base recalculation first, then adjusts the run time and run type. The enabled check
	 * and the run-type check are independent, so both can apply in one call.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
		// 1000L * 60 * 60 * 24 * 365 * 100 is 3,153,600,000,000 ms, which ignores leap days. The L
		// suffix makes the product long, so it does not overflow int.
		if (!getFdEnabled()) {
			// 停用，将触发时间推后约100年
			setFdRunTime(new Date(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365 * 100));
		}
		// A null run type leaves both the type and the server unchanged.
		if (getFdRunType() != null) {
			// Type 2 is the only value that can keep a server, and only when that server is not
			// blank.
			if (getFdRunType().intValue() == 2) {
				// For example, type 2 with an empty server becomes type 4 with server null.
				if (StringUtil.isNull(getFdRunServer())) {
					// 不符合条件的，使用默认设置
					setFdRunType(4);
					setFdRunServer(null);
				}
			} else {
				// 不用重新设置指定节点
				setFdRunType(4);
				// Any type other than 2 also becomes 4 with the server cleared; for example, type
				// 3 with server "n1" ends as 4 and null.
				setFdRunServer(null);
			}
		}
	}

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Lazily copies the superclass map once into the static field and returns it afterwards.
        if(toFormPropertyMap == null){
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;
}
