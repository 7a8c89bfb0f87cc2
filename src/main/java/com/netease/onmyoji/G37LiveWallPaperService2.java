package com.netease.onmyoji;

/** The same wallpaper under a second name: G37VideoWallPaperManager alternates the two so the system takes a new one. */
public class G37LiveWallPaperService2 extends G37LiveWallPaperService {
}
