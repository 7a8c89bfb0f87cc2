package com.netease.mpay.oversea;

/** Page "switch" (the account switch page): the server's web page of that step, shown as any web page of the flow. */
public class AccountSwitchPage extends GenericPage {
}
