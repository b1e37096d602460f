/*
 * Declares i18n message management: looking up messages by module or by keyword, saving them from
 * a request, resetting a module, and moving files up and down.
 */
package com.selnotix.kmss.sys.profile.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ISysProfileI18nConfigService {
    /**
     * Both lookups return the same three-level map of strings.
     */
    public Map<String, Map<String, Map<String, String>>> getMessageByModule(String module) throws Exception;

    public Map<String, Map<String, Map<String, String>>> getMessageByKeyWord(String keyWord) throws Exception;

    public boolean saveMessage(HttpServletRequest request) throws Exception;

    public void resetI18n(String module) throws Exception;

    public void uploadFile() throws Exception;

    public void downloadFile() throws Exception;
}
