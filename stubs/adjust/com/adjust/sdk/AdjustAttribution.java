// Stand-in for the Adjust SDK (not served): the attribution handed to the attribution listener.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;

    @Override
    public String toString() {
        return "network:" + network + " campaign:" + campaign + " adgroup:" + adgroup;
    }
}
