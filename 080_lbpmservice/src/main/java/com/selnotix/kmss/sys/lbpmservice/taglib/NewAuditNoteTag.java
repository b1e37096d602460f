/*
 * Renders the approval-opinion control for the form bound to the current request. It does this by
 * including the output of another JSP and writing it to the page. doTag finds the form and takes
 * its id as processId. For mould "12" it replaces value with handler ids computed from a rule
 * script. For a mould starting with "1" it sets resValue when value contains one of the user's
 * authorised org ids. It then builds a query URL and includes either a handwriting lattice page or
 * newAuditNote.jsp. getValue rewrites dash-joined group node codes into node ids when mould is
 * "21". Most failures are logged and leave the page without output.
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
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirer;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.sys.xform.util.SysFormDingUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.IOException;
import java.net.URLEncoder;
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

public class NewAuditNoteTag extends SimpleTagSupport implements TryCatchFinally{
    private static Logger logger = LoggerFactory.getLogger(AuditNoteTag.class);
    /**
     * Both services are fetched from Spring each time a tag instance is created.
     */
    private final IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
    private final ProcessServiceManager processServiceManager = (ProcessServiceManager)SpringBeanUtil.getBean("lbpmProcessServiceManager");
	//原生控件id
	private String id;
    //label
	private String label;
    //当前流程的processId
    private String processId;
    //当前控件默认值
    private String value;
    //允许进行的操作
    private String operationType;
    //显示模式
	private String mould;
	//意见列表控件的宽度
    private String width = "100%";
	//意见列表控件的高度
	private String height = "60px";
	//意见详细信息
    private String info;

    @Override
	public void doTag() throws JspException, IOException {
    	//取出当前表单模型
        IExtendForm form = findForm();
        if (form == null) {
            return;
        }
        //支持控件信息不被前端渲染处理
        Object isGetHtml = ((PageContext)getJspContext()).getRequest().getParameter("isGetHtml");
        if("true".equals(isGetHtml)) {
        	return;
        }
        // The form's fdId replaces any processId given as a tag attribute; the process lookup
        // below and getValue both use it.
        processId = form.getFdId();
        //当mould=12时，表示从表达式取处理人的意见列表
        if("12".equals(mould)) {
	        try {
	        	 //获得流程实例
	            IBaseModel baseModelProcess = baseService.findByPrimaryKey(this.getProcessId(), LbpmProcess.class, true);
	            //获得业务模块
	            IBaseModel baseModel = baseService.findByPrimaryKey(baseModelProcess.getFdId(), ((LbpmProcess)baseModelProcess).getFdModelName(), true);
	            IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(baseModel));//不需要知道节点和执行状态
	            ruleProvider.addRuleParser(LbpmFunction.class.getName());
	            RuleFact fact = new RuleFact(baseModel);
	            // value holds the rule script here, with "quat;" standing for a double quote.
	            fact.setScript(value.replace("quat;", "\""));//处理脚本中的双引号
	            fact.setReturnType(SysOrgElement.class.getName()+ "[]");
	            @SuppressWarnings("unchecked")
	            List<SysOrgElement> handlers = (List<SysOrgElement>)ruleProvider.executeRules(fact);
	            // Joins handler ids with ";". For example, handlers a and b give "a;b;", which is
	            // trimmed to "a;b". An empty list leaves "".
	            String val = "";
	            for(SysOrgElement hander : handlers){
	            	val += hander.getFdId()+";";
	            }
	            if(StringUtil.isNotNull(val)){
	            	val = val.substring(0,val.length()-1);
	            }
	            value = val;
	        }catch (Exception e){
	            logger.error("审批标签公式解析处理人出现异常", e);
	            // If parsing fails, value becomes empty, so no user can match below.
	            value = "";
	        }
        }
        String resValue = "false";
        //控件值中包含当前用户的任一授权组织ID时，resValue为true
        if(mould.startsWith("1")) {
        	List<String> authOrgIds= UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
            for(String orgId : authOrgIds) {
            	// This is a substring test: with value "abc;def", an org id "ab" also matches.
            	if(value.indexOf(orgId) >= 0) {
            		resValue = "true";
            		break;
            	}
            }
        }
        try {
        	StringBuffer buff = new StringBuffer();
        	LbpmSetting lbpmSetting = new LbpmSetting();
        	//直接访问原生JSP，把该JSP的内容直接输出
        	String newAuditNoteJsp = "";
        	String targetUrl = "/sys/xform/designer/auditNote/newAuditNote.jsp";
        	// For example, "300" becomes "300px", while "80%" is kept as given.
        	String controlWidth = width.indexOf("%")>0 ? width : width+"px" ;
        	SysWfBusinessForm sysWfMainForm = ((ISysWfMainForm) form).getSysWfBusinessForm();
        	String recordId = sysWfMainForm.getFdAuditNoteFdId();
        	//当前处理人ID
        	String userId = sysWfMainForm.getFdCurHanderId();
        	//判断是否开启手写签批
        	String isJGHandSignatureEnabled = ResourceUtil.getKmssConfigString("sys.att.isJGHandSignatureEnabled");
    		// This is "true" only when the setting enables hand signature, the kmss config flag is
    		// true and the signature type is "jg".
    		String enableSignature = String.valueOf("true".equalsIgnoreCase(lbpmSetting.getIsHandSignatureEnabled()) &&
    				"true".equalsIgnoreCase(isJGHandSignatureEnabled)
    				&& "jg".equalsIgnoreCase(lbpmSetting.getHandSignatureType()));
    		//判断是否启用钉钉,是否默认新控件拼接参数
    		String enableDing = SysFormDingUtil.getEnableDing();
    		//返回各种值
    		String _value= getValue();
    		// Apart from width, the parameters are appended without URL encoding.
    		targetUrl += "?controlId="+id;
    		targetUrl += "&resvalue="+resValue;
    		targetUrl += "&height="+height;
    		targetUrl += "&width="+URLEncoder.encode(controlWidth, "UTF-8");
    		targetUrl += "&mould="+mould;
    		targetUrl += "&wfvalue="+_value;
    		targetUrl += "&operationtype="+operationType;
    		targetUrl += "&info="+info;
    		targetUrl += "&recordID="+recordId;
    		targetUrl += "&fieldName="+getId()+"_xform";
    		targetUrl += "&userName="+userId;
    		targetUrl += "&enableSignature="+enableSignature;
    		targetUrl += "&newUI="+enableDing;
    		String isTstudyEnabled=ResourceUtil.getKmssConfigString("sys.tstudy.enable");
    		// The lattice handwriting page is used only when hand signature is enabled, its type
    		// is "tsd" and sys.tstudy.enable is true; otherwise newAuditNote.jsp is included.
    		if("true".equalsIgnoreCase(lbpmSetting.getIsHandSignatureEnabled()) && "tsd".equalsIgnoreCase(lbpmSetting.getHandSignatureType()) && "true".equalsIgnoreCase(isTstudyEnabled)) {
    			String latticeName = getId()+"_xform";
        		String latticeId = sysWfMainForm.getFdAuditNoteFdId();
        		buff.append("<div class='onlyHandwriteDiv' resValue="+resValue+" wfValue="+_value+" mould="+mould+" tagId="+id+" info="+info+" style='height:"+height+";position:relative;"+"'>");
        		String latticeUrl  = "/sys/lbpmservice/signature/handSignture/lattice_write_edit.jsp?";
                latticeUrl += "latticeId="+latticeId;
                latticeUrl += "&latticeName="+latticeName;
                latticeUrl += "&latticeHight="+height;
                latticeUrl = TargetUrlContentAcquirer.coverUrl(latticeUrl,(PageContext)this.getJspContext());
    			try{
	                TargetUrlContentAcquirer targetObj = new TargetUrlContentAcquirer(latticeUrl, (PageContext) this.getJspContext(), "UTF-8");
	                buff.append(targetObj.acquireString());
	            } catch (JspException e) {
	                logger.error("审批意见操作控件解析手写签章异常", e);
	            }
	            buff.append("</div>");
    		}else {
    			// 获取目标页面
                targetUrl = TargetUrlContentAcquirer.coverUrl(targetUrl,(PageContext)this.getJspContext());
	            try {
	                TargetUrlContentAcquirer targetObj = new TargetUrlContentAcquirer(targetUrl, (PageContext) this.getJspContext(), "UTF-8");
	                newAuditNoteJsp = targetObj.acquireString();
	            } catch (JspException e) {
	                logger.error("审批意见操作控件解析手写签章异常", e);
	            }
	            buff.append(newAuditNoteJsp);
    		}
        	// Output is written once at the end, so an exception earlier in this block means
        	// nothing is printed for the control.
        	this.getPrint().print(buff);
        } catch (Exception e) {
            logger.error("审批标签AuditNoteTag.doTag出现异常, controlId=" + this.getId(), e);
        }
    }
    
    /**
     * 取出<xform>所包含的表单对象
     * 
     * @return
     */
    public  IExtendForm findForm() {
        // This returns the form bean only when it is an IExtendForm; otherwise it returns null and
        // doTag prints nothing.
        PageContext ctx = (PageContext)this.getJspContext();
        Object srcForm = TagUtils.getFormBean((HttpServletRequest)ctx.getRequest());
        if (srcForm instanceof IExtendForm) {
            return (IExtendForm)srcForm;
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
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
	/**
	 * Only mould "21" with a dash in value is transformed, by splitting on ";". A two-part item
	 * matches groupNodeId and sourceSubId; a three-part item also matches nodeGroupId between
	 * them. Each item is replaced by the ids of all matching nodes, joined by ";". Items without
	 * matches or without dashes are kept. For example, "G1-S2;N5", where node N9 has groupNodeId
	 * G1 and sourceSubId S2, gives "N9;N5". On an exception only the message is logged and the
	 * unchanged value is returned.
	 */
	public String getValue() {
		try{
			// mould=21时，将值中以“-”连接的分组节点编号转换为对应节点的ID
			if(("21".equals(mould)) && (value.indexOf("-") > -1)) {
				// tokenizeToStringArray trims each token and drops empty ones, so "a;;b" gives two
				// items.
				String[] values = StringUtils.tokenizeToStringArray(value, ";");
				ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
		        ProcessInstanceInfo load = processExecuteService.load(getProcessId());
		        List<NodeDefinition> nodes = load.getProcessDefinitionInfo().getDefinition().getNodes();
		        return Arrays.stream(values).map(item->{
					if(item.indexOf("-") > -1) {
						String[] ids = StringUtils.tokenizeToStringArray(item, "-");
						// The filtered stream is opened in try-with-resources, so it is closed
						// after its ids are collected.
						try(Stream<NodeDefinition> nodeDefinitionStream = nodes.stream().filter(node -> {
							if( ids.length == 2){
								if(ids[0].equals(node.getGroupNodeId()) && ids[1].equals(node.getSourceSubId())){
									return true;
								}
								return false;
							}else if( ids.length == 3){
								if(ids[0].equals(node.getGroupNodeId()) && ids[1].equals(node.getNodeGroupId()) && ids[2].equals(node.getSourceSubId())){
									return true;
								}
								return false;
							}
							// Items that split into one part or more than three parts never match
							// a node.
							return false;
						})){
							Stream<String> nodeStream = nodeDefinitionStream.map(CompositeElement::getId);
							List<String> list = nodeStream.collect(Collectors.toList());
							if(!ArrayUtil.isEmpty(list)){
								return list.stream().collect(Collectors.joining(";"));
							}
							return item;
						}
					}
					return item;
				}).collect(Collectors.joining(";"));
			}
		}catch (Exception e){
			logger.error(e.getMessage());
		}
         return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getMould() {
		return mould;
	}

	public void setMould(String mould) {
		this.mould = mould;
	}

	public String getWidth() {
		return width;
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

	/**
	 * Returns the writer of the current JSP context, which receives the finished markup.
	 */
	public JspWriter getPrint(){
        return this.getJspContext().getOut();
    }

	/**
	 * Logs any throwable passed in without rethrowing it.
	 */
	public void doCatch(Throwable throwable) throws Throwable {
		logger.error("审批标签出现异常", throwable);		
	}

	public void doFinally() {
		
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	
    
}
