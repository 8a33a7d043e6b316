package com.miui.mimobile.control;

/**
 * Where the day's usage stands against what the Mi Mobile balance pays for. The "out-flow stage"
 * is the number of bytes the day's charge plus the remaining balance cover at the tariff's price.
 */
public class FlowStageUtils {

    private FlowStageUtils() {
    }

    /**
     * Bytes covered today. Without a tariff yet, one is requested and no limit is reported
     * (Long.MAX_VALUE), so nothing counts as beyond it.
     */
    public static long getOutFlowStage() {
        MmTariffDetailMgr.MmTariffDetail tariffDetail = MmTariffDetailMgr.getInstance().getTariffDetail();
        if (tariffDetail == null) {
            MmTariffDetailMgr.getInstance().requestTariffDetail();
            return Long.MAX_VALUE;
        }
        long price = getPrice(tariffDetail);
        if (price <= 0) {
            return Long.MAX_VALUE;
        }
        // Today's charge plus every whole day the balance still pays for, at flow bytes per price.
        // Example: day amount 40, balance 250, price 100, flow 1000 gives (40 + 200) * 1000 / 100.
        long paidAmount = MmAccountUtils.getUseAmountForDay() + MmAccountUtils.getBalance() / price * price;
        return tariffDetail.getFlow() * paidAmount / price;
    }

    /**
     * True when usage runs past the stage by more than the margin.
     */
    public static boolean isBeyondStage(long usedFlow, long stage, long margin) {
        return usedFlow - stage > margin;
    }

    /**
     * Test users pay the test price and internal users the white price, as MmCalculateUtils does.
     */
    private static long getPrice(MmTariffDetailMgr.MmTariffDetail tariffDetail) {
        if (MmAccountUtils.isTestUser()) {
            return tariffDetail.getTestPrice();
        }
        if (MmAccountUtils.isInternalUser()) {
            return tariffDetail.getWhitePrice();
        }
        return tariffDetail.getPrice();
    }
}
