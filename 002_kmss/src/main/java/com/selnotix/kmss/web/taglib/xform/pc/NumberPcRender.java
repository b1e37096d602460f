/*
 * Renders an xform number field as HTML in editing, view, read-only and hidden modes, appending
 * markup to the caller's StringBuffer through helper methods of the base render. Editing, view and
 * read-only modes take their value from acquireFormatValue, which rounds for "int" or applies
 * DecimalFormat grouping for "money". Commas are stripped from the value wherever it goes into a
 * value attribute. View and read-only modes can replace the text with a Chinese rendering of the
 * number, and show an error message if that conversion throws. acquireValidate builds the
 * space-separated validator list from the same format and pattern rules.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.NumberTag;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberPcRender extends AbstractFieldElementPcRender {
	
	private static String NUMBER_DATA_TYPE_INT="int";
	
	private static String NUMBER_DATA_TYPE_MONEY="money";
	
	/**
	 * Same object as fieldTag, cast once so the number-specific getters are reachable.
	 */
	private NumberTag numberTag=null;
	private static final Logger logger = LoggerFactory.getLogger(NumberPcRender.class);
	public NumberPcRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		numberTag=(NumberTag)fieldTag;
	}
	
	protected void prepareOnValueChange(StringBuffer results)throws JspException{
		if(StringUtil.isNull(fieldTag.getOnValueChange())){
			return;
		}
		// The callback is bound to onblur, so it runs when the field loses focus and receives the
		// current text and the input element.
		prepareAttribute(results,"onblur",new StringBuilder().append(fieldTag.getOnValueChange()).append("(this.value, this);").toString());
	}
	protected void renderElementInEditingMode(StringBuffer results) throws javax.servlet.jsp.JspException {
		results.append("<input");
		prepareName(results);
		prepareAdditionalAttributes(results);
		prepareClassName(results);
		// Removes money grouping so the editable box holds a plain number, e.g. "1,234" becomes
		// "1234".
		prepareAttribute(results, "value",acquireFormatValue().replaceAll(",", ""));
		prepareType(results, "text");
		prepareValidation(results);
		preparePlaceholder(results);
		prepareStyle(results);
		results.append(" />");
		prepareRequired(results);
	}
	
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
		String val=acquireFormatValue();
		//先输出一个隐藏的字段，值是不带分隔符的
		results.append("<input");
		prepareName(results);
		prepareClassName(results);
		prepareAttribute(results, "value",val.replaceAll(",", ""));
		prepareType(results, "hidden");
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append(" />");
		
		Boolean showchinese = numberTag.getShowChinese();
		Boolean isRight = true;
		if(showchinese){
			try {
				val = NumberUtil.transNumToChina(val.replaceAll(",", ""));
				
			} catch (Exception e) {
				isRight = false;
				e.printStackTrace();
			}
		}
		// 如果中文转换有报错，则提示
		if(isRight) {
			results.append("<span class=\"val\"");
			prepareStyle(results);
			results.append(">");
			// The value is HTML-escaped before it is written as element text.
			results.append(escapeHtml(val));
			results.append("</span>");
		} else {
			results.append("中文转换有异常，详情请查看日志！");
		}
		
	}

	/**
	 * validateFormat runs first, so a missing or unknown format throws before any value is read.
	 * For "int", a non-blank pattern is applied through NumberUtil.roundDecimal; without one, the
	 * raw value is returned unchanged.
	 */
	protected String acquireFormatValue() throws JspException{
		String format=numberTag.getFormat();
		validateFormat(format);
		String pattern=numberTag.getPattern();
		String value=acquireValue();
		if(format.equalsIgnoreCase(NUMBER_DATA_TYPE_INT)){
			if(!(pattern==null || "".equals(pattern.trim()))){
				value=NumberUtil.roundDecimal(value, pattern);
			}
		}else if(format.equalsIgnoreCase(NUMBER_DATA_TYPE_MONEY)){
			//如果没有定义格式话模式,默认按金额格式化
			if(pattern==null || "".equals(pattern.trim())){
				pattern="###,###";
			}
			DecimalFormat decimalFormat=new DecimalFormat(pattern);
			// Counts the characters after the first dot. For "#,##0.00" that is 8 - 5 - 1 = 2
			// fraction digits.
			int decimalLength=pattern.trim().length()-pattern.trim().indexOf(".")-1;
			// Without a dot, indexOf returns -1 and the count would equal the whole pattern
			// length, so it is forced to 0.
			if(!pattern.contains(".")){
				decimalLength=0;
			}
			decimalFormat.setMinimumFractionDigits(decimalLength);
			if (StringUtil.isNotNull(value)) {
				try{
					// With the default "###,###", "1234567" becomes "1,234,567"; BigDecimal keeps
					// every digit of the input exact.
					value = decimalFormat.format(new BigDecimal(value));
				}catch(Exception e){
					// A value that cannot be parsed is logged and returned unformatted.
					logger.error("无法将value: "+value+"格式化成 "+pattern,e);
				}
			}
		}
		return value;
	}
	
	/**
	 * Explicit validators replace the format defaults. "int" adds "number", and "money" adds
	 * "number scaleLength(n)", with n computed as in acquireFormatValue. "required" is always
	 * appended last. Each token is prefixed with a space and the leading one is dropped, so "
	 * number required" becomes "number required"; with no tokens the result is empty.
	 */
	protected String acquireValidate() throws JspException{
		String format=numberTag.getFormat();
		validateFormat(format);
		String validators=fieldTag.getValidators();
		StringBuffer validator = new StringBuffer(80);
		if(StringUtil.isNotNull(validators) && !"".equals(validators.trim())){
			validator.append(" ").append(validators);
		}else if(format.equalsIgnoreCase(NUMBER_DATA_TYPE_INT)){
			validator.append(" number");
		}else if(format.equalsIgnoreCase(NUMBER_DATA_TYPE_MONEY)){
			String pattern=numberTag.getPattern();
			if(pattern==null || "".equals(pattern.trim())){
				pattern="###,###";
			}
			int decimalLength=pattern.trim().length()-pattern.trim().indexOf(".")-1;
			if(!pattern.contains(".")){
				decimalLength=0;
			}
			validator.append(new StringBuilder().append(" number").append(" scaleLength(").append(decimalLength).append(")").toString());
		}
		
		boolean required=fieldTag.getRequired();
		if(required){
			validator.append(" required");
		}
		if(validator.length()>1){
			return validator.toString().substring(1);
		}
		return "";
	}
	
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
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

	/**
	 * Accepts "int" or "money" in any letter case and throws JspException for an empty or any
	 * other format.
	 */
	private void validateFormat(String format) throws JspException{
		if(StringUtil.isNotNull(format)){
			if (format.equalsIgnoreCase(NUMBER_DATA_TYPE_INT) || format.equalsIgnoreCase(NUMBER_DATA_TYPE_MONEY)) {
				return;
			}
			throw new JspException("xform:number的format属性值为枚举型！");
		}
		throw new JspException("xform:number的format属性不能为空！");
	}
	
	protected void renderElementInHiddenMode(StringBuffer results)throws JspException{
		results.append("<input");
		prepareName(results);
		// Hidden mode writes the raw value through prepareValue, with no formatting.
		prepareValue(results);
		prepareType(results, "hidden");
		results.append(" />");
	}
	
	
	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException {
		String val=acquireFormatValue();
		Boolean showchinese = numberTag.getShowChinese();
		Boolean isRight = true;
		if(showchinese){
			try {
			 val = NumberUtil.transNumToChina(val.replaceAll(",", ""));
			
			} catch (Exception e) {
				isRight = false;
				e.printStackTrace();
			}
		}
		// On a failed conversion, the error text goes inside the read-only input instead of the
		// number.
		if(!isRight){
			val = "中文转换有异常，详情请查看日志！";
		}
			results.append("<input");
			prepareName(results);
			prepareClassName(results);
			// Commas are stripped here too, so a money value shows ungrouped in the read-only box.
			prepareAttribute(results, "value",val.replaceAll(",", ""));
			prepareType(results, "text");
			results.append(" readOnly");
			prepareStyle(results);
			prepareOtherAttributes(results);
			results.append(" />");
	}

}
