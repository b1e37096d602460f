/*
 * Prepares a standardTable for output. Design attributes are removed, the style is replaced by a
 * width, and an optional stylesheet include is written. The table is then walked by a
 * ParseExecutor that shares the output buffer and control list, so nested controls are converted
 * too. Inside a details table, only the attributes are adjusted.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.tags.TableTag;

/**
 * 主体表单
 * 
 */
public class SysFormTemplateMainTableControl implements ISysFormTemplateControl, ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {	
		//判断是否是标准表单
		if(TagNodeUtils.isType("standardTable", node)){
			
			TableTag mainTable = (TableTag)node;
			
			TagNodeUtils.removeDesignAttrs(mainTable);
			
			// 设置表单宽度
			mainTable.removeAttribute("style");
			String width = mainTable.getAttribute("_width");
			if(StringUtil.isNotNull(width)) {
				// _width 80% gives width:80%, 600 gives width:600px, and no _width gives
				// width:100%;.
				if(width.indexOf('%')>-1){
					mainTable.setAttribute("style", "width:"+width );
				}else{
					mainTable.setAttribute("style", "width:"+width + "px");
				}
			}else {
				mainTable.setAttribute("style", "width:100%;");
			}
			
			/*标准表单引入样式表*/
			String tableStyle = mainTable.getAttribute("tableStyle");
			if(StringUtil.isNotNull(tableStyle)) {
				// Each quot; sequence becomes a double quote before the text is parsed as JSON.
				// pathProfix names the folder, under the request context path, from which
				// standardtable.css is included.
				tableStyle = tableStyle.replaceAll("quot;", "\"");
				JSONObject jsonObj = JSONObject.fromObject(tableStyle);   
				Map<String,String> mapping = JSONObject.fromObject(jsonObj); 
				jsp.append("<script>Com_IncludeFile('standardtable.css','<%=request.getContextPath() %>/"+mapping.get("pathProfix")+"/','css',true);</script>");
			}
			ParseContext context = new ParseContext(lexer, jsp, new SysFormTemplateControlList(controls));
			ParseExecutor executor = new ParseExecutor(context, ParseExecutor.ADD_HTML_HANDLER);
			executor.execute(new ParseIterator(mainTable, lexer));
			return true;
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls)
			throws Exception {
		// Returns false in every case; a standardTable here only has its style reset to full
		// width, and it is not claimed.
		if(node instanceof TableTag){
			TableTag mainTable = (TableTag)node;
			//判断是否是标准表单
			if(TagNodeUtils.isType("standardTable", mainTable)){
				TagNodeUtils.removeDesignAttrs(mainTable);
				// 设置表单样式
				mainTable.removeAttribute("style");
				mainTable.setAttribute("style", "width:100%;");
			}
		}
		return false;
	}

}
