/*
 * Turns multilingual option text into name/value pairs for a data-source tag. The text holds two
 * newline-separated blocks joined by "%^%": the first supplies names, the second supplies values,
 * and lines are paired by index. doStartTag clears text, doAfterBody stores the trimmed body, and
 * acquireResult parses it.
 */
package com.selnotix.kmss.sys.xform.taglib;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractDataSourceTag;
import com.selnotix.kmss.web.taglib.xform.DataSourceType;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

public class XFormLangDataSourceTag extends AbstractDataSourceTag  {
	private static final long serialVersionUID = 1L;
	private String text;
	protected List<DataSourceType> acquireResult() throws JspException {
		List<DataSourceType> result = new ArrayList<DataSourceType>();
		// Null, empty or bare "%^%" text yields an empty list.
		if (StringUtil.isNotNull(text) && !"%^%".equals(text)) {
			String[] textSource = text.split("%\\^%");
			// split drops trailing empty parts, so "a%^%" gives one part and throws, as does
			// "a%^%b%^%c".
			if(textSource.length!=2)
				throw new JspException("国际化资源配置格式存在问题，请联系管理员核对数据:"+text);
			String[] values = textSource[0].split("\n");
			String[] valuesSource = textSource[1].split("\n");
			// Pairs only up to the shorter block; extra lines in the longer block are dropped.
			for(int i=0;i<Math.min(values.length, valuesSource.length);i++){
				String[] temp = values[i].split("\\|");
				String[] tempSource = valuesSource[i].split("\\|");
				DataSourceType dsType = new DataSourceType();
				String tmpVal = "";
				String tmpName = "";
				// A name line without a pipe is the name itself. The value is the part after the
				// pipe in the source line, or else the whole source line. For example, "Oui" with
				// "Yes|1" gives name "Oui" and value "1".
				if(temp.length == 1){
					tmpName = temp[0];
					if(tempSource.length == 2){
						tmpVal = tempSource[1];
					}else{
						tmpVal = tempSource[0];
					}
				}else{
					// A name line with a pipe uses its first part as the name, and as the value
					// when the source line has no second part. A source line of only pipes splits
					// to nothing and leaves both empty.
					if (tempSource.length > 0) {
						if (tempSource.length == 2) {
							tmpVal = tempSource[1];
						} else {
							tmpVal = temp[0];
						}
						tmpName = temp[0];
					}
				}
				if (StringUtil.isNull(tmpName) && StringUtil.isNull(tmpVal)) {
					continue;
				}
				dsType.setName(tmpName);
				dsType.setValue(tmpVal);
				result.add(dsType);
			}
		}
		return result;
	}
	@Override
	public int doStartTag() throws JspException {
			// Setters run before doStartTag, so this also discards a text attribute; only the tag
			// body can supply the text.
			text = null;

			return EVAL_BODY_BUFFERED;
	}
	@Override
	public int doAfterBody() throws JspException {

		if (bodyContent != null) {
			String bodyText = bodyContent.getString();
			if (bodyText != null) {
				bodyText = bodyText.trim();
				// A blank body leaves text null, which gives an empty result.
				if (bodyText.length() > 0) {
					text = bodyText;
				}
			}
		}
		return SKIP_BODY;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}	
}
