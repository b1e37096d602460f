/*
 * Declares lookups that return extension contents for a model name and template file in a locale,
 * and a model name for a resource key.
 */
package com.selnotix.kmss.sys.notify.service;

import java.util.List;
import java.util.Locale;

public interface ISysNotifyCommonService {

    public List getExtendContents(String fdModelName, String templateFileName,
            Locale locale) throws Exception;

    public String getModelNameFromResource(String keyStr, Locale locale);


}
