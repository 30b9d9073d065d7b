/*
 * Maps the three payment channels to numeric ids and display names. valueOf(int) scans values() in
 * order and returns the first constant with that id, or null if none has it: 3 gives
 * TR_PAY_TYPE_UNION and 4 gives null.
 */
package com.base.bj.trpayjar.domain;

public enum TrPayType {
    TR_PAY_TYPE_ALIPAY(1, "支付宝"),
    TR_PAY_TYPE_WEIXIN(2, "微信"),
    TR_PAY_TYPE_UNION(3, "银联");

    private int id;
    private String name;

    TrPayType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static TrPayType valueOf(int id) {
        for (TrPayType pt : TrPayType.values()) {
            if (pt.getId() == id) {
                return pt;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Changes the constant that every user shares, so valueOf then matches the new id instead of
     * the old one.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
