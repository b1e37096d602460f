/*
 * Web action for transformation settings, which link a function (fdFuncBaseId) to a mapping kept
 * as JSON text in fdTransSett. List requests narrow the query by function id, application type,
 * environment or function name. Loading a record fills display-only names from the function and
 * from the registered plugin's template, then Base64-encodes the mapping before the page gets it.
 * add can prefill the mapping from a data-format record's "in" and "out" arrays, and edit
 * re-resolves that format's name. loadTicCoreTransSett writes the service's text straight to the
 * response.
 */
package com.selnotix.kmss.tic.core.common.actions;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.tic.core.common.forms.TicCoreTransSettForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.common.util.TicCommonUtil;
import com.selnotix.kmss.tic.core.register.RegisterPlugin;
import com.selnotix.kmss.tic.core.register.RegisterPluginData;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.bouncycastle.util.encoders.Base64;

public class TicCoreTransSettAction extends TicExtendAction {

    /**
     * Filled lazily on the first getServiceImp call and reused afterwards by every method of this
     * action instance.
     */
    private ITicCoreTransSettService ticCoreTransSettService;
    @Override
    public ITicCoreTransSettService getServiceImp(HttpServletRequest request) {
        if (ticCoreTransSettService == null) {
            ticCoreTransSettService = (ITicCoreTransSettService) getBean(
                    "ticCoreTransSettService");
        }
        return ticCoreTransSettService;
    }
    /**
     * 列表页面调整HQL条件，按函数、应用类型、环境及函数名称过滤
     */
    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // The base where block is built first; each filter below is appended to it with " and ".
        super.changeFindPageHQLInfo(request, hqlInfo);
        String id = request.getParameter("fdId");
        String fdAppType = request.getParameter("fdAppType");
        String fdEnviromentId = request.getParameter("fdEnviromentId");
        String fdFunction = request.getParameter("q.fdFunction");
        String hql = hqlInfo.getWhereBlock();
        if (!StringUtil.isNull(id)) {
            hql = StringUtil.linkString(hql, " and ",
                    " ticCoreTransSett.fdFuncBaseId =:fdFuncBaseId");
            hqlInfo.setParameter("fdFuncBaseId", id);
        }
        if (!StringUtil.isNull(fdAppType)) {
            hql = StringUtil.linkString(hql, " and ",
                    " ticCoreTransSett.fdAppType =:fdAppType");
            hqlInfo.setParameter("fdAppType", fdAppType);
        }
        if(StringUtil.isNotNull(fdEnviromentId)){
            hql = StringUtil.linkString(hql, " and ",
                    " ticCoreTransSett.fdEnviromentId =:fdEnviromentId");
            hqlInfo.setParameter("fdEnviromentId", fdEnviromentId);
        }
        //按函数名称查出函数ID后过滤
        if(!StringUtil.isNull(fdFunction)){
            // The function name is matched exactly in a separate query; only the first matching id
            // is used.
            HQLInfo hqlInfo1 = new HQLInfo();
            hqlInfo1.setSelectBlock("ticCoreFuncBase.fdId");
            hqlInfo1.setFromBlock(TicCoreFuncBase.class.getName() + " ticCoreFuncBase");
            hqlInfo1.setWhereBlock("ticCoreFuncBase.fdName =:fdFunction");
            hqlInfo1.setParameter("fdFunction", fdFunction);
            List list = this.getServiceImp(request).findValue(hqlInfo1);
            if (list == null || list.isEmpty()) {
                // No function with that name appends "1=2", so the list comes back empty instead
                // of unfiltered.
                hql = StringUtil.linkString(hql, " and ", " 1=2");
            } else {
                hql = StringUtil.linkString(hql, " and ",
                        " ticCoreTransSett.fdFuncBaseId=:fdFuncBaseId");
                hqlInfo.setParameter("fdFuncBaseId", list.get(0).toString());
            }
        }
        hqlInfo.setWhereBlock(hql);
        // Generic criteria from the request are applied after this where block is set, so both
        // sets of conditions hold.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                TicCoreTransSett.class);
    }
    /**
     * 新建表单并初始化表单设置
     */
    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        TicCoreTransSettForm ticCoreTransSettForm = (TicCoreTransSettForm)super.createNewForm(mapping, form, request, response);
        // The service fills default settings into the form after the base class has created it.
        this.getServiceImp(request).initFormSetting((IExtendForm)(form) , new RequestContext(request));
        return ticCoreTransSettForm;
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reset first so values left over from an earlier request cannot survive into the loaded
        // form.
        form.reset(mapping, request);
        TicCoreTransSettForm rtnForm = null;
        String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
            IBaseModel model = this.getServiceImp(request).findByPrimaryKey(id,
                    null, true);
            if (model != null) {
                rtnForm = (TicCoreTransSettForm) this.getServiceImp(request).convertModelToForm((IExtendForm)form,model, new RequestContext(request));
                UserOperHelper.logFind(model);

                String fdFuncBaseId = rtnForm.getFdFuncBaseId();
                if(StringUtil.isNotNull(fdFuncBaseId)){
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setFromBlock(TicCoreFuncBase.class.getName() + " ticCoreFuncBase");
                    // One query returns the name and the type code; fields[0] feeds the display
                    // name, and fields[1] is turned into a readable name exposed as the "funcType"
                    // request attribute.
                    hqlInfo.setSelectBlock("ticCoreFuncBase.fdName,ticCoreFuncBase.fdFuncType");
                    hqlInfo.setWhereBlock("ticCoreFuncBase.fdId = :fdId");
                    hqlInfo.setParameter("fdId", fdFuncBaseId);

                    List list = this.getServiceImp(request).findValue(hqlInfo);
                    if(list!=null && !list.isEmpty()){
                        Object[] fields = (Object[])list.get(0);
                        rtnForm.setFdFuncBaseName(fields[0].toString());
                        String funcType = TicCommonUtil.getNameByCode(fields[1].toString());
                        request.setAttribute("funcType", funcType);
                    }
                }

                String fdModelName = rtnForm.getFdModelName();
                String fdModelId = rtnForm.getFdModelId();
                if(StringUtil.isNotNull(fdModelId)){
                    // The template's class comes from the plugin registered under the form's model
                    // name, and its fdName becomes the display-only template name.
                    RegisterPluginData data = RegisterPlugin.getRegisterPluginData(fdModelName);
                    String templateModelName = data.getTemplateModelName();
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setFromBlock(templateModelName + " template");
                    hqlInfo.setSelectBlock("template.fdName");
                    hqlInfo.setWhereBlock("template.fdId = :fdId");
                    hqlInfo.setParameter("fdId", fdModelId);
                    List list = this.getServiceImp(request).findValue(hqlInfo);
                    if(list!=null && !list.isEmpty()){
                        rtnForm.setFdTemplateName(list.get(0).toString());
                    }
                }

            }

        }
        // Missing fdId and an unknown id both end here, so callers see a NoRecordException rather
        // than an empty form.
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        String fdTransSett = rtnForm.getFdTransSett();
        if(StringUtil.isNotNull(fdTransSett)){
            // The mapping JSON is encoded as UTF-8 bytes and then Base64, so the page receives
            // ASCII text instead of raw JSON.
            fdTransSett = new String(Base64.encode(fdTransSett.getBytes("UTF-8")), "UTF-8");
            rtnForm.setFdTransSett(fdTransSett);
        }
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }
    public static void main(String[] args) throws UnsupportedEncodingException {
        // Sample mapping with a sourceFunc part and a transFunc part; main prints it
        // Base64-encoded using the platform default charset.
        String s = "{\"sourceFunc\":{\"import\":[{\"name\":\"body\",\"title\":\"body\",\"type\":\"object\",\"children\":[{\"name\":\"target\",\"title\":\"target\",\"type\":\"string\",\"display_value\":\"JGJvZHkudGFyZ2V0JA==\",\"hidden_value\":\"JGJvZHkudGFyZ2V0JA==\"},{\"name\":\"types\",\"title\":\"types\",\"type\":\"string\",\"display_value\":\"JGJvZHkudHlwZXMk\",\"hidden_value\":\"JGJvZHkudHlwZXMk\"}]}],\"export\":[{\"name\":\"returnState\",\"title\":\"返回码\",\"type\":\"int\"},{\"name\":\"message\",\"title\":\"message\",\"type\":\"string\"}],\"trans_info\":{\"trans_type\":\"1\",\"display_value\":\"\",\"hidden_value\":\"\"}},\"transFunc\":{\"transIn\":[{\"name\":\"body\",\"title\":\"body\",\"type\":\"object\",\"children\":[{\"name\":\"target\",\"title\":\"target\",\"type\":\"string\"},{\"name\":\"types\",\"title\":\"types\",\"type\":\"string\"}]}],\"transOut\":[{\"name\":\"returnState\",\"title\":\"返回码\",\"type\":\"int\",\"display_value\":\"JLe1u9jC6yQ=\",\"hidden_value\":\"JHJldHVyblN0YXRlJA==\"},{\"name\":\"message\",\"title\":\"message\",\"type\":\"string\",\"display_value\":\"JG1lc3NhZ2Uk\",\"hidden_value\":\"JG1lc3NhZ2Uk\"}],\"trans_info\":{\"trans_type\":\"1\",\"display_value\":\"\",\"hidden_value\":\"\"}}}";
        System.out.println(new String(Base64.encode(s.getBytes()), "UTF-8"));
    }

    /**
     * Writes the service's text for the given function id directly and returns no forward; without
     * fdFuncBaseId the response stays empty.
     */
    public ActionForward loadTicCoreTransSett(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = request.getParameter("fdFuncBaseId");
        if (!StringUtil.isNull(id)) {
            response.setCharacterEncoding("UTF-8");  //设置将字符以"UTF-8"编码输出到客户端浏览器
            response.setHeader("Content-type", "text/html;charset=UTF-8");
            response.getWriter().append(this.getServiceImp(request).loadTicCoreTransSett(id));
        }
        return null;
    }


    /**
     * Replaces every ${...} placeholder with the same value, e.g. "/view?id=${fdId}" with "42"
     * gives "/view?id=42"; a null or empty url yields null, and a failed replacement is ignored.
     */
    private String formatModelUrl(String value, String url){
        if(StringUtil.isNull(url)){
            return null;
        }
        Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
        Matcher m = p.matcher(url);

        while(m.find()){
            String property = m.group(1);
            try {
                url = StringUtil.replace(url, "${"+property+"}", value);
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * 重写新建方法
     */
    public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Timing log calls come in start/end pairs around the whole handler.
        TimeCounter.logCurrentTime("Action-add",true,getClass());
        KmssMessages messages = new KmssMessages();
        try {
            ActionForm newForm = createNewForm(mapping, form, request, response);
            // When createNewForm returns a different object, it is also stored under the form name
            // so the page finds it.
            if(newForm!=form){
                request.setAttribute(getFormName(newForm,request), newForm);
            }
            String ldingCommonDataFormatId = request.getParameter("ldingCommonDataFormatId");
            if(StringUtil.isNotNull(ldingCommonDataFormatId)){
                // The data-format record is loaded by class name, and its fdName and fdFormat are
                // read by reflection.
                IBaseModel ldingCommonDataFormat = this.getServiceImp(request).findByPrimaryKey(ldingCommonDataFormatId,"com.selnotix.kmss.lding.common.model.LdingCommonDataFormat", true);
                if(ldingCommonDataFormat!=null) {
                    String dingPassFormatName = (String) PropertyUtils.getProperty(ldingCommonDataFormat, "fdName");
                    String fdFormat = (String) PropertyUtils.getProperty(ldingCommonDataFormat, "fdFormat");
                    // OrderedField, together with the ordered JSONObject(true) instances below,
                    // keeps keys in source order. The result is
                    // {"transFunc":{"transIn":in,"transOut":out,"trans_info":{...}}}, the same
                    // shape as the transFunc part of main's sample.
                    JSONObject dpFormat = JSONObject.parseObject(fdFormat, Feature.OrderedField);
                    TicCoreTransSettForm ticCoreTransSettForm = (TicCoreTransSettForm) form;
                    ticCoreTransSettForm.setFdDataSourceFormatId(ldingCommonDataFormatId);
                    ticCoreTransSettForm.setFdDataSourceFormatName(dingPassFormatName);
                    JSONObject  fdTransSett = new JSONObject(true);
                    JSONObject transFunc = new JSONObject(true);
                    transFunc.put("transIn", dpFormat.getJSONArray("in"));
                    transFunc.put("transOut", dpFormat.getJSONArray("out"));
                    JSONObject  transInfo = new JSONObject(true);
                    transInfo.put("trans_type", "1");
                    transInfo.put("display_value", "");
                    transInfo.put("hidden_value", "");
                    transFunc.put("trans_info",transInfo);
                    fdTransSett.put("transFunc",transFunc);
                    ticCoreTransSettForm.setFdTransSett(fdTransSett.toJSONString());
                }
            }
            // The ldingFlag value is passed through to the page only when it equals "1".
            if("1".equals(request.getParameter("ldingFlag"))){
                request.setAttribute("ldingFlag", "1");
            }
        } catch (Exception e) {
            // Any failure while building the form is collected so that the user sees the failure
            // page with one button instead of an exception.
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-add",false,getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-edit",true,getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // A missing record throws here and leads to the failure page.
            loadActionForm(mapping, form, request, response);
            TicCoreTransSettForm ticCoreTransSettForm = (TicCoreTransSettForm)form;
            // Only the data-format id is stored, so its name is looked up again on each edit; if
            // the record is gone, the name stays blank.
            String dingPassFormatId = ticCoreTransSettForm.getFdDataSourceFormatId();
            if(StringUtil.isNotNull(dingPassFormatId)){
                IBaseModel ldingCommonDataFormat = this.getServiceImp(request).findByPrimaryKey(dingPassFormatId,"com.selnotix.kmss.lding.common.model.LdingCommonDataFormat", true);
                if(ldingCommonDataFormat!=null){
                    String dingPassFormatName = (String) PropertyUtils.getProperty(ldingCommonDataFormat,"fdName");
                    ticCoreTransSettForm.setFdDataSourceFormatName(dingPassFormatName);
                }
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-edit",false,getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }
}
