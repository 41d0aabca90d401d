/*
 * Result of requestNoticeData: the notices in reply order, or an error code.
 */
package com.talviria.gameServer.notice;

import java.util.List;

public interface WarriorGameNoticeCallback {
    void onSuccess(List<WarriorNoticeData> list);
    void onFailed(String code);
}
