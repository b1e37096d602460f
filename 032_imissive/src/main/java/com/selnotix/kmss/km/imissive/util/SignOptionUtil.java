/*
 * Turns a JSON object of signing opinions into an HTML table. getHtmlOption writes one row per key
 * and splits each value at its last "_pic_" marker into opinion text and an image file name. The
 * image name goes through getImgHtml, which prefixes the context path, and all text goes through
 * escapeHtml. A JSON object with no keys returns null instead of an empty table.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignOptionUtil {
	private static Logger logger = LoggerFactory.getLogger(SignOptionUtil.class);
	/**
	 *@param jsonString 意见
	 * 			 例：{'被多者签批':'签批意见申请1_pic_1.pig'}
	 * 
	 * 输出：
	 *	<table>
	 *	<tr><td style="border:0px">被多者签批：签批意见申请1&nbsp;&nbsp;<img width="100px" height="75px" src="/context/1.pig"></td></tr>
	 *	</table>
	 */
	public static String getHtmlOption(String jsonString, String contextPath){
		StringBuffer htmlBuffer = new StringBuffer();
		//转换成jsonObj
		JSONObject jsonObj = JSONObject.fromObject(jsonString);
		htmlBuffer.append("<table>");
		//获得所有键值
		Iterator it = jsonObj.keys();
		//遍历键值对
		while(it.hasNext()) {
			//获得名字
			String name = it.next().toString();
			
			//判断属性值类型
			if(jsonObj.get(name) instanceof JSONArray) {
				//是数组
				//转换成jsonArr
				JSONArray content = (JSONArray) jsonObj.get(name);
				// An array value gets a single cell, with all of its entries written side by side
				// after the key label.
				htmlBuffer.append("<tr><td style=\"border:0px\">");
				htmlBuffer.append(escapeHtml(name) + "：");
				//遍历数组内容
				for(int i = 0; i < content.size(); i++) {
					String con = content.getString(i);
					if(con.indexOf("_pic_")>-1) {
						// Splits at the last marker so the text may contain "_pic_" itself:
						// "a_pic_b_pic_2.png" gives opinion "a_pic_b" and picture "2.png", and the
						// +5 skips the marker's five characters.
						String opin = con.substring(0, con.lastIndexOf("_pic_"));
						String pic = con.substring(con.lastIndexOf("_pic_")+5);
						// With empty opinion text, as in "_pic_1.pig", only the image is written,
						// with no spacer before it.
						if(StringUtil.isNotNull(opin))
							htmlBuffer.append(escapeHtml(opin) + "&nbsp;&nbsp;" + getImgHtml(pic, contextPath));
						else
						    htmlBuffer.append(getImgHtml(pic, contextPath));
					}else {
						htmlBuffer.append(escapeHtml(content.getString(i)) + "&nbsp;&nbsp;");
					}
				}
				htmlBuffer.append("</td></tr>");
			}else {
				//字符串
				String content = jsonObj.get(name).toString();
				if(content.indexOf("_pic_")>-1) {
				    //有图片签批意见
					String opin = content.substring(0, content.lastIndexOf("_pic_"));
					String pic = content.substring(content.lastIndexOf("_pic_")+5);
					if(StringUtil.isNotNull(opin))
					    htmlBuffer.append("<tr><td style=\"border:0px\">"+escapeHtml(name)+"："+ escapeHtml(opin) + "&nbsp;&nbsp;"+getImgHtml(pic, contextPath)+"</td>"+"</tr>");
					else
						htmlBuffer.append("<tr><td style=\"border:0px\">"+escapeHtml(name)+"："+ getImgHtml(pic, contextPath)+"</td>"+"</tr>");
				}else {
					//无图片签批意见
					htmlBuffer.append("<tr><td style=\"border:0px\">"+escapeHtml(name)+"："+ escapeHtml(content) +"</td>"+"</tr>");
				}
			
			}
		}
		htmlBuffer.append("</table>");
		// Only an object with no keys leaves nothing between the opening and closing table tags.
		if("<table></table>".equals(htmlBuffer.toString()))
			return null;
		return htmlBuffer.toString();
	}
	
	private static String getImgHtml(String pic,String contextPath){
		// An empty picture name writes no img tag, so "ok_pic_" renders as just the text "ok".
		if(StringUtil.isNull(pic))
			return "";
		// The context path is joined to the name with no separator: "/context/" and "1.pig" give
		// src "/context/1.pig", so the path must end with its own slash.
		return "<img width=\"100px\" height=\"75px\" src=\"" + contextPath + escapeHtml(pic) + "\">";
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null is
	 * returned as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		// 接收json字符串
		String testString = "{'tyh':'审批通过_pic_1.pig'}";
		String testString2 = "{}";
		String testString3 = "{'tyh':'审批通过'}";
		String testString4 = "{'tyh':'_pic_1.pig'}";
		String testString5 = "{'tyh':['审批通过_pic_1.pig','审批通过1_pic_2.pig']}";
		
		String s2 = getHtmlOption(testString5, "test");
		logger.info(s2);
	}
	
	
}
