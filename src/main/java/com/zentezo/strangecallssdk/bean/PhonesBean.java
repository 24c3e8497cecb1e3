/*
 * Holds one entry of a useful-number page as plain strings, filled one field at a time through
 * setters, with the phone number as the only field that has a getter.
 */
package com.zentezo.strangecallssdk.bean;

/**
 * One number of a useful-number page.
 */
public class PhonesBean {

    private String phone;
    private String desc;
    private String sourse;
    private String type;
    private String ranking;
    private String tag;

    /**
     * Returns the number as last given to setPhone, or null if setPhone was never called.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSourse(String sourse) {
        this.sourse = sourse;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
