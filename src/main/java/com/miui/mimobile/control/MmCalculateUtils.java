package com.miui.mimobile.control;

import com.miui.mimobile.utils.DateUtils;
import com.miui.virtualsim.utils.TrustedTimeUtils;

public class MmCalculateUtils {
    public MmCalculateUtils() {
    }

    /**
     * 0 means no balance service time is stored, giving false; a stored time later than the
     * trusted now also counts as a crossed day.
     */
    public static boolean isCrossDay() {
        long balanceServiceTime = MmAccountUtils.getBalanceServiceTime();
        if (balanceServiceTime != 0L
                && (balanceServiceTime > TrustedTimeUtils.getInstance().getTrustedTimeMillis()
                || DateUtils.isCrossDay(balanceServiceTime))) {
            return true;
        }
        return false;
    }

    public static boolean calculateUsedOff() {
        // Uses a threshold of 0, so only flow fully used up reports true.
        return calculateUsedOff(MmFlowManager.getInstance().getDataUsage(), isCrossDay(), 0l);
    }

    /**
     * When both flags are set, the test price wins over the white price.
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

    public static boolean calculateUsedOff(long dataUsage, boolean isCrossDay, long nearlyOffThreshold) {
        MmTariffDetailMgr.MmTariffDetail tariffDetail = MmTariffDetailMgr.getInstance().getTariffDetail();
        // With no tariff yet, a refresh is requested and the flow is reported as not used up.
        if (tariffDetail == null) {
            MmTariffDetailMgr.getInstance().refreshTariffDetail();
            return false;
        }
        long price = getPrice(tariffDetail);
        long useAmountForDay = MmAccountUtils.getUseAmountForDay();
        long balance = MmAccountUtils.getBalance();
        long allowUseFlow = tariffDetail.getFlow();
        // Price must be nonzero or these divisions throw ArithmeticException. Example: balance
        // 250, price 100, day amount 40, flow 1000 gives 2 days, leftDays 240 and flowCanUse 2400.
        long todayAndTomorrowDays = balance / price;
        long leftDays = useAmountForDay + todayAndTomorrowDays * price;
        long flowCanUse = allowUseFlow * leftDays / price;
        if (isCrossDay) {
            // After a day change today's amount is left out: 1000 * 2 = 2000.
            flowCanUse = allowUseFlow * todayAndTomorrowDays;
        }
        long current = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        // Not cross day and in near 00:00, means out of tomorrow
        if (!(!isCrossDay && DateUtils.isNearZeroPoint(current) && todayAndTomorrowDays <= 0)) {
            // Remaining flow at or below the threshold counts as used up.
            if (flowCanUse - dataUsage <= nearlyOffThreshold) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean calculatePaiedOff(long nearlyOffThreshold) {
        MmTariffDetailMgr.MmTariffDetail tariffDetail = MmTariffDetailMgr.getInstance().getTariffDetail();
        if (tariffDetail == null) {
            MmTariffDetailMgr.getInstance().refreshTariffDetail();
            return false;
        }
        long current = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        // A crossed day or a time near midnight is reported as paid off before any price is read.
        if (isCrossDay() || DateUtils.isNearZeroPoint(current)) {
            return true;
        }
        long price = getPrice(tariffDetail);
        long useAmountForDay = MmAccountUtils.getUseAmountForDay();
        long allowUseFlow = tariffDetail.getFlow();
        // Example: day amount 40, flow 1000, price 100 gives 400.
        long todayUseFlow = allowUseFlow * useAmountForDay / price;
        if (todayUseFlow <= nearlyOffThreshold) {
            return true;
        }
        return false;
    }
}
