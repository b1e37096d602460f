/*
 * JSP body tag that decides whether and how a form field's body renders. On start it saves the
 * request's current "ShowStatus" value. It then asks the Spring bean sysFormRightService, through
 * a reflective call to calculate(ExtendForm, Map, Map), for a right string, which is normalized to
 * view, readOnly, edit or hidden. On print pages edit and readOnly are lowered to view. The result
 * is published as a request attribute and as the page variable _xformRight, and the body is
 * skipped only for hidden. doFinally restores the saved status, so an enclosing tag's value is
 * visible again after a nested tag ends.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RightConfigTag extends BodyTagSupport implements BodyTag, TryCatchFinally, DynamicAttributes{
	private static final Logger log = LoggerFactory.getLogger(RightConfigTag.class);
	/**
	 * Request attribute key of the context map shared by every tag rendered in one request.
	 */
	private static final String rightContextKey = RightConfigTag.class.getName()+".context";

	private static final String pageRightVarName = "_xformRight";
	
	/**
	 * Created on the first undeclared attribute and cleared in doFinally, so a reused tag instance
	 * carries no configuration from its previous use.
	 */
	private Map<String, Object> dynamicAttributes;
	
	protected Map<String, Object> getDynamicAttributes() {
		return this.dynamicAttributes;
	}
	
	protected Object getDynAttr(String name) {
		if(getDynamicAttributes() == null)
			return null;
		return getDynamicAttributes().get(name);
	}
	
	@Override
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		if(dynamicAttributes==null){
			dynamicAttributes = new HashMap<String, Object>();
		}
		// Keyed by local name only, so the same name under two namespaces keeps the later value.
		dynamicAttributes.put(localName, value);
	}
	

	protected Object getAttribute(String name) {
		return getRequest().getAttribute("com.selnotix.kmss.web.taglib.cfg." + name);
	}
	
	/**
	 * A null value is ignored rather than clearing the key. Any other value is stored as a Stack,
	 * wrapping it if needed, so setAttribute("ShowStatus", "edit") stores a one-element Stack
	 * holding "edit".
	 */
	protected void setAttribute(String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof Stack) {
			getRequest().setAttribute("com.selnotix.kmss.web.taglib.cfg." + name, value);
		} else {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Stack<Object> stack=new Stack();
			stack.add(value);
			getRequest().setAttribute("com.selnotix.kmss.web.taglib.cfg." + name, stack);
		}
	}
	
	protected void removeAttribute(String name) {
		getRequest().removeAttribute("com.selnotix.kmss.web.taglib.cfg." + name);
	}

	public void doCatch(Throwable err) throws Throwable {
		// The throwable is logged and not rethrown, so rendering continues after a failing right
		// calculation.
		log.error("权限标签出错:", err);
	}

	public void doFinally() {
		if(dynamicAttributes!=null){
			dynamicAttributes.clear();
		}
		// No saved value means no enclosing tag had set a status, so both the request key and the
		// page variable are removed.
		if (oldShowStatus == null) {
			removeAttribute("ShowStatus");
			pageContext.removeAttribute(pageRightVarName, PageContext.PAGE_SCOPE);
		} else {
			setAttribute("ShowStatus", oldShowStatus);
			// The restored value is normally a Stack; its first element is exposed so _xformRight
			// stays a plain string.
			if(oldShowStatus instanceof Stack&& !((Stack)oldShowStatus).isEmpty()){
				pageContext.setAttribute(pageRightVarName, (String)((Stack)oldShowStatus).get(0));
			}else{
				pageContext.setAttribute(pageRightVarName, oldShowStatus);
			}
			
		}
		// Reset before release so a pooled instance starts its next use clean.
		oldShowStatus = null;
		release();
	}
	
	/**
	 * Created lazily on the first call in a request and then reused, which lets the service cache
	 * lookups per request.
	 */
	protected Map<String, Object> getRightContext() {
		Map<String, Object> context = (Map<String, Object>) getRequest()
				.getAttribute(rightContextKey);
		if (context == null) {
			context = new HashMap<String, Object>();
			getRequest().setAttribute(rightContextKey, context);
		}
		return context;
	}

	protected Object oldShowStatus;

	public int doStartTag() throws JspException {
		// Must be read before calculateRight overwrites the same key.
		oldShowStatus = getAttribute("ShowStatus");
		try {
			if (!calculateRight()) {
				return SKIP_BODY;
			}
		} catch (Exception e) {
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) pageContext.getRequest();
	}
	
	/**
	 * Order matters: normalize the raw value first, then apply the print rule. For example, a
	 * service result of "SHOW" becomes readOnly, then view when SysForm.isPrint is "true", and the
	 * body is shown.
	 */
	protected boolean calculateRight() throws Exception {
		ExtendForm form = (ExtendForm) TagUtils.getFormBean(getRequest());
		String result = doCalculate(form, getDynamicAttributes());
		result = convert(result);
		// 处理打印页面只读
		result = convert(result, form);
		setAttribute("ShowStatus", result);
		pageContext.setAttribute(pageRightVarName, result);
		return !"hidden".equals(result);
	}

	protected String doCalculate(ExtendForm form,
			Map<String, Object> map) throws Exception {
		// The config map is null when the tag received no dynamic attributes.
		return (String) getRightServiceMethod().invoke(getRightService(),
				form, map, getRightContext());
	}
	
	protected String convert(String result, ExtendForm form) {
		String isPrint = (String) getRequest().getAttribute("SysForm.isPrint");
		// Only the exact string "true" triggers the downgrade; hidden and view pass through
		// unchanged.
		if ("true".equals(isPrint)
				&& ("edit".equals(result) || "readOnly".equals(result))) {
			return "view";
		} else {
			return result;
		}
	}

	/**
	 * Matching ignores case. "show" maps to readOnly, and null or any unknown value maps to
	 * hidden, which hides the body.
	 */
	protected String convert(String right) {
		if(log.isDebugEnabled())
			log.debug("权限标签计算结果：'"+right+"'");
		if ("view".equalsIgnoreCase(right)) {
			right = "view";
		} else if ("show".equalsIgnoreCase(right)) {
			right = "readOnly";
		} else if ("edit".equalsIgnoreCase(right)) {
			right = "edit";
		} else {
			right = "hidden";
		}
		return right;
	}
	
	
	
	/**************************************************************
	 * 接口代理，通过反射调用此接口计算权限
	 **************************************************************/
    private Method calculateMethod;

	private Object rightService;

	private Method getRightServiceMethod() throws Exception {
		if (calculateMethod == null) {
			Object rightService = getRightService();
			// getMethod needs a public method with exactly these parameter types; if none exists,
			// the exception surfaces as a JspException from doStartTag.
			calculateMethod = rightService.getClass().getMethod("calculate",
					new Class[] { ExtendForm.class, Map.class,
							Map.class });
		}
		return calculateMethod;
	}

	private Object getRightService() {
		if (rightService == null) {
			rightService = SpringBeanUtil
					.getBean("sysFormRightService");
		}
		return rightService;
	}
	
	
    protected static final String XFORM_RIGHT_SHOW_REQUEST = "XFORM_RIGHT_SHOW_REQUEST";	
    protected static final String XFORM_RIGHT_SHOW_SET = "XFORM_RIGHT_SHOW_SET";
	protected boolean requestShow() {
		// findAttribute searches page, request, session and application scopes in turn.
		String right = (String) pageContext.findAttribute(XFORM_RIGHT_SHOW_REQUEST);
		if(right==null || right.length()==0)
			return false;
		
		Map<String, Object> config = this.getDynamicAttributes();
		
		Object gMode = config.get("mode_g");
		// Each semicolon-separated node uses mode_g when def_<node> is absent or "true", otherwise
		// mode_<node>. For example, with "N1;N3", def_N1="false", mode_N1="hidden" and
		// mode_g="view", N3 yields view, so the result is true.
		for(String nodeId: right.split(";")) {  //这边有很多节点
			Object def_ = config.get("def_" + nodeId);
			boolean def = def_==null || "true".equals(def_);
			Object mode =  def? gMode : config.get("mode_" + nodeId);
			if(mode!=null && ("view".equals(mode) || "edit".equals(mode))) {
				return true;
			}
		}
		
		return false;
	}

	
}
