/*
 * Holds one node of a collapsible tree list: its depth, id and name, plus view flags for
 * visibility, expansion, selection and whether it has children.
 */
package com.lorvavik.prepare.catalog.beans;

public class DocuBean {
    public String id;
    public String name;
    public int level;
    public boolean shouldShow;
    public boolean expand;
    public boolean isSelected;
    public boolean hasChilren;

    public DocuBean(int level, String id, String name) {
        this.level = level;
        this.expand = false;
        this.isSelected = false;
        this.id = id;
        this.name = name;
        // Only top-level nodes (level 0) start visible; deeper nodes start hidden and, with expand
        // false, collapsed.
        this.shouldShow = (level == 0);
    }

    @Override
    public String toString() {
        return "DocuBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", shouldShow=" + shouldShow +
                ", expand=" + expand +
                ", isSelected=" + isSelected +
                '}';
    }
}
