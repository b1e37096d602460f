package com.selnotix.kmss.sys.zone.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 个人空间人员信息服务
 */
public interface ISysZonePersonInfoService extends IBaseService {

	/**
	 * 人员的标签名（以分号分隔）
	 */
	public String getTagNamesByPersonId(String personId) throws Exception;

	/**
	 * 人员所在团队的成员
	 */
	public JSONArray getTeam(String personId) throws Exception;

	/**
	 * 与人员标签相同的人员（分页，参数含 pageno、rowsize）
	 */
	public Page getPersonInfoByTags(Map<String, String> parameters, String personId) throws Exception;
}
