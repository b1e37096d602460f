/*
 * Supplies the full-text value of author properties of a document: the names of its authors'
 * organization elements, each followed by a space, e.g. "A B ".
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.ftsearch.config.IFullTextPropertyGetter;

import java.util.List;

/**
 * 知识文档抽取全文索引检索对象自定义类
 *
 */
public class DocAuthorsFullTextPropertyGetter implements IFullTextPropertyGetter {

	public String getPropertyToString(String proerty, Object model) {
		if (proerty.startsWith("fdDocAuthorList")) {
			try{ 
				StringBuilder arr = new StringBuilder();
				SysDocBaseInfo docInfo = (SysDocBaseInfo)model;
				List<SysDocAuthor> docAuthorList = docInfo.getFdDocAuthorList();
				if(docAuthorList!=null&&docAuthorList.size()>0){
					for (SysDocAuthor sysDocAuthor : docAuthorList) {
						arr.append(sysDocAuthor.getFdSysOrgElement().getFdName()+" ");
					}
					return  arr.toString();
				}else{
					return null;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
