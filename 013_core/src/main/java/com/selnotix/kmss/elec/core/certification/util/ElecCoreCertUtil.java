/*
 * Static helpers that read certificate bindings (ElecCoreCertBind rows keyed by a model id and
 * model name) and load the bound certificates through the certification management service. Each
 * lookup builds an HQLInfo with named parameters and hands it to the bind service.
 * getCertListByModel first collects the distinct cert ids, then loads the certificates in a single
 * query. getWillBeInvalidCertData groups bindings by cert id and keeps the certificates whose end
 * time falls within the next month. It returns up to five JSON summaries, each with a binding
 * count and a title built by replaceVarString. Both services are looked up once in the static
 * initializer and shared by every call.
 */
package com.selnotix.kmss.elec.core.certification.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.certification.ICertificationManagementService;
import com.selnotix.kmss.elec.core.certification.ICertificationModel;
import com.selnotix.kmss.elec.core.certification.model.ElecCoreCertBind;
import com.selnotix.kmss.elec.core.certification.service.IElecCoreCertBindService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ElecCoreCertUtil {

	private static IElecCoreCertBindService certBindService = null;
	private static ICertificationManagementService certService = null;

	static {
		certBindService = (IElecCoreCertBindService) SpringBeanUtil
				.getBean("elecCoreCertBindService");
		certService = ElecPlugin
				.getCertificationManagementService();
	}

	/**
	 * Returns true when at least one binding matches both the model id and the model name. A null
	 * or empty argument skips the query and yields false.
	 */
	public static boolean isHasCert(String fdModelId, String fdModelName)
			throws Exception {
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			IElecCoreCertBindService elecCoreCertBindService =
					(IElecCoreCertBindService) SpringBeanUtil
							.getBean(
									"elecCoreCertBindService");
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock(
					"elecCoreCertBind.fdModelId =:fdModelId and elecCoreCertBind.fdModelName =:fdModelName");
			hql.setParameter("fdModelId", fdModelId);
			hql.setParameter("fdModelName", fdModelName);

			ElecCoreCertBind elecCoreCertBinds =
					(ElecCoreCertBind) elecCoreCertBindService
							.findFirstOne(hql);
			if (elecCoreCertBinds != null) {
				return true;
			}

		}
		return false;
	}


	/**
	 * Matches bindings on model id alone, whatever their model name, and adds one cert id per
	 * binding in query order, so an id can repeat.
	 */
	public static List<String> getCertIdsByPersonId(String personId)
			throws Exception {
		List<String> certIds = new ArrayList<String>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId");
		hqlInfo.setParameter("modelId", personId);
		List<ElecCoreCertBind> certBinds = certBindService.findList(hqlInfo);
		for (ElecCoreCertBind bind : certBinds) {
			certIds.add(bind.getFdCertId());
		}
		return certIds;
	}

	public static JSONArray getWillBeInvalidCertData(String modelName) {
		// The window runs from now to the same moment one calendar month later. Both bounds are
		// fixed once, so every certificate is judged against the same window.
		Calendar monthLater = Calendar.getInstance();
		monthLater.add(Calendar.MONTH, 1);
		Date nowD = new Date();
		JSONArray rtn = new JSONArray();
		// Keyed by cert id, so several bindings to one certificate collapse into a single JSON
		// entry whose sealCount counts them.
		Map<String, JSONObject> certInfoMap = new HashMap<>();

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelName = :modelName");
		hqlInfo.setParameter("modelName", modelName);
		try {
			List<ElecCoreCertBind> certBinds = certBindService.findList(hqlInfo);
			for (ElecCoreCertBind bind : certBinds) {
				JSONObject certData = certInfoMap.get(bind.getFdCertId());
				if (certData == null) {
					certData = new JSONObject();
					if (certService != null) {
						ICertificationModel cert = (ICertificationModel) certService
								.findByPrimaryKey(bind.getFdCertId(), null, true);
						// A certificate enters the map only when it is found and is expiring.
						// Otherwise each later binding with the same id looks it up again.
						if (cert != null && willBeInvalid(cert, monthLater, nowD)) {
							certData.put("certId", bind.getFdCertId());
							certData.put("invalidTime",
									DateUtil.convertDateToString(cert.getFdEndTime(),
											"yyyy-MM-dd HH:mm:ss"));
							certData.put("sealCount", 1);
							certData.put("title", genCertTitle(cert));
							certInfoMap.put(bind.getFdCertId(), certData);
						}
					}
				} else {
					// The certificate has already been seen, so this is one more binding. For
					// example, three bindings to one expiring cert give sealCount 3.
					certData.put("sealCount", certData.getInt("sealCount") + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collection<JSONObject> values = certInfoMap.values();
		// Copies at most five entries. HashMap iteration order decides which five.
		for (JSONObject item : values) {
			if (rtn.size() == 5) {
				break;
			}
			rtn.add(item);
		}

		return rtn;
	}

	/**
	 * 替换指定模板字符串变量
	 * 
	 * <pre>
	 * 例如：
	 * 	String template = "ab${c},de${c}f" ;
	 * 	Map<String,String> variable = new LinkedHashMap<String,String>() ;
	 * 	variable.put("c" ,"=123=") ;
	 * 	System.out.println( replaceVarString(template ,variable) ) ; 
	 * 	结果：==》ab=123=,de=123=f
	 * </pre>
	 * 
	 * @param template  模板
	 * @param params    参数字典
	 * @return
	 */
	public static String replaceVarString(String template,
			Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		Matcher m = Pattern.compile("\\$\\{\\w+\\}")
				.matcher(template);
		while (m.find()) {
			String param = m.group();
			// Strips the leading "${" and the trailing "}" to get the key, so "${certName}" looks
			// up certName.
			String value = params.get(param.substring(2, param.length() - 1));
			// Absent or empty values become empty text. quoteReplacement stops a $ or \ inside a
			// value from being read as a group reference.
			m.appendReplacement(sb, StringUtil.isNull(value) ? "" : Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Fills the certName and certSN placeholders of the cert.title resource in the
	 * elec-core-certification bundle.
	 */
	private static String genCertTitle(ICertificationModel cert) {
		StringBuilder titleSB = new StringBuilder();
		HashMap<String, String> params = new HashMap<>();
		params.put("certName", cert.getFdName());
		params.put("certSN", cert.getFdSerialNumber());
		titleSB.append(replaceVarString(
				ResourceUtil.getString("cert.title", "elec-core-certification"),
				params));
		return titleSB.toString();
	}

	private static boolean willBeInvalid(ICertificationModel cert,
			Calendar monthLater, Date nowD) {

		// Both bounds are strict. With the window ending a month ahead, an end time 20 days away
		// qualifies; one already past, or 40 days away, does not.
		if (cert.getFdEndTime().getTime() < monthLater.getTimeInMillis()
				&& cert.getFdEndTime().getTime() > nowD.getTime()) {
			return true;
		}

		return false;
	}

	/**
	 * 根据印章使用模板实体获取印章集合
	 * 
	 * @param fdModelId 使用组织架构模板ID
	 * @param fdModelName 使用组织架构模板ModelName
	 * @return 印章列表
	 * @throws Exception
	 */
	public static List<ICertificationModel> getCertListByModel(String fdModelId,
			String fdModelName)
			throws Exception {
		// Stays empty when either argument is blank, when no cert ids are bound, or when no
		// management service is available.
		List<ICertificationModel> certList = new ArrayList<>();
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			List<String> certIds = getCertIdListByModel(fdModelId, fdModelName);
			ICertificationManagementService managementService = ElecPlugin
					.getCertificationManagementService();
			if (managementService != null && certIds != null
					&& !certIds.isEmpty()) {
				HQLInfo hqlInfo = new HQLInfo();
				// Loads all bound certificates in one query, using the distinct ids from
				// getCertIdListByModel.
				hqlInfo.setWhereBlock("elecCaInfo.fdId in (:certIds)");
				hqlInfo.setParameter("certIds", certIds);
				certList = managementService.findList(hqlInfo);
			}
		}

		return certList;
	}


	/**
	 * 根据印章使用模块实体获取印章集合
	 * 
	 * @param fdModelId
	 * @param fdModelName
	 * @return 印章Id列表
	 */
	@SuppressWarnings("unchecked")
	private static List<String> getCertIdListByModel(String fdModelId,
			String fdModelName)
			throws Exception {
		// The map only records ids already added, so the list holds each cert id once, in
		// first-seen order. Blank cert ids are skipped.
		Map<String, String> rtn = new HashMap<>();
		List<String> certIds = new ArrayList<String>();
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			IElecCoreCertBindService elecCoreCertBindService =
					(IElecCoreCertBindService) SpringBeanUtil
							.getBean(
									"elecCoreCertBindService");
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock(
					"elecCoreCertBind.fdModelId =:fdModelId and elecCoreCertBind.fdModelName =:fdModelName");
			hql.setParameter("fdModelId", fdModelId);
			hql.setParameter("fdModelName", fdModelName);
			List<ElecCoreCertBind> elecCoreCertBinds =
					elecCoreCertBindService.findList(hql);
			if (elecCoreCertBinds != null
					&& elecCoreCertBinds.size() > 0) {
				for (ElecCoreCertBind bind : elecCoreCertBinds) {
					if (StringUtil.isNotNull(bind.getFdCertId()) && !rtn
							.containsKey(bind.getFdCertId())) {
						rtn.put(bind.getFdCertId(), "");
						certIds.add(bind.getFdCertId());
					}
				}
				return certIds;
			}
		}
		return certIds;
	}

}
