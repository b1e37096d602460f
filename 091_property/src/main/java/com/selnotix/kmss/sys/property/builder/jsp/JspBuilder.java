/*
 * Generates the JSP page for a property template. A module-specific plugin, when one is found,
 * takes over the whole job; otherwise the page is assembled here from page directives, a script
 * block, optional scriptlet SQL variables and the field markup. Field markup either fills
 * placeholders in a template-supplied structure or lays out table rows holding one or two field
 * pairs. Each field's control comes from the injected tag builder, so setTagBuilder must be called
 * before build.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.util.BuilderPluginUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSP构建器
 */
public class JspBuilder implements IJspBuilder {
    private static final Logger logger = LoggerFactory.getLogger(JspBuilder.class);
    protected ITagBuilder tagBuilder;

    public void setTagBuilder(ITagBuilder tagBuilder) {
		this.tagBuilder = tagBuilder;
	}

	@Override
	public String build(SysPropertyTemplate sysPropertyTemplate) throws Exception {
		
		// The false argument is passed through to the plugin lookup unchanged; a non-null plugin
		// replaces all of the default generation below.
		IJspBuilder jspBuilderPlugin = BuilderPluginUtil.getJspBuilderByModelName(sysPropertyTemplate.getFdModelName(), false);
		if (jspBuilderPlugin != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + sysPropertyTemplate.getFdModelName() + " 使用自定义的jsp生成器");
			}
			return jspBuilderPlugin.build(sysPropertyTemplate);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + sysPropertyTemplate.getFdModelName() + " 使用默认的jsp生成器");
			}
		}

		List<SysPropertyReference> fdReferences = sysPropertyTemplate.getFdReferences();
		// A template with no reference list gives null rather than a page, while an empty list
		// still yields the header and script block.
		if (fdReferences == null) {
			return null;
		}
		
		StringBuilder jsp = new StringBuilder();
		
		jsp.append(getJspHead());
		jsp.append("\r\n");

		//JS脚本声明
		jsp.append(getScriptStr());
		jsp.append("\r\n");
		
		//如果选项来源为sql，且sql值是旧的固化sql，则需要针对不同模板动态生成sql
		buildSqlVariable(fdReferences,jsp);
		jsp.append("\r\n");
		
		// Only the display model other uses the placeholder structure; two gives paired columns,
		// and any other value, null included, gives one field per row.
		if ("other".equals(sysPropertyTemplate.getFdDisplayModel())) {
			//自定义构建
			jsp.append(buildTable(fdReferences, sysPropertyTemplate));
		} else {
			buildTable(fdReferences, sysPropertyTemplate, jsp);
		}
		return jsp.toString();
	}
	
	/**
	 * Replaces every @{text:<defineId>} with the display name, or the define name when that is
	 * blank, and every @{value:<defineId>} with the rendered tag; for define id abc the tokens are
	 * @{text:abc} and @{value:abc}. Tokens with no matching reference stay in the output, and each
	 * tag is built even when its token is absent.
	 */
	private String buildTable(List<SysPropertyReference> fdReferences, SysPropertyTemplate sysPropertyTemplate) throws Exception {

		String jspContent = sysPropertyTemplate.getFdJspStructure();
		
		for (int i = 0 ; i < fdReferences.size() ; i++) {
			SysPropertyReference sysPropertyReference = fdReferences.get(i);
			
			StringBuilder tagJsp = tagBuilder.build(sysPropertyReference);
			
			jspContent = jspContent.replace(
					"@{text:" + sysPropertyReference.getFdDefine().getFdId() + "}", 
					StringUtil.isNotNull(sysPropertyReference.getFdDisplayName())
							? sysPropertyReference.getFdDisplayName() : sysPropertyReference.getFdDefine().getFdName());
			jspContent = jspContent.replace(
					"@{value:" + sysPropertyReference.getFdDefine().getFdId() + "}", 
					tagJsp.toString());
		}
		
		return jspContent;
	}
	
	private void buildTable(List<SysPropertyReference> fdReferences, SysPropertyTemplate sysPropertyTemplate,
			StringBuilder jsp) throws Exception {

		// In two-column mode a reference not marked display-in-line takes half a row; in-line
		// references, and every reference in other modes, take a full row with colspan 3.
		boolean twoLineDisplay = "two".equals(sysPropertyTemplate.getFdDisplayModel());

		// tr is true when the next cell must open a new row and false while a half-width cell
		// waits for its partner; tdNum counts half-width cells since the last padding.
		boolean tr = true;
		int tdNum = 0; // 为双列实现的计数
		for (int i = 0; i < fdReferences.size(); i++) {
			SysPropertyReference sysPropertyReference = fdReferences.get(i);
			if (twoLineDisplay && !sysPropertyReference.getFdDisplayInLine()) {
				tdNum++;
			}
			if (tr) {
				// 判断此条目是否与下一条共用一行
				if (twoLineDisplay && !sysPropertyReference.getFdDisplayInLine()) {
					tr = false;
				}
				jsp.append("\r\n");
				jsp.append(SysPropertyUtil.setTab(1)).append("<tr class='lui-property-content-tr'>");
			} else {
				tr = true;
			}

			jsp.append("\r\n");
			jsp.append(SysPropertyUtil.setTab(2)).append(
					"<td valign=\"top\" width=\"15%\" class=\"td_normal_title\">");
			jsp.append(StringUtil.isNotNull(sysPropertyReference.getFdDisplayName()) 
					? sysPropertyReference.getFdDisplayName() : sysPropertyReference.getFdDefine().getFdName());
			jsp.append("</td>");

			jsp.append("\r\n");
			jsp.append(SysPropertyUtil.setTab(2)).append(
					"<td valign=\"top\" id=\"" + sysPropertyReference.getFdDefine().getFdId() + "\""
							+ (twoLineDisplay && !sysPropertyReference.getFdDisplayInLine() ? "width=\"35%\"" : "colspan=\"3\"") + ">"
					);

			StringBuilder tagJsp = tagBuilder.build(sysPropertyReference);
			jsp.append(tagJsp);

			jsp.append("\r\n");
			jsp.append(SysPropertyUtil.setTab(2)).append("</td>");
			
			if (tr) { // 换行
				jsp.append("\r\n");
				jsp.append(SysPropertyUtil.setTab(1)).append("</tr>");
			} else { // 不换行为双列
				// The last reference leaves its half row open for the parity check after the loop;
				// otherwise, when the next reference is in-line, the current row is padded and
				// closed now so the full-width field starts on its own row.
				if(tdNum <= 0 || i >= fdReferences.size() - 1){
					continue;
				}
				SysPropertyReference sysPropertyReferenceNext = fdReferences.get(i + 1);
				//如果不是双列显示模式，或者下一条独占一行，则补齐当前行
				if(!twoLineDisplay || sysPropertyReferenceNext.getFdDisplayInLine()){
					tdPatch(jsp);
					tr = true;
					tdNum = 0;
				} 
			}
		}
		// An odd count means the final row holds a single half-width cell; for example, a lone
		// half-width reference leaves tdNum at 1 and is padded here.
		if(tdNum % 2 != 0){
			tdPatch(jsp);
		}
		jsp.append("\r\n");
	}
	
	/**
	 * 必须使用脚本将该变量引用定义出来
	 * @param fdReferences
	 * @param jsp
	 */
	private void buildSqlVariable(List<SysPropertyReference> fdReferences, StringBuilder jsp) {
		
		// Each reference whose options come from the fixed legacy query gets a String
		// att_<defineId> holding that query narrowed to the request's fdDocTemplateId and this
		// define id. All declarations share one scriptlet, which is written only when at least one
		// matches. Every define must have a parameter map.
		int len = fdReferences.size();
		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0 ; i < len; i++) {
			
			SysPropertyReference sysPropertyReference = fdReferences.get(i);
			
			Map fdParamMap = sysPropertyReference.getFdDefine().getFdParamMap();
			
			if ("sql".equals(fdParamMap.get("fd_options_source"))
					&& "select fd_id , fd_property_value  from sys_property_val"
					.equals(fdParamMap.get("fd_sql"))) {
				sb.append("String ");
				sb.append("att_" + sysPropertyReference.getFdDefine().getFdId());
				sb.append("= \"select fd_id , fd_property_value  from sys_property_val va where "
							+ "va.fd_template_id='\"+");
				// 请求参数中的单引号需转义，避免拼接出的sql被篡改
				sb.append("String.valueOf(request.getParameter(\"fdDocTemplateId\")).replace(\"'\", \"''\")");
				sb.append("+\"' and va.fd_property_define_id='");
				sb.append(sysPropertyReference.getFdDefine().getFdId());
				sb.append("'\";");
			}
		}
		
		if (sb.length() > 0) {
			jsp.append("<%");
			jsp.append("\t");
			jsp.append(sb.toString());
			jsp.append("%>");
		}
	}
	
	/**
	 * Fills the empty right half of a two-column row with a blank title and a 35% value cell, then
	 * closes the row.
	 */
	private void tdPatch(StringBuilder jsp){
		jsp.append("\r\n");
		jsp.append(SysPropertyUtil.setTab(2)).append("<th valign=\"top\" align=\"right\">&nbsp;</th>");
		jsp.append("\r\n");
		jsp.append(SysPropertyUtil.setTab(2)).append(	"<td width=\"35%\">&nbsp;</td>");
		jsp.append("\r\n");
		jsp.append(SysPropertyUtil.setTab(1)).append("</tr>");
	}

	private String getJspHead() {
		StringBuilder sb = new StringBuilder();
		sb.append("<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n");
		sb.append("<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n");
		sb.append("<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>\r\n");
		sb.append("<%@ page import=\"com.selnotix.kmss.util.*\" %>");
		return sb.toString();
	}
	
	private String getTableHead(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("<table id=\"").append(id).append("\" class=\"tb_normal\" align=\"center\" style=\"width:100%\">\r\n");
		sb.append("<tbody>");
		return sb.toString();
	}
	
	private String getTableFoot() {
		StringBuilder sb = new StringBuilder();
		sb.append("</tbody>\r\n");
		sb.append("</table>");
		return sb.toString();
	}

	private String getScriptStr() {
		StringBuilder sb = new StringBuilder();
		// Declares the server-side method variable that generated scriptlets, such as the checkbox
		// select-all guard, compare against view modes; the same value is also printed into a
		// browser variable.
		sb.append("<% Object method = TagUtils.getFieldValue(request, \"method\");%>\r\n");
		sb.append("<script>");
		sb.append("\r\n").append(" Com_IncludeFile('propertyUtil.js','../sys/property/define/');");
		sb.append("\r\n").append(" var _values = [];");
		//add expandMap declare
		sb.append("\r\n").append(" var _expandMap = [];");
		sb.append("\r\n").append(" var str;");
		sb.append("\r\n").append(" var method = '<%=TagUtils.getFieldValue(request, \"method\")%>'");
		sb.append("\r\n").append("</script>");
		return sb.toString();
	}
}
