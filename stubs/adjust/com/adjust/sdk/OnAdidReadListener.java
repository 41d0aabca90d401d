// Stand-in for the Adjust SDK (not served): answer of Adjust.getAdid.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
