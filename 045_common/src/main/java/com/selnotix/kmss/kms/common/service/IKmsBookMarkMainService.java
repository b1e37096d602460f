/*
 * Declares per-user document bookmarks, keyed by user id, document id and model name: adding from
 * a request or from explicit values, checking, removing, counting and batch checking.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IKmsBookMarkMainService extends IBaseService {

    public int addBookmark(HttpServletRequest request) throws Exception;

    public int addBookmark(String userId, String docId, String modelName,
            String subject) throws Exception;

    /**
     * Returns a boxed Boolean, so a null result is possible at the type level before unboxing.
     */
    public Boolean checkIsMarked(String userId, String docId,
            String modelName) throws Exception;

    public void removeBookmark(String userId, String docId, String modelName)
            throws Exception;

    /**
     * Counts by document id and subject only, with no user or model name involved.
     */
    public int getBookMarkNum(String fdDocId, String fdDocSubject)
            throws Exception;

    /**
     * 检查指定列表中的文档对指定用户是否已收藏
     * @param fdDocIds
     * @param fdUserId
     * @return 形如[{"fdDocId1":"true"},...,{"fdDocIdN":"false"}]的结果
     * @throws Exception
     */
    public List checkMarkedByIds(String fdDocIds, String fdUserId,
            String fdModelName) throws Exception;

}
