/*
 * Renders an approval-note widget into the page as one hidden wrapper div. The widget holds a note
 * textarea, hidden pass and refuse buttons, a common-usage select and a notice-handler link, and
 * can add a handwritten-signature panel. doTag takes the request's form bean and uses its fdId as
 * the process id. When mould is "12" it turns a formula in value into handler ids. It then sets
 * resValue from the current user's org ids and picks one of two layouts from two settings.
 * getValue may rewrite group-node references in value into node ids before value is written into
 * the textarea, and failures are logged rather than rethrown.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.builder.CompositeElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirer;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 审批标签
 *
 */
public class AuditNoteTag extends SimpleTagSupport implements TryCatchFinally {
    private static Logger logger = LoggerFactory.getLogger(AuditNoteTag.class);
    /**
     * Both beans are looked up once, when the tag instance is constructed, and are then reused by
     * every method.
     */
    private final IBaseService baseService = (IBaseService) SpringBeanUtil
            .getBean("KmssBaseService");
    private final ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil
            .getBean("lbpmProcessServiceManager");

    private String id;// ID
    private String label;// 显示静态文本
    private String processId;// 流程模块业务文档ID
    private String value;// 处理人或控制节点ID列表
    private String rejectType;// 驳回类型
    private String mould;// 审批标签控件形式
    private String width = "100%";// 宽度
    private String height = "60px";// 高度
    /**
     * Copied as-is into the textarea's info attribute.
     */
    private String info;

    /**
     * Logs the throwable and does not rethrow it.
     */
    @Override
    public void doCatch(Throwable thrwbl) throws Throwable {
        logger.error("审批标签出现异常", thrwbl);
    }

    @Override
    public void doFinally() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void doTag() throws JspException, IOException {
        // Without an IExtendForm bean in the request the tag writes nothing at all.
        IExtendForm form = findForm();
        if (form == null)
            return;

        // Overwrites any processId on each call, so getProcessId and getValue always work from the
        // form's fdId.
        processId = form.getFdId();
        // 为了公式处理人
        if ("12".equals(mould)) {
            // For mould "12", value holds a rule script; it is run against the business model, and
            // value is replaced by the resulting handler ids joined with ";".
            try {
                // The first lookup reads the LbpmProcess sharing the document's id only to learn
                // its model class name; the second lookup loads the real business model under that
                // name.
                IBaseModel model = baseService.findByPrimaryKey(getProcessId(),
                        LbpmProcess.class, true);
                model = baseService.findByPrimaryKey(model.getFdId(),
                        ((LbpmProcess) model).getFdModelName(), true);
                // NoExecutionEnvironment wraps the model so the rule provider can be obtained
                // without a running execution.
                IRuleProvider provider = processServiceManager
                        .getRuleService()
                        .getRuleProvider(
                                new NoExecutionEnvironment(model));

                // Registers LbpmFunction's class name as a rule parser before the script is
                // executed.
                provider.addRuleParser(LbpmFunction.class.getName());
                RuleFact fact = new RuleFact(model);
                // The incoming script carries "quat;" where double quotes belong, so they are
                // restored before parsing.
                fact.setScript(value.replace("quat;", "\""));
                // The declared return type is a SysOrgElement array, while the result is read
                // below as a List.
                fact.setReturnType(SysOrgElement.class.getName() + "[]");
                List<SysOrgElement> handlers = (List<SysOrgElement>) provider
                        .executeRules(fact);
                // Handlers A and B give "A;B;", which is trimmed to "A;B"; with no handlers val
                // stays empty and value becomes empty.
                String val = "";
                for (SysOrgElement hander : handlers) {
                    val += hander.getFdId() + ";";
                }
                if (StringUtil.isNotNull(val)) {
                    val = val.substring(0, val.length() - 1);
                }

                value = val;
            } catch (Exception e) {
                logger.error("审批标签公式解析处理人出现异常", e);
            }
        }

        // resValue is a string flag for the textarea; it becomes "true" only when mould starts
        // with "1" and at least one of the user's auth org ids occurs in value.
        String resValue = "false";
        if (mould.startsWith("1")) {
            List<String> ids = UserUtil.getKMSSUser().getUserAuthInfo()
                    .getAuthOrgIds();
            for (String id : ids) {
                // The match is a substring search over the whole value string, not a comparison
                // token by token.
                if (value.indexOf(id) >= 0) {
                    resValue = "true";
                    break;
                }
            }
        }
        try {
            StringBuffer buff = new StringBuffer();
            // A width without "%" gets "px" appended, e.g. "300" becomes "300px", while "100%" is
            // kept.
            width = width.indexOf("%") > 0 ? width : width + "px";
            // The wrapper is named div_<id> and starts with display:none.
            buff.append("<div style='display:none;border:0px;width:" + width
                    + ";'  name='div_" + this.id + "'>");

            // 捷共对接标识
            String isJGHandSignatureEnabled = ResourceUtil
                    .getKmssConfigString("sys.att.isJGHandSignatureEnabled");
            // 手写签章开关与捷共手写签名开关同时开启时才启用捷共协议
			boolean flag = "true".equalsIgnoreCase(new LbpmSetting().getIsHandSignatureEnabled())
					&& "true".equalsIgnoreCase(isJGHandSignatureEnabled);

            // The signature layout is used only when both the LbpmSetting hand-signature switch
            // and the configuration switch equal "true", ignoring case. Otherwise the layout is
            // the notice link above the plain text textarea.
            if (flag) {
                // 手写签章（捷共协议）
                buff.append(getHandSigntureAndAudit(form, resValue));
            } else {
                // 处理意见填写（文字签批）
                //另外提醒链接
                buff.append("<div style='margin-bottom:5px;text-align:right;'>");
                buff.append(getNoticeHandler());
                buff.append("</div>");
                buff.append(getAuditHtml(resValue));
            }
            buff.append("</div>");
            // All markup is printed in one call at the end, so an exception in any builder step
            // means nothing is written and the error is only logged.
            this.getPrint().print(buff);
        } catch (Exception e) {
            logger.error("审批标签AuditNoteTag.doTag出现异常", e);
        }
       
    }

    /**
     * 另外提醒的html
     */
    private String getNoticeHandler() {
        // The onclick targets textareaNote_<id>, which must match the textarea name produced in
        // getAuditHtml. The hidden counter spans start at 0/0.
        StringBuffer html = new StringBuffer();
        html.append("<a href=\"javascript:;\" "
                + "class=\"com_btn_link\" onclick=\"lbpm.globals.selectHistoryHandlers(this,'textareaNote_" + this.id + "');\">");
        html.append(ResourceUtil.getString("lbpm.process.noticeHandler.name", "sys-lbpmservice"));
        html.append("</a><span style='display:none'>(<span class=\"noticeHandlerNum\">0</span>/<span class=\"noticeHandlerTotal\">0</span>)</span>");
        return html.toString();
    }

    /**
     * Builds two toggle links and two panels, all with names suffixed by the tag id. At first the
     * word panel is shown, and the signature panel and the word link are hidden. The links call
     * xform_handSignture_change with '1' or '0' from the script included below.
     */
    private String getHandSigntureAndAudit(IExtendForm form, String resValue) throws Exception {
        StringBuffer html = new StringBuffer();

        String controlId = this.getId();

        html.append("<script type='text/javascript'>");
        // Loads the signature toggle script from the handSignture folder under the context path.
        html.append("Com_IncludeFile('xform_handSignture_auditNote_script.js',Com_Parameter.ContextPath + 'sys/lbpmservice/signature/handSignture/','js',true)");
        html.append("</script>");
        //另外提醒链接
        html.append("<div style='margin-bottom:5px;text-align:right;'>");
        html.append(getNoticeHandler());
        html.append("&nbsp;&nbsp;");
        html.append("<a href='javascript:void(0);' class='com_btn_link' name='xform_auditNote_a_word_" + controlId + "' style='display:none;' onclick=\"xform_handSignture_change('1','" + controlId + "');\">文字签批</a>");
        html.append("<a href='javascript:void(0);' class='com_btn_link' name='xform_auditNote_a_signture_" + controlId + "' onclick=\"xform_handSignture_change('0','" + controlId + "');\">手写签批</a>");
        html.append("</div>");

        //手写签批（捷共协议）
        html.append("<div style='display:none;border:1px solid #dfdfdf;' name='xform_auditNote_div_signture_" + controlId + "'>");
        // Empty when the form is not an ISysWfMainForm or the content fetch fails.
        html.append(getHandSignture(form));
        html.append("</div>");

        //文字签批
        html.append("<div name='xform_auditNote_div_word_" + controlId + "'>");
        // Reuses the same textarea markup as the text-only layout, so both layouts expose
        // textareaNote_<id> to page scripts.
        html.append(getAuditHtml(resValue));
        html.append("</div>");

        return html.toString();
    }

    /**
     * Returns the markup as a String typed Object. The textarea carries the tag settings as custom
     * attributes (mould, wfValue, resValue, rejectType, info) for client script. wfValue comes
     * from getValue, so it may already be translated into node ids. On blur the text is copied
     * into the textarea named fdUsageContent, and validation caps it at 2000 characters.
     */
    private Object getAuditHtml(String resValue) throws Exception {
        StringBuffer html = new StringBuffer();

        html.append("<textarea validate='fdUsageContentMaxLength(2000)' subject='" + ResourceUtil.getString("lbpmNode.createDraft.opinion", "sys-lbpmservice") + " ' style='width:100%;height:" + this.height + "; resize:none;' name='textareaNote_"
                + this.id + "' tagId='" + this.id + "' mould='" + this.mould
                + "'  wfValue='" + this.getValue() + "' resValue='" + resValue
                + "' rejectType='" + this.rejectType + "' info='" + this.info
                + "' onblur='$(\"textarea[name=fdUsageContent]\").val($(this).val());'>");


        // The textarea starts out filled with the configured default usage content.
        String defaultUsageContent = new LbpmUsageContent().getDefaultUsageContent();
        html.append(defaultUsageContent);

        html.append("</textarea>");

        // 按钮区域
        html.append("<span style='display:none;text-align:center; min-width:50px; line-height:24px; padding:0px 10px; margin-right:8px;margin-top:2px; cursor:pointer;' class='com_bgcolor_d com_bordercolor_n com_fontcolor_n' id='pass_" + this.id + "' onclick=\"lbpm.globals.simpleTagFlowSubmitEvent('handler_pass','" + this.id + "');\">" + ResourceUtil.getString("lbpmOperations.fdOperType.processor.pass", "sys-lbpmservice") + "</span>");
        html.append("<span style='display:none;text-align:center; min-width:50px; line-height:24px; padding:0px 10px; margin-right:8px;margin-top:2px; cursor:pointer;' class='com_bgcolor_d com_bordercolor_n com_fontcolor_n' id='refuse_" + this.id + "' onclick=\"lbpm.globals.simpleTagFlowSubmitEvent('handler_refuse','" + this.id + "');\">" + ResourceUtil.getString("lbmp.operation.handler_refuse", "sys-lbpmservice") + "</span>");
        // An empty, hidden, absolutely positioned container with id refuseNodesDiv_<id>.
        html.append("<div id='refuseNodesDiv_" + this.id + "' style='display:none;border:1px solid #E89F42;width:185px;padding:6px;height:60px;background-color:#FDF6E2;position:absolute;left:-100'></div>");
        // The select starts with only the placeholder option; its tagId attribute lets
        // simpleTagFlowSetCommonUsages find the matching textarea.
        html.append(" &nbsp;&nbsp;<div name='commonUsages_" + this.id + "_wrap' style='display:inline-block; min-width:50px; line-height:24px;margin-top:2px; cursor:pointer;'>" + ResourceUtil.getString("lbpmNode.createDraft.commonUsages", "sys-lbpmservice") + " <select name='commonUsages_" + this.id + "' tagId='" + this.id + "' onchange='lbpm.globals.simpleTagFlowSetCommonUsages(this);'><option>" + ResourceUtil.getString("page.firstOption") + "</option></select></div>");

        return html.toString();
    }

    /**
     * 手写签名获取
     */
    private String getHandSignture(IExtendForm form) {
        // For workflow main forms it builds a URL to iWebRevision_edit_xform.jsp with recordID
        // from fdAuditNoteFdId, fieldName "<id>_xform" and userName from fdCurHanderId. It then
        // fetches that page's rendered content as a UTF-8 string; otherwise it returns an empty
        // string.
        String str = "";
        if (form instanceof ISysWfMainForm) {
            SysWfBusinessForm businessForm = ((ISysWfMainForm) form).getSysWfBusinessForm();
            String recordId = businessForm.getFdAuditNoteFdId();
            String username = businessForm.getFdCurHanderId();
            String targetUrl = "/sys/lbpmservice/signature/handSignture/iWebRevision_edit_xform.jsp?";
            targetUrl += "recordID=" + recordId;
            targetUrl += "&fieldName=" + this.getId() + "_xform";
            targetUrl += "&userName=" + username;
            targetUrl = TargetUrlContentAcquirer.coverUrl(targetUrl, (PageContext) this.getJspContext());
            try {
                str = new TargetUrlContentAcquirer(
                        targetUrl, (PageContext) this.getJspContext(), "UTF-8")
                        .acquireString();
            } catch (JspException e) {
                // The failure is both printed and logged, and the method still returns the empty
                // string.
                e.printStackTrace();
                logger.error("审批意见操作控件解析手写签章异常", e);
            }
        }
        return str;
    }

    /**
     * Returns null when the request's form bean is missing or is not an IExtendForm.
     */
    public IExtendForm findForm() {
        PageContext ctx = (PageContext) this.getJspContext();
        Object srcForm = TagUtils.getFormBean((HttpServletRequest) ctx
                .getRequest());
        if (srcForm instanceof IExtendForm) {
            return (IExtendForm) srcForm;
        }
        return null;
    }

    public HttpServletRequest getRequest() {
        PageContext ctx = (PageContext) this.getJspContext();
        return (HttpServletRequest) ctx.getRequest();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Writes go to the current JSP context's output.
     */
    public JspWriter getPrint() {
        return this.getJspContext().getOut();
    }

    public String getProcessId() {
        return processId;
    }

    /**
     * Only when mould is "21" and value contains "-", each ";" item containing "-" is split on
     * "-". Two parts must match groupNodeId and sourceSubId; three parts must match groupNodeId,
     * nodeGroupId and sourceSubId. Matching node ids replace the item, joined by ";", and
     * unmatched items are kept. Example: "N1;G1-S2", with node N5 matching G1/S2, yields "N1;N5".
     */
    public String getValue() {
        try {
            if ("21".equals(mould) && value.indexOf("-") > -1) {
                // Spring's tokenizer trims tokens and drops empty ones, so "a;;b " gives two
                // items.
                String[] values = StringUtils.tokenizeToStringArray(value, ";");
                ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                        .getBean("lbpmProcessExecuteService");
                // The node list comes from the process instance loaded by the form's fdId, set in
                // doTag.
                ProcessInstanceInfo load = processExecuteService
                        .load(getProcessId());
                List<NodeDefinition> nodes = load.getProcessDefinitionInfo()
                        .getDefinition().getNodes();
                return Arrays.stream(values).map(item -> {
                    if (item.indexOf("-") > -1) {
                        String[] ids = StringUtils.tokenizeToStringArray(item, "-");
                        // try-with-resources closes the filtered stream after its ids are
                        // collected.
                        try (Stream<NodeDefinition> nodeDefinitionStream = nodes.stream().filter(node -> {
                                if (ids.length == 2) {
                                    if (ids[0].equals(node.getGroupNodeId()) && ids[1].equals(node.getSourceSubId())) {
                                    	
                                        return true;
                                    }
                                } else if (ids.length == 3) {
                                    if (ids[0].equals(node.getGroupNodeId()) && ids[1].equals(node.getNodeGroupId())
                                            && ids[2].equals(node.getSourceSubId())) {
                                        return true;
                                    }
                                }
                                return false;
                           
                        })) {
                        	Stream<String> nodeStream = nodeDefinitionStream.map(CompositeElement::getId);
                            List<String> list = nodeStream.collect(Collectors.toList());
                            if (!ArrayUtil.isEmpty(list)) {
                                return list.stream().collect(Collectors.joining(";"));
                            }
                        }
                        return item;
                    } else {
                        return item;
                    }
                }).collect(Collectors.joining(";"));
            }
        } catch (Exception e) {
            // Only the message is logged, and the untranslated value is returned.
            logger.error(e.getMessage());
        }

        return value;
    }

    public String getWidth() {
        return this.width;
    }

    public String getMould() {
        return mould;
    }

    public void setMould(String mould) {
        this.mould = mould;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getRejectType() {
		return rejectType;
	}

	public void setRejectType(String rejectType) {
		this.rejectType = rejectType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
