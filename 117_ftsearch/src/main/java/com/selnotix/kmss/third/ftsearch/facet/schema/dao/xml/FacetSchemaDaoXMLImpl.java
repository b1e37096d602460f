/*
 * A read-only facet schema DAO that loads every schema once from an XML file and serves lookups
 * from memory. init reads the file named by xmlConfPath under the web content's WEB-INF/KmssConfig
 * directory, hands its bytes to the configured Serializer, and keeps the resulting
 * FacetSchemaBean's list. xmlConfPath and ser must be set before init runs, and any lookup before
 * init meets a null list.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema.dao.xml;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.commons.graph.ADJItem;
import com.selnotix.kmss.third.ftsearch.facet.FacetSearchException;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetField;
import com.selnotix.kmss.third.ftsearch.facet.schema.FacetSchema;
import com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao;
import com.selnotix.kmss.third.ftsearch.serializer.Serializer;
import com.selnotix.kmss.third.ftsearch.utils.ByteAndStreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FacetSchemaDaoXMLImpl implements FacetSchemaDao {
	
	/**
	 * The logger is registered under the FacetSchemaDao interface name, so messages appear in that
	 * category.
	 */
	static final Logger log = Logger
			.getLogger(FacetSchemaDao.class);
	
	private String xmlConfPath;
	
	private Serializer ser;
	
	private List<FacetSchema> facetSchs;
	
	protected void init() throws OneSearchRTException {
		// The list is reset to empty first, so if loading fails before the bean is read, facetSchs
		// stays empty.
		facetSchs = new ArrayList<FacetSchema>();
		try {
			// Example: xmlConfPath "facet/schema.xml" resolves to
			// <webContentPath>/WEB-INF/KmssConfig/facet/schema.xml.
			String confPath = ConfigLocationsUtil.getWebContentPath() 
					+ "/WEB-INF/KmssConfig/" + xmlConfPath;
			InputStream fi = new FileInputStream(new File(confPath));
			byte[] bs = ByteAndStreamUtils.StreamToBytes(fi);
			fi.close();
			// The serializer must produce a FacetSchemaBean, otherwise the cast fails and is
			// reported as an init error.
			FacetSchemaBean conf = (FacetSchemaBean) ser.Unmarshal(bs);
			facetSchs = conf.getFacetSchs();
		} catch (Exception ex) {
			// Every failure is logged and rethrown as OneSearchRTException with only the original
			// message text.
			log.error("FacetSchemaDaoXMLImpl初始化异常: " + ex.getMessage());
			throw new OneSearchRTException("FacetSchemaDaoXMLImpl初始化异常: " + ex.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#getAllFacetSchema()
	 */
	@Override
	public List<FacetSchema> getAllFacetSchema() throws OneSearchRTException {
		// Returns the internal list itself, so changes made by callers affect later lookups.
		return facetSchs;
	}

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.third.ftsearch.facet.schema.dao.FacetSchemaDao#getFacetSchema(java.lang.String)
	 */
	@Override
	public FacetSchema getFacetSchema(String name) throws OneSearchRTException {
		// A linear scan that returns the first schema whose name equals the argument, or null. A
		// schema with a null name throws NullPointerException.
		for (FacetSchema sch : facetSchs) {
			if (sch.getName().equals(name)) {
				return sch;
			}
		}
		return null;
	}

	/**
	 * @return the xmlConfPath
	 */
	public String getXmlConfPath() {
		return xmlConfPath;
	}

	/**
	 * @param xmlConfPath the xmlConfPath to set
	 */
	public void setXmlConfPath(String xmlConfPath) {
		this.xmlConfPath = xmlConfPath;
	}

	/**
	 * @return the ser
	 */
	public Serializer getSer() {
		return ser;
	}

	/**
	 * @param ser the ser to set
	 */
	public void setSer(Serializer ser) {
		this.ser = ser;
	}
	
	@Override
	public ADJItem addFacetField(String schemaName, FacetField facet) throws FacetSearchException {
		return null;
	}

	@Override
	public ADJItem addFacetField(String schemaName, List<FacetField> facets) throws FacetSearchException {
		return null;
	}

	@Override
	public ADJItem addADJItem(String schemaName, ADJItem tree) throws FacetSearchException {
		return null;
	}

	@Override
	public ADJItem removeADJItem(String schemaName, String treeHead) throws FacetSearchException {
		return null;
	}

}
