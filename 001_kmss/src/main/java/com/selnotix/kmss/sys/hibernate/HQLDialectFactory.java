/*
 * Maps a Hibernate dialect class name to a dialect class of this project. It takes the simple name
 * after the last dot, adds this package's ".dialect.Kmss" prefix, and returns that name when the
 * class loads. If it does not load, the method returns names under com.selnotix.kmss.db unchanged.
 * Otherwise it asks the IDataBaseAdapter providers found by ServiceLoader for a dialect whose name
 * contains the candidate, and falls back to the input when no class loads.
 */
package com.selnotix.kmss.sys.hibernate;

import java.util.ServiceLoader;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class HQLDialectFactory {

    /**
     * Resolves to "com.selnotix.kmss.sys.hibernate.dialect.Kmss", so
     * "org.hibernate.dialect.FooDialect" becomes
     * "com.selnotix.kmss.sys.hibernate.dialect.KmssFooDialect".
     */
    private static final String DIALECT_PROFIX = HQLDialectFactory.class.getPackage().getName() + ".dialect.Kmss";

    private HQLDialectFactory() {
    }

    /**
     * 获取HIBERNATE方言名
     *
     * @param hibernateDialect
     * @return
     */
    public static String getDialectClassName(String hibernateDialect) {
        // A null or blank name is returned unchanged.
        if (StringUtils.isBlank(hibernateDialect)) {
            return hibernateDialect;
        }
        String className = DIALECT_PROFIX;
        int index = hibernateDialect.lastIndexOf(".");
        if (index == -1) {
            className += hibernateDialect;
        } else {
            className += hibernateDialect.substring(index + 1);
        }
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Names already under com.selnotix.kmss.db are returned as given when no Kmss class
            // exists.
            if (0 == hibernateDialect.indexOf("com.selnotix.kmss.db")) {
                return hibernateDialect;
            }
            if (0 > className.indexOf("com.selnotix.kmss.db")) {
                // A simple name that already starts with Kmss is searched for as given; otherwise
                // the search uses "Kmss" plus the simple name, e.g. "KmssFooDialect".
                if (hibernateDialect.substring(index + 1)
                    .startsWith("Kmss")) {
                    index = hibernateDialect.lastIndexOf(".");
                    className = hibernateDialect.substring(index + 1);
                } else {
                    index = className.lastIndexOf(".");
                    className = className.substring(index + 1);
                }
                ServiceLoader<IDataBaseAdapter> loaders = ServiceLoader.load(IDataBaseAdapter.class);
                for (IDataBaseAdapter dbAdapter : loaders) {
                    String dialectClass = dbAdapter.dialect();
                    // A provider matches only when the candidate occurs after position 0 of its
                    // dialect(), as in a qualified name; the first match in ServiceLoader order
                    // wins.
                    if (0 < dialectClass.indexOf(className)) {
                        className = dialectClass;
                        break;
                    }
                }

                // A candidate that fails to load here gives back the caller's input.
                try {
                    Class.forName(className);
                } catch (ClassNotFoundException e1) {
                    return hibernateDialect;
                }
            }
        }

        return className;
    }
}
