/*
 * Declares the service for SysPersonFavoriteCategory records. They can be saved in bulk as models
 * or as forms with the request context. They can be read as a full list, with or without an
 * explicit person, or singly by id, by name and person, or by name, person and an array of home
 * pages.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryForm;
import com.selnotix.kmss.sys.person.model.SysPersonFavoriteCategory;

import java.util.List;

public interface ISysPersonFavoriteCategoryService extends IBaseService{
	
	/**
	 * Takes model objects; saveAllForm below takes forms together with the current request context
	 * instead.
	 */
	public void saveAll(List<SysPersonFavoriteCategory> categoryList);
	
	public void saveAllForm(List<SysPersonFavoriteCategoryForm> forms, RequestContext requestContext);

	public List<SysPersonFavoriteCategory> getAllFavoriteCategories();
	
	public List<SysPersonFavoriteCategory> getAllFavoriteCategories(SysOrgPerson person);
	
	/**
	 * Takes a model name and returns one String, not a list of ids.
	 */
	public String getAllFavoriteCategoryId(String fdModelName) ;
	
	public SysPersonFavoriteCategory getFavoriteCategory(String fdId);
	
	public SysPersonFavoriteCategory getFavoriteCategory(final String name,
			final SysOrgPerson sysOrgPerson);

	public SysPersonFavoriteCategory getFavoriteCategory(String name,
			SysOrgPerson sysOrgPerson2, String[] fdHomePages);
}
