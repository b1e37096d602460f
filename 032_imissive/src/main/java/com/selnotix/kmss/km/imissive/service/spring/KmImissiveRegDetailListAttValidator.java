/*
 * Decides whether the current user may act on an attachment of a single registration detail entry
 * that is kept as its own record. The attachment id in the request leads to that entry. A "view"
 * request is settled by URL authorisation on the entry. Every other action requires the user to be
 * among the persons expanded from the entry's organisations. Those persons get read-type actions
 * outright, and copy, download, downloadPdf and print only when the entry's status is "2";
 * everything else is refused.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 附件的权限校验类
 */
public class KmImissiveRegDetailListAttValidator implements IAuthenticationValidator{
    private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
    private ISysAttMainCoreInnerService sysAttMainService;
    private ISysOrgCoreService sysOrgCoreService;

    public void setKmImissiveRegDetailListOuterService(IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
        this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
    }

    public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }
    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }
    /**
     * 日志
     */
    private Logger logger = LoggerFactory.getLogger(KmImissiveRegDetailListAttValidator.class);

    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        String method  = validatorContext.getParameter("method");
        String fdId = validatorContext.getParameter("fdId");//传入的为附件id,不是baseModel的id
        if (StringUtil.isNotNull(fdId)) {
            // As in the registration validator, only the text before the first semicolon is kept
            // as the id.
            if(fdId.indexOf(";")>-1) {
                fdId = fdId.substring(0,fdId.indexOf(";"));
            }
            SysAttMain attMain = (SysAttMain) sysAttMainService.findByPrimaryKey(fdId,SysAttMain.class,true);
            if(attMain != null) {
                String modelId = attMain.getFdModelId();
                if (StringUtil.isNotNull(modelId)) {
                    KmImissiveRegDetailListOuter mainModel = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService.findByPrimaryKey(modelId);
                    if (mainModel == null) {
                        return false;
                    }
                    // "view" is decided here by whether the user may GET the entry's configured
                    // URL, so the membership check below never sees it.
                    if("view".equals(method)) {
                        String url = ModelUtil.getModelUrl(mainModel);
                        return UserUtil.checkAuthentication(url, "GET");
                    }
                    // Unlike KmImissiveRegAttValidator, there is no creator rule and no attachment
                    // security flag. The only grounds for access are membership and status.
                    SysOrgPerson user = UserUtil.getUser();
                    //当前登录人员是不是流程中的处理人
                    List<SysOrgElement> fdOrg = mainModel.getFdOrg();
                    String fdStatus = mainModel.getFdStatus();
                    if(fdOrg!=null && fdOrg.size()>0) {
                        // Organisations are expanded to persons and the user is matched with
                        // contains. A null or empty organisation list means refusal.
                        List<SysOrgElement> targets = sysOrgCoreService.expandToPerson(fdOrg);
                        if(targets.contains(user)) {
                            //只读权限
                            if("read".equals(method) || "view".equals(method) || "viewDownload".equals(method) || "readDownload".equals(method)) {
                                return true;
                            }else {
                                //状态为2时，允许访问附件
                                if("2".equals(fdStatus)) {
                                    if("read".equals(method) || "view".equals(method) || "viewDownload".equals(method) || "readDownload".equals(method)||"copy".equals(method)
                                                                        || "download".equals(method) || "downloadPdf".equals(method) || "print".equals(method)) {
                                        return true;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
