/*
 * Bank record with four settable fields. Only name has a getter, so id, border and code can be
 * written but never read back through this class.
 */
package com.base.bj.trpayjar.domain;

import java.io.Serializable;

/**
 * 开户行
 */
public class TrBank implements Serializable {
    private long id;
    private int border;
    private String code;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
