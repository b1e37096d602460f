/*
 * Writes Hibernate mapping XML for custom form models into the form manager's hbm root folder,
 * rebuilds the session factory, and prints the mapped properties of an entity. writeFile takes the
 * mapping body, wraps it with the XML declaration and mapping DTD header, and saves it under the
 * model's simple class name. getConfigFiles lists the mapping files that folder holds.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.type.Type;

public class HbmFileServiceImp implements HbmFileService {
	

	public void rebuildSession() throws Exception {
		// The "&" prefix makes Spring return the factory bean itself rather than the
		// SessionFactory it produces; rebuildSessionFactory is called on that bean.
		KmssHibernateLocalSessionFactoryBean	sessionFactory=(KmssHibernateLocalSessionFactoryBean)SpringBeanUtil.getBean("&sessionFactory");
		sessionFactory.rebuildSessionFactory();
	}

	public String writeFile(String fdModelName, String fdOutHbmXml)
	throws Exception {
		fdOutHbmXml="<?xml version=\"1.0\"?>\r\n" +
				"<!DOCTYPE hibernate-mapping PUBLIC\t" +
				"\"-//Hibernate/Hibernate Mapping DTD 3.0//EN\"\r\n" +
				"\t\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\r\n"
				+ fdOutHbmXml;
		// The file name is the text after the last dot: "com.example.Foo" gives "Foo.hbm.xml", and
		// a name with no dot is used whole.
		String file = fdModelName.substring(fdModelName.lastIndexOf(".")+1);
		file = file + ".hbm.xml";
		File root = new File(getRootPath());
		if (!root.exists()) {
			root.mkdirs();
		}
		File hbmFile=new File(root,file);
		// An existing file of the same name is overwritten, and only the bare file name is
		// returned, not its path.
		writeFile(hbmFile,fdOutHbmXml);
		return file;
	}
	
	private void writeFile(File file, String content) {
		FileOutputStream out = null;
		Writer outWriter = null;
		try {
			out = new FileOutputStream(file);
			outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			IOUtils.write(content, outWriter);
			outWriter.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("写文件找不到文件错误", e);
		} catch (IOException e) {
			throw new RuntimeException("写文件错误", e);
		} finally {
			IOUtils.closeQuietly(outWriter);
			IOUtils.closeQuietly(out);
		}
	}
	
	private String getRootPath() {
		return SysFormFileMannager.getInstance().getXFormHbmRoot();
	}

	public String[] getConfigFiles() throws Exception{
		// Returns bare names ending in ".hbm.xml" from the hbm root.
		return new File(getRootPath()).list((dir, name) -> name.endsWith(".hbm.xml"));
	}
	
	public String getConfigInfo(String entityName)throws Exception{
		KmssHibernateLocalSessionFactoryBean	sessionFactory=(KmssHibernateLocalSessionFactoryBean)SpringBeanUtil.getBean("&sessionFactory");
		PersistentClass persistent = HibernateWrapper.getClassMapping(
		entityName);
		Iterator<?> properties = persistent.getPropertyIterator();
		Iterator<?> columns;
		Column col;
		Property property;
		// Prints one line per mapped property to standard output, such as "title : (fd_title)",
		// adding the returned class for collection properties; the method then returns null.
		while (properties.hasNext()) {
			property = (Property) properties.next();
			System.out.print(property.getName()+" : ");
			columns = property.getColumnIterator();
			Type type = property.getType();
			if (type.isCollectionType()) {
				System.out.print(type.getReturnedClass());
			}
			while (columns.hasNext()) {
				col = (Column) columns.next();
				System.out.print("("+col.getName()+")");
			}
			System.out.println();
		}
		return null;
	}
}
