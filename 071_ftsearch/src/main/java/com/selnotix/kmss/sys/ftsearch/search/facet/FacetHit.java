/*
 * Holds one facet entry of a search result: a value and how many hits carry it, plus a display
 * name (dname) and a selection option that the caller sets separately. Equality and hash code use
 * only the value and the hit count, so two hits with equal value and count but different dname or
 * so compare equal.
 */
package com.selnotix.kmss.sys.ftsearch.search.facet;

public class FacetHit {
    
    private String dname;
    
    private String _value;

    private long _hitcount;

    private SelectionOptions so;

    public FacetHit() {

    }

    /**
     * The int hit count widens to the long field; dname and so stay null until set.
     */
    public FacetHit(String value, int hitcount) {
        this._value = value;
        this._hitcount = hitcount;
    }

    /**
     * With dname unset, value pdf and count 3 this gives "type%null;value%pdf;count%3".
     */
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("type%").append(this.getDname()).append(";");
        ret.append("value%").append(this.get_value()).append(";");
        ret.append("count%").append(this.get_hitcount());
        return ret.toString();
    }
    
    public boolean equals(Object obj)
    {
        boolean res = false;
        
        if (obj instanceof FacetHit) {
            FacetHit c2 = (FacetHit)obj;
            if ( (this._hitcount == c2._hitcount) &&
                    (this._value == null ? c2._value == null : this._value.equals(c2._value)) )
            {
                res = true;
            }
        }
        return res;
    }
    
    public int hashCode()
    {
        // Folds the long count into an int the way Long.hashCode does and combines it with the
        // value's hash, so it stays consistent with equals.
        return 31 * (this._value == null ? 0 : this._value.hashCode()) + (int)(this._hitcount ^ (this._hitcount >>> 32));
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public long get_hitcount() {
        return _hitcount;
    }

    public void set_hitcount(long _hitcount) {
        this._hitcount = _hitcount;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public SelectionOptions getSo() {
        return so;
    }

    public void setSo(SelectionOptions so) {
        this.so = so;
    }

}
