/*
 * Represents one workitem: a unit of work inside a node of a running process. It is assigned to a
 * handler, possibly on behalf of an expecter, and carries a status, start date, notification
 * settings, approval data and a parameter string. Workitems form a tree through fdParent.
 * recalculateFields stores a hierarchy id built from the parent's stored id plus this one, so
 * parents must be recalculated before their children. A transient map carries context for the
 * current use and is not serialized.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程工作项
 * 
 */
public class LbpmWorkitem extends BaseModel implements WorkitemInstance, BaseTreeConstant {

    private static final long serialVersionUID = 2853402639827286158L;

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	protected Date fdStartDate;
	protected String fdStatus;
	protected LbpmNode fdNode = null; // 对应的工作项节点

	private LbpmProcess fdProcess;

	protected SysOrgElement fdHandler = null; // 处理人：真正处理这个工作权限的人

    protected SysOrgElement fdExpecter = null; // 委托人：别人委托给你这个工作项的人，一般记录最初的委托人

	protected LbpmWorkitem fdParent = null; // 父工作项

	/**
	 * Starts as an empty list, but the setter accepts null, after which getFdWorkitemDatas returns
	 * null.
	 */
	protected List<LbpmWorkitemData> fdWorkitemDatas = new ArrayList<LbpmWorkitemData>(); // 工作项数据（审批表单）

    protected Boolean fdIsDisInList = Boolean.FALSE;

	// 是否发送通知
	private Boolean fdNotifyOnFinish;

	// 通知方式
	private String fdNotifyType;
			
	@Override
	public String getFdStatus() {
		return fdStatus;
	}

	@Override
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	@Override
	public LbpmNode getFdNode() {
		return fdNode;
	}

	public void setFdNode(LbpmNode fdNode) {
		this.fdNode = fdNode;
	}

	@Override
	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	public LbpmWorkitem getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmWorkitem fdParent) {
		this.fdParent = fdParent;
	}

	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
	}

	@Override
	public SysOrgElement getFdExpecter() {
		return fdExpecter;
	}

	public void setFdExpecter(SysOrgElement fdExpecter) {
		this.fdExpecter = fdExpecter;
	}

	public Boolean getFdNotifyOnFinish() {
		return fdNotifyOnFinish;
	}
	public void setFdNotifyOnFinish(Boolean fdNotifyOnFinish) {
		this.fdNotifyOnFinish = fdNotifyOnFinish;
	}
	public String getFdNotifyType() {
		return fdNotifyType;
	}
	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

    public List<LbpmWorkitemData> getFdWorkitemDatas() {
        return fdWorkitemDatas;
    }

    public void setFdWorkitemDatas(List<LbpmWorkitemData> fdWorkitemDatas) {
        this.fdWorkitemDatas = fdWorkitemDatas;
    }

    public Boolean getFdIsDisInList() {
        return fdIsDisInList;
    }

    public void setFdIsDisInList(Boolean fdIsDisInList) {
        this.fdIsDisInList = fdIsDisInList;
    }

	private String fdActivityType; // 活动类型(工作项属于节点的一种，即审批节点下的审批工作项)

    public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
	}

	@Override
	public String getFdActivityType() {
		return fdActivityType;
	}

	@Override
	public String getFdProcessInstanceId() {
		// Delegates to the owning process, so fdProcess must be set or this throws a
		// NullPointerException.
		return getFdProcess().getFdId();
	}
     
    @Override
    public String getFdActivityId() {
       // Always null here; the node this workitem belongs to is available from getFdNode.
       return null;
    }

    // 上下文数据（如果有）
	private transient Map<String, Object> tempData = null;

	@Override
	public final Map<String, Object> getTempData() {
		if (tempData == null) {
			tempData = new HashMap<String, Object>();
		}
		return tempData;
	}

	private String fdHierarchyId;

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	/**
	 * Wraps ids in x separators: a root with id "a" gives "xax", and its child "b" gives the
	 * parent's stored "xax" plus "bx", which is "xaxbx". It reads the parent's stored
	 * fdHierarchyId instead of recomputing it, so a parent not yet recalculated puts "null" at the
	 * front, as in "nullbx".
	 */
	private String getTreeHierarchyId() {
        if (getFdParent() == null) {
            return "x" + getFdId() + "x";
        } else {
            return getFdParent().getFdHierarchyId() + getFdId() + "x";
        }
    }

    @Override
	public void recalculateFields() {
		// Runs the base recalculation first, then stores the hierarchy id. The path uses
		// getFdId(), so an id not yet assigned is written as "null" in the path.
		super.recalculateFields();
		setFdHierarchyId(getTreeHierarchyId());
	}
    
    private String fdParameter;

    @Override
    public String getFdParameter() {
        return fdParameter;
    }

    @Override
    public void setFdParameter(String fdParameter) {
        this.fdParameter = fdParameter;
    }
}
