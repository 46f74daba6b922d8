/*
 * Callback that takes no argument and returns an R.
 */
package com.brinelia.device.common.utils;

public interface Function0<R> {
  R apply();
}
