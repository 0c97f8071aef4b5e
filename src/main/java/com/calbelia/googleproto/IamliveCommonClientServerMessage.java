package com.calbelia.googleproto;

public final class IamliveCommonClientServerMessage {

  private IamliveCommonClientServerMessage() {
  }

  /**
   * Kind of call a hold request refers to.
   */
  public enum callType {
    E_VOICECALL,
    E_VIDEOCALL
  }
}
