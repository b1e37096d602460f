/*
 * Turns HTML into plain text for indexing. The stream overload reads every byte, detects the
 * charset from the first chunk, rebuilds the markup as a string and lets an HtmlParser StringBean
 * collect the visible text. The string overload wraps a fragment in html and body tags, encodes it
 * and hands it to the stream overload. Parse and read failures are logged, not thrown, so callers
 * get whatever text was collected or an empty string.
 */
package com.selnotix.kmss.sys.ftsearch.index.html;

import com.selnotix.kmss.sys.ftsearch.util.BytesEncodingDetect;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Parser;
import org.htmlparser.beans.StringBean;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.util.ParserException;

/**
 * HTML文本抽取器(采用HtmlParser实现)
 */
public final class HtmlParserExtractor {
	/**
	 * Shared by every call; detectEncoding returns an index into its javaname table of charset
	 * names.
	 */
	private static BytesEncodingDetect bytesEncodingDetect = new BytesEncodingDetect();
	private static final Log logger = LogFactory.getLog(HtmlParserExtractor.class);
	/**
	 * 构建一个抽取器实例
	 */
	private HtmlParserExtractor() {
	}
	/**
	 * 抽取HTML文本
	 * @param in 输入流
	 * @param encoding 编码
	 * @return 文本字符串
	 * @throws ParserException
	 * @throws UnsupportedEncodingException
	 */
	public static String extractText(InputStream in, String encoding) throws ParserException, UnsupportedEncodingException {
		// Create the string bean
		StringBean stringBean = new StringBean();
		try {
			StringBuilder sb = new StringBuilder();
			// The buffer is sized once from available(), and every chunk read into it is decoded
			// with the charset detected for the first chunk.
			byte[] bytes = new byte[in.available()];
			Charset charset = null;
			while (in.read(bytes) != -1) {
				// 根据首次读取的字节识别编码
				if (charset == null) {
					int index = bytesEncodingDetect.detectEncoding(bytes);
					charset = Charset.forName(BytesEncodingDetect.javaname[index].toLowerCase());
				}
				sb.append(new String(bytes, charset).trim());
			}
		    // Create a parser
		    Parser parser = new Parser();
		    Lexer lexer = new Lexer();
		    Page page = null;
		    // Charset is null only when the first read returned -1, and then the caller's encoding
		    // is applied to the stream instead of the decoded text.
		    if(charset == null) {
		    	// 直接使用传进来的编码进行转换
		    	page = new Page(in, encoding);
		    } else {
		    	page = new Page(sb.toString(), charset.toString());
		    }
		    lexer.setPage(page);
		    parser.setLexer(lexer);
			// get stringbean action
			parser.visitAllNodesWith(stringBean);
		} catch (Exception e) {
			logger.warn("Failed to extract text from HTML content", e);
		} finally {
			// The stream is closed on every path, and errors from close are ignored.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		// Return the data
		String result = stringBean.getStrings();
		return (result == null) ? "" : result;
	}
	/**
	 * 抽取HTML文本
	 * @param content 输入内容
	 * @param encoding 编码
	 * @return 文本字符串
	 * @throws ParserException
	 * @throws UnsupportedEncodingException
	 */
	public static String extractText(String content, String encoding) throws ParserException, UnsupportedEncodingException {
		// A null input comes back as null, unlike the empty string the stream overload returns on
		// failure.
		if(content == null) {
			return content;
		}
		// 将内容补上html, body
		StringBuffer newContent = new StringBuffer(content.length() + 32);
		// The 26 characters of wrapper tags fit in the 32 spare chars reserved above.
		newContent.append("<html><body>");
		newContent.append(content);
		newContent.append("</body></html>");
		// The encoding only picks the bytes here; the stream overload detects the charset again
		// from those bytes before parsing.
		InputStream in = new ByteArrayInputStream(newContent.toString().getBytes(encoding));
		return extractText(in, encoding);
	}
}
