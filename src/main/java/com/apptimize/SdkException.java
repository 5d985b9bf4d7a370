/*
 * Checked exception carrying only a message string, passed on to Exception.
 */
package com.apptimize;

public class SdkException extends Exception {
  public SdkException(String msg) {
    super(msg);
  }
}
