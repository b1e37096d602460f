/*
 * Serves the six built-in gantt colour schemes as one JSON array. The array is built on the first
 * call from two parallel static tables, and the result is cached so later calls skip the rebuild.
 */
package com.selnotix.kmss.sys.modeling.base.business.util;

import com.selnotix.kmss.util.ResourceUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/***
 * 模块组件-颜色库 工具类
 */
public class ModelingColorUtil {

	/**
	 * Stays null until the first call; after that, every caller gets this same array instance.
	 */
	private static JSONArray colorData = null;
	/**
	 * Each row is one scheme of ten hex colours. Row i is paired with the label at index i in
	 * ganttDefaultColorName.
	 */
	private static String[][] ganttDefaultColorValue = {
			{ "#4285F4", "#7FA9FE", "#AC9DE6", "#EF9595", "#FCB189", "#FFE677", "#A9E5AE", "#9EDAEA", "#7BC3CF",
					"#A5B6D7" },
			{ "#FD8232", "#FBB43C", "#FFDE27", "#FFC281", "#FFA064", "#A37052", "#B6C362", "#4DC36F", "#63A1CF",
					"#8FD3F2" },
			{ "#5B8B90", "#7AA78B", "#BEBFA1", "#BDA386", "#A78A64", "#965F25", "#7791B4", "#4B5D75", "#847073",
					"#513C3C" },
			{ "#F8E7BF", "#FFDBC8", "#F7CD77", "#BAEEE1", "#72DDBD", "#FFDAE0", "#FFA9A5", "#DDE7FB", "#BCCDFA",
					"#769CF6" },
			{ "#ACD2F4", "#4285F4", "#2B5190", "#17204C", "#FEE99E", "#FFCC4D", "#92C4D0", "#44BCB2", "#366B73",
					"#3B5374" },
			{ "#F8E7BF", "#C4D8F4", "#74A6EC", "#97D8C3", "#96E0EC", "#3BB5BC", "#378D92", "#42A084", "#2F7461",
					"#265953" } };

	/**
	 * These labels are resolved once when the class initialises, not on each call.
	 */
	private static String[] ganttDefaultColorName = { ResourceUtil.getString("sys-modeling-base:Gantt.classic.color"),
			ResourceUtil.getString("sys-modeling-base:Gantt.mighty.sand.sea"),
			ResourceUtil.getString("sys-modeling-base:Gantt.quiet.elegant"),
			ResourceUtil.getString("sys-modeling-base:Gantt.sweet.words"),
			ResourceUtil.getString("sys-modeling-base:Gantt.inclusive.all.rivers"),
			ResourceUtil.getString("sys-modeling-base:Gantt.Tree.lined") };

	/***
	 * 返回甘特图默认的颜色方案
	 * 
	 * @return
	 */
	public static JSONArray getGanttDefaultColorList() {
		if (colorData != null) {
			return colorData;
		}

		JSONArray colorDataObj = new JSONArray();
		JSONObject colorObj = null;
		JSONArray colorList = null;
		// The loop runs over the names array, so a scheme without a label would never be emitted.
		// Both arrays currently hold six entries.
		for (int i = 0; i < ganttDefaultColorName.length; i++) {
			colorObj = new JSONObject();
			// Ids are one-based: i = 0 gives id 1, whose colour list starts with #4285F4.
			colorObj.put("id", i + 1);
			colorObj.put("name", ganttDefaultColorName[i]);
			colorList = JSONArray.fromObject(ganttDefaultColorValue[i]);
			colorObj.put("colorList", colorList);
			colorDataObj.add(colorObj);
		}
		colorData = colorDataObj;
		return colorData;
	}
}
