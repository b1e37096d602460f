/*
 * Renders a mobile approval-note control for a workflow document by fetching a JSP fragment and
 * wrapping it in a div. doTag first finds the request's form bean and renders only for workflow
 * main forms. In mould "12" it evaluates value as a rule script and replaces it with the resulting
 * org-element ids. It then sets resValue from whether the current user's auth org ids appear in
 * value. getAuditHtml passes these settings to the fragment JSP as URL parameters, with value read
 * through getValue, which rewrites node alias ids in mould "21".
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
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirer;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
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
 * 移动端审批标签
 *
 */
public class MobileNewAuditNoteTag extends SimpleTagSupport implements TryCatchFinally {
	private static Logger logger = org.slf4j.LoggerFactory.getLogger(AuditNoteTag.class);

	// 业务表单服务层对象
	private final IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");

	/**
	 * Supplies the rule service whose provider evaluates the mould "12" formula.
	 */
	private final ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil
			.getBean("lbpmProcessServiceManager");
	private final ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
			.getBean("lbpmProcessExecuteServiceTarget");

	/**
	 * 控件id
	 */
	private String id;

	/**
	 * 标签名称
	 */
	private String label;


	/**
	 * 流程实例id
	 */
	private String processId;

	/**
	 * value 值
	 */
	private String value;


	/**
	 * 模式
	 */
	private String mould;


	public void doTag() throws JspException, IOException {
		// 取得form表单
		IExtendForm form = findForm();
		// Nothing is printed when there is no form or the form is not a workflow main form.
		if (form != null && form instanceof ISysWfMainForm) {
			// The form's own id replaces any processId attribute, so later lookups in doTag and
			// getValue use the document id.
			this.processId = form.getFdId();
			ISysWfMainForm sysWfMainForm = (ISysWfMainForm) form;
			// 公式定义使用
			if ("12".equals(mould)) {
				// 解析审批标签公式，得到对应的人员
				try {
					IBaseModel baseModelProcess = baseService.findByPrimaryKey(getProcessId(), LbpmProcess.class, true);
					// The model is loaded with the process record's id and the model class name
					// stored on that record.
					IBaseModel baseModel = baseService.findByPrimaryKey(baseModelProcess.getFdId(),
							((LbpmProcess) baseModelProcess).getFdModelName(), true);
					IRuleProvider ruleProvider = processServiceManager.getRuleService()
							.getRuleProvider(new NoExecutionEnvironment(baseModel));

					// Registering the workflow function parser lets the script call those
					// functions; the fact asks for an org-element array, which is read back as a
					// List.
					ruleProvider.addRuleParser(LbpmFunction.class.getName());
					RuleFact fact = new RuleFact(baseModel);
					fact.setScript(value);
					fact.setReturnType(SysOrgElement.class.getName() + "[]");
					@SuppressWarnings("unchecked")

					List<SysOrgElement> handlers = (List<SysOrgElement>) ruleProvider.executeRules(fact);
					// Ids are joined with a trailing ";" that is then cut off: handlers A and B
					// give "A;B;" and then "A;B", while no handlers leave "".
					String val = "";
					for (SysOrgElement hander : handlers) {
						val += hander.getFdId() + ";";
					}
					if (StringUtil.isNotNull(val)) {
						val = val.substring(0, val.length() - 1);
					}

					// If evaluation throws, the error is logged and value keeps the script text.
					value = val;
				} catch (Exception e1) {
					logger.error("审批标签公式解析处理人出现异常", e1);
				}
			}

			// 以1开头的模式下，当前用户的授权组织包含在 value 中时 resValue 为 true
			String resValue = "false";
			// The check is a substring search, so any auth org id found anywhere in value sets
			// resValue to "true", and the first hit ends the loop.
			if (mould.startsWith("1")) {

				List<String> authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
				for (String orgId : authOrgIds) {
					if (value.indexOf(orgId) >= 0) {
						resValue = "true";
						break;
					}
				}
			}
			StringBuffer buff = new StringBuffer();
			// The outer div carries the tag id and the newAuditNote type and class around the
			// fetched fragment.
			buff.append("<div id='" + id + "' _xform_type='newAuditNote' class='newAuditNote'>");

			// 直接获取jsp页面内容
			String auditHtml = getAuditHtml(sysWfMainForm, resValue);
			buff.append(auditHtml);
			buff.append("</div>");
			getPrint().print(buff.toString());
		}
	}

	/**
	 * 获取审批jsp具体内容
	 *
	 * @param sysWfMainForm
	 * @param resValue 权限相关
	 * @return
	 */
	private String getAuditHtml(ISysWfMainForm sysWfMainForm, String resValue) {
		PageContext pageContext = (PageContext) getJspContext();
		SysWfBusinessForm sysWfBusinessForm = sysWfMainForm.getSysWfBusinessForm();
		String fdAuditNoteFdId = sysWfBusinessForm.getFdAuditNoteFdId();
		String fdModelName = sysWfBusinessForm.getFdModelName();
		String fdModelId = sysWfBusinessForm.getFdModelId();
		// Each setting is appended as "&name=value" without encoding, so the query starts with
		// "?&"; value comes from getValue and may already have node aliases rewritten.
		String targetUrl = "/sys/xform/mobile/controls/newAuditNote/newAuditNote_hand.jsp?";
		targetUrl += "&auditNoteFdId=" + fdAuditNoteFdId;
		targetUrl += "&modelName=" + fdModelName;
		targetUrl += "&modelId=" + fdModelId;
		targetUrl += "&fdId=" + id;
		targetUrl += "&mould=" + mould;
		targetUrl += "&value=" + getValue();
		targetUrl += "&resValue=" + resValue;
		// coverUrl adjusts the URL against the page context before the fragment is requested.
		targetUrl = TargetUrlContentAcquirer.coverUrl(targetUrl, pageContext);
		String newAuditNoteJsp = "";
		try {
			// The fragment is read as UTF-8, trimmed, and each run of whitespace is collapsed to
			// one space; on a JspException the error is logged and "" is returned, leaving an
			// empty div.
			newAuditNoteJsp = new TargetUrlContentAcquirer(targetUrl, pageContext, "UTF-8")
					.acquireString().trim().replaceAll("\\s{1,}", " ");
		} catch (JspException e) {
			logger.error("解析newAuditNote.jsp异常", e);
		}
		return newAuditNoteJsp;
	}

	@Override
	public void doCatch(Throwable throwable) throws Throwable {
		// Logs the throwable and does not rethrow it.
		logger.error("移动端审批标签出现异常", throwable);

	}

	@Override
	public void doFinally() {
	}

	/**
	 * 取得form表单
	 *
	 * @return
	 */
	public IExtendForm findForm() {
		PageContext ctx = (PageContext) getJspContext();
		// Returns the request's form bean only when it is an IExtendForm, otherwise null.
		Object srcForm = TagUtils.getFormBean((HttpServletRequest) ctx.getRequest());
		if (srcForm instanceof IExtendForm) {
			return (IExtendForm) srcForm;
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		//如果有节点别名，需要转换为原始节点ID
		try {
			// Only mould "21" values containing "-" are rewritten; any other value, or one whose
			// rewrite throws, is returned as stored, and the exception message is logged.
			if ("21".equals(mould) && (value.indexOf("-") > -1)) {
				String[] values = StringUtils.tokenizeToStringArray(value, ";");
				// Loads the process instance by processId to read the node list of its definition.
				ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
				ProcessInstanceInfo load = processExecuteService.load(getProcessId());
				List<NodeDefinition> nodes = load.getProcessDefinitionInfo().getDefinition().getNodes();
				// Each ";" token without "-" is kept. A token with "-" is split into parts and
				// replaced by the ids of the matching nodes, joined with ";". For example,
				// "g1-s2;N3" becomes "N7;N3" when node N7 has group node id g1 and source sub id
				// s2.
				return Arrays.stream(values).map(item -> {
					if (item.indexOf("-") > -1) {
						String[] ids = StringUtils.tokenizeToStringArray(item, "-");
						try (Stream<NodeDefinition> stream = nodes.stream()) {
							List<String> ids2 = stream.filter(node -> {
								// Two parts must match the group node id and source sub id; three
								// parts also require the node group id in the middle; any other
								// count matches no node.
								if (ids.length == 2) {
									if (!(ids[0].equals(node.getGroupNodeId())
											&& ids[1].equals(node.getSourceSubId()))) {
										return false;
									}
									return true;
								} else if (ids.length == 3) {
									if (!(ids[0].equals(node.getGroupNodeId())
											&& ids[1].equals(node.getNodeGroupId())
											&& ids[2].equals(node.getSourceSubId()))) {
										return false;
									}
									return true;
								}
								return false;
							}).map(CompositeElement::getId).collect(Collectors.toList());
							// A token that matches no node is kept unchanged.
							if (ArrayUtil.isEmpty(ids2)) {
								return item;
							}

							return ids2.stream().collect(Collectors.joining(";"));
						}
					}
					return item;
				}).collect(Collectors.joining(";"));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMould() {
		return mould;
	}

	public void setMould(String mould) {
		this.mould = mould;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * Writer of the current JSP context, which doTag uses for output.
	 */
	public JspWriter getPrint() {
		return getJspContext().getOut();
	}



}
