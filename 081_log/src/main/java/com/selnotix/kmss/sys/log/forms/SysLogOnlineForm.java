/*
 * Describes one online-user record, with times, IPs, login count, person id and name all held as
 * strings, and binds it to the SysLogOnline model. Conversion to the model goes through a property
 * map shared by every instance: the parent's entries plus a rule that turns fdPersonId into the
 * fdPerson reference of type SysOrgPerson. Its reset clears every field, including fdIsUserOnline,
 * before calling the parent's reset.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.log.model.SysLogOnline;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 在线用户明细 Form
 */
public class SysLogOnlineForm extends ExtendForm {

    /**
     * A fixed serial version, so serialized instances stay compatible for as long as this id is
     * kept.
     */
    private static final long serialVersionUID = -6516686809838604981L;

    protected String fdOnlineTime = null;

    public String getFdOnlineTime() {
        return fdOnlineTime;
    }

    public void setFdOnlineTime(String fdOnlineTime) {
        this.fdOnlineTime = fdOnlineTime;
    }

    protected String fdLoginTime = null;

    public String getFdLoginTime() {
        return fdLoginTime;
    }

    public void setFdLoginTime(String fdLoginTime) {
        this.fdLoginTime = fdLoginTime;
    }

    protected String fdLoginIp = null;

    public String getFdLoginIp() {
        return fdLoginIp;
    }

    public void setFdLoginIp(String fdLoginIp) {
        this.fdLoginIp = fdLoginIp;
    }

    protected String fdLastLoginTime = null;

    public String getFdLastLoginTime() {
        return fdLastLoginTime;
    }

    public void setFdLastLoginTime(String fdLastLoginTime) {
        this.fdLastLoginTime = fdLastLoginTime;
    }

    protected String fdLastLoginIp = null;

    public String getFdLastLoginIp() {
        return fdLastLoginIp;
    }

    public void setFdLastLoginIp(String fdLastLoginIp) {
        this.fdLastLoginIp = fdLastLoginIp;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String fdLoginNum = null;

    public String getFdLoginNum() {
        return fdLoginNum;
    }

    public void setFdLoginNum(String fdLoginNum) {
        this.fdLoginNum = fdLoginNum;
    }

    protected String fdPersonId = null;

    public String getFdPersonId() {
        return fdPersonId;
    }

    public void setFdPersonId(String fdPersonId) {
        this.fdPersonId = fdPersonId;
    }

    protected String fdPersonName = null;

    public String getFdPersonName() {
        return fdPersonName;
    }

    public void setFdPersonName(String fdPersonName) {
        this.fdPersonName = fdPersonName;
    }

    /**
     * Clears all ten fields, including fdIsUserOnline, which is declared below. Any new field must
     * be added here, or it survives a reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdOnlineTime = null;
        this.fdLoginTime = null;
        this.fdLoginIp = null;
        this.fdLastLoginTime = null;
        this.fdLastLoginIp = null;
        this.docCreateTime = null;
        this.fdLoginNum = null;
        this.fdPersonId = null;
        this.fdPersonName = null;
        this.fdIsUserOnline = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        return SysLogOnline.class;
    }

    /**
     * Static, so it is built once and then shared by all instances of this form.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built lazily on the first call, and later calls return the same map.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent's entries are copied first, so the fdPersonId rule put next replaces any
            // parent entry under that key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Maps the string id in fdPersonId to the model's fdPerson property, typed as
            // SysOrgPerson.
            toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel(
                    "fdPerson", SysOrgPerson.class));
        }
        return toModelPropertyMap;
    }

    // 用户是否在线
    protected String fdIsUserOnline;

    public String getFdIsUserOnline() {
        return fdIsUserOnline;
    }

    /**
     * Kept as a string rather than a boolean, and reset sets it back to null.
     */
    public void setFdIsUserOnline(String fdIsUserOnline) {
        this.fdIsUserOnline = fdIsUserOnline;
    }

}
