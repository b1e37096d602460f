/*
 * Authorization service contract covering both sides of a grant: one query takes the current
 * request and lists usable grants, the other takes a person id and returns people.
 */
package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseAuthorize;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IFsscBaseAuthorizeService extends IFsscBaseBusinessService {

	/**
	 * @Description:主办人，查询所能操作的授权人
	 * @return
	 */
	public List<FsscBaseAuthorize> getAuthorizeList(HttpServletRequest request)
			throws Exception;

	/**
	 * @Description:授权人，查看能给哪个主办人授权
	 * @return
	 */
	public List<SysOrgPerson> getAuthorizeByList(String personId)
			throws Exception;

}
