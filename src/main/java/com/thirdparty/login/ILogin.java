/*
 * Lets the game sign in, switch account and sign out through listeners.
 */
package com.thirdparty.login;

/**
 * Sign-in through the channel.
 */
public interface ILogin {

    boolean login(ILoginListener loginListener);

    void changeAccount();

    void logout(ILogoutListener logoutListener);
}
