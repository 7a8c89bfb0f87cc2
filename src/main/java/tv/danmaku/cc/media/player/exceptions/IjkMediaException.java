/*
 * Checked exception for media errors; it carries no message or cause.
 */
package tv.danmaku.cc.media.player.exceptions;

public class IjkMediaException extends Exception {

    private static final long serialVersionUID = 7234796519009099506L;

    public IjkMediaException() {
    }
}
