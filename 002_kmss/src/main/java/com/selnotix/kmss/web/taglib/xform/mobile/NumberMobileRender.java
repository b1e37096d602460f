/*
 * Renders a number field as a mui/form/Input Dojo div for mobile pages in every mode, and only the
 * props differ between modes. The tag's format must be int or money. validateFormat checks this
 * before formatting or before building validation rules, and any other value, or no value, stops
 * rendering with a JspException. Edit mode sends the formatted value without thousands separators,
 * together with validation props. View mode keeps the raw value as originValue and can show the
 * value in Chinese uppercase numerals. Money formatting uses a DecimalFormat pattern that defaults
 * to ###,###.##, and its decimal count also sets the scale in the default validator.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.NumberTag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberMobileRender extends AbstractFieldElementMobileRender {

	/**
	 * Both format names are compared ignoring case, so "INT" and "Money" are also accepted.
	 */
	private static String NUMBER_DATA_TYPE_INT = "int";

	private static String NUMBER_DATA_TYPE_MONEY = "money";

	private NumberTag numberTag = null;

	private static final Logger logger = LoggerFactory.getLogger(NumberMobileRender.class);

	public NumberMobileRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		this.numberTag = (NumberTag) fieldTag;
	}

	private void renderElement(StringBuffer results, String mode) throws JspException {
        results.append("<div ");
        prepareDojoType(results, "mui/form/Input");
        prepareDojoProperties(results, acquireMappingDojoProps(mode));
        prepareOtherAttributes(results);
        results.append(" ></div>");
    }

	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException {
        renderElement(results, "edit");
    }

	/**
	 * Hidden and read-only modes match neither branch below, so they send the raw value with no
	 * formatting and no validation props.
	 */
	protected JSONObject acquireMappingDojoProps(String mode) throws JspException {
		JSONObject props = new JSONObject();
		String val = acquireValue();
		props.accumulate("name", numberTag.getProperty());
		prepareAdditionDojoProps(props);
		if ("edit".equalsIgnoreCase(mode)) {
           prepareValidateProps(props);
           // Commas are removed so the input holds a plain number. For example, money 1234.5 with
           // the default pattern formats as 1,234.50 and is sent as 1234.50.
           val = acquireFormatValue(val).replaceAll(",", "");
        } else if ("view".equalsIgnoreCase(mode)) {
           // The unformatted value is kept next to the display value.
           props.accumulate("originValue", val);
           val = acquireFormatValue(val);
			 // 中文大写
			 Boolean showchinese = numberTag.getShowChinese();
			 if(showchinese){
				 try {
					 // The conversion receives the digits without separators. If it throws, the
					 // formatted value is kept and the stack trace is printed.
					 val = NumberUtil.transNumToChina(val.replaceAll(",", ""));
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
       }

		// An empty value leaves the value key out entirely.
		if (StringUtil.isNotNull(val)) {
			props.accumulate("value", val);
		}

        String mobileStyle = numberTag.getMobileStyle();
        if (StringUtil.isNotNull(mobileStyle)) {
            props.accumulate("xformStyle", mobileStyle);
        }

		return props;
	}

	protected String acquireFormatValue(String value) throws JspException {
        String format = numberTag.getFormat();
        validateFormat(format);
        String pattern = numberTag.getPattern();
        // For int, the value is rounded with the pattern only when a non-blank pattern is given.
        // Otherwise it passes through unchanged.
        if (format.equalsIgnoreCase(NUMBER_DATA_TYPE_INT)) {
            if (pattern != null && !"".equals(pattern.trim())) {
                value = NumberUtil.roundDecimal(value, pattern);
            }
        } else if (format.equalsIgnoreCase(NUMBER_DATA_TYPE_MONEY)) {
            if (pattern == null || "".equals(pattern.trim())) {
                pattern = "###,###.##";
            }
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            // The decimal count is the number of characters after the first dot. For example,
            // "#,##0.000" gives 9 - 5 - 1 = 3. Without a dot, indexOf returns -1, which would
            // count the whole pattern, so the next check sets the count to 0.
            int decimalLength = pattern.trim().length() - pattern.trim().indexOf(".") - 1;
            if (!pattern.contains(".")) {
                decimalLength = 0;
            }
            // A minimum number of fraction digits pads the result with trailing zeros, e.g. 5
            // becomes 5.00 with two decimals.
            decimalFormat.setMinimumFractionDigits(decimalLength);
            if (StringUtil.isNotNull(value)) {
                try {
                    // A value that BigDecimal cannot parse is logged and returned unformatted.
                    value = decimalFormat.format(new BigDecimal(value));
                } catch (Exception e) {
                    logger.error("无法将value: " + value + "格式化成 " + pattern, e);
                }
            }
        }
        return value;
    }

	@Override
	protected String acquireValidate() throws JspException {
        String format = numberTag.getFormat();
        validateFormat(format);

        String validators = fieldTag.getValidators();
        StringBuffer validator = new StringBuffer(80);
        if (StringUtil.isNotNull(validators) && !"".equals(validators.trim())) {
            validator.append(" ").append(validators);
        } else {
        	if (format.equalsIgnoreCase(NUMBER_DATA_TYPE_INT)) {
                validator.append(" number");
            } else if (format.equalsIgnoreCase(NUMBER_DATA_TYPE_MONEY)) {
                String pattern = numberTag.getPattern();
                if (pattern == null || "".equals(pattern.trim())) {
                    pattern = "###,###.##";
                }
                int decimalLength = pattern.trim().length() - pattern.trim().indexOf(".") - 1;
                if (!pattern.contains(".")) {
                    decimalLength = 0;
                }
                validator.append(" number scaleLength(" + decimalLength + ") min(0)");
            }
        }

		boolean required = fieldTag.getRequired();
        if (required) {
            validator.append(" required");
        }
		// Each piece starts with a space, so a length over 1 means at least one rule was added.
		// The leading space is then removed.
		if (validator.length() > 1) {
			return validator.toString().substring(1);
		} else {
			return "";
		}
	}

	/**
	 * A missing format and an unknown format are rejected with different messages.
	 */
	private void validateFormat(String format) throws JspException {
		if (StringUtil.isNotNull(format)) {
			if (format.equalsIgnoreCase(NUMBER_DATA_TYPE_INT) || format.equalsIgnoreCase(NUMBER_DATA_TYPE_MONEY)) {
				// 合法的枚举值
			} else {
				throw new JspException("xform:number的format属性值为枚举型！");
			}
		} else {
			throw new JspException("xform:number的format属性不能为空！");
		}
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results) throws JspException {
		renderElement(results, "hidden");
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException {
		renderElement(results, "readOnly");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
        renderElement(results, "view");
    }

	@Override
	protected List<String> doValueOnSeparator(String value) {
        List<String> vals = new ArrayList<String>();
		if (StringUtil.isNotNull(value)) {
            vals.add(value);
        }
        return vals;
	}

}
