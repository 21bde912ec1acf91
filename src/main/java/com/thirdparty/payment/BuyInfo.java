package com.thirdparty.payment;

/**
 * One order of the game: value is the buying user, productPrice is in yuan.
 */
public class BuyInfo {

    public String value;
    public float productPrice;
    public String productName;
    public int waresid;
    public String notifyurl;
    public String orderId;
}
