package vn.tb.th.finger.utils;

public class Constant {
    /**
     * Intent action string; every sender and receiver must use this exact value.
     */
    public static final String ACTION_SETUP = "bivi.home.setup";
    /**
     * Samsung Always On Display package
     */
    public static final String AOD_PACKAGE = "com.samsung.android.app.aodservice";
    /**
     * Kakao Talk package
     */
    public static final String KAKAO_PACKAGE = "com.kakao.talk";
}
