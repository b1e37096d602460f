package com.selnotix.kmss.sys.authentication.identity.plugin;

/**
 * 身份验证方式扩展（key、name、order）的插件数据，与IdentityValidatePluginData是同一数据，按order排序
 */
public class IdentityValidateData extends IdentityValidatePluginData {

}
