/*
 * Answers two requests about a person for the person centre: a home page address built from the id
 * alone, and a JSON text of the person's details read through the organisation core service.
 * setSysOrgCoreService must be called before getPersonInfo. An unknown person raises
 * NoRecordException rather than returning empty JSON.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;

import net.sf.json.JSONObject;

/**
 * The person centre's information of a person (the infoBean extension), read from the organisation:
 * the person's zone is the home page, the information his names, department and contacts.
 */
public class SysPersonInfoServiceImp implements PersonInfoService {

	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public String getHomepage(String personId) {
		// No lookup is made, so any id, known or not, gives an address; for example, "abc" gives
		// /sys/person/zone.do?userid=abc.
		return "/sys/person/zone.do?userid=" + personId;
	}

	@Override
	public String getPersonInfo(String personId) throws Exception {
		SysOrgPerson person = (SysOrgPerson) sysOrgCoreService.findByPrimaryKey(personId, SysOrgPerson.class, true);
		// A person who is not found stops here with NoRecordException, before any JSON is built.
		if (person == null) {
			throw new NoRecordException();
		}
		JSONObject json = new JSONObject();
		json.put("fdId", person.getFdId());
		json.put("fdName", person.getFdName());
		json.put("fdLoginName", person.getFdLoginName());
		json.put("fdNo", person.getFdNo());
		SysOrgElement dept = person.getFdParent();
		// A person with no parent element gets an empty department name rather than null.
		json.put("fdDeptName", dept == null ? "" : dept.getFdName());
		json.put("fdEmail", person.getFdEmail());
		json.put("fdMobileNo", person.getFdMobileNo());
		json.put("fdWorkPhone", person.getFdWorkPhone());
		json.put("imgUrl", PersonInfoServiceGetter.getPersonHeadimageUrl(person.getFdId()));
		return json.toString();
	}
}
