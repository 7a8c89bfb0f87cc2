package com.netease.mpay.oversea;

/** Page "security_result" (the security result page): the server's web page of that step, shown as any web page of the flow. */
public class SecurityResultPage extends GenericPage {
}
