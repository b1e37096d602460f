/*
 * Describes one seal for external callers: its ID, names, type, style, identifier and description,
 * plus administrators and keepers reduced to id/name pairs. The scalar setters return this so
 * calls can be chained; the list setters return void. convert2Value turns a list of organization
 * persons into IdAndName pairs and stores them as either admins or keepers, depending on the flag.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ElecExternalSealVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Flag values for convert2Value: ADMIN_FLAG fills sealAdmins and KEEPER_FLAG fills
	 * sealKeepers.
	 */
	public static final int ADMIN_FLAG = 0;
	public static final int KEEPER_FLAG = 1;
	// 印章ID
	private String sealId;
	// 印章简称
	private String simpleName;
	// 印章名称
	private String sealName;
	// 印章类型
	private String sealType;
	// 印章样式
	private String sealBody;
	// 印章标识
	private String sealIden;
	// 印章描述
	private String sealDesc;
	// 管理员
	private List<IdAndName> sealAdmins;
	// 保管员
	private List<IdAndName> sealKeepers;

	public ElecExternalSealVO() {
	}

	public String getSealId() {
		return sealId;
	}

	public ElecExternalSealVO setSealId(String sealId) {
		this.sealId = sealId;
		return this;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public ElecExternalSealVO setSimpleName(String simpleName) {
		this.simpleName = simpleName;
		return this;
	}

	public String getSealName() {
		return sealName;
	}

	public ElecExternalSealVO setSealName(String sealName) {
		this.sealName = sealName;
		return this;
	}

	public String getSealIden() {
		return sealIden;
	}

	public ElecExternalSealVO setSealIden(String sealIden) {
		this.sealIden = sealIden;
		return this;
	}

	public String getSealDesc() {
		return sealDesc;
	}

	public ElecExternalSealVO setSealDesc(String sealDesc) {
		this.sealDesc = sealDesc;
		return this;
	}

	public String getSealType() {
		return sealType;
	}

	public ElecExternalSealVO setSealType(String sealType) {
		this.sealType = sealType;
		return this;
	}

	public String getSealBody() {
		return sealBody;
	}

	public ElecExternalSealVO setSealBody(String sealBody) {
		this.sealBody = sealBody;
		return this;
	}

	public List<IdAndName> getSealAdmins() {
		return sealAdmins;
	}

	public void setSealAdmins(List<IdAndName> sealAdmins) {
		this.sealAdmins = sealAdmins;
	}

	/**
	 * Builds one IdAndName per person, in list order, from the person's fdId and fdName, then
	 * stores the new list according to the flag. For example, two persons with flag 1 set
	 * sealKeepers to two pairs and leave sealAdmins unchanged. A null or empty person list, or a
	 * flag other than 0 or 1, leaves both lists untouched. Either way the method returns this.
	 */
	public ElecExternalSealVO convert2Value(List<SysOrgPerson> orgPersonList,
			int flag) {

		if (CollectionUtils.isNotEmpty(orgPersonList)) {
			List<IdAndName> sealAdmins = new ArrayList<>();
			for (SysOrgPerson sysOrgPerson : orgPersonList) {
				IdAndName idAndName = new IdAndName(sysOrgPerson.getFdId(),
						sysOrgPerson.getFdName());
				sealAdmins.add(idAndName);
			}
			// The local list is named sealAdmins but goes to the keepers when the flag is
			// KEEPER_FLAG. The two flags differ, so at most one of these branches runs.
			if (flag == ElecExternalSealVO.ADMIN_FLAG) {
				this.setSealAdmins(sealAdmins);
			}
			if (flag == ElecExternalSealVO.KEEPER_FLAG) {
				this.setSealKeepers(sealAdmins);
			}
			return this;
		}
		return this;
	}

	public List<IdAndName> getSealKeepers() {
		return sealKeepers;
	}

	public void setSealKeepers(List<IdAndName> sealKeepers) {
		this.sealKeepers = sealKeepers;
	}

	/**
	 * Plain id/name pair with both a no-arg and a full constructor, used for both admins and
	 * keepers.
	 */
	public static class IdAndName {
		private String id;
		private String name;

		public IdAndName() {
		}

		public IdAndName(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
