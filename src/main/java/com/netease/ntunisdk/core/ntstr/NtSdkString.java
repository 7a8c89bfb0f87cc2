/*
 * Holds one text segment. The one-argument constructor flags it as pure text, and the two-argument
 * one keeps the attributes and clears that flag, leaving the other fields at their defaults.
 */
package com.netease.ntunisdk.core.ntstr;

public class NtSdkString{
	public String content;
	public String attributes;
    public String action;
	public boolean bold;
	public boolean underline;
	public String color;
	public String href;
	public String openType;
	public boolean isPureText;
	
	public NtSdkString(String template) {
		content = template;
		isPureText = true;
	}
	
	public NtSdkString(String template, String attr) {
		content = template;
		attributes = attr;
		isPureText = false;
	}
}
