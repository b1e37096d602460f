/*
 * Holds the shared state for building one HQL query over a modeling app's main model: model
 * identity and dictionary, paging, sort order, auth-check options and several lists of where
 * fragments. Subclasses supply buildHql, and helpers fill the fragment lists through the append
 * methods and setters. toWhereBlock then joins those fragments onto the where block of hqlInfo.
 * Request-backed constructors let initPageFormRequest and initOrderFormRequest read paging and
 * sorting from request parameters, and setPageParam pushes the page values into hqlInfo.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public abstract class ModelingHqlBaseContext extends RequestContext {
    private String fdAppModelId;// 模型ID
    private String fdMainModelName;// 主模型名称
    private String xformTableName;// 主模型表名
    private ModelingAppModel fdModel;// 模型
    private SysDictModel dictModel;// 字典模型

    private ModelingAppListviewBase listviewModel; // 当前适用模型的listview

    public abstract HQLInfo buildHql() throws Exception;

    public ModelingAppListviewBase getListviewModel() {
        return listviewModel;
    }

    public void setListviewModel(ModelingAppListviewBase listviewModel) {
        this.listviewModel = listviewModel;
    }

    /**
     * Starts as an empty HQLInfo. setPageParam writes into whichever instance is current, so
     * replacing it through setHqlInfo afterwards drops those page values.
     */
    private HQLInfo hqlInfo = new HQLInfo();

    private String whereType;// 查询条件的类型 如 where(fdCategory='1' and fdType='2') 对应 and
								// 为后台配置查询住传入sql
    private String inWhereType;// 查询条件的类型

    private List<ModelingWhereEntry> whereEntryList = new ArrayList<ModelingWhereEntry>();// 配置后台
    private List<ModelingWhereEntry> dyWhereEntryList = new ArrayList<ModelingWhereEntry>();// 请求which参数
    private List<ModelingHqlBaseContext> hqlBaseContextList = new ArrayList<ModelingHqlBaseContext>();// hql语句块
    /**
     * Static where fragments, which toWhereBlock joins with the connector derived from whereType.
     */
    private List<String> whereTemps = new ArrayList<String>();

    /**
     * These fragments are joined with the connector derived from inWhereType.
     */
    private List<String> inWhereTemps = new ArrayList<String>();// where 语句块
    private List<String> dyWhereTemps = new ArrayList<String>();// 输入参数条件 语句块
    private List<String> limitTemps = new ArrayList<String>();// 权限过滤语句块 比如，public等等
    private List<String> joinTemps = new ArrayList<String>();// join语句块

    /**
     * Snapshot of hqlInfo's where block taken by setHqlInfo. toWhereBlock reads hqlInfo directly,
     * not this field.
     */
    private String hqlWhereBlock;
    /** 排序 */
    private Map<String, String> orderMap = new LinkedHashMap<String, String>();
    /**
     * Snapshot of hqlInfo's order-by string taken by setHqlInfo.
     */
    private String hqlOrderBlock;

    /** 页码 */
    private Integer pageNo;
    /** 页面条数 */
    private Integer rowSize;

    /**
     * Auth-check options keyed by check type; closeAuthCheck adds its entry here.
     */
    private Map<Enum<SysAuthConstant.CheckType>, Object> checkParams = new HashMap<Enum<SysAuthConstant.CheckType>, Object>();

    private boolean forTree = false;

    private String contextSource;

	private IBaseService baseService;

	private String groupLinkWhereType;

	private String sqlWhereBlock;

	private String sqlWhereType;

	private List<ModelingWhereEntry> sqlEntryList = new ArrayList<ModelingWhereEntry>();

	public IBaseService getBaseService() {
		return baseService;
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	public String getGroupLinkWhereType() {
		return groupLinkWhereType;
	}

	public void setGroupLinkWhereType(String groupLinkWhereType) {
		this.groupLinkWhereType = groupLinkWhereType;
	}

	public String getSqlWhereBlock() {
		return sqlWhereBlock;
	}

	public void setSqlWhereBlock(String sqlWhereBlock) {
		this.sqlWhereBlock = sqlWhereBlock;
	}

	public String getSqlWhereType() {
		// A null or empty type is reported as "0", so callers comparing against the SQL where-type
		// constants never see null.
		if (StringUtil.isNull(sqlWhereType)) {
			return "0";
		}
		return sqlWhereType;
	}

	public List<ModelingWhereEntry> getSqlEntryList() {
		return sqlEntryList;
	}

	public void setSqlWhereType(String sqlWhereType) {
		this.sqlWhereType = sqlWhereType;
	}

    /**
     * Leaves the model fields and dictModel null, so initXformTableName cannot run until
     * setDictModel supplies a dictionary.
     */
    public ModelingHqlBaseContext() {
    }

    public ModelingHqlBaseContext(HttpServletRequest request) {
        super(request);
    }

    /**
     * The dictionary lookup must finish before initXformTableName, which reads dictModel. The cast
     * requires the lookup to return a SysDictExtendModel, otherwise it throws ClassCastException.
     */
    public ModelingHqlBaseContext(ModelingAppModel fdModel) {
        this.fdAppModelId = fdModel.getFdId();
        this.fdMainModelName = fdModel.getFdMainModelName();
        this.fdModel = fdModel;
        SysDictExtendModel dict = (SysDictExtendModel) ModelingAppListviewDictUtil.getSysDictModel(fdMainModelName, fdAppModelId);
        dictModel = dict;
        initXformTableName();
    }

    public ModelingHqlBaseContext(HttpServletRequest request, ModelingAppModel fdModel) {
        super(request);
        this.fdAppModelId = fdModel.getFdId();
        this.fdMainModelName = fdModel.getFdMainModelName();
        this.fdModel = fdModel;
        SysDictExtendModel dict = (SysDictExtendModel) ModelingAppListviewDictUtil.getSysDictModel(fdMainModelName, fdAppModelId);
        dictModel = dict;
        initXformTableName();
    }

    /**
     * Resolves the table from the main model name alone, independent of xformTableName.
     */
    public String getTableName() {
        return ModelUtil.getModelTableName(fdMainModelName);
    }

    /**
     * 初始化主表表名
     */
    public String initXformTableName() {
        // Requires dictModel to be a non-null SysDictExtendModel whose entity name contains an
        // underscore. Without an underscore, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        SysDictExtendModel sysDictModel = (SysDictExtendModel) dictModel;
        String xformTableName = sysDictModel.getEntityName();
        // Keeps the last underscore and everything after it; for example, an entity name "x_y_z"
        // yields "_z".
        xformTableName = xformTableName.substring(xformTableName.lastIndexOf("_"));
        this.xformTableName = xformTableName;
        return xformTableName;
    }

    public String getFdAppModelId() {
        return fdAppModelId;
    }

    public void setFdAppModelId(String fdAppModelId) {
        this.fdAppModelId = fdAppModelId;
    }

    public String getFdMainModelName() {
        return fdMainModelName;
    }

    public void setFdMainModelName(String fdMainModelName) {
        this.fdMainModelName = fdMainModelName;
    }

    public String getXformTableName() {
        return xformTableName;
    }

    public void setXformTableName(String xformTableName) {
        this.xformTableName = xformTableName;
    }

    public ModelingAppModel getFdModel() {
        return fdModel;
    }

    public void setFdModel(ModelingAppModel fdModel) {
        this.fdModel = fdModel;
    }

    public SysDictModel getDictModel() {
        return dictModel;
    }

    public void setDictModel(SysDictModel dictModel) {
        this.dictModel = dictModel;
    }

    public Integer getPageNo() {
        // An unset page number or row size reads as 0.
        return pageNo == null ? 0 : pageNo;
    }

    public Integer getRowSize() {
        return rowSize == null ? 0 : rowSize;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setRowSize(Integer rowSize) {
        this.rowSize = rowSize;
    }

    public Map<Enum<SysAuthConstant.CheckType>, Object> getCheckParams() {
        return checkParams;
    }

    public String getWhereType() {
        return whereType;
    }

    public void setWhereType(String whereType) {
        this.whereType = whereType;
    }

    public HQLInfo getHqlInfo() {
        return hqlInfo;
    }

    public void setHqlInfo(HQLInfo hqlInfo) {
        this.hqlInfo = hqlInfo;
        this.hqlOrderBlock = hqlInfo.getOrderBy();
        this.hqlWhereBlock = hqlInfo.getWhereBlock();
    }

    public String getHqlWhereBlock() {
        return hqlWhereBlock;
    }

    public void setHqlWhereBlock(String hqlWhereBlock) {
        this.hqlWhereBlock = hqlWhereBlock;
    }

    public String getHqlOrderBlock() {
        return hqlOrderBlock;
    }

    public void setHqlOrderBlock(String hqlOrderBlock) {
        this.hqlOrderBlock = hqlOrderBlock;
    }

    public Map<String, String> getOrderMap() {
        return orderMap;
    }

    public List<ModelingWhereEntry> getWhereEntryList() {
        return whereEntryList;
    }

    public List<ModelingWhereEntry> getDyWhereEntryList() {
        return dyWhereEntryList;
    }

    public boolean isForTree() {
        return forTree;
    }

    public void setForTree(boolean forTree) {
        this.forTree = forTree;
    }

    public String getContextSource() {
        return contextSource;
    }

    public void setContextSource(String contextSource) {
        this.contextSource = contextSource;
    }

    /**
     * Starts from page 0 and the system-wide row size, and overrides each only when its parameter
     * is all digits. For example, pageno=3 with no rowsize gives page 3 at the configured row
     * size.
     */
    public void initPageFormRequest() {
        String pagenoStr = getParameter("pageno");
        String rowsizeStr = getParameter("rowsize");
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (isNumeric(pagenoStr)) {
            pageno = Integer.parseInt(pagenoStr);
        }
        // A digit string beyond int range passes isNumeric but makes Integer.parseInt throw
        // NumberFormatException.
        if (isNumeric(rowsizeStr)) {
            rowsize = Integer.parseInt(rowsizeStr);
        }
        this.setPageParam(pageno, rowsize);
    }

    /**
     * 设置分页参数
     * 
     * @param pageNo
     * @param rowSize
     */
    public void setPageParam(Integer pageNo, Integer rowSize) {
        // Stores the raw values, then pushes them through the getters so hqlInfo receives 0 rather
        // than null.
        this.pageNo = pageNo;
        this.rowSize = rowSize;
        hqlInfo.setPageNo(this.getPageNo());
        hqlInfo.setRowSize(this.getRowSize());
    }

    public void initOrderFormRequest() {
        // Sorting is taken from the request only when sortChange is exactly "true"; otherwise
        // orderMap is left untouched.
        String sortChange = getParameter("sortChange");
        if ("true".equals(sortChange)) {
            String orderBy = getParameter("orderby");
            // The column must be a dotted identifier path. Anything else leaves orderMap unchanged
            // instead of reaching the order-by clause.
            if (StringUtil.isNull(orderBy) || !isPropertyPath(orderBy.trim())) {
                return;
            }
            String ordertype = getParameter("ordertype");
            boolean isReserve = false;
            // "down" in any letter case gives desc; any other or missing ordertype gives asc.
            if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
                isReserve = true;
            }
            ordertype = isReserve ? "desc" : "asc";
            // orderMap keeps insertion order, so sorting again on the same path overwrites its
            // direction but keeps its original position.
            orderMap.put(orderBy.trim(), ordertype.trim());
        }
    }

    private static boolean isPropertyPath(String path) {
        // The -1 limit keeps trailing empty parts, so "a.", ".a" and "a..b" all fail. "fdName" and
        // "docCreator.fdName" pass, while "1a" and "a b" do not.
        for (String part : path.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 关闭默认权限校验
     */
    public void closeAuthCheck() {
        // Stores SYS_NONE under the AuthCheck key, replacing any earlier value for that key.
        getCheckParams().put(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
    }

    public void appendWhereTemp(Object temp, boolean isDynamic) {
        // Null fragments are skipped. Others are stored as their toString, with dynamic ones kept
        // apart from static ones.
        if (temp == null) {
            return;
        }
        if (isDynamic) {
            dyWhereTemps.add(temp.toString());
        } else {
            whereTemps.add(temp.toString());
        }
    }

    public void appendLimitTemp(String temp) {
        // Fragments that StringUtil.isNull rejects are dropped.
        if (StringUtil.isNull(temp)) {
            return;
        }
        limitTemps.add(temp);
    }

    public void appendJoinTemp(String temp) {
        if (StringUtil.isNull(temp)) {
            return;
        }
        joinTemps.add(temp);
    }

    public List<String> getJoinTemps() {
        return joinTemps;
    }

    public String toWhereBlock() {
        // The base condition comes from hqlInfo, falling back to " 1=1 " so the appended groups
        // always follow an existing condition.
        String where = hqlInfo.getWhereBlock();
        if (StringUtil.isNull(where)) {
            where = " 1=1 ";
        }
        where += " ";

        String joiner = whereType;
        // The group connector becomes LINK_AND when whereType equals WHERE_TYPE_AND, is null or
        // empty, or trims to LINK_AND; any other value selects LINK_OR.
        if (ModelingHQLConstant.WHERE_TYPE_AND.equals(joiner) || StringUtil.isNull(joiner) || ModelingHQLConstant.LINK_AND.equals(joiner.trim())) {
            joiner = ModelingHQLConstant.LINK_AND;
        } else {
            joiner = ModelingHQLConstant.LINK_OR;
        }

        String link = inWhereType;
        // The same rule applied to inWhereType decides how inWhereTemps are joined.
        if (ModelingHQLConstant.WHERE_TYPE_AND.equals(link) || StringUtil.isNull(link) || ModelingHQLConstant.LINK_AND.equals(link.trim())) {
            link = ModelingHQLConstant.LINK_AND;
        } else {
            link = ModelingHQLConstant.LINK_OR;
        }

        // Limit and dynamic fragments are always joined with LINK_AND, while static and inner
        // fragments follow their configured connector. Each group is then appended with LINK_AND
        // in fixed order: static, limit, dynamic, inner.
        String w1 = linkTmp(whereTemps, joiner);
        String w2 = linkTmp(limitTemps, ModelingHQLConstant.LINK_AND);
        String w3 = linkTmp(dyWhereTemps, ModelingHQLConstant.LINK_AND);
        String w4 = linkTmp(inWhereTemps, link);

        where = StringUtil.linkString(where, ModelingHQLConstant.LINK_AND, w1);
        where = StringUtil.linkString(where, ModelingHQLConstant.LINK_AND, w2);
        where = StringUtil.linkString(where, ModelingHQLConstant.LINK_AND, w3);
        where = StringUtil.linkString(where, ModelingHQLConstant.LINK_AND, w4);

        return where;
    }

    private String linkTmp(List<String> temps, String jonier) {
        // Returns null for an empty list, otherwise wraps the fragments in parentheses. For
        // example, ["a=1","b=2"] with connector J gives " ( a=1 J b=2) ".
        if (ArrayUtil.isEmpty(temps)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" (");
        for (int i = 0; i < temps.size(); i++) {
            sb.append(" ").append(temps.get(i));
            if (i < temps.size() - 1) {
                sb.append(" ").append(jonier);
            }
        }
        sb.append(") ");
        return sb.toString();
    }

    public static boolean isNumeric(String str) {
        if (StringUtil.isNull(str)) {
            return false;
        }
        // Matches digits only, so "12" passes and "-1" or "1.5" fail. Values that
        // StringUtil.isNull rejects return false before the pattern runs.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public String getInWhereType() {
        return inWhereType;
    }

    public void setInWhereType(String inWhereType) {
        this.inWhereType = inWhereType;
    }

    public List<String> getInWhereTemps() {
        return inWhereTemps;
    }

    public void setInWhereTemps(List<String> inWhereTemps) {
        this.inWhereTemps = inWhereTemps;
    }

	public List<ModelingHqlBaseContext> getHqlBaseContextList() {
		return hqlBaseContextList;
	}

	public void setHqlBaseContextList(
			List<ModelingHqlBaseContext> hqlBaseContextList) {
		this.hqlBaseContextList = hqlBaseContextList;
	}

	public List<String> getWhereTemps() {
		return whereTemps;
	}

	public void setWhereTemps(List<String> whereTemps) {
		this.whereTemps = whereTemps;
	}

	public List<String> getDyWhereTemps() {
		return dyWhereTemps;
	}

	public void setDyWhereTemps(List<String> dyWhereTemps) {
		this.dyWhereTemps = dyWhereTemps;
	}

	public List<String> getLimitTemps() {
		return limitTemps;
	}

	public void setLimitTemps(List<String> limitTemps) {
		this.limitTemps = limitTemps;
	}
    
}
