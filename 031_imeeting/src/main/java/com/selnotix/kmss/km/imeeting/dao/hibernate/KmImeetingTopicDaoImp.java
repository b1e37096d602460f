/*
 * Holds the fields of a meeting scheme as they come from or go to a web form, and describes how
 * they map onto the KmImeetingScheme model. People and the department arrive as Id strings with
 * matching Name strings. getToModelPropertyMap registers converters for the Id strings, the
 * template Id and the agenda row list, and builds that map once into a static field that every
 * instance shares. reset clears most of the string fields and replaces the agenda list, then hands
 * on to the parent reset. Attachment, workflow, extension-data, circulation and news-publish
 * sub-forms are created with each form and exposed through getters for the interfaces the class
 * implements.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingTopicDao;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImeetingTopicDaoImp extends ExtendDataDaoImp implements IKmImeetingTopicDao {
	@Override
    public String add(IBaseModel modelObj) throws Exception {
    	// The cast requires every model passed in to implement IBaseCreateInfoModel, otherwise a
    	// ClassCastException is thrown before anything is saved; values already set are kept.
    	IBaseCreateInfoModel createInfoModel = (IBaseCreateInfoModel) modelObj;
        if (createInfoModel.getDocCreateTime() == null) {
            createInfoModel.setDocCreateTime(new Date());
        }
        if(createInfoModel.getDocCreator() == null) {
        	createInfoModel.setDocCreator(UserUtil.getUser());
        }
        return super.add(modelObj);
    }
	
}
