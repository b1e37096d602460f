package com.selnotix.kmss.sys.portal.service;

public interface ISysPortalEnabledChooseCustom {

}
