/*
 * A live wallpaper service in which each engine plays the video path stored in the g37_live_wall
 * preferences on the wallpaper surface. A player is created when the surface appears, paused and
 * resumed as the wallpaper is hidden and shown, and released when the surface is destroyed or
 * setup fails.
 */
package com.netease.onmyoji;

import android.content.Context;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

/** The live wallpaper: plays the video G37VideoWallPaperManager saved (prefs g37_live_wall/path) muted, in a loop. */
public class G37LiveWallPaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer m_player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String path = getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE).getString("path", null);
            // With no saved path the surface stays blank, and visibility changes do nothing
            // because m_player stays null.
            if (path == null) {
                return;
            }
            try {
                m_player = new MediaPlayer();
                // prepare() blocks until the file is ready. Any failure in these steps releases
                // the partly built player and leaves m_player null.
                m_player.setSurface(holder.getSurface());
                m_player.setDataSource(path);
                m_player.setLooping(true);
                m_player.setVolume(0, 0);
                m_player.prepare();
                m_player.start();
            } catch (Exception e) {
                Log.e("NgWallPaper", "play " + path + ": " + e);
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (m_player == null) {
                return;
            }
            if (visible) {
                m_player.start();
            } else {
                m_player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            release();
        }

        private void release() {
            if (m_player != null) {
                m_player.release();
                m_player = null;
            }
        }
    }
}
