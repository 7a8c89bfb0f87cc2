/*
 * Subclasses FileProvider with no changes, giving it a distinct provider class name.
 */
package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

public class UniTwitterFileProvider extends FileProvider {}
