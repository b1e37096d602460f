/*
 * A process-wide singleton set of in-flight keys, held in a static ConcurrentHashMap.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import java.util.concurrent.ConcurrentHashMap;

public class DuplicateSubmitLock {
    private DuplicateSubmitLock() {
    }

    private static final Object PRESENT_OBJ = new Object();
    private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<String, Object>(
            200);

    private static class SingelHolder {
        private static final DuplicateSubmitLock INSTANCE = new DuplicateSubmitLock();
    }

    public static DuplicateSubmitLock getInstance() {
        return SingelHolder.INSTANCE;
    }

    public boolean lock(String key) {
        // putIfAbsent is atomic, so among threads racing on one key exactly one gets true, and the
        // key stays held until unLock removes it.
        if (LOCKS.putIfAbsent(key, PRESENT_OBJ) == null) {
            return true;
        } else {
            return false;
        }
    }

    public void unLock(String key) {
        LOCKS.remove(key);
    }
}
