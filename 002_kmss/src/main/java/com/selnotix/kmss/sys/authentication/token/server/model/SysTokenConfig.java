/*
 * Persistent token settings: digest algorithm, salt, maximum visit count and the cron expression
 * for token checks, plus who last changed them and when. getFormClass and getToFormPropertyMap tie
 * this model to SysTokenConfigForm. The alteration time is mapped as a datetime string, and the
 * alteror is flattened into id and name fields.
 */
package com.selnotix.kmss.sys.authentication.token.server.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authentication.token.server.forms.SysTokenConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

import java.util.Date;

/**
 * Token机制定义：生成令牌的加密算法和盐、令牌最大访问次数，以及定时检查令牌失效的cron
 */
public class SysTokenConfig extends BaseModel implements ISysQuartzModel {

	/**
	 * Built once on first use and shared by all instances. A concurrent first call may build it
	 * twice, with the same entries each time.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * 加密算法：MD5、SHA1、SHA256
	 */
	private String fdAlgorithm;

	/**
	 * 盐
	 */
	private String fdSalt;

	/**
	 * 最大访问次数
	 */
	private Long fdMaxVisitCount;

	/**
	 * 定时检查令牌的cron表达式
	 */
	private String fdCron;

	private Date docAlterTime;

	private SysOrgPerson docAlteror;

	@Override
	public Class<SysTokenConfigForm> getFormClass() {
		return SysTokenConfigForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// The datetime type makes the form value carry both date and time, not just the date.
			map.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime")
							.setDateTimeType("datetime"));
			// The person is flattened into two form strings. They do not come back on save,
			// because the form excludes them from conversion.
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	public String getFdAlgorithm() {
		return fdAlgorithm;
	}

	public void setFdAlgorithm(String fdAlgorithm) {
		this.fdAlgorithm = fdAlgorithm;
	}

	public String getFdSalt() {
		return fdSalt;
	}

	public void setFdSalt(String fdSalt) {
		this.fdSalt = fdSalt;
	}

	public Long getFdMaxVisitCount() {
		return fdMaxVisitCount;
	}

	public void setFdMaxVisitCount(Long fdMaxVisitCount) {
		this.fdMaxVisitCount = fdMaxVisitCount;
	}

	public String getFdCron() {
		return fdCron;
	}

	public void setFdCron(String fdCron) {
		this.fdCron = fdCron;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

}
