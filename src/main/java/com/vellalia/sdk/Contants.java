package com.vellalia.sdk;

import com.talviria.obxso.gp.BuildConfig;

/**
 * Fixed ids and keys of the app's SDK setup. The X-WRE values are the same as the server settings
 * in warrior_sdk_params.xml.
 */
public class Contants {
    public static final boolean isDebug = BuildConfig.DEBUG;

    public static final String WARRIOR_ADJUST_ATTRIBUTE_TOKEN = "obx5adj7tok2";

    public static final String APPLOVIN_REWARD_ID = "7f3c9a2e51b04d68";
    public static final String APPLOVIN_TEST_REWARD_ID = "0000000000000001";
    public static final String APPLOVIN_INTER_ID = "7f3c9a2e51b04d69";

    public static final String WARRIOR_LOGIN_TOKEN = "warrior_login_token";
    public static final String WARRIOR_LOGIN_USER_ID = "warrior_login_user_id";

    public static final String WARRIOR_X_WRE_APP_ID = "wa1027";
    public static final String WARRIOR_X_WRE_APP_NAME = "obxso";
    public static final String CHANNEL = "android";

    public static final String WARRIOR_LOGIN_URL = "https://api.game-service.example/prod-game-api/client/user/loginByApi";
}
