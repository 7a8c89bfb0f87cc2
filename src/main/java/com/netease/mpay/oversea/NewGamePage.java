package com.netease.mpay.oversea;

/** Page "new_game" (the new game page): the server's web page of that step, shown as any web page of the flow. */
public class NewGamePage extends GenericPage {
}
