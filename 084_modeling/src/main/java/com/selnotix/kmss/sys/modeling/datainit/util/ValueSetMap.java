/*
 * A HashMap that also gathers each value passed to put into a set returned by getValueSet; clear
 * empties both.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ValueSetMap<K, V> extends HashMap<K, V> {

    final Set<V> valueSet = new HashSet<>();

    public Set<V> getValueSet() {

        return valueSet;

    }

    @Override
    public V put(K key, V value) {
        // A value stays in the set after its key is overwritten.
        valueSet.add(value);
        return super.put(key, value);
    }

    @Override
    public void clear() {
        valueSet.clear();
        super.clear();
    }
}
