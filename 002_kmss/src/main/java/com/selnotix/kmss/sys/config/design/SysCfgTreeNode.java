package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 树菜单节点定义
 * 
 * 在模块配置文件中，树菜单节点部分定义示例：
 * 
 * <pre>
 * 	&lt;treeNode type=&quot;1&quot;&gt;
 * 	&lt;TreeNode messageKey=&quot;common.new&quot; url=&quot;&quot; target=&quot;_blank&quot;&gt;&lt;/TreeNode&gt;
 * 	&lt;TreeNode messageKey=&quot;common.reference&quot; url=&quot;&quot; target=&quot;_blank&quot;&gt;&lt;/TreeNode&gt;
 * 	&lt;TreeNode messageKey=&quot;doc.dump&quot; url=&quot;delete&quot;&gt;&lt;/TreeNode&gt;
 * 	&lt;TreeNode messageKey=&quot;doc.case&quot; url=&quot;&quot;&gt;&lt;/TreeNode&gt;
 * 	&lt;TreeNode messageKey=&quot;doc.serach&quot; url=&quot;searchDocIndex.do?method=documentUpdate&quot;&gt;&lt;/TreeNode&gt;
 * 	&lt;/treeNode&gt;
 * </pre>
 * 
 * TreeNode的属性： 其中messageKey为其页面显示，url为提交的地址，target为IE浏览器打开连接的位置
 * 
 * 
 */
public class SysCfgTreeNode implements Serializable{

	private String messageKey;

	private String url;

	private String target;

	private String authUrl;

	/**
	 * 取得节点名字对应的消息KEY
	 * 
	 * @return 节点名字对应的消息KEY
	 */
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * 设置节点名字对应的消息KEY
	 */
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * 取得提交的地址
	 * 
	 * @return 提交的地址
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置提交的地址
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 取得IE浏览器打开连接的位置
	 * 
	 * @return IE浏览器打开连接的位置
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * 设置IE浏览器打开连接的位置
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * 取得认证URL。
	 * 
	 * 如果定义了authUrl，则直接返回authUrl，否则返回url
	 * 
	 * @return
	 */
	public String getAuthUrl() {
		// When authUrl is not set, per StringUtil.isNull, the node's url is used for
		// authorization, so most nodes only need url.
		if (StringUtil.isNull(this.authUrl)) {
			return this.url;
		}
		return this.authUrl;
	}

	/**
	 * 指定授权验证的认证url
	 * 
	 * @param authUrl
	 */
	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	/**
	 * Child nodes are kept in insertion order. getTreeNodes returns this list itself, so changes
	 * made by callers affect the node.
	 */
	private List treeNodes = new ArrayList();

	public List getTreeNodes() {
		return treeNodes;
	}

	public void addTreeNode(SysCfgTreeNode treeNode) {
		treeNodes.add(treeNode);
	}

}
