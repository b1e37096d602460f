/*
 * Binds a plan record for a supervision item, linked by fdMainId, and carries a list of task forms
 * along with attachments and workflow data. When the form becomes a KmSuperviseMainPlan model, the
 * shared conversion map turns fdMainId into the parent KmSuperviseMain reference and turns the
 * task form list into the model's task list. reset empties the form's own fields and its task list
 * before handing off to the parent, so a reused instance carries no earlier values. It meets
 * ISysLbpmMainForm by exposing its SysWfBusinessForm.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainPlan;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmSuperviseMainPlanForm extends BaseKmSuperviseForm implements
    ISysLbpmMainForm {

  private String docStatus;

  private String fdMainId;
  
  private String fdBackType;	//转办or督办
  
  private String fdStageType;
  
  private String docSubject;
  
  /**
   * Entries are KmSuperviseTaskForm objects, the class passed to the list's constructor.
   */
  protected List fdTaskItems = new AutoArrayList(KmSuperviseTaskForm.class);

  private String fdStartTime;

  private String fdFinishTime;

  private String fdSysUnitEnable;

  public String getFdSysUnitEnable() {
		return fdSysUnitEnable;
	}
	public void setFdSysUnitEnable(String fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}
	public String getFdStartTime() {
		return fdStartTime;
	}
	
	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}
	
	public String getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(String fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}
	public String getFdBackType() {
		return fdBackType;
	}
	public void setFdBackType(String fdBackType) {
		this.fdBackType = fdBackType;
	}
	public String getFdStageType() {
		return fdStageType;
	}
	public void setFdStageType(String fdStageType) {
		this.fdStageType = fdStageType;
	}
	public List getFdTaskItems() {
    return fdTaskItems;
  }

  public void setFdTaskItems(List fdTaskItems) {
    this.fdTaskItems = fdTaskItems;
  }

  public String getFdMainId() {
    return fdMainId;
  }

  public void setFdMainId(String fdMainId) {
    this.fdMainId = fdMainId;
  }

  public String getDocStatus() {
    return docStatus;
  }

  public void setDocStatus(String docStatus) {
    this.docStatus = docStatus;
  }

  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // A fresh attachment map replaces the old one, which drops every attachment entry from a prior
    // use.
    attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
    docStatus = null;
    fdMainId = null;
    fdBackType = null;
    fdStageType = null;
    docSubject = null;
    // The list is cleared in place, so the same list instance and the element class it was built
    // with are kept.
    fdTaskItems.clear();
    fdStartTime = null;
    fdFinishTime = null;
    fdSysUnitEnable = null;
    super.reset(mapping, request);
  }

  @Override
  public Class<KmSuperviseMainPlan> getModelClass() {
    return KmSuperviseMainPlan.class;
  }

  @Override
  public FormToModelPropertyMap getToModelPropertyMap() {
    // The map is built once on the first call and kept in a static field, so all instances share
    // it. The parent's entries are copied in first, and this form's two entries are added after
    // them.
    if (toModelPropertyMap == null) {
      toModelPropertyMap = new FormToModelPropertyMap();
      toModelPropertyMap.putAll(super.getToModelPropertyMap());
      toModelPropertyMap.put("fdMainId",
          new FormConvertor_IDToModel("kmSuperviseMain", KmSuperviseMain.class));
      // Maps the task form list onto the model's fdTasks list, with docMain handed to the
      // converter as its second argument.
      toModelPropertyMap.put("fdTaskItems",
          new FormConvertor_FormListToModelList("fdTasks", "docMain"));
    }
    return toModelPropertyMap;
  }

  private static FormToModelPropertyMap toModelPropertyMap;
  
  public String getDocSubject() {
	return docSubject;
}
public void setDocSubject(String docSubject) {
	this.docSubject = docSubject;
}
private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
  
  /**
   * 附件表单
   * 
   * @return AutoHashMap
   */
  public AutoHashMap getAttachmentForms() {
    return attachmentForms;
  }
  private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

  /**
   * Returns the SysWfBusinessForm field through the LbpmProcessForm return type, which requires
   * SysWfBusinessForm to be assignable to LbpmProcessForm for this to compile.
   */
  @Override
  public LbpmProcessForm getSysWfBusinessForm() {
    return sysWfBusinessForm;
  }

  public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
    this.sysWfBusinessForm = sysWfBusinessForm;
  }
}
