/*
 * Receives whether a logout succeeded, with a message.
 */
package com.thirdparty.login;

public interface ILogoutListener {

    void onLogoutFinished(boolean success, String message);
}
