package com.thirdparty.payment;

/**
 * Payment through the channel.
 */
public interface IPayable {

    void pay(BuyInfo buyInfo, IPaymentListener listener);
}
