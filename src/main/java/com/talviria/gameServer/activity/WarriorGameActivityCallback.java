package com.talviria.gameServer.activity;

import java.util.List;

/**
 * Result of WarriorGameActivity.requestActivityData, delivered on HttpThread.
 */
public interface WarriorGameActivityCallback {
    void onSuccess(List<WarriorActivityData> list);
    void onFailed(String code);
}
