package com.talviria.refinedOperation.giftPack;

import java.util.List;

/**
 * Result of WarriorOperationGiftPack.GetGiftPackList. onFailed gets the HTTP status, the server's
 * code, or -3 when the request threw.
 */
public interface WarriorGiftPackCallback {
    void onSuccess(List<WarriorGiftPackData> dataList);
    void onFailed(int code, String msg);
}
