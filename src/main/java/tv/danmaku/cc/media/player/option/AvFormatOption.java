/*
 * Interface for an option described by a string name and a string value.
 */
package tv.danmaku.cc.media.player.option;

public interface AvFormatOption {

    public String getName();

    public String getValue();

}
