package com.quavidex.cgenie.bean;

/**
 * A phone contact with the pinyin of its name: the first reading of each character, and one
 * combination of the characters' readings.
 */
public class ContactInfo {
    private String name;
    private String number;
    private String pinyin;
    private String multiPinyin;

    public ContactInfo(String name, String number, String pinyin, String multiPinyin) {
        this.name = name;
        this.number = number;
        this.pinyin = pinyin;
        this.multiPinyin = multiPinyin;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getMultiPinyin() {
        return multiPinyin;
    }
}
