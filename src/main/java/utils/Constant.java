/*
 * Holds shared string constants: an app signature and version, a debug flag, key names, a folder
 * name and a completion key.
 */
package utils;

public class Constant {

    public static final String signature = "Mini Stories App";
    public static final String appversion = "1.0";
    /**
     * The debug flag is text, not a boolean, so callers must compare or parse it as a string.
     */
    public static final String debug = "false";
    public static final String key_version = "version";
    public static final String key_debug = "debug";

    public static final String folderName = "ZensaRa";

    public static final String indexChatCompleted = "index_completed";

}
