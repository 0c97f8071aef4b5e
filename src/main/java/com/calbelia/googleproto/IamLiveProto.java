package com.calbelia.googleproto;

public final class IamLiveProto {

  private IamLiveProto() {
  }

  /**
   * Chat message types. The ordinal is the message_type stored on chat rows: the file types are
   * 4 image, 5 video, 7 document and 8 audio (the pending upload/download queries match on these);
   * 3 is a location and 6 a contact card, and 0-2 are shown as text. Keep the order.
   */
  public enum chatType {
    E_UNKNOWN_CHAT_TYPE,
    E_TEXT,
    E_TEXT_OTHER,
    E_LOCATION,
    E_IMAGE,
    E_VIDEO,
    E_CONTACT,
    E_DOCUMENT,
    E_AUDIO
  }
}
