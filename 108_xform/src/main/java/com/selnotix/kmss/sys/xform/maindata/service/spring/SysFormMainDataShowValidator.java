/*
 * Authentication validator that decides whether the current user may view a main-data record of a
 * given model. validate reads fdId and modelName from the request context, then looks up the
 * model's data dictionary entry and its main-data show configuration. When a configuration exists,
 * it fills the dictionary URL with the record id through formatModelUrl and checks GET access to
 * that URL.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainDataShowValidator implements IAuthenticationValidator {


    /**
     * Injected through the setter. validate uses it to find the show configuration by model name.
     */
    private ISysFormMainDataShowService sysFormMainDataShowService;

    public ISysFormMainDataShowService getSysFormMainDataShowService()
    {
        return sysFormMainDataShowService;
    }

    public void setSysFormMainDataShowService(
            ISysFormMainDataShowService sysFormMainDataShowService)
    {
        this.sysFormMainDataShowService = sysFormMainDataShowService;
    }
    private Log logger = LogFactory.getLog(SysFormMainDataShowValidator.class);
    /**
     * Replaces every ${...} placeholder in url with the same value, whatever the placeholder's
     * name. For example, "/a.do?fdId=${fdId}&x=${k}" with value "12" becomes "/a.do?fdId=12&x=12".
     * A null or empty url gives null.
     */
    private String formatModelUrl(String value, String url) {
        if (StringUtil.isNull(url))
            return null;

        Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
        Matcher m = p.matcher(url);
        String property = "";
        // The matcher scans the original string, so replacements made in url do not disturb the
        // search. A placeholder whose replacement throws is left as it is.
        while (m.find()) {
            property = m.group(1);
            try {
                url = StringUtil.replace(url, "${" + property + "}", value);
            } catch (Exception e) {
                continue;
            }
        }
        return url;
    }

    @Override
    public boolean validate(ValidatorRequestContext validatorContext)
            throws Exception
    {
        String fdId = validatorContext.getParameter("fdId");
        String modelName = validatorContext.getParameter("modelName");
        //查询模块对应的数据字典
        SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
        //查询主数据模块对应业务的配置
        SysFormMainDataShow sysFormMainDataShow = sysFormMainDataShowService.findByModelName(modelName,null);

        // Without a show configuration, the dictionary must still provide a URL or an exception is
        // thrown. When it does provide one, access is granted with no further check.
        if(sysFormMainDataShow==null){
            //字典没有提供取数路径，则异常
            if (StringUtil.isNull(dictModel.getUrl())) {
                throw new Exception("模块【" + modelName +
                        "】没有配置主数据展示页面，也没有在数据字典提供可展示路径！" );
            }
            return true;
        }else{
            // The URL checked here comes from the data dictionary, not from the show
            // configuration.
            String url = formatModelUrl(fdId,dictModel.getUrl());
            return UserUtil.checkAuthentication(url,"GET");
        }
    }
}
