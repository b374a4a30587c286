// A small stand-in for BRVAH 2.x (com.chad.library.adapter.base) written for this project, not the real library.
package com.chad.library.adapter.base.entity;

/**
 * A row of a sectioned list: either a header with its title, or an item carrying t.
 */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
