/*
 * Records one change to point balances: the amount, when it happened, a person list kept as a
 * single string, and the creator. The form mapping extends the base mappings with the creator's id
 * and name, so a form sees docCreatorId and docCreatorName.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.ask.forms.KmsAskMoneyAlterForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class KmsAskMoneyAlter extends BaseModel
{
  /**
   * Kept as an Integer, so it can be null when no amount has been set.
   */
  protected Integer fdMoneyAlter;
  protected Date fdAlterTime;
  protected String fdPersonList;
  protected SysOrgElement docCreator;

  public Integer getFdMoneyAlter()
  {
    return this.fdMoneyAlter;
  }

  public void setFdMoneyAlter(Integer fdMoneyAlter) {
    this.fdMoneyAlter = fdMoneyAlter;
  }

  public Date getFdAlterTime() {
    return this.fdAlterTime;
  }

  public void setFdAlterTime(Date fdAlterTime) {
    this.fdAlterTime = fdAlterTime;
  }

  public String getFdPersonList() {
    return this.fdPersonList;
  }

  public void setFdPersonList(String fdPersonList) {
    this.fdPersonList = fdPersonList;
  }

  public SysOrgElement getDocCreator() {
    return this.docCreator;
  }

  public void setDocCreator(SysOrgElement docCreator) {
    this.docCreator = docCreator;
  }

  public Class getFormClass() {
    return KmsAskMoneyAlterForm.class;
  }

  /**
   * Created on the first getToFormPropertyMap call and then reused by every instance.
   */
  private static ModelToFormPropertyMap toFormPropertyMap;

  public ModelToFormPropertyMap getToFormPropertyMap() {
    if (toFormPropertyMap == null) {
      toFormPropertyMap = new ModelToFormPropertyMap();
      toFormPropertyMap.putAll(super.getToFormPropertyMap());
      toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
      toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
    }
    return toFormPropertyMap;
  }
}
