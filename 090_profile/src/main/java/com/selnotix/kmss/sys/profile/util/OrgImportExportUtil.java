/*
 * Supplies helpers for importing and exporting the organization. It gives the field groups an
 * export offers and the field names in each group for department or person templates. It also
 * encodes download file names by browser type.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 组织导入导出工具类
 *
 */
public class OrgImportExportUtil {

	/**
	 * Import type codes for getTemplateFields. Any value other than IMPORT_TYPE_DEPT is treated as
	 * a person import.
	 */
	public static final int IMPORT_TYPE_DEPT = 1;
	public static final int IMPORT_TYPE_PERSON = 2;

	/**
	 * 获取导出分组
	 * @return
	 */
    public static String[] fieldGroup() {
    	// 开启三员管理时系统管理员不允许导出 上下级，关联岗位字段
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()) {
			// A system admin under three-role admin mode gets no "job" group, so superior and post
			// fields are left out of the export.
			return new String[] {"base", "lang", "identity", "other"};
		} else {
			return new String[] {"base", "lang", "job", "identity", "other"};
		}
	}

	public static String encodeFileName(HttpServletRequest request, String oldFileName)
			throws UnsupportedEncodingException {
		String resultFileName = null;
		//获取浏览器的类型 取值范围为 Chrome、Firefox、MSIE、TRIDENT、Safari、EDGE
		String userAgent = request.getHeader("User-Agent").toUpperCase();
		//ie七、八、九及 TRIDENT 内核的 今日头条、猎豹、搜狗浏览器走这个逻辑
		if (userAgent.indexOf("MSIE") > -1 ||
				userAgent.indexOf("TRIDENT") > -1 || userAgent.indexOf("EDGE") > -1) {
			// Works like the login template encoder without the extra step. IE, Trident and Edge
			// get URL encoding with "%20" for spaces, and other browsers get the UTF-8 bytes
			// reread as ISO-8859-1.
			resultFileName = URLEncoder.encode(oldFileName, "UTF-8");
			//URLEncoder.encode()方法会把' '编码成'+' 替换为%20避免出现乱码
			resultFileName = resultFileName.replace("+", "%20");
		}
		//firefox、chrome、safari等并非ie内核的浏览器走这个逻辑
		else {
			resultFileName = new String(oldFileName.getBytes("UTF-8"), "ISO8859-1");
		}
		return resultFileName;
	}

	public static Map<String, String[]> getTemplateFields(int type) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		if (type == IMPORT_TYPE_DEPT) {
			// 导入组织架构方法的返回字段（导入组织提示信息，仅用于附加解释，不允许国际化）
			// 基础信息
			map.put("base", new String[] { "fdOrgName", "fdDeptName"});
			// 其他信息
			map.put("other", new String[] {"fdNo", "fdOrder", "fdOrgEmail", "fdKeyword", "fdMemo", "hbmThisLeader", "hbmSuperLeader",
							"authElementAdmins" });
		} else {
			// 导入人员方法的返回字段（导入人员提示信息，仅用于附加解释，不允许国际化）
			// 基础信息
			map.put("base", new String[] { "fdLoginName", "fdName",
					"fdPassword", "fdSex" });
			// 部门岗位
			map.put("job", new String[] { "fdParent", "fdStaffingLevel", "fdPosts"});
			// 身份信息
			map.put("identity", new String[] { "fdWorkPhone",
					"fdMobileNo", "fdEmail" });
			// 其他信息
			map.put("other", new String[] { "fdNickName", "fdNo", "fdOrder",
					"fdShortNo", "fdWechatNo", "fdRtxNo", "fdCardNo", "fdKeyword", "fdMemo", "fdHiredate"
					});
		}
		// The "lang" group lists each supported language except the official one. Supported CN and
		// US with official CN gives ["US"]. With language support off there is no "lang" group.
		if (SysLangUtil.isLangEnabled()) {
			Map<String, String> langMaps = SysLangUtil.getSupportedLangs();
			String officialLang = SysLangUtil.getOfficialLang();
			List<String> langs = new ArrayList<String>();
			for (String key : langMaps.keySet()) {
				if (!officialLang.equals(key)) {
					langs.add(key);
				}
			}
			map.put("lang", langs.toArray(new String[0]));
			return map;
		}

		return map;
	}

}
