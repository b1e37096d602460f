/*
 * Replaces the reader, editor and attachment permission lists of a stored record with the values
 * from a submitted form, then saves the record. updateRight finds the service bean for the model
 * named by the request parameter moduleModelName, loads the record by the form's id, and runs one
 * or both sForm2tModel overloads depending on which permission interfaces the record implements.
 * Each overload clears its target lists first and then refills them with organisation elements
 * that the injected org service finds for the form's id strings. The form therefore replaces the
 * old lists instead of merging with them. The org service must be set through its setter before
 * updateRight copies any non-empty id string.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingDefaultAuthService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthTmpForm;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthTmpModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class SysModelingDefaultService extends BaseServiceImp implements
        ISysModelingDefaultAuthService {

    /**
     * Finds organisation elements for the id arrays split from the form; it stays null until
     * setSysOrgCoreService is called.
     */
    private ISysOrgCoreService sysOrgCoreService = null;

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    @Override
    public void updateRight(IExtendForm form, RequestContext requestContext)
            throws Exception {
        // The record type comes from the request rather than from the form, so this one method
        // serves any model whose data-dictionary entry names a service bean.
        String moduleModelName = requestContext.getParameter("moduleModelName");
        IBaseService baseService = (IBaseService) SpringBeanUtil
                .getBean(SysDataDict.getInstance()
                        .getModel(moduleModelName).getServiceBean());
        IBaseModel model = baseService.findByPrimaryKey(form.getFdId());
        // A record can implement both interfaces, and then both copies run on it, base lists
        // before attachment lists. The form is cast to the matching form interface, so it has to
        // implement whichever interfaces the record does.
        if (model instanceof IBaseAuthTmpModel) {// 基准权限
            this.sForm2tModel((IBaseAuthTmpForm) form, (IBaseAuthTmpModel) model);
        }
        if (model instanceof IExtendAuthTmpModel) {// 扩展权限
            this.sForm2tModel((IExtendAuthTmpForm) form, (IExtendAuthTmpModel) model);
        }
        // Set before update so that the module value is already in place when the save runs.
        OperLogUtil.setShowModule("sysModelingDefaultAuth");
        baseService.update(model);
    }

    /**
     * Copies the four reader/editor lists and the change flags. Every list is cleared before any
     * id string is checked, so a blank field in the form leaves that list empty rather than
     * keeping its old members.
     */
    private void sForm2tModel(IBaseAuthTmpForm sForm, IBaseAuthTmpModel tModel)
            throws Exception {
        tModel.getAuthReaders().clear();
        tModel.getAuthEditors().clear();
        tModel.getAuthTmpReaders().clear();
        tModel.getAuthTmpEditors().clear();
        List rtnList;
        // The split accepts ';' or ',' with optional surrounding whitespace, so "a; b ,c" becomes
        // the ids a, b and c.
        if (StringUtil.isNotNull(sForm.getAuthReaderIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthReaderIds().split("\\s*[;,]\\s*"));
            List authReaders = tModel.getAuthReaders();
            authReaders.addAll(rtnList);
            // The setter gets back the same list instance that was just cleared and filled in
            // place.
            tModel.setAuthReaders(authReaders);
        }
        if (StringUtil.isNotNull(sForm.getAuthEditorIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthEditorIds().split("\\s*[;,]\\s*"));
            List authEditors = tModel.getAuthEditors();
            authEditors.addAll(rtnList);
            tModel.setAuthEditors(authEditors);
        }
        if (StringUtil.isNotNull(sForm.getAuthTmpReaderIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthTmpReaderIds().split("\\s*[;,]\\s*"));
            List authTmpReaders = tModel.getAuthTmpReaders();
            authTmpReaders.addAll(rtnList);
            tModel.setAuthTmpReaders(authTmpReaders);
        }
        if (StringUtil.isNotNull(sForm.getAuthTmpEditorIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthTmpEditorIds().split("\\s*[;,]\\s*"));
            List authTmpEditors = tModel.getAuthTmpEditors();
            authTmpEditors.addAll(rtnList);
            tModel.setAuthTmpEditors(authTmpEditors);
        }
        tModel.setAuthChangeEditorFlag(sForm.getAuthChangeEditorFlag());
        tModel.setAuthChangeReaderFlag(sForm.getAuthChangeReaderFlag());
        // Only the exact string "true" turns the flag on; null, "1" or "TRUE" all give false.
        tModel.setAuthRBPFlag(new Boolean("true".equals(sForm.getAuthRBPFlag())));
        // 业务建模模板不能使用责任人权限类型
        if (tModel instanceof ModelingAppModel) {
            // Runs after the form value is applied, so it overrides whatever the form sent for
            // this record type.
            tModel.setAuthRBPFlag(false);
        }
    }

    /**
     * Same clear-then-refill pattern for the six attachment copy, download and print lists,
     * followed by the six "no" flags.
     */
    private void sForm2tModel(IExtendAuthTmpForm sForm,
            IExtendAuthTmpModel tModel) throws Exception {
        tModel.getAuthAttCopys().clear();
        tModel.getAuthAttDownloads().clear();
        tModel.getAuthAttPrints().clear();
        tModel.getAuthTmpAttCopys().clear();
        tModel.getAuthTmpAttDownloads().clear();
        tModel.getAuthTmpAttPrints().clear();
        List rtnList;
        if (StringUtil.isNotNull(sForm.getAuthAttCopyIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthAttCopyIds().split("\\s*[;,]\\s*"));
            List authAttCopys = tModel.getAuthAttCopys();
            authAttCopys.addAll(rtnList);
            tModel.setAuthAttCopys(authAttCopys);
        }
        if (StringUtil.isNotNull(sForm.getAuthAttDownloadIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthAttDownloadIds().split("\\s*[;,]\\s*"));
            List authAttDownloads = tModel.getAuthAttDownloads();
            authAttDownloads.addAll(rtnList);
            tModel.setAuthAttDownloads(authAttDownloads);
        }
        if (StringUtil.isNotNull(sForm.getAuthAttPrintIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthAttPrintIds().split("\\s*[;,]\\s*"));
            List authAttPrints = tModel.getAuthAttPrints();
            authAttPrints.addAll(rtnList);
            tModel.setAuthAttPrints(authAttPrints);
        }
        if (StringUtil.isNotNull(sForm.getAuthTmpAttCopyIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthTmpAttCopyIds().split("\\s*[;,]\\s*"));
            List authTmpAttCopys = tModel.getAuthTmpAttCopys();
            authTmpAttCopys.addAll(rtnList);
            tModel.setAuthTmpAttCopys(authTmpAttCopys);
        }
        if (StringUtil.isNotNull(sForm.getAuthTmpAttDownloadIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthTmpAttDownloadIds().split("\\s*[;,]\\s*"));
            List authTmpAttDownloads = tModel.getAuthTmpAttDownloads();
            authTmpAttDownloads.addAll(rtnList);
            tModel.setAuthTmpAttDownloads(authTmpAttDownloads);
        }
        if (StringUtil.isNotNull(sForm.getAuthTmpAttPrintIds())) {
            rtnList = sysOrgCoreService.findByPrimaryKeys(
                    sForm.getAuthTmpAttPrintIds().split("\\s*[;,]\\s*"));
            List authTmpAttPrints = tModel.getAuthTmpAttPrints();
            authTmpAttPrints.addAll(rtnList);
            tModel.setAuthTmpAttPrints(authTmpAttPrints);
        }
        // Unlike authRBPFlag above, these flags test for "1", so "true", "0" or null all give
        // false.
        tModel.setAuthAttNocopy(new Boolean("1".equals(sForm.getAuthAttNocopy())));
        tModel.setAuthAttNodownload(
                new Boolean("1".equals(sForm.getAuthAttNodownload())));
        tModel.setAuthAttNoprint(new Boolean("1".equals(sForm.getAuthAttNoprint())));
        tModel.setAuthTmpAttNocopy(
                new Boolean("1".equals(sForm.getAuthTmpAttNocopy())));
        tModel.setAuthTmpAttNodownload(
                new Boolean("1".equals(sForm.getAuthTmpAttNodownload())));
        tModel.setAuthTmpAttNoprint(
                new Boolean("1".equals(sForm.getAuthTmpAttNoprint())));
        // Passed through unchanged, with no conversion.
        tModel.setAuthChangeAtt(sForm.getAuthChangeAtt());
    }
}
