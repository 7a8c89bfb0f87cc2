/*
 * Declares an empty class with no fields or methods.
 */
package com.netease.mpay.oversea;

public class Tracker {
}
