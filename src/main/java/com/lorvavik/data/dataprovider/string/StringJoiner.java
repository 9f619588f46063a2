package com.lorvavik.data.dataprovider.string;

/**
 * Joins the added parts with the separator, e.g. "a", "b" with "," give "a,b".
 */
public class StringJoiner {

    private final String separator;
    private final StringBuilder builder = new StringBuilder();
    private boolean hasParts;

    public StringJoiner(String separator) {
        this.separator = separator;
    }

    public StringJoiner add(String part) {
        if (hasParts) {
            builder.append(separator);
        }
        hasParts = true;
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
