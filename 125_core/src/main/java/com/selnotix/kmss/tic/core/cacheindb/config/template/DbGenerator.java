/*
 * Turns a DbTable description into a database table: the table object is put under the key
 * "entity" in the root map, the FreeMarker template hibernate.ftl renders it into Hibernate
 * mapping XML, and that XML drives a Hibernate schema update against the given data source. The
 * table and data source are fixed at construction, and generator() renders, updates and then logs,
 * in that order.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.template;

import com.selnotix.kmss.util.ResourceUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.hibernate.tool.schema.TargetType;

public class DbGenerator {
	
	private static final Log logger = LogFactory.getLog(DbGenerator.class);
	private DataSource dataSource;

    //根据freemarker模板生成代码
	protected Map root = new HashMap();
	//生成文件的路径
	protected String path;
	//包名
	protected String packageName;
	private DbTable table;
	
	
	/**
	 * Templates are looked up on the classpath relative to this class under the given resource
	 * path, and are read as UTF-8.
	 */
	protected Configuration getConfig(String resource) {
        Configuration cfg = new Configuration();
        cfg.setDefaultEncoding("UTF-8");
        cfg.setClassForTemplateLoading(this.getClass(),resource);
        return cfg;
    }
  
    public DbGenerator(DbTable table,DataSource dataSource) {
    	this.table=table;
    	this.dataSource=dataSource;
    }
  
    /***构建并输出*/
    public void generator() {
    	//如果存在字段，则生成表
    	if (table.getColumnAttributeList()!=null&&table.getColumnAttributeList().size()!=0) {
    		// Nothing happens for a table whose column list is null or empty. Template and I/O
    		// failures are printed and swallowed, so the caller gets no signal, and createTable
    		// runs only after rendering has succeeded.
    		try {
				Template t = getConfig("/com/selnotix/kmss/tic/core/cacheindb/config/template").getTemplate("hibernate.ftl");
		        	Writer out = new StringWriter();
		        	t.process(getMapContext(), out);
		        	String xml =out.toString();
		        	createTable(xml);
		        	logger.warn(xml);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TemplateException e) {
				e.printStackTrace();
			}
    	}
    }
  
    Map getMapContext() {
        root.put("entity", table);
        return root;
    }

    /**
     * 创建表格
     * @param xml
     */
	public void createTable(String xml) {
		// Dialect, URL and user name come from the kmss configuration, with the user name read
		// from the key hibernate.connection.userName, and the DataSource object is handed to
		// Hibernate as well.
		Properties extraProperties = new Properties();
		extraProperties.setProperty("hibernate.dialect", ResourceUtil.getKmssConfigString("hibernate.dialect")); // 加载方言
		extraProperties.setProperty("hibernate.connection.url", ResourceUtil.getKmssConfigString("hibernate.connection.url")); // 加载数据库连接串
		extraProperties.setProperty("hibernate.connection.username", ResourceUtil.getKmssConfigString("hibernate.connection.userName")); // 加载数据库用户名
		extraProperties.put("hibernate.hbm2ddl.auto", "update");
		extraProperties.put(AvailableSettings.DATASOURCE, dataSource);
		StandardServiceRegistry registry = new StandardServiceRegistryBuilder().applySettings(extraProperties).build();
		try {
			// The rendered XML is parsed as a UTF-8 mapping document, and SchemaUpdate with only
			// the DATABASE target applies the resulting statements straight to the database.
			Metadata metadata = new MetadataSources(registry)
					.addInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).buildMetadata();
			new SchemaUpdate().execute(EnumSet.of(TargetType.DATABASE), metadata);
		} finally {
			// The registry is destroyed even when parsing or the update throws.
			StandardServiceRegistryBuilder.destroy(registry);
		}
	}
}
