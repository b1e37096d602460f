/*
 * Edits form designer HTML as text. removeAudit strips audit-note, audit-show and
 * electronic-signature (eqb) blocks in turn, using regex matches for the two note types, a tag
 * walk that tracks div nesting for auditShow, and a recursive string scan for eqb. findMaindataIds
 * pulls ids out of source/funkey attribute pairs with a regex.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

/**
 * ClassName: ModelingDesignHtmlUtil
 * 
 *
 */
public class ModelingDesignHtmlUtil {

	/**
	 * A pending text edit. Ordering is by end offset only, which lets remove apply edits from the
	 * back of the text.
	 */
	private static class Replace implements Comparable<ModelingDesignHtmlUtil.Replace> {
		int start;
		int end;
		String newChar;

		public Replace(int start, int end, String newChar) {
			this.start = start;
			this.end = end;
			this.newChar = newChar;
		}

		@Override
		public int compareTo(Replace o) {
			return Integer.compare(this.end, o.end);
		}
	}

	// 去除auditNote、newAuditNote、auditShow及eqb控件
	public static String removeAudit(String fdDesignerHtml) {
		StringBuilder html = new StringBuilder(fdDesignerHtml);
		// Each pattern matches a div with no other div opening between its start and the fd_type
		// attribute, and runs up to the first </div> after that attribute.
		remove(html, "<div (?:(?!</div>|<div )[\\s\\S])*fd_type=\"auditNote\"(?:(?!</div>)[\\s\\S])*</div>");
		remove(html, "<div (?:(?!</div>|<div )[\\s\\S])*fd_type=\"newAuditNote\"(?:(?!</div>)[\\s\\S])*</div>");
		removeAuditHtml(html, "auditShow");
		// removeEqb may return a new builder, so the result is reassigned.
		html = removeEqb(html);
		return html.toString();
	}
	
	/**
	* @Description: 删除fd_type为type的div块(含嵌套div)
	* @Param: [html, type]
	*/
	private static void removeAuditHtml(StringBuilder html, String type) {
		// Returns without changes when html is null or type is empty.
		if (html == null || StringUtil.isNull(type)) {
			return;
		}
		Lexer lexer = ParseUtils.newLexer(html.toString());
		ParseIterator iterator = new ParseIterator(lexer);
		// Holds the DIV tags opened since the matching block began; when it empties, the block's
		// closing tag has been reached.
		Deque<String> auditShowQueue = new ArrayDeque<>();
		String id = "";
		Map<String, Map<String, Integer>> positionMap = new LinkedHashMap<>();
		while (iterator.hasNext()) {
			ParseElement elem = iterator.nextNode();
			Node node = elem.getNode();
			if (node instanceof TagNode) {
				TagNode tagNode = ((TagNode) node);
				String tagName = tagNode.getTagName();
				String flagType = tagNode.getAttribute("fd_type");
				if(type.equals(flagType)) {
					// The block's id attribute keys its start and end offsets; resetting id to
					// empty after the close stops further tracking.
					id = tagNode.getAttribute("id");
					positionMap.put(id, new HashMap<>());
					Map<String, Integer> integerMap = positionMap.get(id);
					integerMap.put("tagBegin", tagNode.getTagBegin());
				}
				if (positionMap.containsKey(id)) {
					if ("DIV".equalsIgnoreCase(tagName)) {
						if (!tagNode.isEndTag()) {
							auditShowQueue.addFirst(tagName);
						} else {
							String peek = auditShowQueue.peek();
							if (tagName.equals(peek)) {
								auditShowQueue.remove();
							}
							if (auditShowQueue.isEmpty()) {
								Map<String, Integer> integerMap = positionMap.get(id);
								integerMap.put("tagEnd", tagNode.getTagEnd());
								id = "";
							}
						}
					}
				}
			}
		}
		if (!positionMap.isEmpty()) {
			//offset用来修正被删除后的位置
			int offset = 0,tagBegin = 0,tagEnd = 0;
			// Blocks are removed in discovery order, and offset holds the characters already
			// deleted, so later positions shift back. Example: blocks at 10-30 and 50-70 become
			// deletions at 10-30 and then 30-50.
			for (Map.Entry<String, Map<String, Integer>> entry : positionMap.entrySet()) {
				Map<String, Integer> integerMap = entry.getValue();
				// A block with no recorded end is left in place.
				if (integerMap.containsKey("tagBegin") && integerMap.containsKey("tagEnd")) {
					tagBegin = integerMap.get("tagBegin") - offset;
					tagEnd = integerMap.get("tagEnd") - offset;
					offset += (tagEnd - tagBegin);
					html.replace(tagBegin, tagEnd, "");
				}
			}
		}
	}

	/**
	* @Description: 删除电子签章 eqb
	* @Param: [html]
	* @return: java.lang.StringBuilder
	*/
	private static StringBuilder removeEqb(StringBuilder html) {
		String eqbString = "fd_type=\"eqb\"";
		// Without fd_type="eqb" the builder is returned as is, which ends the recursion.
		long eqbIndex = html.indexOf(eqbString);
		if (eqbIndex < 0) {
			return html;
		}
		StringBuilder buider = new StringBuilder();
		String[] dealHtml = html.toString().split(eqbString, 2);
		buider.append(dealHtml[0]);
		int length = buider.length();
		//获得第一段字符串的最后一个 <div的位置
		int begin = buider.lastIndexOf("<div");
		int divNextBegin ;
		int divNextEnd;
		int endIndex = 0;
		String waitDealString = dealHtml[1];
		boolean flag = true;
		// While an opening div comes before the next closing tag, each pass masks both with ####
		// to pair off nested divs; the first closing tag left marks the end of the eqb block.
		while (flag){
			divNextBegin = waitDealString.indexOf("<div");
			divNextEnd = waitDealString.indexOf("</div");
			if (divNextBegin < divNextEnd && divNextBegin > 0){
				waitDealString = waitDealString.replaceFirst("<div","####").replaceFirst("</div","####");
			}else{
				flag = false;
				//获得需要删除字符串的结束位置
				endIndex = waitDealString.indexOf("</div");
			}
		}
		//实现删除
		buider.append(waitDealString)
				.replace(begin, (length + endIndex + "</div>".length()),"");
		// Recurses to remove the next eqb block in the shortened text.
		return removeEqb(buider);
	}

	/**
	 * 获取html中指定字段对应的ebuilderMainData的fdId
	 * @param fdDesignerHtml
	 * @param key：字段的fdId
	 */
	public static List<String> findMaindataIds(String fdDesignerHtml,String key) {
		List<String> ids = new ArrayList<String>();
		// Example: key f1 and html containing source="f1" funkey="f1_ab12" yields ab12. The key is
		// quoted so its characters match literally, and ids are returned in document order.
		String pre = "source=\"" + key + "\" funkey=\"" + key + "_";
		String end = "\"";
		String reg = Pattern.quote(pre) + "[a-zA-Z0-9]+" + end;
		Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(fdDesignerHtml);
        while (m.find()) {
        	String group = m.group();
        	// The id is the text between the prefix and the closing quote.
        	String id = group.substring(pre.length(),group.length()-end.length());
        	ids.add(id);
        }
		return ids;
	}

	/**
	 * Collects all matches against a snapshot of the text, then applies them from the last end
	 * offset to the first, so earlier offsets stay valid while text is removed.
	 */
	private static void remove(StringBuilder html, String reg) {
		List<Replace> list = new ArrayList<>();
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(html.toString());
		while (m.find()) {
			list.add(new Replace(m.start(), m.end(), ""));
		}
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			html.replace(r.start, r.end, r.newChar);
		}
	}

	/**
	 * Deletes every match of reg from html in the same way as remove.
	 */
	private static void find(StringBuilder html, String reg) {
		List<Replace> list = new ArrayList<>();
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(html.toString());
		while (m.find()) {
			list.add(new Replace(m.start(), m.end(), ""));
		}
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			html.replace(r.start, r.end, r.newChar);
		}
	}
}
