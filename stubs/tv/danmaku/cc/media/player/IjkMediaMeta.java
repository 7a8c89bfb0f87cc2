// Stand-in for CC's ijkplayer fork (tv.danmaku.cc.media.player.IjkMediaMeta, not served): the media
// metadata type MediaInfo holds; callers use none of its members.
package tv.danmaku.cc.media.player;

public class IjkMediaMeta {
}
