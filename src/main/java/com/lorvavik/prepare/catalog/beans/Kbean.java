/*
 * Holds an id, a name and a selection flag for one selectable item.
 */
package com.lorvavik.prepare.catalog.beans;

public class Kbean {
    public int id;
    public String name;
    public boolean isSelect;

}
