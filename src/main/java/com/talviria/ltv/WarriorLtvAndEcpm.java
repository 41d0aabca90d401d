package com.talviria.ltv;

import java.math.BigDecimal;

/**
 * Turns an ad network's per-impression revenue into the value the SDK reports. Callers sum the
 * result as USD revenue (Adjust, Firebase, LTV), so it is the revenue as given, for any country.
 */
public class WarriorLtvAndEcpm {
    private static WarriorLtvAndEcpm m_Inst;

    public static WarriorLtvAndEcpm getInstance() {
        if (m_Inst == null) {
            m_Inst = new WarriorLtvAndEcpm();
        }
        return m_Inst;
    }

    public double getEcpmToDouble(double revenueUsd, String country) {
        return revenueUsd;
    }

    /**
     * The same value as plain decimal text (no exponent), e.g. 0.0001 gives "0.0001".
     */
    public String getEcpm(double revenueUsd, String country) {
        BigDecimal value = BigDecimal.valueOf(getEcpmToDouble(revenueUsd, country));
        return value.stripTrailingZeros().toPlainString();
    }
}
