/*
 * JAXB adapter that turns a String-to-String map into an AdapterMap holding a list of key-value
 * entries, and turns that list back into a map. This lets a map field be written as repeated entry
 * elements. Each direction copies entry by entry.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * 将Map 转换成 MapAdapter
 *
 */
public class MapAdapter extends XmlAdapter<MapAdapter.AdapterMap, Map<String, String>> {

	/**
	 * 将AdapterMap 改造成 Map
	 */
	@Override
	public Map<String, String> unmarshal(AdapterMap adapterMap) throws Exception {
		// A new HashMap is built, so the order of entries in the XML is not kept. If a key appears
		// twice, the later entry's value wins.
		Map<String, String> map = new HashMap<>();
		List<MapEntry> entrys = adapterMap.entry;
		// Relies on entry being non-null. The list starts empty, so an AdapterMap with no entries
		// yields an empty map.
		for (MapEntry entry : entrys) {
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}

	@Override
	public AdapterMap marshal(Map<String, String> map) throws Exception {
		AdapterMap adapterMap = new AdapterMap();
		Set<Entry<String, String>> entrys = map.entrySet();
		// Entries follow the source map's iteration order. For a HashMap the order of the written
		// elements is not fixed.
		for (Entry<String, String> entry : entrys) {
			MapEntry entry1 = new MapEntry();
			entry1.setKey(entry.getKey());
			entry1.setValue(entry.getValue());
			adapterMap.entry.add(entry1);
		}
		return adapterMap;
	}

	/**
	 * 定义XmlMap
	 *
	 */
	public static class AdapterMap{

		/**
		 * Public and initialised to an empty list, so marshal can append to it at once and JAXB
		 * binds it as repeated entry elements.
		 */
		public List<MapEntry> entry = new ArrayList<MapEntry>();
	}

}
