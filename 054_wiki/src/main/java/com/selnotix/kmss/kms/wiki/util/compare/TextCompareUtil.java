/*
 * Produces an HTML view of how one piece of HTML changed into another, line by line.
 * getHTMLCompareResult strips both inputs to plain text with getTextContent, which turns line
 * breaks and paragraph and heading ends into CRLF. It then splits each text into lines with
 * LineComparator and asks RangeDifferencer for the differing ranges. getHTMLStringResult walks
 * those ranges in order: it copies unchanged left lines as they are, and buildHTMLCode wraps
 * removed lines in red strikethrough and added lines in green. main reads two UTF-8 files, runs
 * the comparison, and prints the result and writes it to a third file.
 */
package com.selnotix.kmss.kms.wiki.util.compare;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对比工具
 */
public class TextCompareUtil {

	/**
	 * readLine drops line terminators, so CRLF is appended after each line to keep the line
	 * structure of both files.
	 */
	public static void main(String[] args) throws Exception{

		String file1 = "D:\\java\\workspace\\ekpkm_mobile\\test\\com\\selnotix\\kmss\\util\\compare\\修改前1.html";
		String file2 = "D:\\java\\workspace\\ekpkm_mobile\\test\\com\\selnotix\\kmss\\util\\compare\\修改后1.html";
		String outputFile = "D:\\java\\workspace\\ekpkm_mobile\\test\\com\\selnotix\\kmss\\util\\compare\\比较结果1.html";
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file1),"UTF-8"));
		StringBuffer sb = new StringBuffer();
		String aLine = null;
		try {
			while((aLine = reader.readLine()) != null) {
				sb.append(aLine).append("\r\n");
			}
		} finally {
			reader.close();
		}
		String str1 = sb.toString();
		
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file2),"UTF-8"));
		sb = new StringBuffer();
		try {
			while((aLine = reader.readLine()) != null) {
				sb.append(aLine).append("\r\n");
			}
		} finally {
			reader.close();
		}
		String str2 = sb.toString();
		
		String result = getHTMLCompareResult(str1,str2);
		System.out.println(result);
		
		PrintWriter writer = new PrintWriter(outputFile,"UTF-8");
		try {
			writer.write(result);
		} finally {
			writer.close();
		}
	}
	
	
	/**
	 * 获取两个文本的比较结果（HTML格式）
	 * @param oldString 旧的内容(HTML)
	 * @param newString 新的内容(HTML)
	 * @return 比较结果的HTML代码
	 * @throws Exception
	 */
	public static String getHTMLCompareResult(String oldString,String newString) throws Exception {
		// A null on either side is rejected, and identical raw inputs are returned unchanged
		// without any diffing.
		if(oldString == null) {
			throw new IllegalArgumentException("oldString参数不能为空！");
		}
		if(newString == null) {
			throw new IllegalArgumentException("newString参数不能为空！");
		}
		if(oldString.equals(newString)) {
			return oldString;
		}
		// The original HTML is kept so that when only the markup differs and the stripped texts
		// are equal, the old HTML is returned instead of a marked-up result.
		String origString = oldString;
		oldString = getTextContent(oldString);
		newString = getTextContent(newString);
		if(oldString.equals(newString)) {
			return origString;
		}
		// Both texts are turned into UTF-8 byte streams because LineComparator reads from a stream
		// with a named charset.
		InputStream inLeft = new ByteArrayInputStream(oldString.getBytes("UTF-8"));
		InputStream inRight = new ByteArrayInputStream(newString.getBytes("UTF-8"));
		
		LineComparator left = new LineComparator(inLeft,"UTF-8");
		LineComparator right = new LineComparator(inRight,"UTF-8");
		
		RangeDifference[] diffs = RangeDifferencer.findDifferences(left, right);
		
		String result = getHTMLStringResult(left, right, diffs);
		
		return result;
	}
	

	/**
	 * point is the next left line not yet copied. Each diff first copies left lines from point up
	 * to leftStart unchanged, then emits the changed block, then moves point to leftEnd. For this
	 * to work, the diffs must arrive in ascending left order.
	 */
	private static String getHTMLStringResult(LineComparator left,LineComparator right,RangeDifference[] diffs )throws Exception {
		
		StringBuffer sb = new StringBuffer("<span>\r\n");

		int point= 0;
		for(int j = 0;j<diffs.length;j++) {
			RangeDifference diff = diffs[j];
			for(int i = point;i<diff.leftStart();i++) {
				sb.append(left.getLine(i)).append("\r\n");
			}
			if(diff.leftLength() == 0) { //新增
				sb.append(buildHTMLCode(getContent(right,diff.rightStart(),diff.rightEnd()),true));
			} else if(diff.rightLength() == 0) { //删除
				sb.append(buildHTMLCode(getContent(left,diff.leftStart(),diff.leftEnd()),false));
			} else { //修改
				sb.append(buildHTMLCode(getContent(left,diff.leftStart(),diff.leftEnd()),false));
				sb.append(buildHTMLCode(getContent(right,diff.rightStart(),diff.rightEnd()),true));
			}
			point = diff.leftEnd();
		}
		// After the last diff, the left lines from its leftEnd to the end are copied unchanged.
		if(diffs.length > 0) {
			for(int i = point;i<left.getRangeCount();i++) {
				sb.append(left.getLine(i)).append("\r\n");
			}
		}
		sb.append("</span>");
		// Every CRLF becomes a br tag, including those inside changed blocks and the one after
		// each buildHTMLCode result.
		return sb.toString().replaceAll("\r\n", "<br/>");
	}

	/**
	 * Joins lines start to end-1 of lc, each followed by CRLF; start equal to end gives an empty
	 * string.
	 */
	private static String getContent(LineComparator lc,int start,int end) {
		StringBuffer sbtmp = new StringBuffer();
		for(int i = start;i<end;i++) {
			sbtmp.append(lc.getLine(i)).append("\r\n");
		}
		return sbtmp.toString();
	}
	
	/**
	 * 构造HTML对比代码
	 * @param content 内容
	 * @param isNew true:新的内容  false:旧的内容
	 * @return HTML代码
	 */
	private static String buildHTMLCode(String content,boolean isNew) {
		// For new content, a leading p tag is kept outside the green font, so "<p>abc" becomes
		// "<p><font style='color:green'>abc</font>". For old content, a trailing closing p is
		// moved after the strike and font tags. Content that is exactly the bare tag is appended
		// unstyled.
		StringBuffer sb = new StringBuffer();
		if(isNew) {
			if(content.startsWith("<p>")) {
				if(content.length() > 3) {
					sb.append("<p><font style='color:green'>")
					  .append(content.substring(3))
					  .append("</font>");
				}else {
					sb.append(content);
				}
			}else {
				sb.append("<font style='color:green'>")
				  .append(content)
				  .append("</font>");
			}
		}else {
			if(content.endsWith("</p>")) {
				if(content.length() > 4) {
					sb.append("<font style='color:red'><strike>")
					  .append(content.substring(0,content.length()-4))
					  .append("</strike></font></p>");
				}else {
					sb.append(content);
				}
			}else {
				sb.append("<font style='color:red'><strike>")
				  .append(content)
				  .append("</strike></font>");
			}
		}
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * 去掉指定html文本的标签，获取文本内容
	 * @param text html文本
	 * @return 文本内容
	 */
	public static String getTextContent(String text) {
		// Line-break tags become one CRLF and closing p and h1 to h4 tags become two, before all
		// remaining tags are stripped. For example, "<p>a</p>" gives "a" followed by two CRLFs.
		String tagRegex = "<[^>]+>";//提取标签的正则表达式。
		String brRegex = "<[\\s]*(br|BR|bR|Br)[\\s]*/?>";
		String pRegex = "<[\\s]*/[\\s]*(?:(?i)p)[\\s]*>";
		String h1Regex = "<[\\s]*/[\\s]*(?:(?i)h1)[\\s]*>";
		String h2Regex = "<[\\s]*/[\\s]*(?:(?i)h2)[\\s]*>";
		String h3Regex = "<[\\s]*/[\\s]*(?:(?i)h3)[\\s]*>";
		String h4Regex = "<[\\s]*/[\\s]*(?:(?i)h4)[\\s]*>";
		text = text.replaceAll(brRegex, "\r\n");
		text = text.replaceAll(pRegex, "\r\n\r\n");
		text = text.replaceAll(h1Regex, "\r\n\r\n");
		text = text.replaceAll(h2Regex, "\r\n\r\n");
		text = text.replaceAll(h3Regex, "\r\n\r\n");
		text = text.replaceAll(h4Regex, "\r\n\r\n");

		// Each tag's start and end offsets are recorded in document order, and the text is rebuilt
		// from the gaps between consecutive tags.
		List<int[]> indexList = new ArrayList<int[]>();
		int excludeTagTotalLength = 0;
		int lastEndIndexOfExcludeTag = 0;
		boolean getEnoughChars = false;
		Pattern p = Pattern.compile(tagRegex);
		Matcher m = p.matcher(text);
		while (m.find()) {
			int[] array = new int[2];
			array[0] = m.start();
			array[1] = m.end();
			indexList.add(array);
			excludeTagTotalLength += m.end() - m.start();
			lastEndIndexOfExcludeTag = m.end();
		}

		// 最后一个标签之后还有文本时，记录到文本末尾
		if (!getEnoughChars && lastEndIndexOfExcludeTag < text.length()) {
			// This pair starts at text.length(), so the loop copies the text after the last tag.
			// Its end of -1 is never used as a start because it is always the last entry.
			int[] array = new int[2];
			array[0] = (text.length());
			array[1] = -1;
			indexList.add(array);
		}
		StringBuffer sb = new StringBuffer();
		// 根据indexList记录的下标截取标签之间的文本
		int start = 0;
		// start begins at 0, so text before the first tag is kept.
		for (int[] array : indexList) {
			sb.append(text.substring(start, array[0]));
			start = array[1];
		}
		return sb.toString();
	}
}
