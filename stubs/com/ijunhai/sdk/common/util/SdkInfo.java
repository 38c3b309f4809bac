// Stand-in for the channel SDK's SdkInfo (not served by any registry): the game id is a plain settable value.
package com.ijunhai.sdk.common.util;

public class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    public String gameId = "100";

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public String getGameId() {
        return gameId;
    }
}
