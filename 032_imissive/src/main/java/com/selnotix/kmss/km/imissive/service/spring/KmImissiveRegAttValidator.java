/*
 * Decides whether the current user may perform a requested action on an attachment of a
 * received-document registration. The request's fdId names the attachment, and the attachment's
 * model id leads to the registration. The registration's creator may do anything except edit.
 * Other users must be among the persons expanded from the organisations of some detail entry. For
 * them, read-type actions pass at once. When the registration's flag is "1", download, print and
 * copy are checked against its attachment security settings. Entries with status "2" open a wider
 * set of actions, and anything not matched is refused.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 附件的权限校验类
 */
public class KmImissiveRegAttValidator implements IAuthenticationValidator{
    /**
     * Injected through the setter below. Validate uses it to load the registration that owns the
     * attachment.
     */
    private IKmImissiveRegService kmImissiveRegService;
    private ISysAttMainCoreInnerService sysAttMainService;
    private ISysOrgCoreService sysOrgCoreService;

    public void setKmImissiveRegService(IKmImissiveRegService kmImissiveRegService) {
        this.kmImissiveRegService = kmImissiveRegService;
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
    private Logger logger = LoggerFactory.getLogger(KmImissiveRegAttValidator.class);

    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        // "downloadToOther" is treated exactly as "download" in every check below.
        String method  = validatorContext.getParameter("method");
        if("downloadToOther".equals(method)) {
            method="download";
        }
        String fdId = validatorContext.getParameter("fdId");
        if (StringUtil.isNotNull(fdId)) {
            // Only the part before the first semicolon is used as the attachment id, so "a1;b2"
            // becomes "a1".
            if(fdId.indexOf(";")>-1) {
                fdId = fdId.substring(0,fdId.indexOf(";"));
            }
            // A missing attachment, a blank model id or a missing registration all end in the
            // final refusal.
            SysAttMain attMain = (SysAttMain) sysAttMainService.findByPrimaryKey(fdId,SysAttMain.class,true);
            if(attMain != null) {
                String modelId = attMain.getFdModelId();
                if (StringUtil.isNotNull(modelId)) {

                    KmImissiveReg kmImissiveReg = (KmImissiveReg) kmImissiveRegService.findByPrimaryKey(modelId);
                    if(kmImissiveReg!=null) {
                        SysOrgPerson user = UserUtil.getUser();
                        //创建人是自己，除编辑外均有权限
                        if(kmImissiveReg.getDocCreator().getFdId().equals(user.getFdId())) {
                            if("edit".equals(method)) {
                                return false;
                            }else {
                                return true;
                            }
                        }
                        String fdAttAuthFlag = kmImissiveReg.getFdAttAuthFlag();
                        List<KmImissiveRegDetailList> fdDetailList = kmImissiveReg.getFdDetailList();
                        // Entries are tried in list order. The first entry that contains the user
                        // and yields a decision ends the loop; otherwise the next entry is tried.
                        // A null or empty list leads to refusal.
                        if(fdDetailList!=null && fdDetailList.size()>0) {
                            for (KmImissiveRegDetailList kmImissiveRegDetailList : fdDetailList) {
                                List<SysOrgElement> fdOrg = kmImissiveRegDetailList.getFdOrg();
                                String fdStatus = kmImissiveRegDetailList.getFdStatus();
                                //当前登录人员是不是流程中的处理人
                                if(fdOrg!=null && fdOrg.size()>0) {
                                    // Organisation elements are expanded to persons, and the user
                                    // is matched with contains, which relies on the person's
                                    // equals.
                                    List<SysOrgElement> targets = sysOrgCoreService.expandToPerson(fdOrg);
                                    if(targets.contains(user)) {
                                        //只读权限
                                        if("read".equals(method) || "view".equals(method) || "viewDownload".equals(method) || "readDownload".equals(method)) {
                                            return true;
                                        }else {
                                            // With the flag set, download, print and copy return
                                            // checkModelAuth's answer outright, so the status rule
                                            // below is never reached for them on this entry. Other
                                            // actions still fall through to the status rule.
                                            if("1".equals(fdAttAuthFlag)) {	//判断附件安全设置
                                                String attType = null;
                                                if("download".equals(method) || "downloadPdf".equals(method)) {
                                                    return checkModelAuth(kmImissiveReg, "authAttNodownload", "authAttDownloads",attType,kmImissiveRegDetailList);
                                                }
                                                //禁止打印
                                                if("print".equals(method)) {
                                                    return checkModelAuth(kmImissiveReg, "authAttNoprint", "authAttPrints","",kmImissiveRegDetailList);
                                                }
                                                //禁止拷贝
                                                if("copy".equals(method)) {
                                                    return checkModelAuth(kmImissiveReg, "authAttNocopy", "authAttCopys","",kmImissiveRegDetailList);
                                                }
                                            }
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
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     *  private方法：附件安全设置权限的校验
     */
    private boolean checkModelAuth(IBaseModel baseModel, String signalField,
                                   String listField, String attType,KmImissiveRegDetailList kmImissiveRegDetail) throws Exception {
        // 1.利用反射获取属性值，若属性为true，则返回无权限，反之继续校验
        // 2.若signalField不存在，属性值为null，则跳过
        // 3.获取附件的主model的list，若list有值则取值并进行权限校验，反之跳过
        // 4.若list不存在，直接进行权限校验
        if (baseModel == null) {
            return false;
        }
        //图片附件直接放行
        if("pic".equals(attType)) {
            return true;
        }
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("开始校验附件的主model的开关,signalField="
                    + signalField);
        }
        Object value = null;
        try {
            // PropertyUtils reads the named getter. For download the switch is
            // "authAttNodownload", so a true value denies access before any list is looked at.
            value = PropertyUtils.getProperty(baseModel, signalField);
        } catch (NoSuchMethodException e) {
            // 如果主modle不存在属性signalField，跳过
        }
        if (value != null && ((Boolean) value).booleanValue()) {
            return false;
        }
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("开始校验附件的主model的list,signalField="
                    + signalField);
        }
        Object values = null;
        try {
            values = PropertyUtils.getProperty(baseModel, listField);
        } catch (NoSuchMethodException e) {
            // 如果主modle不存在属性listField，跳过
        }
        if (values != null) {
            List list = (List) values;
            if (!list.isEmpty()) {
                // A non-empty list decides on its own. The user passes only if
                // UserUtil.checkUserModels matches them against it, and the URL rule is skipped.
                return UserUtil.checkUserModels(list);
            }
        }
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("为限制权限,获取附件的主model的URL权限");
        }
        // The registration model must have a configured URL, even though the URL actually checked
        // comes from the detail entry.
        if (StringUtil.isNull(ModelUtil.getModelUrl(baseModel))) {
            this.logger.warn(ModelUtil.getModelClassName(baseModel) + "对应的数据字典没有配置URL，"
                    + "附件权限校验失败！");
            return false;
        }
        String url = ModelUtil.getModelUrl(kmImissiveRegDetail);

        // 禁止下载且显现附件
        if ("authAttNodownload".equals(signalField)
                && baseModel instanceof ExtendAuthModel) {
            List downs = ((ExtendAuthModel) baseModel).getAuthAttDownloads();
            if (downs.size() > 0) {
                url = StringUtil.replace(url, "method=view",
                        "method=edit");
            }
        }
        // 禁止复制且显现附件
        if ("authAttNocopy".equals(signalField)
                && baseModel instanceof ExtendAuthModel) {
            List copys = ((ExtendAuthModel) baseModel).getAuthAttCopys();
            if (copys.size() > 0) {
                url = StringUtil.replace(url, "method=view",
                        "method=edit");
            }
        }

        // The final answer is whether the user may issue a GET to the resulting URL.
        return UserUtil.checkAuthentication(url, "GET");
    }
}
