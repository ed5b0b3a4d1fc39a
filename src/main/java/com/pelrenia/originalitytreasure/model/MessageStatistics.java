/*
 * Serializable holder of three strings, typeSys, total and num, set and read through plain
 * accessors with no parsing. Each field stays null until it is set.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class MessageStatistics implements Serializable {

    private String typeSys;
    private String total;
    private String num;

    public String getTypeSys() {
        return typeSys;
    }

    public String getTotal() {
        return total;
    }

    public String getNum() {
        return num;
    }

    public void setTypeSys(String typeSys) {
        this.typeSys = typeSys;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
