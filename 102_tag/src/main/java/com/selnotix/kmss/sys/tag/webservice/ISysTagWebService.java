/*
 * Declares the tag operations published as a JAX-WS web service and implemented by
 * SysTagWebServiceImp. They read categories, tags, groups and privileged flags, save tags, and
 * page tags from a begin time.
 */
package com.selnotix.kmss.sys.tag.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import java.util.List;
import java.util.Map;

import javax.jws.WebService;

@WebService
public interface ISysTagWebService extends ISysWebservice {

	public TagGetResult getCategories(String type) throws Exception;

	public TagGetResult getTags(TagGetTagsContext context) throws Exception;

	public TagResult addTags(TagAddContext context) throws Exception;

	public TagResult getGroups(String modelName) throws Exception;

	public TagResult getIsSpecialByTags(List<String> tags) throws Exception;

	public TagDataResult getTagListbyBeginTime(Map<String, Object> args)
			throws Exception;
}
