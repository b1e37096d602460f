/*
 * Decodes designer HTML sent in the fdDesignerHtml request parameter and returns it in a JSON
 * object under the key "html".
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.service.IConvertBase64ToHtml;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.ConverterContext;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConvertBase64ToHtml extends BaseServiceImp implements
		IConvertBase64ToHtml {

	protected final Log logger = LogFactory.getLog(this.getClass());

	private final IConvertor convert = new ConvertorBase64x();

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		JSONObject obj = new JSONObject();
		// The key holds the string "null" unless the parameter is present and begins with the
		// converter's prefix, so text without the prefix is never echoed back.
		obj.put("html", "null");
		try {
			String designHtml = requestInfo.getParameter("fdDesignerHtml");
			if (StringUtil.isNotNull(designHtml)) {
				if (designHtml.startsWith(convert.getPrefix())) {
					obj.put("html", convert.convert(designHtml,
							new ConverterContext("fdDesignerHtml",
									requestInfo.getRequest())));
				}
			}
		} catch (Exception e) {
			// A decoding failure is logged and rethrown wrapped in a RuntimeException, so the
			// caller receives no JSON at all.
			logger.error("表单内容解码出现异常", e);
			throw new RuntimeException(e);
		}
		return obj;
	}

}
