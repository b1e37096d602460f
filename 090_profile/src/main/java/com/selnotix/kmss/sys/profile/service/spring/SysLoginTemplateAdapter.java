/*
 * Base for the login-template adapters, holding the editing state of one template key and passing
 * file work to DesignLoginTemplate. The constructor sets the key, builds the DesignLoginTemplate
 * and calls init. Uploads add to uploadImages and newNormalImgs. save deletes replaced images,
 * writes the config JSP, cleans images against the new config, resets the lists and makes that
 * config the original. release deletes unsaved uploads and cleans against the original config,
 * while resetConfig deletes them and resets the lists without touching the JSP.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateAdapter;
import com.selnotix.kmss.sys.profile.util.DesignLoginTemplate;
import com.selnotix.kmss.sys.profile.util.LoginTemplateCleanFilter;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

public abstract class SysLoginTemplateAdapter implements ISysLoginTemplateAdapter{

	//新建的文件，待清理
	protected List<String> uploadImages;
	//被替换的原图片，保存时删除
	protected List<String> newNormalImgs;
	
	private String nowConfig = null;
	
	protected DesignLoginTemplate designLoginTemplate;
	
	protected static final String JSP_HEAD="<%@page import=\"net.sf.json.JSONArray\"%>\r\n<%@page import=\"net.sf.json.JSONObject\"%>\r\n<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n";
	
	/**
	 * An empty value means not yet loaded; getOriginalConfig fills it from the template and save
	 * overwrites it.
	 */
	protected String originalConfig = "";
	
	protected String key = "";
	
	public SysLoginTemplateAdapter(String key){
		this.key = key;
		designLoginTemplate = new DesignLoginTemplate(key);
		// init is overridable, so a subclass override runs here before that subclass's own field
		// initializers.
		init();
	}
	
	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getOriginalConfig() {
		if(designLoginTemplate == null){
			return originalConfig;
		}
		
		if(StringUtil.isNull(originalConfig)){
			originalConfig = designLoginTemplate.getOriginalConfig();
		}
		return originalConfig;
	}

	@Override
	public void setNowConfig(String nowConfig) {
		this.nowConfig = nowConfig;
	}

	@Override
	public String getNowConfig() {
		return this.nowConfig;
	}

	protected void init(){
		newNormalImgs = new ArrayList<String>();
		uploadImages = new ArrayList<String>();
	}

	@Override
	public String getTemplateName() {
		if(designLoginTemplate != null){
			return designLoginTemplate.getTemplateName();
		}
		return null;
	}

	@Override
	public String getCustomizationPath() {
		if(designLoginTemplate != null){
			return designLoginTemplate.getCustomizationPath();
		}
		return null;
	}
	
	/**
	 * 文件保存时——单一图片、多图片
	 */
	protected void saveImage(){
		for(String name : newNormalImgs){
			designLoginTemplate.deleteImage(name);
		}
	}
	
	/**
	 * Renames the kept random images by position, through temporary names first, so that no
	 * rename lands on a name another kept image still holds.
	 */
	protected void renameRandomImages(List<String> names){
		// Example: [x.png, y.jpg] becomes single_random_login_tmp1.png and
		// single_random_login_tmp2.jpg, then single_random_login_bg1.png and
		// single_random_login_bg2.jpg; each name keeps its own extension.
		List<String> tmpNames = new ArrayList<String>();
		for(int i=0; i<names.size(); i++){
			String name = names.get(i);
			String sf = name.substring(name.lastIndexOf("."));
			String tmpName = "single_random_login_tmp"+(i+1)+sf;
			designLoginTemplate.renameTo(name, tmpName);
			tmpNames.add(tmpName);
		}
		for(int i=0; i<tmpNames.size(); i++){
			String name = tmpNames.get(i);
			String sf = name.substring(name.lastIndexOf("."));
			designLoginTemplate.renameTo(name, "single_random_login_bg"+(i+1)+sf);
		}
	}
	
	/**
	 * 转义写入JSP脚本中Java字符串常量的值
	 */
	protected static String escapeJspValue(Object value){
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again; a"b becomes a\"b.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n").replace("%>", "%\\>");
	}
	
	/**
	 * 转义写入JSP注释的内容
	 */
	protected static String escapeJspComment(String value){
		// The cast picks valueOf(Object), which turns null into "null".
		return String.valueOf((Object) value).replace("--%>", "--%\\>");
	}
	
	protected void createConfigJsp(String config){
		JSONObject json = JSONObject.fromObject(config);
		StringBuffer sb = new StringBuffer();
		
		sb.append("<%-- "+escapeJspComment(config)+" --%>\r\n");
		sb.append(JSP_HEAD);
		sb.append("<%\r\n");
		sb.append("	JSONObject loginConfig = new JSONObject();\r\n");
		
		for(Iterator it=json.keys(); it.hasNext();){
			String key=(String) it.next();
			// The base version writes every key's value as a string, without expanding nested
			// arrays.
			sb.append("	loginConfig.put(\""+escapeJspValue(key)+"\", \""+escapeJspValue(json.getString(key))+"\");\r\n");
		}
		sb.append("    request.setAttribute(\"config\", loginConfig);\r\n");
		sb.append("    request.getSession().setAttribute(\"title_image\", loginConfig.get(\"title_image\"));\r\n");
		sb.append("%>");
		designLoginTemplate.saveConfigJsp(sb.toString());
	}
	
	@Override
	public void save(String config) throws Exception {
		saveImage();
		createConfigJsp(config);
		// Cleaning uses the config just saved, after the JSP is written. init then empties
		// uploadImages, so a later release no longer deletes the images this save kept.
		designLoginTemplate.cleanImage(new LoginTemplateCleanFilter(config));
		init();
		originalConfig = config;
	}

	@Override
	public void uploadFiles() throws Exception {
		designLoginTemplate.uploadFiles();
	}

	@Override
	public List<File> getDownloadFileList() throws Exception {
		return designLoginTemplate.getDownloadFileList();
	}

	@Override
	public void release() {
		for(String name : uploadImages){
			designLoginTemplate.deleteImage(name);
		}
		
		//删除多余文件
		designLoginTemplate.cleanImage(new LoginTemplateCleanFilter(this.getOriginalConfig()));
	}
	
	@Override
	public void resetConfig() {
		for(String name : uploadImages){
			designLoginTemplate.deleteImage(name);
		}
		init();
	}
}
