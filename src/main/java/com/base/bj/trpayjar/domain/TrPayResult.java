/*
 * Numeric result codes passed as resultCode: 1 means success and 2 means failure.
 */
package com.base.bj.trpayjar.domain;

public enum TrPayResult {
    RESULT_CODE_SUCC(1),
    RESULT_CODE_FAIL(2);

    private int id;

    TrPayResult(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
