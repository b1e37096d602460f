/*
 * Exposes two request-driven calls that return JSON objects, each handing the servlet request
 * straight to FsscCommonWxUtil and keeping no state of its own.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.fssc.common.util.FsscCommonWxUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class FsscBaseDataService extends ExtendDataServiceImp {
	
    public JSONObject getWxSign(HttpServletRequest request) throws Exception {
        return FsscCommonWxUtil.getWxSign(request);
    }
    
    public JSONObject getLocalImgData(HttpServletRequest request)throws Exception {
    	return FsscCommonWxUtil.getLocalImgData(request);
    }
}
