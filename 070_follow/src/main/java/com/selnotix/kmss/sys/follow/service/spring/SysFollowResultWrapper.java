/*
 * Records a business document as a follow document and links it to each subscriber configuration.
 * save calls saveDoc, which builds a SysFollowDoc from the model: the subject comes from the data
 * dictionary's display property, the alter time from the model, and the relation count is the size
 * of the config list. saveDoc then adds the doc. save next calls addDocRaleted, which adds one
 * unread relation per config pointing at that saved doc. An exception from either step is caught
 * inside save.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;
import com.selnotix.kmss.sys.follow.service.ISysFollowDocService;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonDocRelatedService;
import com.selnotix.kmss.sys.follow.service.ISysFollowResultService;
import com.selnotix.kmss.sys.follow.util.EnStruts;
import com.selnotix.kmss.util.ModelUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class SysFollowResultWrapper implements ISysFollowResultService {

	/**
	 * Only ordinals are stored, as strings: no becomes "0" and yes becomes "1".
	 */
	enum isRead{
		/*
		 * 未阅读
		 */
		no,
		/*
		 * 阅读
		 */
		yes
	}
	
	private ISysFollowDocService sysFollowDocService=null;

	public void setSysFollowDocService(
			ISysFollowDocService sysFollowDocService) {
		this.sysFollowDocService = sysFollowDocService;
	}
	
	private ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService=null;

	public ISysFollowPersonDocRelatedService getSysFollowPersonDocRelatedService() {
		return sysFollowPersonDocRelatedService;
	}

	public void setSysFollowPersonDocRelatedService(
			ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService) {
		this.sysFollowPersonDocRelatedService = sysFollowPersonDocRelatedService;
	}

	/**
	 * Returns the saved SysFollowDoc. Returns null if configs is null or the doc add or a relation
	 * add throws; relations added before the failure stay.
	 */
	@Override
	public BaseModel save(BaseModel doc, List<SysFollowPersonConfig> configs) {
		if (doc == null) {
			new NullPointerException();
		}
		try {
			//1.添加主文档
			SysFollowDoc sysFollowDoc=saveDoc(doc,configs.size());
			//2.添加主文档和个人关联
			addDocRaleted(sysFollowDoc, configs);
			return sysFollowDoc;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	@Override
	public void addDocRaleted(SysFollowDoc sysFollowDoc, List<SysFollowPersonConfig> personList) throws Exception {
		
		// Each list entry yields its own relation with no duplicate check, so a config listed
		// twice gets two relation rows. An add exception ends the loop and propagates.
		for (SysFollowPersonConfig followConfig : personList) {
			SysFollowPersonDocRelated personDoc=new SysFollowPersonDocRelated();
			personDoc.setFollowDoc(sysFollowDoc);
			personDoc.setFollowConfig(followConfig);
			personDoc.setIsRead(String.valueOf(isRead.no.ordinal()));
			personDoc.setCreateTime(new Date());
			
			sysFollowPersonDocRelatedService.add(personDoc);
		}

	}

	
	private SysFollowDoc saveDoc(BaseModel model,int count) {
		SysFollowDoc sysFollowDoc=new SysFollowDoc();

		// The dictionary entry is found by the model's class name. If its display property is
		// non-null, that property replaces docSubject as the subject source.
		SysDictModel sysDictModel=SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
		String displayPropery="docSubject";
		if (sysDictModel.getDisplayProperty()!=null) {
			displayPropery=sysDictModel.getDisplayProperty();
		}
		// The subject may be null, because getPropertyValue returns null on any lookup failure.
		// The cast throws if the property is not a String.
		String docSubject=(String) getPropertyValue(displayPropery,model);
		sysFollowDoc.setDocSubject(docSubject);
		
		// Only a Timestamp is copied, so a non-null value of another type leaves docAlterTime
		// unset. fdLastModifiedTime is tried only when docAlterTime is null, and only for the one
		// model class named below.
		Object docAlterTime=getPropertyValue("docAlterTime",model);
		if (docAlterTime!=null) {
			if (docAlterTime instanceof Timestamp) {
				sysFollowDoc.setDocAlterTime(new Date(((Timestamp)docAlterTime).getTime()));
			}
		} else {
			if (ModelUtil.getModelClassName(model).equals("com.selnotix.kmss.kms.ask.model.KmsAskTopic")) {
				Object fdLastModifiedTime=getPropertyValue("fdLastModifiedTime",model);
				if (fdLastModifiedTime!=null) {
					sysFollowDoc.setDocAlterTime(new Date(((Timestamp)fdLastModifiedTime).getTime()));
				}
			}
		}
		sysFollowDoc.setFdModelId(model.getFdId());
		sysFollowDoc.setFdModelName(ModelUtil.getModelClassName(model));
		sysFollowDoc.setDocStatus(String.valueOf(EnStruts.ENABLED.ordinal()));
		sysFollowDoc.setRelatedCount(count);
		sysFollowDoc.setDocCreateTime(new Date());
		// An add failure is rethrown, so no relation is linked to an unsaved doc.
		try {
			sysFollowDocService.add(sysFollowDoc);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sysFollowDoc;
	}
	
	/**
	 * Reads a bean property with PropertyUtils. Any exception, such as a missing property, is
	 * swallowed and yields null.
	 */
	private Object getPropertyValue(String displayPropery, BaseModel model) {
		Object result = null;
		try {
			result = PropertyUtils.getProperty(model, displayPropery);
		} catch (Exception e) {
		}
		return result;
	}
	
}
