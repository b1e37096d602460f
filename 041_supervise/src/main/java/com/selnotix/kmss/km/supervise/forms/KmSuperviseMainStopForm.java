/*
 * Binds the stopping of a supervision item: who stopped it, when and why, plus the ID of the
 * KmSuperviseMain it belongs to. On conversion to a KmSuperviseMainStop model, the shared map
 * parses the stop time as a datetime and turns the operator and main IDs into SysOrgElement and
 * KmSuperviseMain references. reset clears every field and the attachment map before the parent
 * reset runs. Workflow data goes through the SysWfBusinessForm that ISysLbpmMainForm requires.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmSuperviseMainStopForm extends BaseKmSuperviseForm implements
    ISysLbpmMainForm {
  private String docStatus;
  
  private String docSubject;
  
  private String fdOperatorName;

  private String fdOperatorId;

  /**
   * Stored as text from the request; it only becomes a date once the conversion map's datetime
   * converter runs.
   */
  private String fdStopTime;

  private String fdStopDesc;
  
  private String fdMainId;
  
  public String getDocSubject() {
	return docSubject;
}

 public void setDocSubject(String docSubject) {
	this.docSubject = docSubject;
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

  public String getFdOperatorName() {
    return fdOperatorName;
  }

  public void setFdOperatorName(String fdOperatorName) {
    this.fdOperatorName = fdOperatorName;
  }

  public String getFdOperatorId() {
    return fdOperatorId;
  }

  public void setFdOperatorId(String fdOperatorId) {
    this.fdOperatorId = fdOperatorId;
  }

  public String getFdStopTime() {
    return fdStopTime;
  }

  public void setFdStopTime(String fdStopTime) {
    this.fdStopTime = fdStopTime;
  }

  public String getFdStopDesc() {
    return fdStopDesc;
  }

  public void setFdStopDesc(String fdStopDesc) {
    this.fdStopDesc = fdStopDesc;
  }

  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // The map is replaced rather than cleared, so no attachment entries from an earlier binding
    // survive.
    attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
    docSubject = null;
    docStatus = null;
    fdOperatorName = null;
    fdOperatorId = null;
    fdStopTime = null;
    fdStopDesc = null;
    fdMainId = null;
    super.reset(mapping, request);
  }

  @Override
  public Class<KmSuperviseMainStop> getModelClass() {
    return KmSuperviseMainStop.class;
  }

  @Override
  public FormToModelPropertyMap getToModelPropertyMap() {
    // The map is built lazily and held in a static field shared across instances. The parent's
    // entries are copied in before the three entries below are added.
    if (toModelPropertyMap == null) {
      toModelPropertyMap = new FormToModelPropertyMap();
	  toModelPropertyMap.putAll(super.getToModelPropertyMap());
	  // The form field fdStopTime is converted into the model property of the same name using the
	  // datetime type.
	  toModelPropertyMap.put("fdStopTime",
		      new FormConvertor_Common("fdStopTime").setDateTimeType("datetime"));
	  // The ID string in fdOperatorId becomes the model's fdOperator as a SysOrgElement.
	  toModelPropertyMap.put("fdOperatorId",
	          new FormConvertor_IDToModel("fdOperator", SysOrgElement.class));
      // Links the stop record to its parent through the model's kmSuperviseMain property.
      toModelPropertyMap.put("fdMainId",
          new FormConvertor_IDToModel("kmSuperviseMain", KmSuperviseMain.class));
    }
    return toModelPropertyMap;
  }

  private static FormToModelPropertyMap toModelPropertyMap;

  private AutoHashMap attachmentForms = new AutoHashMap(
	      AttachmentDetailsForm.class);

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
	   * Declared to return LbpmProcessForm while handing back the SysWfBusinessForm field.
	   */
	  @Override
	  public LbpmProcessForm getSysWfBusinessForm() {
	    return sysWfBusinessForm;
	  }

	  public void setSysWfBusinessForm(SysWfBusinessForm sysWfBusinessForm) {
	    this.sysWfBusinessForm = sysWfBusinessForm;
	  }
}
