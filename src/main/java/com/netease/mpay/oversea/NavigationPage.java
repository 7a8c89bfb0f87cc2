package com.netease.mpay.oversea;

/** Page "navigation" (the navigation page): the server's web page of that step, shown as any web page of the flow. */
public class NavigationPage extends GenericPage {
}
