package com.thirdparty.login;

/**
 * The signed-in user as the channel reports it; key is the channel's token.
 */
public class ThirdPartyUserInfo {

    public String userName;
    public String id;
    public String key;
}
