/*
 * Renders the approval-note history for a form's process in one of two ways, chosen by the request
 * attribute "SysForm.isPrint". In print mode it looks up a data bean and a style bean in Spring by
 * the names held in its attributes, hands this tag to the data bean, and lets that bean render the
 * notes with the style. Otherwise it prints markup: on mobile a Dojo widget div whose
 * data-dojo-props carry the tag settings, on desktop a script that loads auditshow_ajax.js and
 * builds an auditshows_show object with the same settings. Both paths first need a form, take
 * processId from its fdId, and print nothing when no form is found.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteDataShow;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteStyle;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteStyleCustom;
import com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow;
import com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制标签：审批意见历程的展示标签
 */
public class ShowAuditNoteTag extends SimpleTagSupport implements TryCatchFinally {

    private static Logger logger = LoggerFactory.getLogger(ShowAuditNoteTag.class);
    
	private String exhibitionDataClass;  //展示数据的类

	/**
	 * Holds a Spring bean name by default; a value starting with "Custom-" is instead read as the
	 * id of a stored audit-show record whose content becomes the style.
	 */
	private String exhibitionStyleClass = "auditNoteStyleDefaultOnlyHandler";  //展示样式的类

	private String filterNote; //过滤意见节点
	
	private String id;   //标签的ID
	
	private String label;

	private String processId; //流程id
	
	private String sortNote = "asc"; //排序方式
	
	private String value;

	/**
	 * This default bypasses setWidth, so it is never given a "px" suffix.
	 */
	private String width="100%"; //展示样式的宽度值

	private String groupNote;
	
	/**
	 * Chooses between the Dojo widget and the desktop script, and only when not printing; the
	 * print path does not read it.
	 */
	private Boolean mobile = false;
	
	private Boolean archive = false;
	
	/**
	 * Injected request and response take priority; when they are null, getRequest and getResponse
	 * fall back to the JSP context.
	 */
	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Extra information passed through unchanged as the last value in both the mobile props and
	 * the desktop script call.
	 */
	private String info;
	/**
	 * 外部指定的表单，设置后优先于请求中的表单使用
	 */
	private IExtendForm extendForm;

	
	/**
	 * Logs the throwable and does not rethrow it, so it is swallowed here.
	 */
	public void doCatch(Throwable t) throws Throwable{
		logger.error("审批意见展示标签出现异常",t);
	}
	
	public void doFinally() {
	}
	
	@Override
	public void doTag() throws JspException, IOException {
		// Only the exact string "true" takes the server-side print path; a missing attribute or
		// any other value emits client markup.
		String isPrint = (String)getPageContext().getRequest().getAttribute("SysForm.isPrint");
		if("true".equals(isPrint))
		{
			IExtendForm form = findForm();
			if (form == null)
				return;
			// Overwrites any processId set through setProcessId, so the data bean reading
			// getProcessId always sees the form's id.
			processId = form.getFdId();
			try {
				// The data bean gets this tag so it can read filterNote, sortNote, width and the
				// other settings through the getters.
				AuditNoteDataShow auditNoteDataShow = (AuditNoteDataShow)SpringBeanUtil.getBean(exhibitionDataClass);
				auditNoteDataShow.setShowAuditNoteTag(this);
				// indexOf returning 0 means the value starts with the prefix; for example
				// "Custom-abc" loads the audit-show record with id "abc".
				if (exhibitionStyleClass.indexOf("Custom-") == 0) {//自定义样式 start
				    ISysXformAuditshowService sysXformAuditshowService = (ISysXformAuditshowService)SpringBeanUtil.getBean("sysXformAuditshowService");
				    SysXformAuditshow sysXformAuditshow = (SysXformAuditshow)sysXformAuditshowService.findByPrimaryKey(exhibitionStyleClass.substring("Custom-".length()));
				    AuditNoteStyleCustom auditNoteStyle = (AuditNoteStyleCustom)SpringBeanUtil.getBean("auditNoteStyleCustom");
				    // The stored template content is given to the custom style bean before show,
				    // so that bean renders with the record's layout.
				    auditNoteStyle.setContent(sysXformAuditshow.getFdContent());
	                auditNoteDataShow.show(auditNoteStyle);
				}//自定义样式 end
				else {
				    AuditNoteStyle auditNoteStyle = (AuditNoteStyle)SpringBeanUtil.getBean(exhibitionStyleClass);
				    auditNoteDataShow.show(auditNoteStyle);
				}
			} catch (Exception e) {
				logger.error("审批意见展示标签ShowAuditNoteTag.doTag出现异常",e);
			}
		}else{
			IExtendForm form = findForm();
			if (form == null)
				return;
			String auditshows = "";
			processId = form.getFdId();
			if (mobile) {
				try {
					StringBuffer props = new StringBuffer();
					// getValueOrDefault turns null or empty values into ""; the whole props string
					// is XML-escaped afterwards so it can sit inside the double-quoted attribute.
					props.append("opValue:'" + getValueOrDefault(value, "") + "',");
					props.append("sortNote:'" + getValueOrDefault(sortNote, "") + "',");
					props.append("processId:'" + getValueOrDefault(processId, "") + "',");
					props.append("exhibitionDataClass:'" + getValueOrDefault(exhibitionDataClass, "") + "',");
					props.append("exhibitionStyleClass:'" + getValueOrDefault(exhibitionStyleClass, "") + "',");
					props.append("groupNote:'" + getValueOrDefault(groupNote, "") + "',");
					props.append("filterNote:'" + getValueOrDefault(filterNote, "") + "',");
					props.append("controlId:'" + getValueOrDefault(getId(), "") + "',");
					props.append("width:'" + getValueOrDefault(getWidth(), "") + "',");
					props.append("info:'" + getValueOrDefault(getInfo(), "") + "'");//扩展信息
					auditshows = "<div data-dojo-type=\"sys/xform/mobile/controls/AuditShowContent\" data-dojo-props=\"" + StringUtil.XMLEscape(props.toString()) + "\"></div>";
				} catch (Exception e) {
					if(logger.isErrorEnabled()){
						logger.error("审批意见展示标签ShowAuditNoteTag.doTag出现异常",e);
					}
					
				} 
				
			} else {
				// Null settings become "" here, and the values sit inside single-quoted script
				// literals in the order the auditshows_show constructor receives them.
				auditshows = "<script>Com_IncludeFile('auditshow_ajax.js','../sys/xform/designer/auditshow/');</script>\r\n" + 	
					"\t\r\n" + 										
					"<script>\r\n" + 
					"\t\r\n" + 
					"new auditshows_show('"+getId()+"','"+(value == null ? "" : value)+"','"+(sortNote == null ? "" : sortNote)+"','"+processId+"','"+(exhibitionDataClass == null ? "" : exhibitionDataClass)+"','"+(exhibitionStyleClass == null ? "" : exhibitionStyleClass)+"','"+(groupNote == null? "" : groupNote)+"','"+(filterNote == null ? "" : filterNote)+"','"+(getWidth() == null ? "" : getWidth())+"','"+(getInfo() == null ? "" : getInfo())+"'); " + 
					"\r\n" +
					"\t" + 
					"\r\n" + 
					"</script>";
			}
			// Output is written only on the non-print path; in print mode the data bean does its
			// own rendering.
			getPrint().print(auditshows);
		}
	}
	
	
	
	/**
	 * Returns the default for null or for a String that StringUtil.isNull treats as empty, and
	 * returns the value otherwise; for example "" becomes "" and "asc" stays "asc".
	 */
	private <T> T getValueOrDefault(T value, T defaultValue) {
		if (value instanceof String) {
			return StringUtil.isNull((String) value) ? defaultValue : value;
		}
		if (value == null) {
			return defaultValue;
		}
		return value == null ? defaultValue : value;
	}

	/**
	 * 获取表单<br>
	 * 1、extendForm<br>
	 * 2、请求中的表单对象
	 * @return
	 */
	public IExtendForm findForm() {
		// An explicitly set form wins over the request, so callers can render notes for a form
		// that is not the page's form bean.
		if(extendForm != null) {
			return extendForm;
		}
		// A request form bean that is not an IExtendForm yields null, and doTag then prints
		// nothing.
		Object srcForm = TagUtils.getFormBean(getRequest());
		if (srcForm instanceof IExtendForm) {
			return (IExtendForm) srcForm;
		} else {
			return null;
		}
	}
	
	public String getFormBeanName() {
		// The request parameter "formName" is read first, and the request attribute of the same
		// name only when the parameter is empty.
		String formBeanName = getRequest().getParameter("formName");
		if(StringUtil.isNull(formBeanName)) {
			formBeanName = (String)getRequest().getAttribute("formName");
		}
		return formBeanName;
	}
	
	public HttpServletRequest getRequest() {
		if(request!=null) {
			return request;
		}
		PageContext pageContext = (PageContext)getJspContext();
		return (HttpServletRequest) pageContext.getRequest();
	}
	
	public HttpServletResponse getResponse() {
		if(response!=null) {
			return response;
		}
		PageContext pageContext = (PageContext) getJspContext();
		return (HttpServletResponse) pageContext.getResponse();
	}
	
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	
	public PageContext getPageContext() {
		return (PageContext) getJspContext();
	}
	
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public IExtendForm getExtendForm() {
		return extendForm;
	}

	public void setExtendForm(IExtendForm extendForm) {
		this.extendForm = extendForm;
	}
	
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getExhibitionDataClass() {
		return exhibitionDataClass;
	}

	public String getExhibitionStyleClass() {
		return exhibitionStyleClass;
	}

	public String getFilterNote() {
		return filterNote;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public JspWriter getPrint() {
		return getJspContext().getOut();
	}
	
	public String getProcessId() {
		return processId;
	}

	public String getSortNote() {
		return sortNote;
	}

	public String getValue() {
		// Replaces every "quat;" with a double quote, then unescapes HTML entities; for example
		// "a&amp;b" becomes "a&b". Null or empty gives "". doTag reads the raw field, not this
		// getter.
		return StringUtil.isNotNull(value)?StringEscapeUtils.unescapeHtml(value.replaceAll("quat;", "\"")):"";
	}

	public String getWidth() {
		return width;
	}

	public Boolean getMobile() {
		return mobile;
	}

	public void setExhibitionDataClass(String exhibitionDataClass) {
		this.exhibitionDataClass = exhibitionDataClass;
	}

	public void setExhibitionStyleClass(String exhibitionStyleClass) {
		this.exhibitionStyleClass = exhibitionStyleClass;
	}

	public void setFilterNote(String filterNote) {
		this.filterNote = filterNote;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	public Boolean getArchive() {
		return archive;
	}

	public void setArchive(Boolean archive) {
		this.archive = archive;
	}

	public void setSortNote(String sortNote) {
		this.sortNote = sortNote;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setWidth(String width) {
		// A width with neither "%" nor "px" (in any case) gets "px" appended: "300" becomes
		// "300px", while "50%" and "20PX" are kept. Null or empty is stored as given.
		if (StringUtil.isNotNull(width)) {
			if (width.indexOf("%") == -1 && width.toLowerCase().indexOf("px") == -1) {
				width += "px";
			}
		}

		this.width = width;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getGroupNote() {
		return groupNote;
	}
	public void setGroupNote(String groupNote) {
		this.groupNote = groupNote;
	}

}
