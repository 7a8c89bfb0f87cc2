package com.netease.mpay.oversea;

/** Page "email_update" (the email update page): the server's web page of that step, shown as any web page of the flow. */
public class EmailUpdatePage extends GenericPage {
}
