/*
 * Fetches the telephony service once at construction and reports the network operator's name from
 * it, or an empty string when no such service is available.
 */
package com.rendaro.netdoctor.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network operator, as reported with device details.
 */
public class CarrierHelper {

    private final TelephonyManager telephony;

    public CarrierHelper(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getCarrierName() {
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }
}
