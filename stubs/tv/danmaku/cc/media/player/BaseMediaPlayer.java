// Stand-in for CC's ijkplayer fork (tv.danmaku.cc.media.player.BaseMediaPlayer, not served): the base
// SimpleMediaPlayer extends; callers use none of its members.
package tv.danmaku.cc.media.player;

public abstract class BaseMediaPlayer {
}
