// Stand-in for Google Play Billing (not served): what a billing flow buys, and for whom.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(Builder b) {
        obfuscatedAccountId = b.accountId;
        obfuscatedProfileId = b.profileId;
        productDetailsParamsList = b.list;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String accountId;
        private String profileId;
        private List<ProductDetailsParams> list = new ArrayList<>();

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.list = list;
            return this;
        }

        /**
         * No check is made, so an empty product list builds here and then fails on get(0) in
         * launchBillingFlow; the real builder rejects a list without product details.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
