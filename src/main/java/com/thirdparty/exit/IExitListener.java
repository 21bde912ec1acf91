package com.thirdparty.exit;

/**
 * The game's side of an exit request.
 */
public interface IExitListener {
}
