/*
 * Adds last-alteror and last-alter-time fields on top of the creator data from
 * BaseCreateInfoModel. The last-modified time required by ILastModifiedTimeModel is not a separate
 * field; it reads and writes docAlterTime. The form map turns the creator and alteror into id and
 * name fields and both timestamps into datetime values.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public abstract class CreateAndAlterInfo extends BaseCreateInfoModel implements
		ILastModifiedTimeModel {

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	/**
	 * 最后更新者
	 */
	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	/**
	 * 最后修改时间
	 */
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	/**
	 * Alias of docAlterTime, so setting either one updates the same value.
	 */
	public Date getFdLastModifiedTime() {
		return getDocAlterTime();
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		setDocAlterTime(fdLastModifiedTime);
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Static and built lazily, then shared by every instance; subclasses copy its entries into
	 * their own maps.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Creator and alteror are each flattened into separate id and name form fields.
			toFormPropertyMap.put("docCreator.fdId",
					new ModelConvertor_Common("docCreatorId"));
			toFormPropertyMap.put("docCreator.fdName",
					new ModelConvertor_Common("docCreatorName"));
			// Both timestamps are given the datetime type, unlike the plain converters used for
			// the ids and names.
			toFormPropertyMap
					.put("docCreateTime",
							new ModelConvertor_Common(
									"docCreateTime")
									.setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlteror.fdId",
					new ModelConvertor_Common("docAlterorId"));
			toFormPropertyMap.put("docAlteror.fdName",
					new ModelConvertor_Common("docAlterorName"));
			toFormPropertyMap
					.put("docAlterTime",
							new ModelConvertor_Common(
									"docAlterTime")
									.setDateTimeType("datetime"));

		}
		return toFormPropertyMap;
	}
}
