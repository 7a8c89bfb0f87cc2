package com.netease.mpay.oversea;

/** Page "security_email" (the security email page): the server's web page of that step, shown as any web page of the flow. */
public class SecurityEmailPage extends GenericPage {
}
