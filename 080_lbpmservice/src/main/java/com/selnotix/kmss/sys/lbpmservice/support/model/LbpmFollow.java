/*
 * Records that an organisation element follows a process: the watcher, process ID, model name, a
 * merged string of node IDs, a creation time and a follow type. The follow type is stored as an
 * Integer whose codes come from the nested FollowType enum, NORMAL as 0 and ATTENTION as 1.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class LbpmFollow extends BaseModel {

	private static final long serialVersionUID = 3830637260246296369L;

	public enum FollowType {
		NORMAL(0),
		ATTENTION(1);
		/**
		 * The integer that is stored in fdFollowType; getCore exposes it so the persisted field
		 * holds a number rather than an enum constant.
		 */
		private final int core;
		FollowType(int core) {

			this.core = core;
		}
		public int getCore() {
			return core;
		}
	}


	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreatetime) {
		this.fdCreateTime = fdCreatetime;
	}

	public SysOrgElement getFdWatcher() {
		return fdWatcher;
	}

	public void setFdWatcher(SysOrgElement fdWatcher) {
		this.fdWatcher = fdWatcher;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private Date fdCreateTime; 			//创建时间

	private SysOrgElement fdWatcher;				//关注人

	private String fdProcessId;					//关注流程ID

	private String fdModelName;					//流程实体的modelName

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public String getFdNodeIds() {
		return fdNodeIds;
	}

	public void setFdNodeIds(String fdNodeIds) {
		this.fdNodeIds = fdNodeIds;
	}

	private String fdNodeIds; 				// 冗余字段，合并流程节点ids

	public Integer getFdFollowType() {
		return fdFollowType;
	}

	public void setFdFollowType(Integer fdFollowType) {
		this.fdFollowType = fdFollowType;
	}

	/**
	 * Defaults to 0 through NORMAL. The setter accepts any Integer, including values that match no
	 * FollowType.
	 */
	private Integer fdFollowType = FollowType.NORMAL.getCore(); 				// 关注类型



}
