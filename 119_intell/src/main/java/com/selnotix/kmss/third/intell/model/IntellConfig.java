/*
 * Holds the integration settings as string key/value pairs through the inherited getValue and
 * setValue, and exposes a typed getter and setter for each key. The constructor fills every unset
 * switch with the string "true" or "false", and fills the EKP domain and SSO flag from the kmss
 * configuration. Several URL getters return a built-in path when the stored value is empty, and
 * the constructor writes those same paths back into storage. getSystemName works separately from
 * these keys: it reads a properties file from disk each time it is called.
 */
package com.selnotix.kmss.third.intell.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.ftsearch.util.ConfigConstant;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntellConfig extends BaseAppConfig {
	/**
	 * Used only by newInstance, to record a constructor failure.
	 */
	private static final Log logger = LogFactory.getLog(IntellConfig.class);

	/**
	 * Swallows any constructor exception after logging it, so callers receive null instead of an
	 * exception and must check for it.
	 */
	public static IntellConfig newInstance() {
		IntellConfig config = null;
		try {
			config = new IntellConfig();
		} catch (Exception e) {
			logger.error(e);
		}
		return config;
	}

	/**
	 * The implicit super() call runs before these checks, so each getter sees whatever the base
	 * class already holds. A default is set only when the value is null or empty, which means
	 * values stored earlier are never overwritten here.
	 */
	public IntellConfig() throws Exception {
		// 赋默认值
		if (StringUtil.isNull(getItEnabled())) {
			setItEnabled("false");
		}
		if (StringUtil.isNull(getItConfigEnabled())) {
			setItConfigEnabled("true");
		}
		if (StringUtil.isNull(getItPersonNameEnabled())) {
			setItPersonNameEnabled("false");
		}
		if (StringUtil.isNull(getPersonCardType())) {
			setPersonCardType("0");
		}
		if (StringUtil.isNull(getItMainDataEnabled())) {
			setItMainDataEnabled("false");
		}
		if (StringUtil.isNull(getItKgDataEnabled())) {
			setItKgDataEnabled("false");
		}
		if (StringUtil.isNull(getItModelInfoEnabled())) {
			setItModelInfoEnabled("false");
		}
		if (StringUtil.isNull(getItCategoryInfoEnabled())) {
			setItCategoryInfoEnabled("false");
		}
		if (StringUtil.isNull(getSearchEnabled())) {
			setSearchEnabled("false");
		}
		if (StringUtil.isNull(getSmartTag())) {
			setSmartTag("false");
		}
		if (StringUtil.isNull(getIntellDingRelationEnable())) {
			setIntellDingRelationEnable("false");
		}
		if (StringUtil.isNull(getSyncUserBehavior())) {
			setSyncUserBehavior("false");
		}
		if (StringUtil.isNull(getSyncUserBehaviorByCloud())) {
			setSyncUserBehaviorByCloud("false");
		}
		if (StringUtil.isNull(getSyncUserBehaviorUrl())) {
			// This URL has no fallback in its getter, so this constructor assignment is the only
			// place an empty value receives a default.
			setSyncUserBehaviorUrl("/api/labc-biz-recommend/index/indexUserBehavior");
		}
		if (StringUtil.isNull( getItEKPDomain() )) {
			String host = ResourceUtil.getKmssConfigString( "kmss.urlPrefix" );
			if (host.endsWith("/")) {
				host = host.substring(0, host.length()-1);
			}
			setItEKPDomain(host);
		}
		if(StringUtil.isNull(getItSsoEnabled())) {
			// The SSO flag copies the kmss ssoclient setting as it is, so it may hold any string
			// that setting holds.
			setItSsoEnabled(ResourceUtil.getKmssConfigString("kmss.ssoclient.enabled"));
		}
		// QA
		if("/data/labc-biz-qa/api/category/sync?type=2".equals(getItKmsCategory())) {
			setItKmsCategory("/data/labc-biz-qa/api/category/sync?type=2");
		}
		if("/data/labc-biz-qa/api/category/delete?".equals(getItKmsDelCategory())) {
			setItKmsDelCategory("/data/labc-biz-qa/api/category/delete?");
		}
		if("/data/labc-biz-qa/api/question/sync".equals(getItKmsQuestion())) {
			setItKmsQuestion("/data/labc-biz-qa/api/question/sync");
		}
		if("/data/labc-biz-qa/api/question/delete".equals(getItKmsDelQuestion())) {
			setItKmsDelQuestion("/data/labc-biz-qa/api/question/delete");
		}
		if("/data/labc-biz-qa/api/question/clearNotInModules".equals(getMainDataModulesClearPath())) {
			setMainDataModulesClearPath("/data/labc-biz-qa/api/question/clearNotInModules");
		}
		if("/data/labc-biz-sysmodelconfig/modelInfo/addlist".equals(getModelInfoAipUrl())) {
			setModelInfoAipUrl("/data/labc-biz-sysmodelconfig/modelInfo/addlist");
		}
		if("/data/labc-biz-sysmodelconfig/categoryInfo/addlist".equals(getCategoryInfoApiUrl())) {
			setCategoryInfoApiUrl("/data/labc-biz-sysmodelconfig/categoryInfo/addlist");
		}
		if("/data/labc-biz-kgsearch/data/saveEntityData?entityName=".equals(getKgEntityApiUrl())) {
			setKgEntityApiUrl("/data/labc-biz-kgsearch/data/saveEntityData?entityName=");
		}
		if("/api/sys-org/sysOrgThirdRelation/addBatch".equals(getIntellDingRelationUrl())) {
			setIntellDingRelationUrl("/api/sys-org/sysOrgThirdRelation/addBatch");
		}
		if("/web/labc-search/#/?q=".equals(getSearchUrl())) {
			setSearchUrl("/web/labc-search/#/?q=");
		}

	}

	/**
	 * Path of the page that edits this configuration.
	 */
	public String getJSPUrl() {
		return "/third/intell/intell_config.jsp";
	}

	/**
	 * Adds nothing to the base save.
	 */
	@Override
	public void save() throws Exception {
		super.save();
	}

	public String getItEnabled() {
		return this.getValue("itEnabled");
	}

	public void setItEnabled(String itEnabled) {
		setValue("itEnabled", itEnabled);
	}

	public String getItUrl() {
		return this.getValue("itUrl");
	}

	public void setItUrl(String itUrl) {
		setValue("itUrl", itUrl);
	}

	public String getItConfigUrl() {
		return this.getValue("itConfigUrl");
	}

	public void setItConfigUrl(String itConfigUrl) {
		setValue("itConfigUrl", itConfigUrl);
	}

	/**
	 * The getter and the setter share the key "modelInfoAipUrl". Renaming either one alone would
	 * break the pairing.
	 */
	public String getModelInfoAipUrl() {
		String rtn = this.getValue("modelInfoAipUrl");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-sysmodelconfig/modelInfo/addlist";
		}
		return rtn;
	}

	public void setModelInfoAipUrl(String modelInfoAipUrl) {
		setValue("modelInfoAipUrl", modelInfoAipUrl);
	}

	public String getCategoryInfoApiUrl() {
		// The stored key is "categoryInfoAipUrl", spelled differently from the method name.
		// Existing saved values depend on that exact key.
		String rtn = this.getValue("categoryInfoAipUrl");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-sysmodelconfig/categoryInfo/addlist";
		}
		return rtn;
	}

	public void setCategoryInfoApiUrl(String categoryInfoAipUrl) {
		setValue("categoryInfoAipUrl", categoryInfoAipUrl);
	}

	public String getKgEntityApiUrl() {
		String rtn = this.getValue("kgEntityApiUrl");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-kgsearch/data/saveEntityData?entityName=";
		}
		return rtn;
	}

	public void setKgEntityApiUrl(String kgEntityApiUrl) {
		setValue("kgEntityApiUrl", kgEntityApiUrl);
	}

	/**
	 * 清理无效数据
	 * @param mainDataModulesClearPath
	 */
	public void setMainDataModulesClearPath(String mainDataModulesClearPath) {
		setValue("mainDataModulesClearPath", mainDataModulesClearPath);
	}

	public String getMainDataModulesClearPath() {
		String rtn = this.getValue("mainDataModulesClearPath");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-qa/api/question/clearNotInModules";
		}
		return rtn;
	}

	/**
	 * The parameter name does not match, but the value is stored under "mainDataIndexThreadCount".
	 * It has no default, so the getter can return null or an empty value.
	 */
	public void setMainDataIndexThreadCount(String nlpIndexThreadCount) {
		setValue("mainDataIndexThreadCount", nlpIndexThreadCount);
	}


	public String getMainDataIndexThreadCount() {
		return this.getValue("mainDataIndexThreadCount");
	}

	public String getItSsoEnabled() {
		return this.getValue("itSsoEnabled");
	}

	public void setItSsoEnabled(String itSsoEnabled) {
		setValue("itSsoEnabled", itSsoEnabled);
	}

	/**
	 * A plain getter with no fallback: null or empty comes back as stored.
	 */
	public String getItSecret() {
		return this.getValue("itSecret");
	}

	public void setItSecret(String itSecret) {
		setValue("itSecret", itSecret);
	}

	public String getItApp() {
		return this.getValue("itApp");
	}

	public void setItApp(String itApp) {
		setValue("itApp", itApp);
	}

	public String getItAppName() {
		return this.getValue("itAppName");
	}

	public void setItAppName(String itAppName) {
		setValue("itAppName", itAppName);
	}

	public String getItAppAll() {
		return this.getValue("itAppAll");
	}

	public void setItAppAll(String itAppAll) {
		setValue("itAppAll", itAppAll);
	}

	public String getItConfigEnabled() {
		return this.getValue("itConfigEnabled");
	}

	public void setItConfigEnabled(String itConfigEnabled) {
		setValue("itConfigEnabled", itConfigEnabled);
	}

	public String getItDomain() {
		return this.getValue("itDomain");
	}

	public void setItDomain(String itDomain) {
		setValue("itDomain", itDomain);
	}

	public String getInnerItDomain() {
		return this.getValue("innerItDomain");
	}

	public void setInnerItDomain(String innerItDomain) {
		setValue("innerItDomain", innerItDomain);
	}

	public String getItEKPDomain() {
		return this.getValue("itEKPDomain");
	}

	public void setItEKPDomain(String itEKPDomain) {
		setValue("itEKPDomain", itEKPDomain);
	}

	public String getItKKDomain() {
		return this.getValue("itKKDomain");
	}

	public void setItKKDomain(String itKKDomain) {
		setValue("itKKDomain", itKKDomain);
	}

	public String getItSSOToken() {
		return this.getValue("itSSOToken");
	}

	public void setItSSOToken(String itSSOToken) {
		setValue("itSSOToken", itSSOToken);
	}

	public String getItSSOUserKey() {
		return this.getValue("itSSOUserKey");
	}

	public void setItSSOUserKey(String itSSOUserKey) {
		setValue("itSSOUserKey", itSSOUserKey);
	}

	public String getItSessionExpireTime() {
		return this.getValue("itSessionExpireTime");
	}

	public void setItSessionExpireTime(String itSessionExpireTime) {
		setValue("itSessionExpireTime", itSessionExpireTime);
	}

	public String getItSSOSecret() {
		return this.getValue("itSSOSecret");
	}

	public void setItSSOSecret(String itSSOSecret) {
		setValue("itSSOSecret", itSSOSecret);
	}

	public String getItSSOPSecret() {
		return this.getValue("itSSOPSecret");
	}

	public void setItSSOPSecret(String itSSOPSecret) {
		setValue("itSSOPSecret", itSSOPSecret);
	}

	public String getItPersonNameEnabled() {
		return this.getValue("itPersonNameEnabled");
	}

	public void setItPersonNameEnabled(String itPersonNameEnabled) {
		setValue("itPersonNameEnabled", itPersonNameEnabled);
	}

	public String getPersonCardType() {
		return this.getValue("personCardType");
	}

	public void setPersonCardType(String personCardType) {
		setValue("personCardType", personCardType);
	}


	public String getItMainDataEnabled() {
		return this.getValue("itMainDataEnabled");
	}

	public void setItMainDataEnabled(String itMainDataEnabled) {
		setValue("itMainDataEnabled", itMainDataEnabled);
	}

	public String getItKgDataEnabled() {
		return this.getValue("itKgDataEnabled");
	}

	public void setItKgDataEnabled(String itKgDataEnabled) {
		setValue("itKgDataEnabled", itKgDataEnabled);
	}

	public String getItModelInfoEnabled() {
		return this.getValue("itModelInfoEnabled");
	}

	public void setItModelInfoEnabled(String itModelInfoEnabled) {
		setValue("itModelInfoEnabled", itModelInfoEnabled);
	}

	public String getItCategoryInfoEnabled() {
		return this.getValue("itCategoryInfoEnabled");
	}

	public void setItCategoryInfoEnabled(String itCategoryInfoEnabled) {
		setValue("itCategoryInfoEnabled", itCategoryInfoEnabled);
	}


	public String getItCompanyName() {
		return this.getValue( "itCompanyName" );
	}


	public void setItCompanyName(String itCompanyName) {
		setValue( "itCompanyName", itCompanyName );
	}


	public String getItCompanyCode() {
		return this.getValue( "itCompanyCode" );
	}


	public void setItCompanyCode(String itCompanyCode) {
		setValue( "itCompanyCode", itCompanyCode );
	}

	/**
	 * A stored empty string is treated as unset and replaced by the built-in sync path.
	 */
	public String getItKmsCategory() {
		String rtn = this.getValue("itKmsCategory");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-qa/api/category/sync?type=2";
		}
		return rtn;
	}

	public void setItKmsCategory(String itKmsCategory) {
		setValue("itKmsCategory", itKmsCategory);
	}

	public String getItKmsDelCategory() {
		String rtn = this.getValue("itKmsDelCategory");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-qa/api/category/delete?";
		}
		return rtn;
	}

	public void setItKmsDelCategory(String itKmsDelCategory) {
		setValue("itKmsDelCategory", itKmsDelCategory);
	}

	public String getItKmsQuestion() {
		String rtn = this.getValue("itKmsQuestion");
		if (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-qa/api/question/sync";
		}
		return rtn;
	}

	public void setItKmsQuestion(String itKmsQuestion) {
		setValue("itKmsQuestion", itKmsQuestion);
	}

	/**
	 * Same fallback pattern as the category paths. The constructor relies on this when it pins the
	 * default path.
	 */
	public String getItKmsDelQuestion() {
		String rtn = this.getValue("itKmsDelQuestion");
		if  (StringUtil.isNull(rtn)) {
			rtn = "/data/labc-biz-qa/api/question/delete";
		}
		return rtn;
	}

	public void setItKmsDelQuestion(String itKmsDelQuestion) {
		setValue("itKmsDelQuestion", itKmsDelQuestion);
	}
	public String getSearchEnabled() {
		return this.getValue("searchEnabled");
	}

	public void setSearchEnabled(String searchEnabled) {
		setValue("searchEnabled", searchEnabled);
	}

	public void setSearchUrl(String searchUrl) {
	   setValue("searchUrl", searchUrl);
	}

    /**
     * An empty value yields the search page path ending in "?q=", so callers append the query text
     * directly.
     */
    public String getSearchUrl() {
    	String rtn = this.getValue("searchUrl");
		if  (StringUtil.isNull(rtn)) {
			rtn = "/web/labc-search/#/?q=";
		}
		return rtn;
    }

	public void setSmartTag(String smartTag) {
		setValue("smartTag", smartTag);
	}

	public String getSmartTag() {
		return this.getValue("smartTag");
	}

	public String getIntellDingRelationEnable() {
		return this.getValue("intellDingRelationEnable");
	}

	public void setIntellDingRelationEnable(String intellDingRelationEnable) {
		setValue("intellDingRelationEnable", intellDingRelationEnable);
	}

	/**
	 * Falls back to the batch relation path. The constructor writes the same value into storage
	 * when it is unset or equal to this default.
	 */
	public String getIntellDingRelationUrl() {
		String rtn = this.getValue("intellDingRelationUrl");
		if (StringUtil.isNull(rtn)) {
			rtn = "/api/sys-org/sysOrgThirdRelation/addBatch";
		}
		return rtn;
	}

	public void setIntellDingRelationUrl(String intellDingRelationUrl) {
		setValue("intellDingRelationUrl", intellDingRelationUrl);
	}

	/**
	 * A plain getter with no default. The constructor never fills it.
	 */
	public String getServerKey() {
		return this.getValue("serverKey");
	}

	public void setServerKey(String serverKey) {
		setValue("serverKey", serverKey);
	}

	public String getSyncUserBehavior(){
		return this.getValue("syncUserBehavior");
	}

	public void setSyncUserBehavior(String syncUserBehavior){
		setValue("syncUserBehavior", syncUserBehavior);
	}

	/**
	 * Unlike the other URL getters, this one has no fallback of its own. It depends on the
	 * constructor having set the default path.
	 */
	public String getSyncUserBehaviorUrl(){
		return getValue("syncUserBehaviorUrl");
	}

	public void setSyncUserBehaviorUrl(String syncUserBehaviorUrl){
		setValue("syncUserBehaviorUrl", syncUserBehaviorUrl);
	}

	public String getSyncUserBehaviorByCloud(){
		return this.getValue("syncUserBehaviorByCloud");
	}

	public void setSyncUserBehaviorByCloud(String syncUserBehaviorByCloud){
		setValue("syncUserBehaviorByCloud", syncUserBehaviorByCloud);
	}

	/**
	 * Description text loaded from the third-intell resource bundle, not from the stored values.
	 */
	public String getModelDesc() {
		return ResourceUtil.getString("third-intell:thirdIntellConfig.config.setting");
	}

	/**
	 *  获取全文检索配置文件中 kmss.onesearch.config.system 的值, 如果没有值 默认为ekp,如果有值 直接返回这个值
	 *
	 * @return 系统名称
	 */
	public  String getSystemName(){
		// The configured file is chosen when it exists; otherwise the default file is read. The
		// name falls back to "ekp" when the chosen file cannot be opened or read, or when it lacks
		// the property. The IOException is swallowed and the stream is closed in finally, so a
		// read failure never reaches the caller. Nothing is cached, so every call reads the disk
		// again.
		String systemIndexName = "ekp";
		Properties configuration = new Properties();
		String sources = "";
		boolean outFlagString = false;
		File outValueFile = new File(ConfigConstant.ROOT_PATH + ConfigConstant.FILE_NAME);
		if (outValueFile.exists()) {
			sources = ConfigConstant.ROOT_PATH + ConfigConstant.FILE_NAME;
			outFlagString = true;
		} else {
			sources = ConfigConstant.ROOT_PATH + ConfigConstant.DEFAULT_FILE_NAME;
		}
		InputStream oneIs = null;
		try {
			oneIs = new FileInputStream(sources);
			configuration.load(oneIs);
			systemIndexName = configuration.getProperty("kmss.onesearch.config.system", systemIndexName);

		}catch (IOException e){

		}finally {
			if (oneIs != null) {
				try {
					oneIs.close();
				} catch (IOException e) {
				}
			}
		}
		return systemIndexName;
	}

}
