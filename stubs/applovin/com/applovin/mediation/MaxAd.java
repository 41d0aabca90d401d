// Stand-in for the AppLovin MAX SDK (not served): a loaded ad as the listeners see it.
package com.applovin.mediation;

/**
 * A class built directly from fixed values, whereas the MAX SDK's MaxAd is an interface the SDK
 * implements.
 */
public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final String creativeId;
    private final String dspName;
    private final String dspId;

    public MaxAd(String adUnitId, String networkName, double revenue, String creativeId, String dspName, String dspId) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.creativeId = creativeId;
        this.dspName = dspName;
        this.dspId = dspId;
    }

    public String getAdUnitId() { return adUnitId; }

    public String getNetworkName() { return networkName; }

    /** In USD. */
    public double getRevenue() { return revenue; }

    public String getCreativeId() { return creativeId; }

    public String getDspName() { return dspName; }

    public String getDspId() { return dspId; }
}
