/*
 * Reads the whole body of the request held by the RequestContext as UTF-8 text and parses it into
 * a JSONObject for the caller of IYworkContentTypeProcessService.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.third.ywork.service.IYworkContentTypeProcessService;

import java.io.BufferedReader;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class YworkJsonContentTypeServiceImp implements IYworkContentTypeProcessService {

	@Override
	public JSONObject process(RequestContext requestContext) throws Exception {

		BufferedReader br = null;
		try {
			HttpServletRequest request = requestContext.getRequest();
			// The encoding is set before getReader is obtained, because it only affects decoding
			// when set before the reader exists.
			request.setCharacterEncoding("utf-8");
			StringBuilder json = new StringBuilder();
			br = requestContext.getRequest().getReader();
			String str = null;
			// readLine strips line terminators, so the lines are joined with nothing between them
			// before parsing.
			while ((str = br.readLine()) != null) {
				json.append(str);
			}

			return JSONObject.fromObject(json.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			// Closing in finally releases the reader whether parsing succeeds or throws.
			if (br != null) {
				br.close();
			}
		}
	}

}
