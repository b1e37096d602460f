/*
 * Holds a postscript added to a process. It stores the text, source channel, creation time, node
 * IDs and names, the linked LbpmProcess and LbpmAuditNote, the creator, notification and target
 * types, and a hide flag. getPostscriptFrom turns the stored source code into a display label
 * through resource-string lookups. getHandlerName takes the name from the creator rather than from
 * the handlerName field, which only its setter writes.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public class LbpmPostscript extends BaseModel implements InterceptFieldEnabled {

	private static final long serialVersionUID = -7350199004186276826L;

	@Override
	public Class getFormClass() {
        return LbpmPostscript.class;
    }

    public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdFactNodeName() {
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	/**节点id**/
	private String fdFactNodeId;

	/**节点名称**/
	private String fdFactNodeName;

	/**
	 * 附言描述
	 */
	private String fdPostscript;

	/**
	 * 来源于PC还是PDA或者是移动端
	 */
	private String fdPostscriptFrom;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	/**
	 * 节点id
	 */
	private String fdNodeId;

	/**
	 * 流程id
	 */
	private LbpmProcess fdProcess;

	/**
	 * 审批记录
	 */
	private LbpmAuditNote fdAuditNote;

	/**
	 * 附言人
	 */
	private SysOrgElement fdCreator;

	/**
	 * 附言提醒类型
	 */
	private String fdNotifyType;

	/**
	 * 附言提醒对象类型
	 */
	private String fdNotifyTargetType;

	/**
	 * 是否隐藏
	 */
	private String fdIsHide = "1";

	private String handlerName;

    public String getFdPostscript() {
        return fdPostscript;
    }

    public void setFdPostscript(String fdPostscript) {
        this.fdPostscript = fdPostscript;
    }

    public String getFdPostscriptFrom() {
        return fdPostscriptFrom;
    }

    /**
     * Returns an empty string when no source is stored. Otherwise it looks up a label under the
     * sys-mobile key for that source, and if one is found, passes it as the argument of the
     * sys-lbpmservice replace pattern. For source "x" it tries sysMobile.pda.comefrom.x first,
     * then lbpm.process.pda.log.from.x.
     */
    public String getPostscriptFrom() {
		String auditNoteFrom = "";
		if (StringUtil.isNotNull(getFdPostscriptFrom())) {
			auditNoteFrom= ResourceUtil.getString("sys-mobile:sysMobile.pda.comefrom." + getFdPostscriptFrom());
			if(StringUtil.isNotNull(auditNoteFrom)){
				auditNoteFrom= ResourceUtil.getString("lbpm.process.pda.log.from.replace","sys-lbpmservice",null,auditNoteFrom);
			}
			// The fallback runs both when the mobile lookup found nothing and when the pattern
			// lookup came back empty.
			if (StringUtil.isNull(auditNoteFrom)) {
				auditNoteFrom = ResourceUtil.getString("sys-lbpmservice:lbpm.process.pda.log.from." + getFdPostscriptFrom());
			}
		}
		return auditNoteFrom;
	}

    public void setFdPostscriptFrom(String fdPostscriptFrom) {
        this.fdPostscriptFrom = fdPostscriptFrom;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdNodeId() {
        return fdNodeId;
    }

    public void setFdNodeId(String fdNodeId) {
        this.fdNodeId = fdNodeId;
    }

    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    /**
     * Returns the same object as getFdProcess, exposing the same link under a second property
     * name.
     */
    public LbpmProcess getFdProcess_2() {
        return getFdProcess();
    }

    public LbpmAuditNote getFdAuditNote() {
        return fdAuditNote;
    }

    public void setFdAuditNote(LbpmAuditNote fdAuditNote) {
        this.fdAuditNote = fdAuditNote;
    }

    public SysOrgElement getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(SysOrgElement fdCreator) {
        this.fdCreator = fdCreator;
    }

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

	public String getFdNotifyTargetType() {
		return fdNotifyTargetType;
	}

	public void setFdNotifyTargetType(String fdNotifyTargetType) {
		this.fdNotifyTargetType = fdNotifyTargetType;
	}

	public String getFdIsHide() {
		return fdIsHide;
	}

	public void setFdIsHide(String fdIsHide) {
		this.fdIsHide = fdIsHide;
	}

	public String getHandlerName() {
		// The name comes from fdCreator on each call, not from the handlerName field, so fdCreator
		// must be non-null before this is called.
		return this.getFdCreator().getFdName();
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

}
