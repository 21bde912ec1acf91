package com.thirdparty.payment;

public interface IPaymentListener {

    /**
     * @param code 0 paid, 1 failed, 2 cancelled
     */
    void onPaymentFinished(int code);
}
