/*
 * Supplies the handover module with the lbpm authorizations on one person attribute that are in
 * force at the current time. search counts the active records whose attribute points at the
 * handed-over org, and detail pages them. A title search in detail is matched against the labels
 * of the authorize-type enumeration and turned into fdAuthorizeType conditions. isIgnore decides
 * which records the execution step skips, and getSubject names each record by its authorize-type
 * label.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.handover;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.config.item.ItemDetailPage;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmAuthorizeItemHandler extends AbstractItemHandler {

    public LbpmAuthorizeItemHandler(String fdAttribute) {
        super(fdAttribute);
    }

    /**
     * Skips only the fdAuthorizedPerson item, only when a target org exists with a type other than
     * 8, and only while the authorization is running. Any other item, or a null target, is never
     * skipped.
     */
    @Override
    protected boolean isIgnore(HandoverExecuteContext context, IBaseModel model) {

        String property = context.getItem();
        SysOrgElement toOrg = context.getTo();
        if (!"fdAuthorizedPerson".equals(property)) {
            return false;
        }
        if (toOrg == null || toOrg.getFdOrgType().equals(8)) {
            return false;
        }
        LbpmAuthorize lbpmAuthorize = (LbpmAuthorize) model;
        long curr = System.currentTimeMillis();
        // The bounds are exclusive: a record whose start time equals the current millisecond is
        // not skipped.
        if (lbpmAuthorize.getFdStartTime().getTime() < curr && curr < lbpmAuthorize.getFdEndTime().getTime()) {
            return true;
        }
        return false;
    }

    @Override
    public String getSubject(IBaseModel model) throws Exception {
        return getAuthorizeType(((LbpmAuthorize) model));
    }

    /**
     * Looks up the enumeration label for the numeric type. A null type, or any exception from the
     * lookup, gives "" instead of failing the caller.
     */
    private String getAuthorizeType(LbpmAuthorize historyIface) {

        Long authorizeType = historyIface.getFdAuthorizeType();
        if (authorizeType != null) {
            try {
                return EnumerationTypeUtil.getColumnEnumsLabel("lbpmAuthorize_authorizeType", authorizeType + "");
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Runs a count query, which the base service is expected to return as a one-element list. The
     * first element is parsed through its string form into the context total.
     */
    @Override
    public void search(HandoverSearchContext context) throws Exception {

        String property = getFdAttribute();
        String moduleName = context.getModule();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setGetCount(true);
        hqlInfo.setGettingCount(true);
        hqlInfo.setModelName(moduleName);
        // Uses the same "active now" window as detail: fdStartTime before now and fdEndTime after
        // now, both exclusive.
        hqlInfo.setWhereBlock(property + ".fdId = :userId and fdStartTime < :currentTime and fdEndTime > :currentTime");
        hqlInfo.setParameter("userId", context.getHandoverOrg().getFdId());
        hqlInfo.setParameter("currentTime", new Date());
        List<Long> list = this.getBaseService().findList(hqlInfo);
        context.setTotal(Long.valueOf(list.get(0).toString()));
    }

    @Override
    public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId, String toOrgId, String moduleName, String item, RequestContext requestContext) throws Exception {

        StringBuffer whereBlock = new StringBuffer();
        hqlInfo.setModelName(moduleName);
        // The trailing space lets the "and ..." clauses below be appended directly.
        whereBlock.append(item + ".fdId = :userId and fdStartTime < :currentTime and fdEndTime > :currentTime ");
        hqlInfo.setParameter("userId", fromOrgId);
        hqlInfo.setParameter("currentTime", new Date());
        String titleSearchText = requestContext.getParameter("q.docSubject");
        if (StringUtil.isNotNull(titleSearchText)) {
            titleSearchText = titleSearchText.trim();
            // The search text is trimmed and compared case-insensitively as a substring of each
            // type label.
            List<String> authorizeTypeList = getAuthorizeTypeValuesBySearchKey(titleSearchText);

            if(authorizeTypeList.size() > 0){
                // Several matching types become an OR group with indexed parameters. For example,
                // matches with values 1 and 2 give "and ( fdAuthorizeType = :fdAuthorizeType0 or
                // fdAuthorizeType = :fdAuthorizeType1 )".
                if(authorizeTypeList.size() != 1){
                    whereBlock.append("and ( ");
                    for(int i=0;i<authorizeTypeList.size();i++){
                        whereBlock.append(i == 0?"":" or ");
                        whereBlock.append("fdAuthorizeType = :fdAuthorizeType"+i);
                        // Enumeration values are parsed with Long.valueOf, so each must be a
                        // numeric string, or a NumberFormatException is thrown.
                        hqlInfo.setParameter("fdAuthorizeType"+i, Long.valueOf(authorizeTypeList.get(i)));
                    }
                    whereBlock.append(" )");
                }else{
                    whereBlock.append("and fdAuthorizeType = :fdAuthorizeType ");
                    hqlInfo.setParameter("fdAuthorizeType", Long.valueOf(authorizeTypeList.get(0)));
                }
            }else{
                // If the text matches no type label, an always-false condition makes the page
                // empty rather than unfiltered.
                whereBlock.append(" and 1!=1 ");
            }
        }
        hqlInfo.setWhereBlock(whereBlock.toString());

        // The caller's hqlInfo carries the paging settings; only the model name, parameters and
        // where block are set here.
        Page page = this.getBaseService().findPage(hqlInfo);
        ItemDetailPage detailPage = new ItemDetailPage(page);
        List<?> models = page.getList();
        LbpmAuthorize lbpmAuthorize = null;
        for (Object obj : models) {
            lbpmAuthorize = (LbpmAuthorize) obj;

            // 详情中的一条记录
            ItemDetailPage.ItemDetail itemDetail = detailPage.addDetail(lbpmAuthorize.getFdId(), getAuthorizeType(lbpmAuthorize),
                    "/sys/lbpmext/authorize/lbpm_authorize/lbpmAuthorize.do?method=view&fdId=" + lbpmAuthorize.getFdId());
            itemDetail.addItem(ResourceUtil.getString("sys-lbpmext-authorize:lbpmAuthorize.fdStartTime"),
                    DateUtil.convertDateToString(lbpmAuthorize.getFdStartTime(), DateUtil.PATTERN_DATE));
            itemDetail.addItem(ResourceUtil.getString("sys-lbpmext-authorize:lbpmAuthorize.fdEndTime"),
                    DateUtil.convertDateToString(lbpmAuthorize.getFdEndTime(), DateUtil.PATTERN_DATE));
        }
        return detailPage;
    }

    /**
     * Returns the values, not the labels, of every authorize-type entry whose label contains the
     * key. It returns an empty list when none match.
     */
    private List<String> getAuthorizeTypeValuesBySearchKey(String searchKey) throws Exception {
        List<String> valueList = new ArrayList<>();
        List list = EnumerationTypeUtil.getColumnEnumsByType("lbpmAuthorize_authorizeType");
        for (int j = 0; j < list.size(); j++) {
            ValueLabel item = (ValueLabel) list.get(j);
            if (item.getLabel().toLowerCase().indexOf(searchKey.toLowerCase()) > -1) {
                valueList.add(item.getValue());
            }
        }
        return valueList;
    }

}
