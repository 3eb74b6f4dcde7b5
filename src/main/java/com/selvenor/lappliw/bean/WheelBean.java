/*
 * Config answer shape: a code plus two data strings, s and d, read by field name.
 */
package com.selvenor.lappliw.bean;

public class WheelBean {

    public int code;
    public DataDTO data;

    public static class DataDTO {
        public String s;
        public String d;
    }
}
