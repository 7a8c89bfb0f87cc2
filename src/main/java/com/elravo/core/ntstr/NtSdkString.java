/*
 * Holds one run of text with its optional colour, underline, bold, link, action and raw attribute
 * string; isPureText records which constructor made it.
 */
package com.elravo.core.ntstr;

public class NtSdkString {
    // NtSdkString的属性包括：文字，颜色，是否有下划线，是否加粗，超链接信息
    public String content;
    public String color;
    public boolean underline;
    public boolean bold;
    public String href;
    public boolean isPureText;
    public String action;
    public String attributes;


    public NtSdkString(String content) {
        this.content = content;
        // The content-only form is pure text, and attributes stays null.
        isPureText = true;
    }

    public NtSdkString(String content, String attributes) {
        this.content = content;
        this.attributes = attributes;
        isPureText = false;
    }
}
