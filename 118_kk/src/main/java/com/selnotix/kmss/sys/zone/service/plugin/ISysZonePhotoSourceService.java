package com.selnotix.kmss.sys.zone.service.plugin;

import javax.servlet.ServletContext;

import com.selnotix.kmss.sys.zone.dict.SysZonePhotoSource;

/**
 * Supplies a source of photos for the zone.
 */
public interface ISysZonePhotoSourceService {

	SysZonePhotoSource getSource(ServletContext servletContext) throws Exception;
}
