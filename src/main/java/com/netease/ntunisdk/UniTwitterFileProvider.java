package com.netease.ntunisdk;

import android.support.v4.content.FileProvider;

public class UniTwitterFileProvider extends FileProvider {}
