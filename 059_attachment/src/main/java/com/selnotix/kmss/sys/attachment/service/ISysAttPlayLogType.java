/*
 * Abstract base for play-log kinds: each subclass supplies a type key, and the enable flag and the
 * title, description and unit resource keys are all built from it.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.attachment.model.SysAttPlayLogConfig;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public abstract class ISysAttPlayLogType {
	public abstract String getType();
	
	/**
	 * Blank input yields the minimum int as text, "-2147483648"; other input must parse as a
	 * double, otherwise it throws, and it is then passed to a zero-decimal rounding helper.
	 */
	public String getNum(String fdParam){
		if(StringUtil.isNull(fdParam))
			return String.valueOf(Integer.MIN_VALUE);
		return NumberUtil.roundDecimal( Double.parseDouble(fdParam),0);
	}
	
	/**
	 * Only the exact text "true" enables the kind, so a missing value or "TRUE" gives false; for
	 * type "x" the key read is kmss.sys.attachment.play.log.x.enabled.
	 */
	public Boolean enable() throws Exception {
		String value = new SysAttPlayLogConfig().getValue("kmss.sys.attachment.play.log."+getType()+".enabled");
		return "true".equals(value);
	}

 
	private final String prefix = "sys-attachment:sysAttachmentPlayLog.";
	
    public String getTitle() {
        return ResourceUtil.getString( prefix + getType() + ".title");

    }

    public String getDesc() {
        return ResourceUtil.getString(prefix + getType() + ".desc");
    }

	public String getUnit() {
		return ResourceUtil.getString( prefix + getType() + ".unit");
	}
	
	 
}
