/*
 * Reads the current game mode from Android's GameManager and pairs its integer with a readable
 * label. On versions below Android 12 (API S), null is returned instead.
 */
package com.netease.ntunisdk.gamemode;

import android.app.GameManager;
import android.content.Context;
import android.os.Build;

public class GameModeUtil {

    public final static class Unit {

        /**
         * The defaults describe an unsupported mode. toString gives, for example, "2:PERFORMANCE".
         */
        public int mode = 0;

        public String text = "UNSUPPORTED";

        @Override
        public String toString() {
            return mode + ":" + text;
        }
    }

    public static Unit getGameMode(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Unit unit = new Unit();
            // The raw platform value is kept even when the switch below cannot label it.
            unit.mode = ctx.getSystemService(GameManager.class).getGameMode();
            switch (unit.mode) {
                case GameManager.GAME_MODE_STANDARD:
                    unit.text = "STANDARD";
                    break;
                case GameManager.GAME_MODE_PERFORMANCE:
                    unit.text = "PERFORMANCE";
                    break;
                case GameManager.GAME_MODE_BATTERY:
                    unit.text = "BATTERY";
                    break;
                // GAME_MODE_UNSUPPORTED and any value added in later platform versions both end up
                // here.
                default:
                    unit.text = "UNSUPPORTED";
                    break;
            }
            return unit;
        } else {
            return null;
        }
    }
}
