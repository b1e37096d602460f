/*
 * Resolves the administrator org elements of a process, either by asking an OrgElementFinder or by
 * splitting a delimited id string and fetching each element through an AccessManager. The
 * constructor used decides the source, and the finder wins if it is set. lazyList wraps that
 * lookup in a List proxy that runs it only on first use. The static lazyList helpers build a
 * loader and return its proxy in one call.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.cglib.proxy.LazyLoader;

/**
 * 管理员延迟加载器
 *
 */
public class AdminLazyLoader implements LazyLoader {
    private OrgElementFinder orgElementFinder;

    private AccessManager accessManager;

    /**
     * Ids separated by a comma or semicolon, with optional whitespace around each separator.
     */
    private String privilegerIds;

    public AdminLazyLoader(OrgElementFinder orgElementFinder) {
        this.orgElementFinder = orgElementFinder;
    }

    public AdminLazyLoader(AccessManager accessManager, String privilegerIds) {
        this.accessManager = accessManager;
        this.privilegerIds = privilegerIds;
    }

    public List<SysOrgElement> findAllAdmins() {
        if (orgElementFinder != null) {
            return orgElementFinder.findAdmins();
        }
        // Both the id string and the AccessManager are needed; if either is missing the method
        // falls through to the empty list.
        if (StringUtil.isNotNull(privilegerIds) && accessManager != null) {
            List<SysOrgElement> adminHandlers = new ArrayList<SysOrgElement>();
            // Example: "a, b;;c" splits into "a", "b", "" and "c". The empty piece is skipped, so
            // there are three lookups, added in order. Duplicate ids are kept as duplicates.
            for (String privilegerId : privilegerIds
                    .split("\\s*[,;]\\s*")) {
                if (StringUtil.isNull(privilegerId)) {
                    continue;
                }
                adminHandlers.add(accessManager.get(SysOrgElement.class, privilegerId, true));
            }
            return adminHandlers;
        }
        // Collections.emptyList is immutable, so callers must not add to the list returned on this
        // path.
        return Collections.emptyList();
    }

    @Override
    public Object loadObject() throws Exception {
        return findAllAdmins();
    }

    @SuppressWarnings("unchecked")
    public List<SysOrgElement> lazyList() {
        // Returns a proxy list. findAllAdmins runs through loadObject only when the list is first
        // used, so no lookups happen until then. (A JDK proxy: a generated subclass of a java.util
        // interface cannot be defined on Java 17 without opening java.base.)
        return (List<SysOrgElement>) Proxy.newProxyInstance(AdminLazyLoader.class.getClassLoader(),
                new Class<?>[] { List.class }, new InvocationHandler() {
                    // Holds the loaded list for this proxy only. The first call of any method,
                    // including toString, equals or hashCode, fills it, and later calls reuse it.
                    private Object target;

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (target == null) {
                            target = loadObject();
                        }
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflective wrapper so callers get the list's own
                            // exception, for example IndexOutOfBoundsException from get.
                            throw e.getTargetException();
                        }
                    }
                });
    }

    public static List<SysOrgElement> lazyList(
            OrgElementFinder orgElementFinder) {
        // Finder-backed variant: admins come from orgElementFinder.findAdmins on first use of the
        // list.
        return new AdminLazyLoader(orgElementFinder).lazyList();
    }

    public static List<SysOrgElement> lazyList(
            AccessManager accessManager, String privilegerIds) {
        return new AdminLazyLoader(accessManager, privilegerIds).lazyList();
    }

}
