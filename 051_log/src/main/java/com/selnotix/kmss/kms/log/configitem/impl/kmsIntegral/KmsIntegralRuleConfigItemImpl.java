/*
 * Builds a JSON snapshot of integral-rule settings and later turns its placeholder keys back into
 * readable resource texts. getConfigContent builds the snapshot from submitted form values, and
 * initConfigContent builds it from stored KmsAppConfig rows and saves it once per module and item
 * key. In both, every JSON key and the special-app flag are tokens made from a key prefix, not
 * texts. internationalJsonContent replaces those tokens with the titles loaded at call time. Each
 * of these three calls init first, which rebuilds the shared instance maps, so those methods are
 * synchronized.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.spring.KmsLogSysConfigProxy;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;

public class KmsIntegralRuleConfigItemImpl implements IKmsLogSysConfigItem {

    /**
     * Suffixes joined to the prefix with "_" to make the special-app tokens, for example prefix P
     * gives "P_fdTrueSpecialApp".
     */
    public static final String fdSpecialApp = "fdSpecialApp";

    public static final String fdTrueSpecialApp = "fdTrueSpecialApp";

    public static final String fdFalseSpecialApp = "fdFalseSpecialApp";

    /**
     * Suffix for the download-attachment count token, which is built apart from the numbered
     * keyA/keyB/keyC tokens.
     */
    public static final String correctLogDownloadAttTitle = "correctLogDownloadAttTitle";

    /**
     * Title fields are filled by initResource from the kms-integral bundle and used as keys of
     * resValueMap; two titles with equal text share one entry, and the later token put for that
     * text wins.
     */
    private String fdDocCommentTitle = null;
    private String fdATitle = null;
    private String fdBTitle = null;
    private String fdCTitle = null;
    private String fdDTitle = null;
    private String fdETitle = null;
    /**
     * The order matters: index k pairs with the form field evaluationk, so A to E match
     * evaluation0 to evaluation4.
     */
    private String[] fdDocEvaluation = null;

    private String fdDocCommendTitle = null;
    private String fdDocATitle = null;
    private String fdDocBTitle = null;
    private String fdDocCTitle = null;
    /**
     * Index k pairs with the form field introducek, so A to C match introduce0 to introduce2.
     */
    private String[] fdDocCommend = null;

    private String correctTitle = null;
    private String correctReadTitle = null;
    private String correctEvaluationTitle = null;
    private String correctIntroduceTitle = null;
    private String correctDownloadAttTitle = null;

    private String fdAuthorCommentTitle = null;
    private String fdCoefficientTitle = null;
    private String fdAuthorNoTitle = null;
    /**
     * These two are fixed literals, not bundle texts, so their tokens always exist and frame the
     * author number in author keys.
     */
    private String fdAuthorTitle = null;

    private String fdSpecialPersonTitle = null;
    private String rootTitle = null;
    private String fdSpecialAppStr = null;
    private String fdTrueSpecialAppStr = null;
    private String fdFalseSpecialAppStr = null;


    /**
     * resKeyMap is the inverse of resValueMap (token to title); internationalJsonContent walks it
     * to swap tokens back into titles.
     */
    private Map<String, String> resKeyMap = null;
    private Map<String, String> resValueMap = null;

    /**
     * Reads every title again on each call, so the fields hold what the bundle returns when init
     * runs.
     */
    private void initResource(){
        fdDocCommentTitle = ResourceUtil.getString("kmsIntegralRule.fdDocComment", "kms-integral");

        fdATitle = ResourceUtil.getString("kmsIntegralRule.evaluationA", "kms-integral");
        fdBTitle = ResourceUtil.getString("kmsIntegralRule.evaluationB", "kms-integral");
        fdCTitle = ResourceUtil.getString("kmsIntegralRule.evaluationC", "kms-integral");
        fdDTitle = ResourceUtil.getString("kmsIntegralRule.evaluationD", "kms-integral");
        fdETitle = ResourceUtil.getString("kmsIntegralRule.evaluationE", "kms-integral");
        fdDocEvaluation = new String[]{fdATitle, fdBTitle, fdCTitle, fdDTitle, fdETitle};

        fdDocCommendTitle = ResourceUtil.getString("kmsIntegralRule.fdDocCommend", "kms-integral");
        fdDocATitle = ResourceUtil.getString("kmsIntegralRule.introductionA", "kms-integral");
        fdDocBTitle = ResourceUtil.getString("kmsIntegralRule.introductionB", "kms-integral");
        fdDocCTitle = ResourceUtil.getString("kmsIntegralRule.introductionC", "kms-integral");
        fdDocCommend = new String[]{fdDocATitle, fdDocBTitle, fdDocCTitle};

        correctTitle = ResourceUtil.getString("kmsIntegralRule.correct.title", "kms-integral");
        correctReadTitle = ResourceUtil.getString("kmsIntegralRule.correct.rule.read", "kms-integral");
        correctEvaluationTitle = ResourceUtil.getString("kmsIntegralRule.correct.rule.evaluation", "kms-integral");
        correctIntroduceTitle = ResourceUtil.getString("kmsIntegralRule.correct.rule.introduce", "kms-integral");
        correctDownloadAttTitle = ResourceUtil.getString("kmsIntegralRule.correct.rule.downloadAtt", "kms-integral");

        fdAuthorCommentTitle = ResourceUtil.getString("kmsIntegralRule.fdAuthorComment", "kms-integral");
        fdCoefficientTitle = ResourceUtil.getString("kmsIntegralRule.IntegralCoefficient", "kms-integral");
        fdAuthorNoTitle = "fdAuthorNoTitle";
        fdAuthorTitle = "fdAuthorTitle";

        fdSpecialPersonTitle = ResourceUtil.getString("kmsIntegralRule.specialPerson", "kms-integral");

        rootTitle = ResourceUtil.getString("module.kms.integral", "kms-integral");
        fdSpecialAppStr = ResourceUtil.getString("kmsIntegralRule.special.app", "kms-integral");
        fdTrueSpecialAppStr = ResourceUtil.getString("kmsIntegralRule.special.app.true", "kms-integral");
        fdFalseSpecialAppStr = ResourceUtil.getString("kmsIntegralRule.special.app.false", "kms-integral");
    }

    /**
     * Token scheme: the 19 names in nameArr get keyA1 to keyA9 for indexes 0 to 8, keyB1 to keyB9
     * for 9 to 17, and keyC1 for 18; with prefix P, fdAuthorNoTitle at index 16 becomes "P_keyB8"
     * and fdSpecialPersonTitle at 18 becomes "P_keyC1".
     */
    private String initResourceMap(String keyPrefix){
        //1.1 初始化map的key前缀
        if(StringUtil.isNull(keyPrefix)) {
            // A blank prefix is replaced by a generated ID, so a new snapshot gets tokens of its
            // own.
            keyPrefix = IDGenerator.generateID();
        }

        //1.2 初始化资源值map
        if(resValueMap == null){
            resValueMap = new ConcurrentHashMap<String, String>();
        }else{
            // The map is reused across calls; clearing drops tokens made with an earlier prefix.
            resValueMap.clear();
        }

        String[] nameArr = {
                fdDocCommentTitle, fdATitle, fdBTitle, fdCTitle, fdDTitle, fdETitle
                , fdDocCommendTitle, fdDocATitle, fdDocBTitle, fdDocCTitle
                , correctTitle, correctReadTitle, correctEvaluationTitle, correctIntroduceTitle
                , fdAuthorCommentTitle, fdCoefficientTitle, fdAuthorNoTitle, fdAuthorTitle
                , fdSpecialPersonTitle
        };

        // The root title gets its own "_rootKey" suffix rather than a numbered one.
        resValueMap.put(rootTitle, new StringBuilder(keyPrefix).append("_rootKey").toString());
        for(int m = 0; m < nameArr.length; m++){
            if(m < 9){
                resValueMap.put(nameArr[m], new StringBuilder(keyPrefix).append("_keyA").append(m + 1).toString());
            }else if(m < 18){
                resValueMap.put(nameArr[m], new StringBuilder(keyPrefix).append("_keyB").append(m - 8).toString());
            }else{
                resValueMap.put(nameArr[m], new StringBuilder(keyPrefix).append("_keyC").append(m - 17).toString());
            }
        }

        resValueMap.put(fdSpecialAppStr, new StringBuilder(keyPrefix).append("_").append(fdSpecialApp).toString());
        resValueMap.put(fdTrueSpecialAppStr, new StringBuilder(keyPrefix).append("_").append(fdTrueSpecialApp).toString());
        resValueMap.put(fdFalseSpecialAppStr, new StringBuilder(keyPrefix).append("_").append(fdFalseSpecialApp).toString());
        resValueMap.put(correctDownloadAttTitle, new StringBuilder(keyPrefix).append("_").append(correctLogDownloadAttTitle).toString());

        //1.3 初始化资源key map
        if(resKeyMap == null){
            resKeyMap = new ConcurrentHashMap<String, String>();
        }else{
            resKeyMap.clear();
        }

        // Built only after resValueMap is complete, so each token maps back to exactly one title.
        for (String key : resValueMap.keySet()) {
            resKeyMap.put(resValueMap.get(key), key);
        }
        // Returns the prefix actually used, which is the generated ID when the caller passed a
        // blank one.
        return keyPrefix;
    }

    private String init(String keyPrefix){
        initResource();
        return initResourceMap(keyPrefix);
    }

    @Override
    public synchronized String internationalJsonContent(IBaseService baseService, String dataId, String jsonContent)
            throws Exception {

        // dataId becomes the prefix, so tokens in jsonContent are matched only when dataId equals
        // the prefix the content was built with.
        init(dataId);

        // Author labels must be replaced before the general loop; otherwise the loop would first
        // turn the keyB8 and keyB9 pieces into the literals "fdAuthorNoTitle" and "fdAuthorTitle"
        // and the pattern would no longer match.
        jsonContent = updateFdAuthorTitle(jsonContent);
        for (String key : resKeyMap.keySet()) {
            // String.replaceAll treats each token as a regular expression and each title as a
            // replacement string, so "$" or "\" in a title is read as replacement syntax.
            jsonContent = jsonContent.replaceAll(key, resKeyMap.get(key));
        }
        return jsonContent;
    }

    /**
     * 将作者序号占位键替换为多语言的作者序号文本
     * @param jsonContent
     * @return
     */
    private String updateFdAuthorTitle(String jsonContent){
        // Blank content is returned untouched, with no resource lookup.
        if(StringUtils.isBlank(jsonContent)){
            return jsonContent;
        }
        String fdMultipleAuthorsNO = ResourceUtil.getString("kmsIntegralRule.MultipleAuthorsNO", "kms-integral");
        // i runs 1 to 15, the numbers written as m + 1 for the form fields authorRule0 to
        // authorRule14.
        for(int i = 1; i < 16; i++){
            // The "{0}" placeholder in the bundle text is replaced with the author number.
            String noStr = fdMultipleAuthorsNO.replace("{0}", String.valueOf(i));
            // With prefix P and i = 2 this matches "P_keyB82P_keyB9"; the digit sits between two
            // tokens, so i = 1 never matches inside the i = 11 label.
            String oldStr = new StringBuilder(resValueMap.get(fdAuthorNoTitle)).append(i).append(resValueMap.get(fdAuthorTitle)).toString();

            jsonContent = jsonContent.replaceAll(oldStr, noStr);
        }

        return jsonContent;
    }

    @Override
    public List<String[]> getDelConfigContent(IBaseService baseService, Object[] param, Map<String, String> outKeyToBusiMap)
            throws Exception {

        // Returns null; this item produces no delete content.
        return null;
    }

    @Override
    public synchronized List<String[]> getConfigContent(IBaseService baseService, Object[] param)
            throws Exception {
        // content stays empty unless param[1] is a Map, and the result still holds one pair of the
        // new prefix and that empty string.
        String content = "";
        List<String[]> contentList = new ArrayList<String[]>();

        // A blank prefix forces a freshly generated prefix for each snapshot.
        String keyPrefix = init(null);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put(resValueMap.get(rootTitle), new JSONObject());
        JSONObject root = jsonObj.getJSONObject(resValueMap.get(rootTitle));
        root.clear();

        // param must hold at least two entries with the form values at index 1; otherwise no JSON
        // is built.
        if(param.length > 1 && param[1] instanceof Map){
            //取表单值
            Map paramMap = (Map)param[1];
            Map<String, Object> valMap = new LinkedHashMap<String, Object>();
            for(int k = 0; k < fdDocEvaluation.length; k++){
                String keyName = resValueMap.get(fdDocEvaluation[k]);
                valMap.put(keyName, paramMap.get(new StringBuilder("evaluation").append(k).toString()));
            }
            root.element(resValueMap.get(fdDocCommentTitle), valMap);

            Map<String, Object> valMap1 = new LinkedHashMap<String, Object>();
            for(int k = 0; k < fdDocCommend.length; k++){
                String keyName = resValueMap.get(fdDocCommend[k]);
                valMap1.put(keyName, paramMap.get(new StringBuilder("introduce").append(k).toString()));
            }
            root.element(resValueMap.get(fdDocCommendTitle), valMap1);

            Map<String, Object> valMap2 = new LinkedHashMap<String, Object>();
            valMap2.put(resValueMap.get(correctReadTitle), paramMap.get("correctReadCount"));
            valMap2.put(resValueMap.get(correctEvaluationTitle), paramMap.get("correctEvaluationCount"));
            valMap2.put(resValueMap.get(correctIntroduceTitle), paramMap.get("correctIntroduceCount"));
            valMap2.put(resValueMap.get(correctDownloadAttTitle), paramMap.get("correctDownloadAttCount"));
            root.element(resValueMap.get(correctTitle), valMap2);

            List<Map<String, Object>> valList = new ArrayList<Map<String, Object>>();
            Map<String, Object> valMapTemp = null;
            // Fifteen author slots; blank or missing values are skipped, and a value that is
            // present must be a String for the cast. With prefix P and m = 0 the key is
            // "P_keyB81P_keyB9P_keyB7", number label plus coefficient token.
            for(int m = 0; m < 15; m++){
                Object author = paramMap.get(new StringBuilder("authorRule").append(m).toString());
                if(author != null && !StringUtil.isNull((String)author)) {
                    valMapTemp = new HashMap<String, Object>();
                    valMapTemp.put(new StringBuilder(resValueMap.get(fdAuthorNoTitle)).append(m + 1).append(resValueMap.get(fdAuthorTitle)).append(resValueMap.get(fdCoefficientTitle)).toString(), author);
                    valList.add(valMapTemp);
                }
            }
            root.element(resValueMap.get(fdAuthorCommentTitle), valList);

            // fdSpecialIds and fdSpecialNames must both be present because toString is called on
            // them. The ;-separated parts are paired by index, so "a;b" with "X;Y" gives [a, X]
            // and [b, Y]. Names need at least as many parts as ids, and an empty ids string yields
            // one pair of empty strings.
            String fdPersonIds = paramMap.get("fdSpecialIds").toString();//ID
            String fdPersonNames = paramMap.get("fdSpecialNames").toString();//姓名
            String[] arr = fdPersonIds.split(";");
            String[] arr1 = fdPersonNames.split(";");
            List<String[]> pList = new ArrayList<String[]>();

            if(arr != null && arr.length > 0){
                for (int m = 0; m < arr.length; m++) {
                    pList.add(new String[]{arr[m], arr1[m]});
                }
            }

            root.element(resValueMap.get(fdSpecialPersonTitle), pList);

            Object specialAppObj = paramMap.get("specialApp");
            String specialApp = new StringBuilder(keyPrefix).append("_").append(fdFalseSpecialApp).toString();
            // A missing value or "1" stores the true token; any other value stores the false
            // token, and the stored value is itself a token that internationalJsonContent later
            // turns into text.
            if(specialAppObj == null || "1".equals(specialAppObj.toString())){
                specialApp = new StringBuilder(keyPrefix).append("_").append(fdTrueSpecialApp).toString();
            }

            root.element(resValueMap.get(fdSpecialAppStr), specialApp);

            content = jsonObj.toString();
        }

        // The prefix travels with the content so the same tokens can be resolved later.
        String [] contentArgs = new String[]{keyPrefix, content};
        contentList.add(contentArgs);

        return contentList;
    }

    @Override
    public synchronized void initConfigContent(IBaseService baseService, Map<String, String> outKeyToBusiMap) throws Exception {
        String content = "";

        // init runs before the already-initialized check, so the shared maps are rebuilt even when
        // the method returns early.
        String keyPrefix = init(null);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put(resValueMap.get(rootTitle), new JSONObject());
        JSONObject root = jsonObj.getJSONObject(resValueMap.get(rootTitle));
        root.clear();

        Session session = baseService.getBaseDao().getHibernateSession();

        // Only one initial snapshot is written per module and item key; later calls return here.
        if(KmsLogSysConfigProxy.isInitLog(session, outKeyToBusiMap.get("moduleKey"), outKeyToBusiMap.get("itemKey"))){
            return;
        }

        // Rows are read newest first, so the first row gives the snapshot's create time and
        // business key.
        String hql = "select  tb.fdModel, tb.fdKey, tb.fdValue, tb.fdLastModifiedTime, tb.fdId "
                   + "   from KmsAppConfig tb "
                   + "order by tb.fdLastModifiedTime desc";

        //取值
        List<?> resultList = session.createQuery(hql).list();

        // With no stored configuration, nothing is saved.
        if(resultList == null || resultList.isEmpty()){
            return;
        }
        // 取出最大的修改时间作为快照的创建时间
        Object[] lastUpdateAppConfig = (Object[]) resultList.get(0);
        //取表单值
        Map<String, Object> map = new HashMap<String, Object>();
        // All rows are flattened by fdKey, whatever their fdModel; when a key repeats, the later
        // put comes from an older row and overwrites the newer value.
        for (int kIndex = 0; kIndex < resultList.size(); kIndex++) {
            Object[] valObj = (Object[]) resultList.get(kIndex);
            String key = KmsLogSysConfigProxy.toBlank(valObj[1]);
            Object value = valObj[2];
            map.put(key, value);
        }

        // The JSON below mirrors getConfigContent, with stored values in place of form fields.
        Map<String, Object> valMap = new LinkedHashMap<String, Object>();
        for(int k = 0; k < fdDocEvaluation.length; k++){
            String keyName = resValueMap.get(fdDocEvaluation[k]);
            valMap.put(keyName, map.get(new StringBuilder("evaluation").append(k).toString()));
        }
        root.element(resValueMap.get(fdDocCommentTitle), valMap);

        Map<String, Object> valMap1 = new LinkedHashMap<String, Object>();
        for(int k = 0; k < fdDocCommend.length; k++){
            String keyName = resValueMap.get(fdDocCommend[k]);
            valMap1.put(keyName, map.get(new StringBuilder("introduce").append(k).toString()));
        }
        root.element(resValueMap.get(fdDocCommendTitle), valMap1);

        Map<String, Object> valMap2 = new LinkedHashMap<String, Object>();
        valMap2.put(resValueMap.get(correctReadTitle), map.get("correctReadCount"));
        valMap2.put(resValueMap.get(correctEvaluationTitle), map.get("correctEvaluationCount"));
        valMap2.put(resValueMap.get(correctIntroduceTitle), map.get("correctIntroduceCount"));
        valMap2.put(resValueMap.get(correctDownloadAttTitle), map.get("correctDownloadAttCount"));
        root.element(resValueMap.get(correctTitle), valMap2);

        List<Map<String, Object>> valList = new ArrayList<Map<String, Object>>();
        Map<String, Object> valMapTemp = null;
        // Stored author values must also be Strings for the cast; blank ones are skipped as in the
        // form path.
        for(int m = 0; m < 15; m++){
            Object author = map.get(new StringBuilder("authorRule").append(m).toString());
            if(author != null && !StringUtil.isNull((String)author)) {
                valMapTemp = new HashMap<String, Object>();
                valMapTemp.put(new StringBuilder(resValueMap.get(fdAuthorNoTitle)).append(m + 1).append(resValueMap.get(fdAuthorTitle)).append(resValueMap.get(fdCoefficientTitle)).toString(), author);
                valList.add(valMapTemp);
            }
        }
        root.element(resValueMap.get(fdAuthorCommentTitle), valList);

        String fdPersonIds = KmsLogSysConfigProxy.toBlank(map.get("fdSpecialIds"));//ID
        String fdPersonNames = KmsLogSysConfigProxy.toBlank(map.get("fdSpecialNames"));//姓名
        String[] arr = fdPersonIds.split(";");
        String[] arr1 = fdPersonNames.split(";");
        List<String[]> pList = new ArrayList<String[]>();

        // Ids and names are paired by index here too, so stored names need at least as many
        // ;-separated parts as ids.
        if(arr != null && arr.length > 0){
            for (int m = 0; m < arr.length; m++) {
                pList.add(new String[]{arr[m], arr1[m]});
            }
        }

        root.element(resValueMap.get(fdSpecialPersonTitle), pList);

        Object specialAppObj = map.get("specialApp");
        String specialApp = new StringBuilder(keyPrefix).append("_").append(fdFalseSpecialApp).toString();
        if(specialAppObj == null || "1".equals(specialAppObj.toString())){
            specialApp = new StringBuilder(keyPrefix).append("_").append(fdTrueSpecialApp).toString();
        }

        root.element(resValueMap.get(fdSpecialAppStr), specialApp);

        content = jsonObj.toString();

        if (StringUtil.isNotNull(content)) {
            KmsLogSysConfig sysConfig = new KmsLogSysConfig();
            sysConfig.setFdModuleKey(outKeyToBusiMap.get("moduleKey"));
            sysConfig.setFdItemKey(outKeyToBusiMap.get("itemKey"));
            sysConfig.setFdOprateMethod("add");
            sysConfig.setFdContent(content);
            // Index 3 is fdLastModifiedTime and index 4 is fdId, both from the newest row, so the
            // snapshot is dated by the last change.
            sysConfig.setFdCreateTime((Date) lastUpdateAppConfig[3]);
            // The saved prefix is what must later be passed as dataId for the tokens to be
            // resolved.
            sysConfig.setFdKeyPrefix(keyPrefix);
            sysConfig.setFdBusiKey(KmsLogSysConfigProxy.toBlank(lastUpdateAppConfig[4]));
            KmsLogSysConfigProxy.saveData(session, sysConfig);
        }
    }
}
