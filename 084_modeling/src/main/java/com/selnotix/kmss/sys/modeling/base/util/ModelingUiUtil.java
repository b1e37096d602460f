/*
 * Resolves the fixed "sky_blue" theme through SysUiPluginUtil. It either puts the theme's id and
 * the theme object on the request as attributes or simply returns the id.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.ui.plugin.SysUiPluginUtil;
import com.selnotix.kmss.sys.ui.xml.model.SysUiTheme;

import javax.servlet.http.HttpServletRequest;

public class ModelingUiUtil {
    private static String DEFAULT_THME = "sky_blue";

    public static void setDefaultTheme(HttpServletRequest request) {
        SysUiTheme theme = SysUiPluginUtil.getThemeById(DEFAULT_THME);
        request.setAttribute("sys.ui.theme", theme.getFdId());
        request.setAttribute("theme", theme);
    }

    public static String getSysUiTheme() {
        SysUiTheme theme = SysUiPluginUtil.getThemeById(DEFAULT_THME);
        return theme.getFdId();
    }
}
