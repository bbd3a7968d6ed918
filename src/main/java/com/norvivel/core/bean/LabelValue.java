/*
 * Pairs a display label with a value, and holds a separate pro string that only the one-argument
 * constructor sets. Sorting and equality look at different fields. compareTo orders by label,
 * case-sensitive, and labelComparator orders by label ignoring case. equals and hashCode look only
 * at value, so two items with the same value but different labels are equal yet may sort apart.
 */
package com.norvivel.core.bean;

import java.io.Serializable;
import java.util.Comparator;

public class LabelValue implements Comparable, Serializable {
    private static final long serialVersionUID = 3689355407466181430L;



    /**
     * Ignores case, so "apple" and "Apple" compare as 0 here but not in compareTo.
     */
    public static final Comparator labelComparator = new Comparator() {

        public int compare(Object o1, Object o2) {
            return ((LabelValue) o1).getLabel().compareToIgnoreCase(((LabelValue) o2).getLabel());
        }
    };


    private String pro;
    private String label;
    private String value;


    public LabelValue() {
    }

    public LabelValue(final String label, final String value) {
        this.label = label;
        this.value = value;
    }

    public LabelValue(String pro) {
        this.pro = pro;
    }


    public int compareTo(Object o) {
        String label = ((LabelValue) o).getLabel();

        return this.getLabel().compareTo(label);
    }

    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof LabelValue)) {
            return false;
        }

        final LabelValue object = (LabelValue) obj;

        // Counts the null values across the two items: 2 means both are null and equal, 0 means
        // compare the strings, and 1 means exactly one is null, so they differ.
        final int incrementNull = ((getValue() == null) ? (1) : (0)) + ((object.getValue() == null) ? (1) : (0));

        if (incrementNull == 2) {
            return true;
        } else if (incrementNull == 0) {
            return getValue().equals(object.getValue());
        } else {
            return false;
        }
    }

    public String getLabel() {
        return label;
    }

    public String getPro() {
        return pro;
    }

    public String getValue() {
        return value;
    }

    public int hashCode() {
        // Every item with a null value hashes to 17, which agrees with equals treating two null
        // values as equal.
        int hashCode = 17;

        if (getValue() != null) {
            hashCode = getValue().hashCode();
        }

        return hashCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        final StringBuffer buffer = new StringBuffer("LabelValue[");

        buffer.append(label).append(", ").append(value).append("]");

        return buffer.toString();
    }
}
