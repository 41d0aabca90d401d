package com.vellalia.sdk;

import java.util.Map;

/**
 * productInfo maps each product id to its formatted price.
 */
public interface LeyoPullProductInfoCallback {
    void onPullProductInfoResult(Map<String, String> productInfo);
}
