/*
 * Shows a JSP tag body depending on which bank integrations are switched on and installed.
 * doStartTag takes the "result" string from bankOpenOrClose and combines it with
 * FsscCommonUtil.checkHasModule on the bank module paths. It returns 1 to include the body and 0
 * to skip it.
 */
package com.selnotix.kmss.fssc.common.taglib;

import com.selnotix.kmss.fssc.base.service.IFsscBaseSwitchService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONObject;

/**
 * 检查银行是否已开启
 */
public class FsscCommonCheckUseBankTag extends TagSupport {

	private static final long serialVersionUID = 8846905641537390142L;
	
	private IFsscBaseSwitchService fsscBaseSwitchService;
	
	private String fdBank;
	
	public String getFdBank() {
		return fdBank;
	}

	public void setFdBank(String fdBank) {
		this.fdBank = fdBank;
	}

	/**
	 * Fetches the switch service bean from Spring on the first call and reuses it afterwards.
	 */
	public IFsscBaseSwitchService getIFsscBaseSwitchService(){
		if(fsscBaseSwitchService == null){
			fsscBaseSwitchService = (IFsscBaseSwitchService) SpringBeanUtil.getBean("fsscBaseSwitchService");
		}
		return this.fsscBaseSwitchService;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public int doStartTag() throws JspException {
		try {
			JSONObject obj = getIFsscBaseSwitchService().bankOpenOrClose();
			if("BOC".equals(fdBank)){
				// This is a plain substring test on the result string. fdBank BOC passes only if
				// "BOC" occurs in it and the /fssc/boc/ module exists, and the CMB branch works
				// the same way.
				if(obj.optString("result").indexOf("BOC") > -1 && FsscCommonUtil.checkHasModule("/fssc/boc/")){
					return 1;
				} else {
					return 0;
				}
			} else if("CMB".equals(fdBank)){
				if(obj.optString("result").indexOf("CMB") > -1 && FsscCommonUtil.checkHasModule("/fssc/cmb/")){
					return 1;
				} else {
					return 0;
				}
			} else if("BANK".equals(fdBank)){
				// BANK passes whenever the result string is non-empty, whatever bank it names.
				if(StringUtil.isNull(obj.optString("result"))){
					return 0;
				} else {
					return 1;
				}
			} else {
				if(FsscCommonUtil.checkHasModule("/fssc/cmb/") || FsscCommonUtil.checkHasModule("/fssc/boc/")){
					return 1;
				} else {
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
