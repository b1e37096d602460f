/*
 * Shows a JSP tag body if at least one of the ';'-separated module paths in path exists, as judged
 * by FsscCommonUtil.checkHasModule.
 */
package com.selnotix.kmss.fssc.common.taglib;

import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 检查指定模块是否存在
 */
public class FsscCommonModuleExistsTag extends TagSupport {

	private static final long serialVersionUID = 8846905641537390142L;
	
	private String path;
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			String[] pathes = path.split(";");
			// The loop stops at the first existing module, so "/fssc/boc/;/fssc/cmb/" returns 1
			// without checking cmb when boc exists. A null path throws and gives 0.
			for(String module : pathes){
				if(FsscCommonUtil.checkHasModule(module)){
					return 1;
				} 
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

}
