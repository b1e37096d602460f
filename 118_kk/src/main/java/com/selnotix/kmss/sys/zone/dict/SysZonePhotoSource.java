package com.selnotix.kmss.sys.zone.dict;

import java.util.List;
import java.util.Map;

/**
 * A named set of photos for the zone: each entry of imgs holds title, href, imgUrl and byteArray.
 */
public class SysZonePhotoSource {

	private String id;

	private String name;

	private List<Map<String, Object>> imgs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Map<String, Object>> getImgs() {
		return imgs;
	}

	public void setImgs(List<Map<String, Object>> imgs) {
		this.imgs = imgs;
	}
}
