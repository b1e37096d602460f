package com.selnotix.kmss.third.ftsearch.facet.schema.dao;

import com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem;
import com.selnotix.kmss.third.ftsearch.facet.FacetSearchException;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;

import java.util.List;

/**
 * Looks up and edits facet schemas by schema name. getFacetSchema returns null for an unknown
 * name. The add and remove methods return the affected ADJItem, which callers should check for
 * null.
 */
public interface FacetSchemaDao {
	
	/**
	 * 获取所有FacetSchema
	 * 
	 * @return
	 * @throws FacetSearchException 
	 */
	public List<FacetSchema> getAllFacetSchema() throws FacetSearchException;
	
	/**
	 * 获取FacetSchema
	 * 
	 * @return
	 * @throws FacetSearchException 
	 */
	public FacetSchema getFacetSchema(String schemaName) throws FacetSearchException;
	
	/**
	 * 添加域
	 * 
	 * @param facet
	 * @return 已刷新的ADJItem对象
	 * @throws FacetSearchException 
	 */
	public ADJItem addFacetField(String schemaName, FacetField facet) throws FacetSearchException;
	
	/**
	 * 批量添加域
	 * 
	 * @param facets
	 * @return 已刷新的ADJItem对象
	 * @throws FacetSearchException 
	 */
	public ADJItem addFacetField(String schemaName, List<FacetField> facets) throws FacetSearchException;
	
	/**
	 * 添加树
	 * 
	 * @param tree
	 * @return 已刷新的ADJItem对象
	 * @throws FacetSearchException 
	 */
	public ADJItem addADJItem(String schemaName, ADJItem tree) throws FacetSearchException;
	
	/**
	 * 删除树
	 * 
	 * @param treeHead
	 * @return 退回已刷新的ADJItem对象
	 */
	public ADJItem removeADJItem(String schemaName, String treeHead) throws FacetSearchException;
	
}
