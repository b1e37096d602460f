/*
 * Base for JSP simple tags that render related process documents, such as subprocesses or a parent
 * process, as desktop table rows, mobile list markup or JSON. Each document is read through bean
 * properties into a small string map. Its status code is turned into a localized label, and its
 * current node and handlers come from the process found under the document's own fdId. Links and
 * avatar URLs are prefixed with the request context path from the page context, so these helpers
 * need a live JSP context. A static block fixes the process model class name when the class loads,
 * and the returnJson flag set through setReturnJson is cleared in doFinally.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.beanutils.BeanUtils;
import org.json.simple.JSONObject;

public abstract class AbstractShowProcessInfoTag extends SimpleTagSupport
    implements TryCatchFinally {

    /**
     * Bean property names read from each document, most of them also used as keys in the map from
     * getModelMap. docCreator serves only as the prefix of the nested creator paths, and the node
     * and handler keys are used only by getHanders.
     */
    private static final String GET_DOC_SUBJECT = "docSubject";
    private static final String GET_DOC_CREATEOR = "docCreator";
    private static final String GET_DOC_CREATEOR_ID = "docCreatorId";
    private static final String GET_DOC_CREATEOR_NAME = "docCreatorName";
    private static final String GET_DOC_STATUS = "docStatus";
    private static final String GET_DOC_CREATE_TIME = "docCreateTime";
    private static final String GET_NODE_NAME = "nodeName";
    private static final String GET_HANDER_NAME = "handerName";

    /**
     * Fully qualified name of the process model class that loaded, set by the static block below.
     */
    private static String processModelName = null;

    /*
     * 兼容旧版LbpmProcess
     */
    public static String getProcessModelName() {
    	return processModelName;
    }
    
    static {
    	// Both candidates are tried and the loop does not stop on success, so when both classes
    	// load, the last one, SysWfProcess, wins.
    	String[] names = new String[] {
    			"com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess",
    			"com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess"
    	};
    	for (String name : names) {
    		try {
	    		Class<?> clazz = ClassUtils.forName(name);
	    		if (clazz != null) {
	    			processModelName = name;
	    		}
    		} catch (ClassNotFoundException e) {
    			// No OP
    		}
    	}
    	// If neither class loads, this exception aborts initialization of this class, so no
    	// subclass tag can be used.
    	if (processModelName == null) {
    		throw new IllegalStateException("无相关对应流程model存在");
    	}
    }
    
    /**
     * 是否返回json格式数据
     */
    protected boolean returnJson = false;

    public void setReturnJson(boolean returnJson) {
        this.returnJson = returnJson;
    }

    @Override
    public void doFinally() {
        // Resets output to HTML so a JSON setting does not persist on this instance.
        this.returnJson = false;
    }

    private static ILbpmProcessService lbpmProcessService;

    protected static ILbpmProcessService getProcessService() {
        // Looked up by bean name on first call and cached in a static field shared by all tag
        // instances. getProcess below does its own uncached lookup instead.
        if (lbpmProcessService == null) {
            lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
                .getBean("lbpmProcessService");
        }
        return lbpmProcessService;
    }

    protected JspException wrapToJspException(Exception e) {
        // A JspException is returned unchanged so it is not wrapped twice; any other exception
        // becomes the cause of a new JspException.
        if (e instanceof JspException) {
            return (JspException) e;
        }
        return new JspException(e);
    }


    protected void doPrint(Object obj) throws JspException {
        try {
            this.getJspContext().getOut().print(obj);
        } catch (IOException e) {
            throw wrapToJspException(e);
        }
    }

    /**
     * Returns the request's form bean only when it is an IExtendForm; any other bean, or none,
     * yields null.
     */
    protected IExtendForm findForm() {
        PageContext ctx = (PageContext) this.getJspContext();
        Object srcForm = TagUtils.getFormBean((HttpServletRequest) ctx
            .getRequest());
        if (srcForm instanceof IExtendForm) {
            return (IExtendForm) srcForm;
        }
        return null;
    }

    /**
     * 获取子流程的URL
     */
    protected String getSubprocessLink(IBaseModel mainModel) {
        String url = ModelUtil.getModelUrl(mainModel);
        PageContext ctx = (PageContext) this.getJspContext();
        String contextPath = ((HttpServletRequest) ctx.getRequest())
            .getContextPath();
        // Concatenated as-is with no separator added, so a context path '/app' and a model URL
        // '/x.do' give '/app/x.do'.
        return contextPath + url;
    }

    protected JSONObject getJSONObject(IBaseModel mainModel) {
        JSONObject obj = new JSONObject();
        // Only id, subject as name, and the link are emitted. getModelMap still reads every
        // property, so a failing read of creator or time throws here too.
        obj.put("id", mainModel.getFdId());
        obj.put("name", getModelMap(mainModel).get(GET_DOC_SUBJECT));
        obj.put("url", getSubprocessLink(mainModel));
        return obj;
    }

    protected String getHeaderString() {
        StringBuilder html = new StringBuilder();
        html.append(
            "<thead><tr style=\"background-color:#f8f8f8;font-weight:bold;border-bottom:1px dotted #ccc;height:30px;vertical-align:middle;\">");
        // The subject header spans two columns so it sits over both the avatar and subject cells.
        // That gives seven columns, matching the seven cells written per row by getHTMLString.
        html.append("<th style=\"font-weight:normal;\" colspan=\"2\">")
            .append(ResourceUtil.getString("lbpmservice.taglib.docSubject",
                "sys-lbpmservice"))
            .append("</th>");
        html.append("<th style=\"font-weight:normal;\">")
            .append(ResourceUtil.getString("lbpmservice.taglib.docCreator",
                "sys-lbpmservice"))
            .append("</th>");
        html.append("<th style=\"font-weight:normal;\">")
            .append(ResourceUtil.getString("lbpmservice.taglib.docCreateTime",
                "sys-lbpmservice"))
            .append("</th>");
        html.append("<th style=\"font-weight:normal;\">")
            .append(ResourceUtil.getString("lbpmservice.taglib.docStatus",
                "sys-lbpmservice"))
            .append("</th>");
        html.append("<th style=\"font-weight:normal;\">")
            .append(ResourceUtil.getString("lbpmservice.taglib.nodeName",
                "sys-lbpmservice"))
            .append("</th>");
        html.append("<th style=\"font-weight:normal;\">")
            .append(ResourceUtil.getString("lbpmservice.taglib.handerName",
                "sys-lbpmservice"))
            .append("</th>");
        html.append("</tr></thead>");
        return html.toString();
    }

    protected String getHTMLString(IBaseModel mainModel, boolean isLast) {
        Map<String, String> modelMap = getModelMap(mainModel);
        StringBuilder html = new StringBuilder();
        String url = getSubprocessLink(mainModel);
        // isLast drops the dotted bottom border so the final row has no separator under it.
        html.append("<tr").append(isLast ? ">"
            : " style=\"border-bottom: 1px dotted #ccc;\">");
        // Creator name and subject are XML-escaped before going into attributes and cell text. The
        // subject cell opens the link from getSubprocessLink in a new window.
        html.append("<td class=\"width40\"><img src=\"")
            .append(getHeadimageUrl(modelMap.get(GET_DOC_CREATEOR_ID)))
            .append("\" style=\"width: 32px;height: 32px\" title=\"")
            .append(StringUtil.XMLEscape(modelMap.get(GET_DOC_CREATEOR_NAME))).append("\"/></td>");
        html.append("<td style=\"cursor: pointer;text-align:left;\"")
            .append(" onclick=\"window.open('").append(url)
            .append("', '_blank')\">")
            .append(StringUtil.XMLEscape(modelMap.get(GET_DOC_SUBJECT)))
            .append("</td>");
        html.append("<td class=\"width60\">").append(StringUtil.XMLEscape(modelMap
            .get(GET_DOC_CREATEOR_NAME))).append("</td>");
        // Shows only the date part of docCreateTime, as trimmed in getModelMap.
        html.append("<td class=\"width80\">").append(modelMap
            .get(GET_DOC_CREATE_TIME)).append("</td>");
        html.append("<td class=\"width60\">").append(getDocStatus(modelMap
            .get(GET_DOC_STATUS))).append("</td>");
        // Node and handler come from a separate process lookup keyed by the document's own fdId.
        // When no LbpmProcess is found the map is empty, and both cells pass null through
        // StringUtil.getString.
        Map<String, String> handerMap = getHanders(mainModel.getFdId());
        html.append("<td class=\"width80\">").append(StringUtil.getString(handerMap
            .get(GET_NODE_NAME))).append("</td>");
        html.append("<td class=\"width80\">").append(StringUtil.getString(handerMap
            .get(GET_HANDER_NAME))).append("</td>");
        html.append("</tr>");
        return html.toString();
    }

    /**
     * Builds one list item per model, each an avatar and subject inside a link that opens the
     * document in the same window. An empty list yields only the opening and closing ul tags.
     */
    public String getMobileSubHtmlString(List<IBaseModel> models) {
        StringBuilder html = new StringBuilder();
        html.append("<ul class='muiSubProcessList'>");

        for (IBaseModel m : models) {
            Map<String, String> modelMap = getModelMap(m);
            String href = getSubprocessLink(m);
            String creator = StringUtil.XMLEscape(modelMap.get(GET_DOC_CREATEOR_NAME));
            String imgSrc = getHeadimageUrl(modelMap.get(GET_DOC_CREATEOR_ID));
            String subject = StringUtil.XMLEscape(modelMap.get(GET_DOC_SUBJECT));

            // 创建一个列表
            html.append("<li class='muiSubProcessListItem'>");
            // 创建者头像
            String imgHTML = new StringBuilder(
                "<img class='muiSubProcessCreatorImg' src='").append(imgSrc)
                    .append("' alt='").append(creator).append("'/>")
                        .toString();
            // 组装主题
            String spanHTML = new StringBuilder(
                "<span class='muiSubProcessLabel'>").append(subject)
                    .append("</span>").toString();
            // 组装一下链接
            String aHTML = new StringBuilder(
                "<a class='muiSubProcessLink' href='javascript:void(0);' onclick=\"window.open('")
                    .append(href).append("','_self')\" >").append(imgHTML)
                        .append(spanHTML).append("</a>").toString();
            // 将组装好的超链接放入 li 中
            html.append(aHTML).append("</li>");

        }
        html.append("</ul>");

        return html.toString();
    }

    /**
     * Same markup as the sub list, but for a single parent document and with its own muiParent CSS
     * classes.
     */
    public String getMobileParentHtmlString(IBaseModel m) {
        StringBuilder html = new StringBuilder();
        html.append("<ul class='muiParentProcessList'>");

        Map<String, String> modelMap = getModelMap(m);
        String href = getSubprocessLink(m);
        String creator = StringUtil.XMLEscape(modelMap.get(GET_DOC_CREATEOR_NAME));
        String imgSrc = getHeadimageUrl(modelMap.get(GET_DOC_CREATEOR_ID));
        String subject = StringUtil.XMLEscape(modelMap.get(GET_DOC_SUBJECT));

        // 创建一个列表
        html.append("<li class='muiParentProcessListItem'>");
        // 创建者头像
        String imgHTML = new StringBuilder(
            "<img class='muiParentProcessCreatorImg' src='").append(imgSrc)
                .append("' alt='").append(creator).append("'/>")
                    .toString();
        // 组装主题
        String spanHTML = new StringBuilder(
            "<span class='muiParentProcessLabel'>").append(subject)
                .append("</span>").toString();
        // 组装一下链接
        String aHTML = new StringBuilder(
            "<a class='muiParentProcessLink' href='javascript:void(0);' onclick=\"window.open('")
                .append(href).append("','_self')\" >").append(imgHTML)
                    .append(spanHTML).append("</a>").toString();
        // 将组装好的超链接放入 li 中
        html.append(aHTML).append("</li>");

        html.append("</ul>");

        return html.toString();
    }

    /**
     * 获取头像URI
     *
     * @param personId
     *            创建者id
     * @return 头像图像
     */
    private String getHeadimageUrl(String personId) {
        String path = PersonInfoServiceGetter.getPersonHeadimageUrl(personId);
        // A path that is already full is used unchanged. Otherwise it is treated as relative to
        // this web app and gets the context path prefixed.
        if (!PersonInfoServiceGetter.isFullPath(path)) {
            path = getHttpServletRequest().getContextPath() + path;
        }
        return path;
    }

    private HttpServletRequest getHttpServletRequest() {
        PageContext ctx = (PageContext) this.getJspContext();
        return (HttpServletRequest) ctx.getRequest();
    }

    private String getDocStatus(String docStatus) {
        String status = "";
        // Maps status codes to labels: 00 discard, 10 draft, 11 refuse, 20 examine, 30 publish, 31
        // a feedback label from this module's bundle, 40 expire. Any other code, or null, yields
        // an empty string.
        if ("00".equals(docStatus)) {
            status = ResourceUtil.getMessage("{status.discard}");
        } else if ("10".equals(docStatus)) {
            status = ResourceUtil.getMessage("{status.draft}");
        } else if ("20".equals(docStatus)) {
            status = ResourceUtil.getMessage("{status.examine}");
        } else if ("11".equals(docStatus)) {
            status = ResourceUtil.getMessage("{status.refuse}");
        } else if ("30".equals(docStatus)) {
            status = ResourceUtil.getMessage("{status.publish}");
        } else if ("31".equals(docStatus)) {
            status = ResourceUtil.getString(
                "lbpmservice.taglib.showProcess.status.feedback",
                "sys-lbpmservice");
        } else if ("40".equals(docStatus)) {
            status = ResourceUtil.getMessage("{status.expire}");
        }
        return status;
    }

    private Map<String, String> getModelMap(IBaseModel mainModel) {
        Map<String, String> modelMap = new HashMap<String, String>();
        try {
            modelMap.put(GET_DOC_SUBJECT, BeanUtils.getProperty(mainModel,
                GET_DOC_SUBJECT));
            modelMap.put(GET_DOC_STATUS, BeanUtils.getProperty(mainModel,
                GET_DOC_STATUS));
            // The creation time string is cut at the first space, so a value 'A B' becomes 'A'.
            // Any exception from these reads, including splitting a null time, is rethrown as
            // KmssRuntimeException.
            modelMap.put(GET_DOC_CREATE_TIME,
                BeanUtils.getProperty(mainModel, GET_DOC_CREATE_TIME)
                    .split(" ")[0]);
            // Creator id and name are read through the nested paths docCreator.fdId and
            // docCreator.fdName.
            modelMap.put(GET_DOC_CREATEOR_ID, BeanUtils.getProperty(mainModel,
                GET_DOC_CREATEOR + ".fdId"));
            modelMap.put(GET_DOC_CREATEOR_NAME, BeanUtils.getProperty(
                mainModel, GET_DOC_CREATEOR + ".fdName"));
            return modelMap;
        } catch (Exception e) {
            throw new KmssRuntimeException(e);
        }
    }

    private Map<String, String> getHanders(String id) {
        Map<String, String> map = new HashMap<String, String>();
        IBaseModel model = getProcess(id, getHttpServletRequest());

        // Only an LbpmProcess yields node and handler names; a null result or another model type
        // leaves the map empty.
        if (model != null && model instanceof LbpmProcess) {
            LbpmProcess process = (LbpmProcess) model;
            ILbpmProcessCurrentInfoService processCurrentInfoService = getProcessCurrentInfoService();

            String nodeName = processCurrentInfoService
                .getCurNodesName(process);
            String handerName = processCurrentInfoService
                .getCurHanderNames(process);

            // A blank handler list is shown as the localized empty-handlers label wrapped in angle
            // brackets.
            if (StringUtil.isNull(handerName)) {
                handerName = "<" + ResourceUtil.getString(
                    "lbpmProcess.HandlersName.Empty", "sys-lbpmservice") + ">";
            }
            map.put(GET_NODE_NAME, nodeName);
            map.put(GET_HANDER_NAME, handerName);
        }
        return map;
    }

    private ILbpmProcessCurrentInfoService getProcessCurrentInfoService() {
        return (ILbpmProcessCurrentInfoService) SpringBeanUtil
            .getBean("lbpmProcessCurrentInfoService");
    }

    private IBaseModel getProcess(String id, ServletRequest request) {
        IBaseModel model = null;
        ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
            .getBean("lbpmProcessService");
        try {
            // Lookup failures are rethrown as KmssRuntimeException. A null result is passed back
            // and handled by the instanceof check in getHanders.
            model = lbpmProcessService.findByPrimaryKey(id, null, true);
        } catch (Exception e) {
            throw new KmssRuntimeException(e);
        }
        return model;
    }

}
