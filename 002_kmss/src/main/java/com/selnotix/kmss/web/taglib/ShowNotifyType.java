/*
 * Renders the notification types registered as plugin extensions as a row of disabled checkboxes,
 * checking those listed in the semicolon-separated value. getOptionKeys reads each notifyType
 * extension whose config service is absent, or whose getNotifyType returns true, and takes its key
 * and display name. It stores them in static arrays shared by every instance of the tag.
 * doStartTag refreshes those arrays on each call, then builds and writes the HTML.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 通知的类型
 *
 */
public class ShowNotifyType extends BodyTagSupport {
    private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.notify";// 扩展点

    private static final String ITEM_NAME = "notifyType";// 发布类型标签

    private static final String PARAM_KEY = "key";

    private static final String PARAM_NAME = "name";

    private static final String PARAM_SERVICE = "service";

    /**
     * optionKeys holds the display names and optionValues holds the keys; entries at the same
     * index belong together.
     */
    protected static String[] optionKeys = null;

    protected static String[] optionValues = null;

    private String value;

    private void getOptionKeys() {
        IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
                ITEM_NAME);
        StringBuffer notifyValues = new StringBuffer();
        StringBuffer notifyNames = new StringBuffer();
        for (int i = 0; i < extensions.length; i++) {
        	ISysNotifyConfigService configService = (ISysNotifyConfigService) Plugin
                    .getParamValue(extensions[i], PARAM_SERVICE);
            // An extension that declares no config service is always listed.
            if (configService == null || configService.getNotifyType()) {
            	String key = (String) Plugin.getParamValue(extensions[i],
                        PARAM_KEY);
            	String name = (String) Plugin.getParamValue(extensions[i],
                        PARAM_NAME);
            	// A name containing a brace loses its first and last characters, so "{a.b}"
            	// becomes "a.b".
            	if(name != null && (name.indexOf("{") != -1 || name.indexOf("}") != -1))
            		name = name.substring(1, name.length() - 1);
            	
            	notifyValues.append(key);
            	notifyValues.append(";");
            	notifyNames.append(name);
            	notifyNames.append(";");

            }
        }

        // When no extension qualifies, the arrays keep whatever an earlier call stored, which is
        // null before the first successful call.
        if (StringUtil.isNotNull(notifyValues.toString()) && StringUtil.isNotNull(notifyNames.toString())) {
	        optionValues = notifyValues.substring(0, notifyValues.length() - 1).split(";");
	        optionKeys = notifyNames.substring(0, notifyNames.length() - 1).split(";");
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public int doStartTag() {
        getOptionKeys();
        
        StringBuffer sb = new StringBuffer();

        pageContext.getRequest().getLocale();
        List valueList;
        // An empty value gives an empty list, so no box is checked. A value of "a;b" checks the
        // boxes whose value is a or b.
        if (StringUtil.isNull(getValue()))
            valueList = new ArrayList();
        else
            valueList = Arrays.asList(getValue().split(";"));

        for (int i = 0; optionValues != null && i < optionValues.length; i++) {
            sb.append("<input name='" + "__notify_type_field" + "' "
                    + "type=checkbox disabled");
            sb.append(" value='" + optionValues[i] + "'");
            if (valueList.contains(optionValues[i])) {
                sb.append(" checked");
            }
            sb.append(">");
            sb.append(optionKeys[i]);
            sb.append("\r\n");
        }

        JspWriter out = pageContext.getOut();
        try {
            out.write(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SKIP_BODY;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
