/*
 * Serves index schemas from a list deserialized out of an XML file under the web content root. Set
 * xmlConfPath and ser before init runs. init reads the file, unmarshals it into an
 * IndexSchmeaConfBean and keeps its list. Lookups scan that in-memory list, and the static
 * singleType flag decides whether getIndexSchema uses its arguments.
 */
package com.selnotix.kmss.third.ftsearch.schema.dao.xml;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.third.ftsearch.serializer.Serializer;
import com.selnotix.kmss.third.ftsearch.utils.ByteAndStreamUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class IndexSchemaDaoXMLImpl implements IndexSchemaDao {
	final static Logger log = Logger.getLogger(IndexSchemaDao.class);
	
	private String xmlConfPath;
	private Serializer ser;
	private List<IndexSchema> indschs;

	/**
	 * Public and static, so changing it alters getIndexSchema for every instance at once; it
	 * starts true.
	 */
	public static boolean singleType = true;

	protected void init() throws OneSearchRTException {
		// Starts from an empty list, so indschs is not null even when loading throws below.
		indschs = new ArrayList<IndexSchema>();
		try {
			String root = ConfigLocationsUtil.getWebContentPath();
			// Replaces the configured relative path with the joined absolute path, so
			// getXmlConfPath returns the joined value after init.
			xmlConfPath = root + xmlConfPath;
			InputStream fi = new FileInputStream(xmlConfPath);
			byte[] bs = ByteAndStreamUtils.StreamToBytes(fi);
			fi.close();
			IndexSchmeaConfBean conf = (IndexSchmeaConfBean) ser.Unmarshal(bs);
			this.indschs = conf.getIndschs();
		} catch (Exception ex){
			ex.printStackTrace();
			log.error("IndexSchemaDaoXMLImpl初始化异常: "+ ex.getMessage());
			throw new OneSearchRTException("IndexSchemaDaoXMLImpl初始化异常: "+ ex.getMessage());
		} 
	}

	public List<IndexSchema> getAllIndexSchema(String releaseTag) throws OneSearchRTException {
		return null;
	}

	public IndexSchema getIndexSchema(String pindex,String ptype) throws OneSearchRTException {
		String index = pindex;
		String type = ptype;
		
		// With the flag on, the arguments are ignored: a request for any index and type resolves
		// to the ekp/doc entry.
		if (singleType) {
			index = "ekp";
			type = "doc";
		}
		
		// Linear scan in which the first entry equal on both index and type wins; null comes back
		// when none matches.
		for (IndexSchema sch : indschs) {
			if (sch.getIndex().equals(index) && sch.getType().equals(type))
				return sch;
		}
		return null;
	}

	public IndexSchema getIndexSchema2(String index, String type) throws OneSearchRTException {
		for (IndexSchema sch : indschs) {
			if (sch.getIndex().equals(index) && sch.getType().equals(type))
				return sch;
		}
		return null;
	}

	public String getXmlConfPath() {
		return xmlConfPath;
	}

	public void setXmlConfPath(String xmlConfPath) {
		this.xmlConfPath = xmlConfPath;
	}

	public Serializer getSer() {
		return ser;
	}

	public void setSer(Serializer ser) {
		this.ser = ser;
	}

	public List<IndexSchema> getIndschs() {
		return indschs;
	}

	public void setIndschs(List<IndexSchema> indschs) {
		this.indschs = indschs;
	}

}
