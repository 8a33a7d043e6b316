package com.miui.virtualsim.pay;

/**
 * One way of paying for an order, such as the Mi wallet or a Coda page. PayFactory builds the
 * payer for a channel and calls pay() at once.
 */
public abstract class APaySdk {

    /**
     * Starts the payment. The outcome comes back to the paying activity later, through
     * onActivityResult or the order acknowledgement.
     */
    public abstract void pay();
}
