/*
 * Carries player settings as public mutable fields: caller-supplied identifiers, addresses and log
 * text first, then internal values; numeric fields start at 0 and most strings at null.
 */
package tv.danmaku.cc.media.player;

public class PlayerConfig {
    // 外部参数
    public int      eid         = 0;
    public long     uid         = 0;
    public int      ccid        = 0;
    public int      anchorCCid  = 0;
    public int      templateType= 0;
    public int      roomId      = 0;
    public int      subId       = 0;
    public String   strGameUid = null;
    public String   identity    = null;
    public String   version     = null;
    public String   sid         = null;
    public String   src         = null;
    public String   urs         = null;
    public String   cdn         = null;
    public String   videoUrl    = null;
    public String   strLogExtraInfo = null;

    // 内部参数
    public int      context     = 0;
    public int      gametype    = 0;
    public int      panorama = 0;// 0 普通画面 1 全景画面
    /**
     * These two strings start at "-2" rather than null, so readers see a non-null value unless a
     * caller assigns null.
     */
    public String   unisdkDeviceId = "-2";
    public String   client_no = "-2";
}
