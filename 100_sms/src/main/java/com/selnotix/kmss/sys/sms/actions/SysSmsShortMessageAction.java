/*
 * Serves the web pages for sent short-message records (SysNotifyShortMessageSend): it builds the
 * queries for the list and search pages, fills the message form for the new and view pages, and
 * returns a JSON list of the modules that have sent messages. Services are looked up from the bean
 * container on first use and kept in fields. List, search and single-record view requests pass
 * through isFilter. A user who is neither admin nor holder of ROLE_SYSSMS_READER is limited to
 * messages they sent or received. authFilter appends that condition after every other filter.
 */
package com.selnotix.kmss.sys.sms.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.intercept.RoleValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.sms.forms.SysSmsMainForm;
import com.selnotix.kmss.sys.sms.model.SysSmsConfig;
import com.selnotix.kmss.sys.sms.service.ISysSmsShortMessageService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysSmsShortMessageAction extends ExtendAction {
    protected ISysSmsShortMessageService sysSmsShortMessageService;

    /**
     * Looks up the person service on the first call and reuses the cached instance after that.
     */
    protected ISysOrgPersonService getSysOrgPersonServiceImp(HttpServletRequest request) {
        if (sysOrgPersonService == null) {
            sysOrgPersonService = (ISysOrgPersonService) getBean("sysOrgPersonService");
        }
        return sysOrgPersonService;
    }

    protected ISysOrgPersonService sysOrgPersonService;

    /**
     * Supplies the message service that the base class uses for its generic find, view and list
     * operations, using the same lazy lookup.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysSmsShortMessageService == null) {
            sysSmsShortMessageService = (ISysSmsShortMessageService) getBean("sysSmsShortMessageService");
        }
        return sysSmsShortMessageService;
    }

    /**
     * Prepares a blank message form and exposes the default content of a fresh SysSmsConfig as the
     * "content" request attribute. When fdRecPersonIds is given as semicolon-separated ids, such
     * as "a;b", the matching persons are loaded. The form is then pre-filled with their ids, names
     * and mobile numbers, each joined with ";". The form must be a SysSmsMainForm, or the cast
     * fails.
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        form.reset(mapping, request);
        SysSmsConfig sysSmsConfig = new SysSmsConfig();
        request.setAttribute("content", sysSmsConfig.getFdContent());
        SysSmsMainForm smsMainForm = (SysSmsMainForm) form;
        String fdRecPersonIds = request.getParameter("fdRecPersonIds");
        if(StringUtil.isNotNull(fdRecPersonIds)){
            List<?> list = this.getSysOrgPersonServiceImp(request).findByPrimaryKeys(fdRecPersonIds.split(";"));
            // The code reads index 0 as the ids, index 1 as the names and index 2 as the mobile
            // numbers, in the order of the colon-separated property list.
            String[] temp = ArrayUtil.joinProperty(list, "fdId:fdName:fdMobileNo", ";");
            smsMainForm.setFdRecPersonIds(temp[0]);
            smsMainForm.setFdRecPersonNames(temp[1]);
            smsMainForm.setFdMobileNo(StringUtil.getString(temp[2]));
        }
        return form;
    }

    /**
     * Builds the list query from the request's criteria, then adds the optional receiver and
     * status filters and finally the permission filter.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, SysNotifyShortMessageSend.class);
        List<HQLParameter> list = hqlInfo.getParameterList();
        // The fdFlag value is turned into a Byte through its string form, the same type docStatus
        // uses below. A non-numeric value throws NumberFormatException.
        for (HQLParameter para : list) {
            if ("fdFlag".equals(para.getName())) {
                para.setValue(Byte.valueOf(para.getValue().toString()));
            }
        }

        String receiver = request.getParameter("q.receiver");
        if (StringUtil.isNotNull(receiver)) {
            String wb = hqlInfo.getWhereBlock();
            // " and " is added only when a where block already exists. An empty block becomes just
            // "sysNotifyShortMessageSend.fdReceiverId = :qReceiver".
            wb = StringUtil.isNotNull(wb) ? (wb + " and ") : "";
            wb += "sysNotifyShortMessageSend.fdReceiverId = :qReceiver";
            hqlInfo.setWhereBlock(wb);
            hqlInfo.setParameter("qReceiver", receiver);
        }

        String docStatus = request.getParameter("docStatus");
        if (StringUtil.isNotNull(docStatus)) {
            String wb = hqlInfo.getWhereBlock();
            wb = StringUtil.isNotNull(wb) ? (wb + " and ") : "";
            wb += "sysNotifyShortMessageSend.fdFlag = :docStatus";
            hqlInfo.setWhereBlock(wb);
            // Byte.valueOf throws NumberFormatException for text that is not a number in
            // -128..127.
            hqlInfo.setParameter("docStatus", Byte.valueOf(docStatus));
        }
        // Runs last so the sender-or-receiver restriction is ANDed onto all the conditions built
        // above.
        authFilter(hqlInfo);
    }

    /**
     * Seeds "1=1" so later conditions can always start with " and ", then applies the permission
     * filter and the search page's sort order.
     */
    protected void changeSearchPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
            hqlInfo.setWhereBlock("1=1");
        }
        authFilter(hqlInfo);
        hqlInfo.setOrderBy(getSearchPageOrderBy(request, hqlInfo.getOrderBy()));
    }

    /**
     * For a restricted user with an fdId, checks that a record with that id exists where the user
     * is the sender or the receiver. If none matches, the user is sent to the e403 page.
     * Unrestricted users and requests without fdId go straight to the base view.
     */
    @Override
    public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        if (isFilter()) {
            String fdId = request.getParameter("fdId");
            if (StringUtil.isNotNull(fdId)) {
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock("sysNotifyShortMessageSend.fdId = :fdId and (sysNotifyShortMessageSend.fdSenderId = :sender" +
                        " or sysNotifyShortMessageSend.fdReceiverId = :receiver)");
                hqlInfo.setParameter("sender", UserUtil.getUser().getFdId());
                hqlInfo.setParameter("receiver", UserUtil.getUser().getFdId());
                hqlInfo.setParameter("fdId", fdId);

                List list = getServiceImp(request).findList(hqlInfo);
                if (list == null || list.isEmpty()) {
                    return mapping.findForward("e403");
                }
            }
        }
        return super.view(mapping, form, request, response);
    }

    /**
     * Copies the message entity's fields into the SysSmsMainForm by hand. The create time is
     * formatted as "datetime" in the request locale, and the flag is stored as its string form. A
     * missing id or an unknown record throws NoRecordException; a found record is logged as a read
     * operation.
     */
    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        form.reset(mapping, request);
        String id = request.getParameter("fdId");
        IExtendForm rtnForm = null;
        SysSmsMainForm smsMainForm = (SysSmsMainForm) form;
        if (!StringUtil.isNull(id)) {
            SysNotifyShortMessageSend model = (SysNotifyShortMessageSend) getServiceImp(request).findByPrimaryKey(id, null, true);
            if (model != null) {
                smsMainForm.setDocContent(model.getFdContent());
                smsMainForm.setDocCreateTime(DateUtil.convertDateToString(model.getFdCreateTime(), "datetime", request.getLocale()));
                smsMainForm.setFdCreatorName(model.getFdSender());
                smsMainForm.setFdRecPersonNames(model.getFdReceiver());
                smsMainForm.setFdMobileNo(model.getFdReceiverNumber());
                smsMainForm.setDocStatus(String.valueOf(model.getFdFlag()));
                smsMainForm.setFdNotifyType(model.getFdNotifyType());
                rtnForm = smsMainForm;
                UserOperHelper.logFind(model);
            }
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        } else {
            // The form is stored under the name the base class derives for it, which the view page
            // reads.
            request.setAttribute(getFormName(rtnForm, request), rtnForm);
        }
    }

    /**
     * Returns each distinct non-null model name found among the sent messages. A null request is
     * passed because getServiceImp does not read it.
     */
    private List getModelNames() throws Exception{
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("distinct sysNotifyShortMessageSend.fdModelName");
        hqlInfo.setFromBlock("SysNotifyShortMessageSend sysNotifyShortMessageSend");
        hqlInfo.setWhereBlock("sysNotifyShortMessageSend.fdModelName is not null");
        hqlInfo.setDistinctType(1);
        return getServiceImp(null).findList(hqlInfo);
    }

    /**
     * Turns each model name into {"text": label, "value": modelName}. It keeps only names that
     * have a data-dictionary entry with a message key whose resource string is non-empty. The
     * array goes to the "lui-source" request attribute and forward. Any exception is collected
     * into messages, and the "failure" page is shown with one button.
     */
    public ActionForward getModules(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getModules", true, getClass());
        KmssMessages messages = new KmssMessages();
        request.getParameter("oprType");
        try {
            List list = getModelNames();
            JSONArray array = new JSONArray();
            Iterator iter = list.iterator();
            while(iter.hasNext()){
                String modelName = (String) iter.next();
                if(modelName != null){
                    StringBuffer text = new StringBuffer();
                    SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
                    if(dict != null && StringUtil.isNotNull(dict.getMessageKey())){
                        String module = ResourceUtil.getString(dict.getMessageKey());
                        if(StringUtil.isNotNull(module)){
                            text.append(module);
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("text", text.toString());
                            jsonObj.put("value", modelName);
                            array.add(jsonObj);
                        }
                    }
                }
            }
            request.setAttribute("lui-source", array);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-getModules", false, getClass());

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("lui-source");
        }
    }

    /**
     * Static, so it is shared by all instances of this action; it is fetched from Spring on the
     * first call to getRoleValidator.
     */
    private static RoleValidator roleValidator;
    public static RoleValidator getRoleValidator() {
        if (roleValidator == null) {
            roleValidator = (RoleValidator) SpringBeanUtil
                    .getBean("roleValidator");
        }
        return roleValidator;
    }

    /**
     * Applies the sender-or-receiver restriction only when isFilter is true. Both parameters are
     * bound to the current user's id, so a user sees a message when they are on either side.
     */
    private void authFilter(HQLInfo hqlInfo) {
        if (isFilter()) {
            if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
                hqlInfo.setWhereBlock("1=1");
            }
            hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and (sysNotifyShortMessageSend.fdSenderId = :sender" +
                    " or sysNotifyShortMessageSend.fdReceiverId = :receiver)");
            hqlInfo.setParameter("sender", UserUtil.getUser().getFdId());
            hqlInfo.setParameter("receiver", UserUtil.getUser().getFdId());
        }
    }

    // True when the current user is neither admin nor SMS reader and may only see own messages
    private boolean isFilter() {
        boolean isFilter = false;
        KMSSUser user = UserUtil.getKMSSUser();
        // With no logged-in user the result is false, so no restriction is added.
        if (user == null) {
            isFilter = false;
        } else if (user.isAdmin()) {
            isFilter = false;
        } else {
            String validatorParas = "role=" + "ROLE_SYSSMS_READER";
            ValidatorRequestContext vrc = new ValidatorRequestContext();
            vrc.setUser(user);
            vrc.addValidatorParas(validatorParas);
            // A user holding ROLE_SYSSMS_READER passes validation and sees every message; any
            // other non-admin user is restricted.
            if (getRoleValidator().validate(vrc)) {
                isFilter = false;
            } else {
                isFilter = true;
            }
        }
        return isFilter;
    }

}
