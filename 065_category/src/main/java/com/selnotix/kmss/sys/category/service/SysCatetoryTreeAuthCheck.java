/*
 * Decides, for each category node of a tree, whether to show the node and whether to show its
 * number and name, from an authType code and an optional filter URL. The constructor turns the
 * code into the show-all, editor-check and reader-check flags. checkAuth is then called per fdId
 * and writes its verdict into isShowInfo or isShowValue, which callers read afterwards. The
 * permission itself comes from UserUtil.checkAuthentication on a URL built from baseUrl,
 * filterUrl, the method name and fdId.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysCatetoryTreeAuthCheck {
	/**
	 * 权限检查中权限设置
	 * 先判断是否检查编辑者，否则判断是否检查读者；
	 * 	设置了过滤接口时，通过过滤接口判断是否有权限，
	 * 		有则显示，否则，不显示
	 */
	//是否全部显示0,1
	private boolean isShowAll = true;
	//是否检查编辑者权限
	private boolean isCheckEditor=false;
	//是否检查读者权限
	private boolean isCheckReader=false;
	//显示无权限分类的编号和名称
	private boolean isShowValue = true;
	//是否显示整个无权限节点
	private boolean isShowInfo = true;
	//前台显示0,1,2
	private String authType="0";
	
	private String filterUrl=null;
	/**
	 * 判断类型，编辑者（EDiTOR）还是读者（READER）
	 */
	private String checkType="";
	
	private String baseUrl = "/sys/category/";
	
	/**
	 * A code starting with 0 keeps every node shown, checking editors if it ends in 1 and readers
	 * if it ends in 2, so "01" checks editors. A code starting with 1 or 2 hides failing nodes,
	 * checking editors or readers respectively. Any other non-empty code sets no check, and a null
	 * or empty code becomes "0".
	 */
	public SysCatetoryTreeAuthCheck(String authType) {
		if(StringUtil.isNotNull(authType)){
			if(authType.startsWith("0")){
				if(authType.endsWith("1")){
					this.setCheckEditor(true);
				}else if(authType.endsWith("2")){
					this.setCheckReader(true);
				}
				/**
				 * 如果"isCheckReader"和"isCheckEditor"都为false,则不做过滤，具体参看方法
				 * checkAuth
				 */
			}else if(authType.startsWith("1")){
				this.setShowAll(false);
				this.setCheckEditor(true);
			}else if (authType.startsWith("2")){
				this.setShowAll(false);
				this.setCheckReader(true);
			}
			this.setAuthType(authType);
		}else{
			this.setAuthType("0");
		}
	}
	
	
	private Logger logger=LoggerFactory.getLogger(SysCatetoryTreeAuthCheck.class); 
	/**
	 * 权限判断
	 * @param fdId
	 */
	public void checkAuth(String fdId){
		
		// Both flags are reset first, so a verdict from the previous node never carries over.
		this.setShowInfo(true);
		this.setShowValue(true);
		
		if(!this.isCheckEditor() && !this.isCheckReader())
			return;
		
		// The editor check wins when both checks are set. In show-all mode a failure hides only
		// the value; otherwise it hides the whole node.
		if(this.isCheckEditor()){
			if(this.isShowAll())
				this.setShowValue(filterInfo(fdId, "edit"));	
			else
				this.setShowInfo(filterInfo(fdId, "edit"));
		}else if(this.isCheckReader()){
			if(this.isShowAll())
				this.setShowValue(filterInfo(fdId, "view"));
			else
				this.setShowInfo(filterInfo(fdId, "view"));
		}
		
		return ;
	}
	
	private boolean filterInfo(String fdId,String method){
		// Without a filter URL every node passes. With filterUrl "x.do", method "edit" and fdId
		// "abc", the URL checked is "/sys/category/x.do?method=edit&fdId=abc".
		if(this.getFilterUrl()==null)
			return true;
		logger.debug("过滤URL："+this.getBaseUrl()+this.getFilterUrl()+"?method="+method+"&fdId="+fdId);
		boolean isFilter=UserUtil.checkAuthentication(getBaseUrl()+this.getFilterUrl()+"?method="+method+"&fdId="+fdId, "post");
		return isFilter;
	}
	
	public boolean isCheckEditor() {
		return isCheckEditor;
	}
	/**
	 * checkType becomes EDITOR even when false is passed; setCheckReader likewise always sets
	 * READER.
	 */
	public void setCheckEditor(boolean isCheckEditor) {
		this.checkType="EDITOR";
		this.isCheckEditor = isCheckEditor;
	}
	public boolean isCheckReader() {
		return isCheckReader;
	}
	public void setCheckReader(boolean isCheckReader) {
		this.checkType="READER";
		this.isCheckReader = isCheckReader;
	}
	public boolean isShowAll() {
		return isShowAll;
	}
	public void setShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}
	public boolean isShowInfo() {
		return isShowInfo;
	}
	public void setShowInfo(boolean isShowInfo) {
		if(logger.isDebugEnabled())
			logger.debug("设置isShowInfo="+isShowInfo);
		this.isShowInfo = isShowInfo;
	}
	public boolean isShowValue() {
		return isShowValue;
	}
	public void setShowValue(boolean isShowValue) {
		if(logger.isDebugEnabled())
			logger.debug("设置isShowValue="+isShowValue);
		this.isShowValue = isShowValue;
	}
	public String getFilterUrl() {
		return filterUrl;
	}
	public void setFilterUrl(String filterUrl) {
		this.filterUrl = filterUrl;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getAuthType() {
		return authType;
	}
	public void setAuthType(String authType) {
		this.authType = authType;
	}
	public String getCheckType() {
		return checkType;
	}
}
