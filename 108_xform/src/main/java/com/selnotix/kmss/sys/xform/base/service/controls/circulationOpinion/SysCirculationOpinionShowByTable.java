/*
 * Renders circulation opinions as a single HTML table instead of one block per opinion.
 * buildTableStyle writes a fixed header row, then fills the inherited style template for each row
 * and adds a read time and a row number. show prints the table with the normal table class.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.circulationOpinion;

import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionStyleService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表格展示传阅意见
 * 
 * 
 */
public class SysCirculationOpinionShowByTable extends
		AbstractSysCirculationOpinionShow {

	private static Log logger = LogFactory.getLog(SysCirculationOpinionShowByTable.class);

	@Override
	public void show(ISysCirculationOpinionStyleService circulationOpinionStyle) throws Exception {
		
		String str = buildTableStyle(circulationOpinionStyle,false);
		
		try {
			getShowCirculationOpinionTag().getPrint().print(str);
		} catch (IOException e) {
			logger.error("传阅意见展示标签输出HTML时出现异常", e);
		}
	}

	public String buildTableStyle(ISysCirculationOpinionStyleService circulationOpinionStyle,boolean isWordPrint) throws Exception {
		// The tag width is kept for the outer table and then replaced by 100%, so each row's
		// ${width} becomes 100%. The tag keeps 100% after this call returns.
		String tagWidth = getShowCirculationOpinionTag().getWidth();
		getShowCirculationOpinionTag().setWidth("100%");
		
		List<Map<String, String>> circulationOpinionDatas = getCirculationOpinionData();
		// No rows gives an empty string, so neither a table nor a header is printed.
		if(circulationOpinionDatas == null || circulationOpinionDatas.isEmpty()){
			return "";
		}
			
		StringBuffer buffer = new StringBuffer();
		
		String tbClass = "tb_normal";
		if(isWordPrint){
			tbClass = "tb_normal_word_print";
		}
		
		buffer.append("<table class='"+tbClass+"' style='width:"+tagWidth+";text-align:center;'>");
		buffer.append("<tbody> ");
		
		buffer.append("<tr><td class='td_normal_title'>序号</td><td class='td_normal_title'>接收时间</td><td class='td_normal_title'>接收人</td><td class='td_normal_title'>接收人部门</td><td class='td_normal_title'>填写时间</td><td class='td_normal_title'>传阅意见</td></tr>");
		
		
		for(int i=0;i<circulationOpinionDatas.size();i++){
			Map<String,String> circulationOpinion = circulationOpinionDatas.get(i) ;
			String style2Out = this.builderStyle2Out(circulationOpinion, circulationOpinionStyle, "");
			String fdReadTime = circulationOpinion.get("fdReadTime");
			style2Out = style2Out.replace("${fdReadTime}", fdReadTime == null ? "" : fdReadTime);
			// Row numbers start at one, so the third opinion shows 3; a missing fdReadTime becomes
			// empty text.
			style2Out = style2Out.replace("${index}", String.valueOf(i+1)) ;
			buffer.append(style2Out) ;
		}
		buffer.append("</tbody>");
		buffer.append("\t</table>");

		return buffer.toString();
	}
}
