package com.netease.mpay.oversea;

/** Page "security_input_code" (the security code page): the server's web page of that step, shown as any web page of the flow. */
public class SecurityCodePage extends GenericPage {
}
