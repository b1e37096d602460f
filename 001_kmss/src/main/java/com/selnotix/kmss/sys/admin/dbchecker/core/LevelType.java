/*
 * Closed set of four severity levels (ERROR, WARN, SUGGEST, INFO), each with a type code, a
 * localized name and a localized description read from the sys-admin resources when the class
 * loads. The private constructor keeps the set fixed, parse maps a type code back to its constant,
 * and equality rests on the type code alone.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class LevelType implements Serializable {
    public static final LevelType ERROR = new LevelType("ERROR", ResourceUtil.getString("LevelType.type.ERROR", "sys-admin"),
            ResourceUtil.getString("LevelType.info.ERROR", "sys-admin"));
    public static final LevelType WARN = new LevelType("WARN", ResourceUtil.getString("LevelType.type.WARN", "sys-admin"),
            ResourceUtil.getString("LevelType.info.WARN", "sys-admin"));
    public static final LevelType SUGGEST = new LevelType("SUGGEST", ResourceUtil.getString("LevelType.type.SUGGEST", "sys-admin"),
            ResourceUtil.getString("LevelType.info.SUGGEST", "sys-admin"));
    public static final LevelType INFO = new LevelType("INFO", ResourceUtil.getString("LevelType.type.INFO", "sys-admin"),
            ResourceUtil.getString("LevelType.info.INFO", "sys-admin"));

    /**
     * The static block below fills this map; it runs after the four constants exist because static
     * initializers run in textual order, and parse relies on it.
     */
    private static final Map<String, LevelType> INSTANCES = new HashMap<>(4);

    static {
        INSTANCES.put(ERROR.type, ERROR);
        INSTANCES.put(WARN.type, WARN);
        INSTANCES.put(SUGGEST.type, SUGGEST);
        INSTANCES.put(INFO.type, INFO);
    }

    /**
     * The lookup is exact and case-sensitive: "ERROR" yields ERROR, while "error" or any unknown
     * code yields null.
     */
    public static LevelType parse(String type) {
        return INSTANCES.get(type);
    }

    private final String type;
    private final String name;
    private final String info;

    private LevelType(String type, String name, String info) {
        this.type = type;
        this.name = name;
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return this.type;
    }

    /**
     * Comparing type codes lets a deserialized copy equal its constant even though it is a
     * different object; an == check would fail for such copies.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LevelType levelType = (LevelType) o;
        return type.equals(levelType.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }
}
