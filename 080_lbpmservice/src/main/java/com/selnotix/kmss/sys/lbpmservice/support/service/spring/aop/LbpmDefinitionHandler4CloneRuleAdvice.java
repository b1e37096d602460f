/*
 * 克隆时按请求中的 "ruleDatas" 映射替换流程内容里的规则ID. After the advised method returns, afterReturning expects
 * the form at args[0], the model at args[1] and the RequestContext at args[2]. It goes on only
 * when the form and model are both lbpm template types. handle then walks every workflow template
 * form. For each mapping whose old id occurs in that form's flow content, it replaces the rule id
 * and then that rule's quoted ids, and writes the content back to the form.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.aop;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.aop.AfterReturningAdvice;

/**
 * 克隆模块：流程增强功能>>流程编辑>>规则配置tab克隆，解决key冲突的问题 <br>
 * 
 */
public class LbpmDefinitionHandler4CloneRuleAdvice implements AfterReturningAdvice {

    /**
     * The advised method's return value is not used; only its arguments are read, by fixed
     * position.
     */
    @Override
    public void afterReturning(Object returnValue, Method method, Object[] args,
            Object target) throws Throwable {
         /**修改后的form */
         IExtendForm form = (IExtendForm)args[0];
         /**为form转化为model后的model */
         IBaseModel model = (IBaseModel)args[1];
         /**请求上下文*/
         RequestContext requestContext = (RequestContext)args[2];

         if (!(form instanceof ISysLbpmTemplateForm) || !(model instanceof ISysLbpmTemplateModel)) {
             /**form或model不支持表单流程 */
             return;
         }

         /*执行后续逻辑*/
         handle(form, model, requestContext);
    }

    public void handle(IExtendForm form, IBaseModel model, RequestContext requestContext) {
        ISysLbpmTemplateForm mainForm = (ISysLbpmTemplateForm) form;
        ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) model;
        Object datas = requestContext.getAttribute("ruleDatas");
        AutoHashMap sysWfTemplateForms = mainForm.getSysWfTemplateForms();
        // Nothing is rewritten when there are no template forms or the request carries no
        // "ruleDatas".
        if (sysWfTemplateForms != null && !sysWfTemplateForms.isEmpty() && datas != null) {
            // Each element is expected as {id, newId, quoteInfoIds: [{id, newId}]}, and every
            // element is read with getString/getJSONArray, which throw if a key is missing.
            JSONArray datasJson = JSONArray.fromObject(datas);
            for(Iterator it = sysWfTemplateForms.keySet().iterator(); it.hasNext();) {
                LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) sysWfTemplateForms.get(it.next());
                String fdFlowContent = lbpmTemplateForm.getFdFlowContent();
                // Forms with empty flow content are left as they are.
                if (StringUtil.isNull(fdFlowContent)) continue;
                for (Iterator dIt = datasJson.iterator(); dIt.hasNext();) {
                    JSONObject dataJson = JSONObject.fromObject(dIt.next());
                    String ruleTemplateId = dataJson.getString("id");
                    // A rule's quoteInfoIds are only applied when the rule's own id occurs in the
                    // content.
                    if (!fdFlowContent.contains(ruleTemplateId)) {
                        continue;
                    }
                    String newRuleTemplateId = dataJson.getString("newId");
                    // replaceAll changes every occurrence, for example id "r1" with newId "r2"
                    // turns "a r1 b r1" into "a r2 b r2". The old id is read as a regular
                    // expression and the new id as a replacement string.
                    fdFlowContent = fdFlowContent.replaceAll(ruleTemplateId, newRuleTemplateId);
                    JSONArray quoteInfoIdsJson = dataJson.getJSONArray("quoteInfoIds");
                    for (Iterator qIt = quoteInfoIdsJson.iterator(); qIt.hasNext();) {
                        JSONObject quoteInfoIdJson = JSONObject.fromObject(qIt.next());
                        String quoteInfoId = quoteInfoIdJson.getString("id");
                        // Checked against content that has already been rewritten by earlier
                        // mappings, so the order of mappings matters.
                        if (!fdFlowContent.contains(quoteInfoId)) {
                            continue;
                        }
                        String newQuoteInfoId = quoteInfoIdJson.getString("newId");
                        fdFlowContent = fdFlowContent.replaceAll(quoteInfoId, newQuoteInfoId);
                    }
                }
                // Written back on every form that has flow content, even when no mapping matched.
                lbpmTemplateForm.setFdFlowContent(fdFlowContent);
            }
        }
    }

}
