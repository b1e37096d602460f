/*
 * Holds the in-memory state of a communicate task and exposes it through the engine's TaskInstance
 * interface: node, process, status, activity type, parent workitem, organization lists, the
 * communicated organization and a free-form parameter string. Every field starts null and changes
 * only through its setter. The string constants are fixed key names. A temporary map, marked
 * transient, is created on first use and is left out of Java serialization.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicateTask extends BaseModel implements TaskInstance {

    public static final String LBPM_AUDITNOTE_ID = "lbpmAuditNoteId";

    public static final String COMMUNICATE_WORKITEM_IDS = "communicateWorkitemIds";

    public static final String COMMUNICATE_AUDITNOTE_INFOS = "communicateAuditNoteInfos";

    public static final String COMMUNICATE_TASK_ID = "communicateTaskId";

    public static final String COMMUNICATE_TASK_SIZE = "communicateTaskSize";

    @Override
    public String getFdActivityId() {
        // No activity id is kept for this task, so callers always receive null.
        return null;
	}

	@Override
    public String getFdProcessInstanceId() {
		// Reads the id from the process set through setFdProcess; calling this before a process is
		// set throws a NullPointerException.
		return getFdProcess().getFdId();
	}

    private LbpmNode fdNode = null;

	@Override
    public LbpmNode getFdNode() {
        return fdNode;
    }

    public void setFdNode(LbpmNode fdNode) {
        this.fdNode = fdNode;
    }

    private LbpmProcess fdProcess = null;

	@Override
    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

	private String fdStatus;

	@Override
    public String getFdStatus() {
		return fdStatus;
    }

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
    }

    private String fdActivityType;

	@Override
    public String getFdActivityType() {
		return fdActivityType;
    }

	public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
    }

    private LbpmWorkitem fdParent = null;

    public LbpmWorkitem getFdParent() {
        return fdParent;
    }

    public void setFdParent(LbpmWorkitem parent) {
        this.fdParent = parent;
    }

    private List<SysOrgElement> org = null;

    public List<SysOrgElement> getOrg() {
        return org;
    }

    public void setOrg(List<SysOrgElement> org) {
        this.org = org;
    }

    private String fdIsCommOpt;

    public String getFdIsCommOpt() {
        return fdIsCommOpt;
    }

    public void setFdIsCommOpt(String fdIsCommOpt) {
        this.fdIsCommOpt = fdIsCommOpt;
    }

    private List<SysOrgElement> selectRanges = null;

    public List<SysOrgElement> getSelectRanges() {
        return selectRanges;
    }

    public void setSelectRanges(List<SysOrgElement> selectRanges) {
        this.selectRanges = selectRanges;
    }

    /**
     * 沟通人员
     */
    private SysOrgElement fdCommOrg;

    public SysOrgElement getFdCommOrg() {
        return fdCommOrg;
    }

    public void setFdCommOrg(SysOrgElement fdCommOrg) {
        this.fdCommOrg = fdCommOrg;
    }

    @Override
    public Class<?> getFormClass() {
        // No form class is associated with this task, so null is returned.
        return null;
    }

    private String fdParameter;

    public String getFdParameter() {
        return fdParameter;
    }

    public void setFdParameter(String fdParameter) {
        this.fdParameter = fdParameter;
    }

    /**
     * Because it is transient, its contents are skipped when the object is serialized; after
     * deserialization it is null until getTempData recreates it.
     */
    private transient Map<String, Object> tempData = null;

    /**
     * Creates the HashMap lazily on the first call and afterwards returns that same mutable map.
     * Because the method is final, subclasses cannot replace this behaviour.
     */
    public final Map<String, Object> getTempData() {
        if (tempData == null) {
            tempData = new HashMap<String, Object>();
        }
        return tempData;
    }
}
