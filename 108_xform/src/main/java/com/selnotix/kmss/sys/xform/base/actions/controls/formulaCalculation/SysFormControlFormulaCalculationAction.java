/*
 * Turns whatever the formula-calculation service returns into a JSON array of fdId/fdName entries
 * for the browser. getDataJSON builds a RequestContext from the request and asks the lazily
 * fetched parser service for data. It then hands that data to formatInfo together with a shared
 * map, list and output array. formatInfo walks the value recursively, flattening lists element by
 * element. Each scalar, date, model or qualifying map adds its entry to the single jsonArray,
 * which is finally printed to the response.
 */
package com.selnotix.kmss.sys.xform.base.actions.controls.formulaCalculation;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.xform.base.service.controls.formulaCalculation.formulaParser.FormulaCalculationParserService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 字段服务
 *
 */
public class SysFormControlFormulaCalculationAction extends BaseAction {
	/**
	 * Filled lazily by getForMulaCalculationService and null until then, so callers should go
	 * through the getter.
	 */
	private FormulaCalculationParserService forMulaCalculationService;

	public FormulaCalculationParserService getForMulaCalculationService() {
		if (forMulaCalculationService == null) {
			// Looked up from the bean container by name the first time it is needed, then reused.
			forMulaCalculationService = (FormulaCalculationParserService) getBean(
					"forMulaCalculationService");
		}
		return forMulaCalculationService;
	}

	/**
	 * 获取返回数据，并以JSON数组形式输出
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getDataJSON(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Both encodings are set before the request parameters are read and before the writer is
		// obtained, so parameters and the JSON output are handled as UTF-8.
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		RequestContext requestContext = new RequestContext(request);
		Object data = getForMulaCalculationService()
				.getDataJSON(requestContext);

		HashMap<String, Object> hashMap = new HashMap<>();
		ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
		JSONArray jsonArray = new JSONArray();

		// The three containers start empty; formatInfo fills and returns jsonArray itself, so
		// returnData is that same array object.
		JSONArray returnData = formatInfo(data, hashMap, arrayList, jsonArray);

		response.getWriter().print(returnData);
		// Returning null means no forward: the JSON already written is the whole response.
		return null;
	}

	/**
	 * 分析data，并将分析完成数据赋值到参数jsonArray，并返回该值
	 *
	 * @param data
	 * @param hashMap
	 * @param arrayList
	 * @param jsonArray
	 * @return
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	public JSONArray formatInfo(Object data, HashMap<String, Object> hashMap,
			ArrayList<Map<String, Object>> arrayList, JSONArray jsonArray)
			throws IOException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// Each call starts a fresh list, so the addAll calls below add only this call's entry; the
		// list passed in is not read.
		arrayList = new ArrayList<>();
		if (data == null || (data instanceof String &&
				StringUtil.isNull((String) data))) {
			// Null, a blank string, "[]" and an empty list all add nothing, so at top level they
			// yield an empty array.
			jsonArray.addAll(arrayList);
		} else if (data instanceof String && "[]".equals(data)) {
			jsonArray.addAll(arrayList);
		} else if (data instanceof List && ((List) data).size() == 0) {
			jsonArray.addAll(arrayList);
		} else if (data instanceof List) {
			List list = (List) data;
			// Recursion flattens nested lists, and every element appends to the same jsonArray, so
			// [a, [b, c]] yields three entries in that order.
			for (Object obj : list) {
				formatInfo(obj, hashMap, arrayList, jsonArray);
			}
		} else if (data instanceof Map) {
			// 若数据对象本身即为map时，则直接将值放入即可
			HashMap map = (HashMap) data;
			// Maps lacking either key are dropped without adding anything.
			if (map.containsKey("fdId") && map.containsKey("fdName")) {
				arrayList.add(map);
				jsonArray.addAll(arrayList);
			}
		} else if (data instanceof BaseModel) {
			// A property that cannot be read just leaves its key out, so an entry may lack fdId or
			// fdName.
			if (PropertyUtils.isReadable(data, "fdId")) {
				hashMap.put("fdId", PropertyUtils.getProperty(data, "fdId"));
			}
			if (PropertyUtils.isReadable(data, "fdName")) {
				hashMap.put("fdName", PropertyUtils.getProperty(data, "fdName"));
			}
			arrayList.add(hashMap);
			jsonArray.addAll(arrayList);
		} else if (data instanceof Date) {
			// A date is formatted as date-time text, which then serves as both id and name.
			String dateStr = DateUtil.convertDateToString((Date) data,
					DateUtil.PATTERN_DATETIME);
			hashMap.put("fdId", dateStr);
			hashMap.put("fdName", dateStr);
			arrayList.add(hashMap);
			jsonArray.addAll(arrayList);
		} else if (data instanceof String) {
			// Matches text shaped like a map's toString: "{id=a1, name=Foo}" gives fdId "a1" and
			// fdName "Foo". Because \S+ forbids spaces, "{id=a1, name=Foo Bar}" does not match,
			// and the whole string becomes both fields.
			Pattern p = Pattern
					.compile("^\\{id=(\\S+),\\s*name=(\\S+)\\}$");
			Matcher m = p.matcher((String) data);
			if (m.find()) {
				hashMap.put("fdId", m.group(1));
				hashMap.put("fdName", m.group(2));
			} else {
				hashMap.put("fdId", data);
				hashMap.put("fdName", data);
			}
			arrayList.add(hashMap);
			jsonArray.addAll(arrayList);
		} else if (data instanceof Number || data instanceof Boolean
				|| data instanceof Character) {
			// 数字、布尔、字符直接作为id和名称
			hashMap.put("fdId", data);
			hashMap.put("fdName", data);
			arrayList.add(hashMap);
			jsonArray.addAll(arrayList);
		}
		// Values of any type not listed above add nothing to the array.
		return jsonArray;
	}
}
