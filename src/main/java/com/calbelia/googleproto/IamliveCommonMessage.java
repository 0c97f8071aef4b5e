/*
 * Defines the shared protocol buffer types of this package: six enums (retCodes, protoType,
 * sendDirection, controlOptions, muteType, muteAction) and three messages (commHdrs, sProfile,
 * userControls). Each message has an immutable class, a mutable Builder and a read-only OrBuilder
 * interface that both implement. Bytes come in through the static parseFrom methods, which hand
 * them to PARSER and from there to a private parsing constructor. They go out through writeTo,
 * whose length getSerializedSize works out ahead of time, while a Builder fills a new message in
 * buildPartial. A static initializer at the end builds the one FileDescriptor, and every nested
 * type finds its descriptor in it by position, so the order of the types must match that
 * descriptor.
 */
package com.calbelia.googleproto;

import com.google.protobuf.Message;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.UnknownFieldSet;

import java.util.List;
import java.util.Map;

public final class IamliveCommonMessage {

  /**
   * The outer class holds only static members and nested types, so the private constructor keeps
   * it from being created.
   */
  private IamliveCommonMessage() {
  }
  /**
   * The full registry is cast to its Lite supertype so both overloads share one body. The Lite
   * overload below has an empty body, so a call to either overload leaves the registry exactly as
   * it was.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * No extensions are declared in this class, so nothing is added. Callers that register
   * extensions for each of their protocol types can still call this method for this class and get
   * no effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf enum {@code com.calbelia.googleproto.retCodes}
   */
  public enum retCodes
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>E_UNKNOWN_RETURN_CODE = 0;</code>
     */
    E_UNKNOWN_RETURN_CODE(0),
    /**
     * <code>E_200_OK = 1;</code>
     */
    E_200_OK(1),
    /**
     * <code>E_202_OK = 2;</code>
     */
    E_202_OK(2),
    /**
     * <code>E_401_UNAUTHORIZED = 3;</code>
     */
    E_401_UNAUTHORIZED(3),
    /**
     * <code>E_409_NOTALLOWED = 4;</code>
     */
    E_409_NOTALLOWED(4),
    /**
     * <code>E_500_INTERNALERR = 5;</code>
     */
    E_500_INTERNALERR(5),
    /**
     * <code>E_204_RESENDACTIVATIONCODE = 6;</code>
     */
    E_204_RESENDACTIVATIONCODE(6),
    /**
     * <code>E_403_FORBIDDEN = 7;</code>
     */
    E_403_FORBIDDEN(7),
    /**
     * <code>E_701_INACTIVE_OPCODE = 8;</code>
     */
    E_701_INACTIVE_OPCODE(8),
    /**
     * <code>E_702_WRONG_OPCODE = 9;</code>
     */
    E_702_WRONG_OPCODE(9),
    /**
     * <code>E_703_LIMIT_EXCEEDED = 10;</code>
     */
    E_703_LIMIT_EXCEEDED(10),
    /**
     * <code>E_499_USER_ALREADY_ATTACHED = 11;</code>
     */
    E_499_USER_ALREADY_ATTACHED(11),
    /**
     * <code>E_800_INVALID_APP_ID = 12;</code>
     */
    E_800_INVALID_APP_ID(12),
    /**
     * <code>E_801_WRONG_APP_CREDENTIALS = 13;</code>
     */
    E_801_WRONG_APP_CREDENTIALS(13),
    /**
     * <code>E_802_APP_ALREADY_CREATED = 14;</code>
     */
    E_802_APP_ALREADY_CREATED(14),
    /**
     * <code>E_803_USER_DEACTIVATED = 15;</code>
     */
    E_803_USER_DEACTIVATED(15),
    /**
     * <code>E_309_ANSWERED_ELSE_WHERE = 16;</code>
     */
    E_309_ANSWERED_ELSE_WHERE(16),
    /**
     * <code>E_310_PREVIOUS_CALL_IN_PROGRESS = 17;</code>
     */
    E_310_PREVIOUS_CALL_IN_PROGRESS(17),
    /**
     * <code>E_100020_INSUFFICIENT_BALANCE = 18;</code>
     */
    E_100020_INSUFFICIENT_BALANCE(18),
    /**
     * <code>E_100021_OTP_EXPIRED = 19;</code>
     */
    E_100021_OTP_EXPIRED(19),
    /**
     * <code>E_100022_WRONG_OTP = 20;</code>
     */
    E_100022_WRONG_OTP(20),
    /**
     * <code>E_100023_INVALID_REQUIRED_FIELD = 21;</code>
     */
    E_100023_INVALID_REQUIRED_FIELD(21),
    /**
     * <code>E_100024_NEW_OTP_GENERATED = 22;</code>
     */
    E_100024_NEW_OTP_GENERATED(22),
    /**
     * <code>E_100025_SEND_SMS_FAILED = 23;</code>
     */
    E_100025_SEND_SMS_FAILED(23),
    /**
     * <code>E_100026_MDB_CONN_FAIL = 24;</code>
     */
    E_100026_MDB_CONN_FAIL(24),
    /**
     * <code>E_100027_MDB_GET_CREDIT_FAIL = 25;</code>
     */
    E_100027_MDB_GET_CREDIT_FAIL(25),
    /**
     * <code>E_100028_CDB_GET_APP_USER_CNT_FAIL = 26;</code>
     */
    E_100028_CDB_GET_APP_USER_CNT_FAIL(26),
    /**
     * <code>E_100029_GET_PRO_COST_API_FAIL = 27;</code>
     */
    E_100029_GET_PRO_COST_API_FAIL(27),
    /**
     * <code>E_100030_DEDUCT_CREDIT_API_FAIL = 28;</code>
     */
    E_100030_DEDUCT_CREDIT_API_FAIL(28),
    /**
     * <code>E_100031_MDB_UPDATE_CREDIT_FAIL = 29;</code>
     */
    E_100031_MDB_UPDATE_CREDIT_FAIL(29),
    /**
     * <code>E_100032_HISTORY_DISABLED = 30;</code>
     */
    E_100032_HISTORY_DISABLED(30),
    /**
     * <code>E_402_NOCREDIT = 31;</code>
     */
    E_402_NOCREDIT(31),
    /**
     * <code>E_100033_MDB_INSERT_FAIL = 32;</code>
     */
    E_100033_MDB_INSERT_FAIL(32),
    /**
     * The semicolon ends the list of constants, and each constant's constructor argument is its
     * wire number. The int constants named with _VALUE that follow repeat the same numbers as
     * compile-time constants, so they can serve as case labels where an enum reference cannot.
     * forNumber below must list the same pairs, or numbers and constants would disagree.
     */
    ;

    /**
     * <code>E_UNKNOWN_RETURN_CODE = 0;</code>
     */
    public static final int E_UNKNOWN_RETURN_CODE_VALUE = 0;
    /**
     * <code>E_200_OK = 1;</code>
     */
    public static final int E_200_OK_VALUE = 1;
    /**
     * <code>E_202_OK = 2;</code>
     */
    public static final int E_202_OK_VALUE = 2;
    /**
     * <code>E_401_UNAUTHORIZED = 3;</code>
     */
    public static final int E_401_UNAUTHORIZED_VALUE = 3;
    /**
     * <code>E_409_NOTALLOWED = 4;</code>
     */
    public static final int E_409_NOTALLOWED_VALUE = 4;
    /**
     * <code>E_500_INTERNALERR = 5;</code>
     */
    public static final int E_500_INTERNALERR_VALUE = 5;
    /**
     * <code>E_204_RESENDACTIVATIONCODE = 6;</code>
     */
    public static final int E_204_RESENDACTIVATIONCODE_VALUE = 6;
    /**
     * <code>E_403_FORBIDDEN = 7;</code>
     */
    public static final int E_403_FORBIDDEN_VALUE = 7;
    /**
     * <code>E_701_INACTIVE_OPCODE = 8;</code>
     */
    public static final int E_701_INACTIVE_OPCODE_VALUE = 8;
    /**
     * <code>E_702_WRONG_OPCODE = 9;</code>
     */
    public static final int E_702_WRONG_OPCODE_VALUE = 9;
    /**
     * <code>E_703_LIMIT_EXCEEDED = 10;</code>
     */
    public static final int E_703_LIMIT_EXCEEDED_VALUE = 10;
    /**
     * <code>E_499_USER_ALREADY_ATTACHED = 11;</code>
     */
    public static final int E_499_USER_ALREADY_ATTACHED_VALUE = 11;
    /**
     * <code>E_800_INVALID_APP_ID = 12;</code>
     */
    public static final int E_800_INVALID_APP_ID_VALUE = 12;
    /**
     * <code>E_801_WRONG_APP_CREDENTIALS = 13;</code>
     */
    public static final int E_801_WRONG_APP_CREDENTIALS_VALUE = 13;
    /**
     * <code>E_802_APP_ALREADY_CREATED = 14;</code>
     */
    public static final int E_802_APP_ALREADY_CREATED_VALUE = 14;
    /**
     * <code>E_803_USER_DEACTIVATED = 15;</code>
     */
    public static final int E_803_USER_DEACTIVATED_VALUE = 15;
    /**
     * <code>E_309_ANSWERED_ELSE_WHERE = 16;</code>
     */
    public static final int E_309_ANSWERED_ELSE_WHERE_VALUE = 16;
    /**
     * <code>E_310_PREVIOUS_CALL_IN_PROGRESS = 17;</code>
     */
    public static final int E_310_PREVIOUS_CALL_IN_PROGRESS_VALUE = 17;
    /**
     * <code>E_100020_INSUFFICIENT_BALANCE = 18;</code>
     */
    public static final int E_100020_INSUFFICIENT_BALANCE_VALUE = 18;
    /**
     * <code>E_100021_OTP_EXPIRED = 19;</code>
     */
    public static final int E_100021_OTP_EXPIRED_VALUE = 19;
    /**
     * <code>E_100022_WRONG_OTP = 20;</code>
     */
    public static final int E_100022_WRONG_OTP_VALUE = 20;
    /**
     * <code>E_100023_INVALID_REQUIRED_FIELD = 21;</code>
     */
    public static final int E_100023_INVALID_REQUIRED_FIELD_VALUE = 21;
    /**
     * <code>E_100024_NEW_OTP_GENERATED = 22;</code>
     */
    public static final int E_100024_NEW_OTP_GENERATED_VALUE = 22;
    /**
     * <code>E_100025_SEND_SMS_FAILED = 23;</code>
     */
    public static final int E_100025_SEND_SMS_FAILED_VALUE = 23;
    /**
     * <code>E_100026_MDB_CONN_FAIL = 24;</code>
     */
    public static final int E_100026_MDB_CONN_FAIL_VALUE = 24;
    /**
     * <code>E_100027_MDB_GET_CREDIT_FAIL = 25;</code>
     */
    public static final int E_100027_MDB_GET_CREDIT_FAIL_VALUE = 25;
    /**
     * <code>E_100028_CDB_GET_APP_USER_CNT_FAIL = 26;</code>
     */
    public static final int E_100028_CDB_GET_APP_USER_CNT_FAIL_VALUE = 26;
    /**
     * <code>E_100029_GET_PRO_COST_API_FAIL = 27;</code>
     */
    public static final int E_100029_GET_PRO_COST_API_FAIL_VALUE = 27;
    /**
     * <code>E_100030_DEDUCT_CREDIT_API_FAIL = 28;</code>
     */
    public static final int E_100030_DEDUCT_CREDIT_API_FAIL_VALUE = 28;
    /**
     * <code>E_100031_MDB_UPDATE_CREDIT_FAIL = 29;</code>
     */
    public static final int E_100031_MDB_UPDATE_CREDIT_FAIL_VALUE = 29;
    /**
     * <code>E_100032_HISTORY_DISABLED = 30;</code>
     */
    public static final int E_100032_HISTORY_DISABLED_VALUE = 30;
    /**
     * <code>E_402_NOCREDIT = 31;</code>
     */
    public static final int E_402_NOCREDIT_VALUE = 31;
    /**
     * <code>E_100033_MDB_INSERT_FAIL = 32;</code>
     */
    public static final int E_100033_MDB_INSERT_FAIL_VALUE = 32;


    /**
     * Returns the number given to the constructor, which is what writeEnum puts on the wire. For
     * example E_402_NOCREDIT returns 31. The digits inside a constant's name are not its number,
     * so code must compare getNumber results, not parts of the names.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * Delegates straight to forNumber, so it returns null in the same cases. Parsing code
     * elsewhere in this class calls the deprecated form of this method on another enum, which is
     * why it cannot be removed without changing those callers.
     */
    @java.lang.Deprecated
    public static retCodes valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a wire number back to its constant with one case per number from 0 to 32. For example
     * 31 returns E_402_NOCREDIT and 32 returns E_100033_MDB_INSERT_FAIL.
     */
    public static retCodes forNumber(int value) {
      switch (value) {
        case 0: return E_UNKNOWN_RETURN_CODE;
        case 1: return E_200_OK;
        case 2: return E_202_OK;
        case 3: return E_401_UNAUTHORIZED;
        case 4: return E_409_NOTALLOWED;
        case 5: return E_500_INTERNALERR;
        case 6: return E_204_RESENDACTIVATIONCODE;
        case 7: return E_403_FORBIDDEN;
        case 8: return E_701_INACTIVE_OPCODE;
        case 9: return E_702_WRONG_OPCODE;
        case 10: return E_703_LIMIT_EXCEEDED;
        case 11: return E_499_USER_ALREADY_ATTACHED;
        case 12: return E_800_INVALID_APP_ID;
        case 13: return E_801_WRONG_APP_CREDENTIALS;
        case 14: return E_802_APP_ALREADY_CREATED;
        case 15: return E_803_USER_DEACTIVATED;
        case 16: return E_309_ANSWERED_ELSE_WHERE;
        case 17: return E_310_PREVIOUS_CALL_IN_PROGRESS;
        case 18: return E_100020_INSUFFICIENT_BALANCE;
        case 19: return E_100021_OTP_EXPIRED;
        case 20: return E_100022_WRONG_OTP;
        case 21: return E_100023_INVALID_REQUIRED_FIELD;
        case 22: return E_100024_NEW_OTP_GENERATED;
        case 23: return E_100025_SEND_SMS_FAILED;
        case 24: return E_100026_MDB_CONN_FAIL;
        case 25: return E_100027_MDB_GET_CREDIT_FAIL;
        case 26: return E_100028_CDB_GET_APP_USER_CNT_FAIL;
        case 27: return E_100029_GET_PRO_COST_API_FAIL;
        case 28: return E_100030_DEDUCT_CREDIT_API_FAIL;
        case 29: return E_100031_MDB_UPDATE_CREDIT_FAIL;
        case 30: return E_100032_HISTORY_DISABLED;
        case 31: return E_402_NOCREDIT;
        case 32: return E_100033_MDB_INSERT_FAIL;
        // Any number outside 0 to 32, such as -1 or 33, ends here and yields null rather than an
        // exception, so every caller must test the result before using it.
        default: return null;
      }
    }

    /**
     * Returns the shared map whose only method forwards to forNumber. A lookup through the map and
     * a direct forNumber call therefore give the same answer, null included, and adding a constant
     * only needs the switch in forNumber updated.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<retCodes>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Built once when the enum class is initialized. It holds no state of its own and only
     * forwards each lookup.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        retCodes> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<retCodes>() {
            public retCodes findValueByNumber(int number) {
              return retCodes.forNumber(number);
            }
          };

    /**
     * Picks this constant's descriptor by ordinal(), its position in the declaration list, not by
     * its wire number. This gives the right descriptor only while the constants are declared in
     * the same order as the values in the enum's descriptor. Reordering constants here without the
     * descriptor would hand back a descriptor for a different constant.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Takes the first enum type (index 0) of the file descriptor. The other enums use indexes 1
      // through 5 in the order they are declared in this class. Inserting an enum ahead of this
      // one in the descriptor would require shifting every one of these indexes.
      return com.calbelia.googleproto.IamliveCommonMessage.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * values() returns a new copy of the array on each call, so it is copied once here and reused
     * by valueOf(EnumValueDescriptor).
     */
    private static final retCodes[] VALUES = values();

    public static retCodes valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Compares descriptor references, not names or numbers. A descriptor that belongs to any
      // other enum type is rejected with IllegalArgumentException, even if it has a value at the
      // same index.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // A descriptor's index is its position in the enum's value list, which matches the ordinal
      // here. For example a descriptor with index 31 returns E_402_NOCREDIT.
      return VALUES[desc.getIndex()];
    }

    /**
     * The wire number set in the constructor. For this enum it happens to equal the ordinal of
     * every constant, but getNumber is what is written to the wire and compared.
     */
    private final int value;

    private retCodes(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.calbelia.googleproto.retCodes)
  }

  /**
   * Protobuf enum {@code com.calbelia.googleproto.protoType}
   */
  public enum protoType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>E_CLIENT_MESSAGES = 0;</code>
     */
    E_CLIENT_MESSAGES(0),
    /**
     * <code>E_SERVER_MESSAGES = 1;</code>
     */
    E_SERVER_MESSAGES(1),
    /**
     * <code>E_MEDICAL_EXTENSION_MESSAGES = 2;</code>
     */
    E_MEDICAL_EXTENSION_MESSAGES(2),
    /**
     * <code>E_STREAMING_EXTENSION_MESSAGES = 3;</code>
     */
    E_STREAMING_EXTENSION_MESSAGES(3),
    /**
     * <code>E_CONFERENCE_EXTENSION_MESSAGES = 4;</code>
     */
    E_CONFERENCE_EXTENSION_MESSAGES(4),
    /**
     * <code>E_CONFERENCE_SERVER_JANUS_MESSAGES = 5;</code>
     */
    E_CONFERENCE_SERVER_JANUS_MESSAGES(5),
    /**
     * The six constants carry numbers 0 to 5 in declaration order, so ordinal and number match for
     * each of them.
     */
    ;

    /**
     * <code>E_CLIENT_MESSAGES = 0;</code>
     */
    public static final int E_CLIENT_MESSAGES_VALUE = 0;
    /**
     * <code>E_SERVER_MESSAGES = 1;</code>
     */
    public static final int E_SERVER_MESSAGES_VALUE = 1;
    /**
     * <code>E_MEDICAL_EXTENSION_MESSAGES = 2;</code>
     */
    public static final int E_MEDICAL_EXTENSION_MESSAGES_VALUE = 2;
    /**
     * <code>E_STREAMING_EXTENSION_MESSAGES = 3;</code>
     */
    public static final int E_STREAMING_EXTENSION_MESSAGES_VALUE = 3;
    /**
     * <code>E_CONFERENCE_EXTENSION_MESSAGES = 4;</code>
     */
    public static final int E_CONFERENCE_EXTENSION_MESSAGES_VALUE = 4;
    /**
     * <code>E_CONFERENCE_SERVER_JANUS_MESSAGES = 5;</code>
     */
    public static final int E_CONFERENCE_SERVER_JANUS_MESSAGES_VALUE = 5;


    /**
     * Returns the wire number, from 0 for E_CLIENT_MESSAGES up to 5 for
     * E_CONFERENCE_SERVER_JANUS_MESSAGES.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * Same delegation as forNumber, including null for numbers with no constant.
     */
    @java.lang.Deprecated
    public static protoType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Resolves 0 through 5. For example 3 returns E_STREAMING_EXTENSION_MESSAGES.
     */
    public static protoType forNumber(int value) {
      switch (value) {
        case 0: return E_CLIENT_MESSAGES;
        case 1: return E_SERVER_MESSAGES;
        case 2: return E_MEDICAL_EXTENSION_MESSAGES;
        case 3: return E_STREAMING_EXTENSION_MESSAGES;
        case 4: return E_CONFERENCE_EXTENSION_MESSAGES;
        case 5: return E_CONFERENCE_SERVER_JANUS_MESSAGES;
        // Numbers outside 0 to 5, such as 6 or -1, fall through to null, and callers must handle
        // that.
        default: return null;
      }
    }

    /**
     * Shared lookup map whose single method forwards to forNumber. It is kept in the static field
     * declared just below.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<protoType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        protoType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<protoType>() {
            public protoType findValueByNumber(int number) {
              return protoType.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Looks up this constant's descriptor by ordinal. For example
      // E_CONFERENCE_SERVER_JANUS_MESSAGES has ordinal 5 and gets the sixth descriptor value,
      // which is correct only while the declaration order and the descriptor order agree.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 1 in the file's enum list. It must stay in step with protoType's position there,
      // between retCodes at 0 and sendDirection at 2.
      return com.calbelia.googleproto.IamliveCommonMessage.getDescriptor().getEnumTypes().get(1);
    }

    /**
     * Cached copy of values(), indexed by the descriptor-based valueOf below.
     */
    private static final protoType[] VALUES = values();

    public static protoType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors of any other enum type by reference comparison, before the index is
      // used.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // The descriptor index picks the constant. For example index 2 returns
      // E_MEDICAL_EXTENSION_MESSAGES.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number from the constructor, read back by getNumber.
     */
    private final int value;

    private protoType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.calbelia.googleproto.protoType)
  }

  /**
   * Protobuf enum {@code com.calbelia.googleproto.sendDirection}
   */
  public enum sendDirection
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>E_UNKNOWN_SEND_DIRECTION = 0;</code>
     */
    E_UNKNOWN_SEND_DIRECTION(0),
    /**
     * <code>E_TO_SERVER = 1;</code>
     */
    E_TO_SERVER(1),
    /**
     * <code>E_FROM_SERVER = 2;</code>
     */
    E_FROM_SERVER(2),
    /**
     * Three constants numbered 0 to 2. Number 0 is the named constant E_UNKNOWN_SEND_DIRECTION,
     * not an absent value.
     */
    ;

    /**
     * <code>E_UNKNOWN_SEND_DIRECTION = 0;</code>
     */
    public static final int E_UNKNOWN_SEND_DIRECTION_VALUE = 0;
    /**
     * <code>E_TO_SERVER = 1;</code>
     */
    public static final int E_TO_SERVER_VALUE = 1;
    /**
     * <code>E_FROM_SERVER = 2;</code>
     */
    public static final int E_FROM_SERVER_VALUE = 2;


    /**
     * Returns the wire number. E_TO_SERVER gives 1 and E_FROM_SERVER gives 2.
     */
    public final int getNumber() {
      return value;
    }

    @java.lang.Deprecated
    public static sendDirection valueOf(int value) {
      // Forwards to forNumber and keeps its null result for numbers with no constant.
      return forNumber(value);
    }

    /**
     * Only 0, 1 and 2 resolve. Because 0 is a real constant, a null result means the number lies
     * outside that range, not that the field was missing.
     */
    public static sendDirection forNumber(int value) {
      switch (value) {
        case 0: return E_UNKNOWN_SEND_DIRECTION;
        case 1: return E_TO_SERVER;
        case 2: return E_FROM_SERVER;
        default: return null;
      }
    }

    /**
     * Returns the static map whose lookups forward to forNumber.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<sendDirection>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        sendDirection> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<sendDirection>() {
            public sendDirection findValueByNumber(int number) {
              return sendDirection.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Ordinal-based descriptor lookup, so E_FROM_SERVER at ordinal 2 picks the third descriptor
      // value.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 2 in the file's enum list, which must match sendDirection's position there.
      return com.calbelia.googleproto.IamliveCommonMessage.getDescriptor().getEnumTypes().get(2);
    }

    private static final sendDirection[] VALUES = values();

    public static sendDirection valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Throws IllegalArgumentException if the descriptor belongs to some other enum type, before
      // it can index VALUES.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // For example a descriptor at index 1 returns E_TO_SERVER.
      return VALUES[desc.getIndex()];
    }

    /**
     * Wire number from the constructor.
     */
    private final int value;

    private sendDirection(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.calbelia.googleproto.sendDirection)
  }

  /**
   * Protobuf enum {@code com.calbelia.googleproto.controlOptions}
   */
  public enum controlOptions
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>E_CONTROL_OPTIONS_EVERYONE = 0;</code>
     */
    E_CONTROL_OPTIONS_EVERYONE(0),
    /**
     * <code>E_CONTROL_OPTIONS_MY_CONTACTS = 1;</code>
     */
    E_CONTROL_OPTIONS_MY_CONTACTS(1),
    /**
     * <code>E_CONTROL_OPTIONS_NOBODY = 2;</code>
     */
    E_CONTROL_OPTIONS_NOBODY(2),
    /**
     * Three constants numbered 0 to 2. userControls stores these as raw ints and turns them back
     * into constants with this enum's lookup.
     */
    ;

    /**
     * <code>E_CONTROL_OPTIONS_EVERYONE = 0;</code>
     */
    public static final int E_CONTROL_OPTIONS_EVERYONE_VALUE = 0;
    /**
     * <code>E_CONTROL_OPTIONS_MY_CONTACTS = 1;</code>
     */
    public static final int E_CONTROL_OPTIONS_MY_CONTACTS_VALUE = 1;
    /**
     * <code>E_CONTROL_OPTIONS_NOBODY = 2;</code>
     */
    public static final int E_CONTROL_OPTIONS_NOBODY_VALUE = 2;


    /**
     * Returns the wire number. The userControls Builder setters store exactly this int in their
     * fields.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * Delegates to forNumber. The userControls parser and getters call this deprecated form, so
     * its null result is what they test.
     */
    @java.lang.Deprecated
    public static controlOptions valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps 0 to E_CONTROL_OPTIONS_EVERYONE, 1 to E_CONTROL_OPTIONS_MY_CONTACTS and 2 to
     * E_CONTROL_OPTIONS_NOBODY.
     */
    public static controlOptions forNumber(int value) {
      switch (value) {
        case 0: return E_CONTROL_OPTIONS_EVERYONE;
        case 1: return E_CONTROL_OPTIONS_MY_CONTACTS;
        case 2: return E_CONTROL_OPTIONS_NOBODY;
        // This null is how the userControls parser tells that a number is unrecognized. It then
        // keeps the number in the unknown-field set and leaves the typed field unset.
        default: return null;
      }
    }

    /**
     * Returns the static map that forwards to forNumber.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<controlOptions>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        controlOptions> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<controlOptions>() {
            public controlOptions findValueByNumber(int number) {
              return controlOptions.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Descriptor chosen by ordinal. For example E_CONTROL_OPTIONS_NOBODY at ordinal 2 gets the
      // third descriptor value.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 3 in the file's enum list, which must match controlOptions' position there.
      return com.calbelia.googleproto.IamliveCommonMessage.getDescriptor().getEnumTypes().get(3);
    }

    private static final controlOptions[] VALUES = values();

    public static controlOptions valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Descriptors from other enum types are refused here, so they cannot index VALUES.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // For example a descriptor at index 1 returns E_CONTROL_OPTIONS_MY_CONTACTS.
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private controlOptions(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.calbelia.googleproto.controlOptions)
  }

  /**
   * Protobuf enum {@code com.calbelia.googleproto.muteType}
   */
  public enum muteType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>E_INVALID = 0;</code>
     */
    E_INVALID(0),
    /**
     * <code>E_MUTE = 1;</code>
     */
    E_MUTE(1),
    /**
     * <code>E_UNMUTE = 2;</code>
     */
    E_UNMUTE(2),
    /**
     * Three constants numbered 0 to 2. Number 0 is the named constant E_INVALID, so 0 resolves to
     * a constant rather than to null.
     */
    ;

    /**
     * <code>E_INVALID = 0;</code>
     */
    public static final int E_INVALID_VALUE = 0;
    /**
     * <code>E_MUTE = 1;</code>
     */
    public static final int E_MUTE_VALUE = 1;
    /**
     * <code>E_UNMUTE = 2;</code>
     */
    public static final int E_UNMUTE_VALUE = 2;


    /**
     * Returns the wire number, 1 for E_MUTE and 2 for E_UNMUTE.
     */
    public final int getNumber() {
      return value;
    }

    @java.lang.Deprecated
    public static muteType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Resolves 0, 1 and 2. For example 2 returns E_UNMUTE.
     */
    public static muteType forNumber(int value) {
      switch (value) {
        case 0: return E_INVALID;
        case 1: return E_MUTE;
        case 2: return E_UNMUTE;
        // Any other number yields null, which callers must handle.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<muteType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        muteType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<muteType>() {
            public muteType findValueByNumber(int number) {
              return muteType.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Ordinal-based descriptor lookup, which relies on declaration order matching the
      // descriptor's value order.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 4 in the file's enum list.
      return com.calbelia.googleproto.IamliveCommonMessage.getDescriptor().getEnumTypes().get(4);
    }

    private static final muteType[] VALUES = values();

    public static muteType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Reference check on the descriptor's enum type before the index is used.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // For example a descriptor at index 1 returns E_MUTE.
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private muteType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.calbelia.googleproto.muteType)
  }

  /**
   * Protobuf enum {@code com.calbelia.googleproto.muteAction}
   */
  public enum muteAction
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>E_NONE = 0;</code>
     */
    E_NONE(0),
    /**
     * <code>E_CALL = 1;</code>
     */
    E_CALL(1),
    /**
     * <code>E_CHAT = 2;</code>
     */
    E_CHAT(2),
    /**
     * <code>E_GROUP = 3;</code>
     */
    E_GROUP(3),
    /**
     * <code>E_ALL = 4;</code>
     */
    E_ALL(4),
    /**
     * Five constants numbered 0 to 4 in declaration order.
     */
    ;

    /**
     * <code>E_NONE = 0;</code>
     */
    public static final int E_NONE_VALUE = 0;
    /**
     * <code>E_CALL = 1;</code>
     */
    public static final int E_CALL_VALUE = 1;
    /**
     * <code>E_CHAT = 2;</code>
     */
    public static final int E_CHAT_VALUE = 2;
    /**
     * <code>E_GROUP = 3;</code>
     */
    public static final int E_GROUP_VALUE = 3;
    /**
     * <code>E_ALL = 4;</code>
     */
    public static final int E_ALL_VALUE = 4;


    /**
     * Returns the wire number, from 0 for E_NONE up to 4 for E_ALL.
     */
    public final int getNumber() {
      return value;
    }

    @java.lang.Deprecated
    public static muteAction valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Resolves 0 through 4. For example 3 returns E_GROUP and 5 returns null.
     */
    public static muteAction forNumber(int value) {
      switch (value) {
        case 0: return E_NONE;
        case 1: return E_CALL;
        case 2: return E_CHAT;
        case 3: return E_GROUP;
        case 4: return E_ALL;
        // Numbers outside 0 to 4 give null rather than an exception.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<muteAction>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        muteAction> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<muteAction>() {
            public muteAction findValueByNumber(int number) {
              return muteAction.forNumber(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Descriptor picked by ordinal. E_ALL at ordinal 4 gets the fifth descriptor value.
      return getDescriptor().getValues().get(ordinal());
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 5, the last position in the file's enum list. Adding an enum after muteAction would
      // take index 6.
      return com.calbelia.googleproto.IamliveCommonMessage.getDescriptor().getEnumTypes().get(5);
    }

    private static final muteAction[] VALUES = values();

    public static muteAction valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects descriptors that belong to another enum type.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // For example a descriptor at index 2 returns E_CHAT.
      return VALUES[desc.getIndex()];
    }

    private final int value;

    private muteAction(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.calbelia.googleproto.muteAction)
  }

  /**
   * Read-only view implemented by both commHdrs and its Builder, so code that only reads the three
   * header fields can accept either a finished message or one still being built.
   */
  public interface commHdrsOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.calbelia.googleproto.commHdrs)
      com.google.protobuf.MessageOrBuilder {

    /**
     * This method and the ones after it, down to hasOneof, repeat methods MessageOrBuilder already
     * declares. They add no behavior, and the implementing classes get their bodies from the
     * protobuf base classes.
     */
    List<String> findInitializationErrors();

    @Override
    Map<Descriptors.FieldDescriptor, Object> getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    String getInitializationErrorString();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    /**
     * <code>required string sMobNu = 1;</code>
     */
    boolean hasSMobNu();
    /**
     * <code>required string sMobNu = 1;</code>
     */
    java.lang.String getSMobNu();
    /**
     * <code>required string sMobNu = 1;</code>
     */
    com.google.protobuf.ByteString
        getSMobNuBytes();

    /**
     * <code>required string sClientId = 2;</code>
     */
    boolean hasSClientId();
    /**
     * <code>required string sClientId = 2;</code>
     */
    java.lang.String getSClientId();
    /**
     * <code>required string sClientId = 2;</code>
     */
    com.google.protobuf.ByteString
        getSClientIdBytes();

    /**
     * The third header field is a uint64 on the wire but is handled as a signed long. A wire value
     * of 2^63 or more therefore reads back negative; for example 2^64-1 reads as -1.
     */
    boolean hasUllTransId();
    long getUllTransId();
  }
  /**
   * Protobuf type {@code com.calbelia.googleproto.commHdrs}
   */
  public  static final class commHdrs extends
      com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.calbelia.googleproto.commHdrs)
      commHdrsOrBuilder {
    // Use commHdrs.newBuilder() to construct.
    private commHdrs(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // Copies nothing by itself. buildPartial fills the new instance's fields and bits directly
      // after this constructor returns.
      super(builder);
    }
    /**
     * Sets the values that an absent field reads as: an empty string for both string fields and 0
     * for the long. Presence is kept separately in bitField0_.
     */
    private commHdrs() {
      sMobNu_ = "";
      sClientId_ = "";
      ullTransId_ = 0L;
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      // Returns the unknown-field set filled during parsing. It holds every field whose tag this
      // class does not read, so writeTo can send it on unchanged.
      return this.unknownFields;
    }
    /**
     * Parsing constructor used only by PARSER. It reads tags until the end of input and stores
     * each known field as it arrives.
     */
    private commHdrs(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Runs the default constructor first, so any field missing from the input keeps its empty or
      // zero value.
      this();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three, joined with a 3-bit wire type. The
          // case labels below are such tags: 10 = (1<<3)|2 for field 1 as length-delimited, 18 =
          // (2<<3)|2 and 24 = (3<<3)|0 for a varint.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input is exhausted, which ends the loop normally.
            case 0:
              done = true;
              break;
            default: {
              // Any tag not listed, including a known field number with an unexpected wire type,
              // is copied into the unknown-field set. A false return, which the library gives for
              // an end-group tag, stops the loop.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Keeps the raw bytes instead of decoding to a String. Decoding happens on the first
            // getSMobNu call, and invalid UTF-8 fails no parse here. If the field appears twice,
            // the later value replaces the earlier one.
            case 10: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              sMobNu_ = bs;
              break;
            }
            case 18: {
              com.google.protobuf.ByteString bs = input.readBytes();
              // Bit 0x2 marks sClientId as present. isInitialized checks this bit, not the value,
              // so an empty string sent on the wire still counts as set.
              bitField0_ |= 0x00000002;
              sClientId_ = bs;
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              // Reads an unsigned varint into a signed long. A value that took 10 bytes on the
              // wire comes out negative.
              ullTransId_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the fields read so far to the exception, so a Builder's mergeFrom can still
        // merge them before rethrowing.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Plain I/O failures are wrapped as InvalidProtocolBufferException, which is the only
        // checked exception this constructor declares, with the partial message attached the same
        // way.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // The finally block runs on both success and failure, so the unknown fields are always
        // built and stored before the message is returned or carried out by an exception.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor set up in the outer static initializer, which is first in the file's
     * message list.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_commHdrs_descriptor;
    }

    /**
     * Binds reflective field access to this class and its Builder on first use.
     * ensureFieldAccessorsInitialized does the work once and returns the same table on later
     * calls.
     */
    public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_commHdrs_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.calbelia.googleproto.IamliveCommonMessage.commHdrs.class, com.calbelia.googleproto.IamliveCommonMessage.commHdrs.Builder.class);
    }

    /**
     * Presence bits: 0x1 for sMobNu, 0x2 for sClientId, 0x4 for ullTransId. Every has, writeTo,
     * getSerializedSize, equals and hashCode path reads these bits instead of testing the values.
     */
    private int bitField0_;
    public static final int SMOBNU_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString. The two getters below swap in whichever form was last
     * asked for, and the field is volatile so a swapped value is visible to other threads that
     * read it.
     */
    private volatile java.lang.Object sMobNu_;
    /**
     * <code>required string sMobNu = 1;</code>
     */
    public boolean hasSMobNu() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required string sMobNu = 1;</code>
     */
    public java.lang.String getSMobNu() {
      // Returns the String directly if it is already decoded. Otherwise it decodes the ByteString
      // as UTF-8.
      java.lang.Object ref = sMobNu_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        // Caches the decoded String only when the bytes are valid UTF-8. With invalid bytes the
        // decoded text is returned but the ByteString stays, so every later call decodes again and
        // getSMobNuBytes still returns the original bytes.
        if (bs.isValidUtf8()) {
          sMobNu_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string sMobNu = 1;</code>
     */
    public com.google.protobuf.ByteString
        getSMobNuBytes() {
      // Reverse of getSMobNu. It encodes a cached String to UTF-8 bytes and keeps the bytes in its
      // place, so writeTo and getSerializedSize can use the field without encoding again.
      java.lang.Object ref = sMobNu_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        sMobNu_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int SCLIENTID_FIELD_NUMBER = 2;
    private volatile java.lang.Object sClientId_;
    /**
     * <code>required string sClientId = 2;</code>
     */
    public boolean hasSClientId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string sClientId = 2;</code>
     */
    public java.lang.String getSClientId() {
      java.lang.Object ref = sClientId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          sClientId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string sClientId = 2;</code>
     */
    public com.google.protobuf.ByteString
        getSClientIdBytes() {
      // Same swap as for sMobNu. After this call the field holds bytes, and a following
      // getSClientId decodes them again and caches a String.
      java.lang.Object ref = sClientId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        sClientId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int ULLTRANSID_FIELD_NUMBER = 3;
    /**
     * Stored as a signed long and written as uint64. The sign bit just becomes the top bit of the
     * unsigned value.
     */
    private long ullTransId_;
    public boolean hasUllTransId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getUllTransId() {
      return ullTransId_;
    }

    /**
     * Caches the result of isInitialized: -1 means not yet checked, 0 means a required field is
     * missing, 1 means all are present. A message does not change after it is built, so one check
     * is enough.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // All three fields are required, so any one missing bit makes the message uninitialized.
      // Builder.build and the static parseFrom methods throw in that case, while buildPartial and
      // parsePartialFrom do not.
      if (!hasSMobNu()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSClientId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUllTransId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only fields whose presence bit is set, in field-number order, followed by the unknown
     * fields. A field cleared in the Builder is left out even though its value field still holds
     * the empty default.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // writeString accepts the field as either a String or a ByteString, so the message can be
        // written whichever form the getters left it in.
        com.google.protobuf.GeneratedMessageV3.writeString(output, 1, sMobNu_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        com.google.protobuf.GeneratedMessageV3.writeString(output, 2, sClientId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // For example ullTransId 300 is written as tag byte 0x18 and then the two varint bytes
        // 0xAC 0x02.
        output.writeUInt64(3, ullTransId_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Computes the encoded length once and stores it in memoizedSize, where -1 means not computed.
     * For example a 10-byte sMobNu (1 tag byte, 1 length byte, 10 bytes), a 3-byte sClientId (5
     * bytes) and ullTransId 300 (3 bytes) total 20 bytes before unknown fields.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // String sizes count UTF-8 bytes, not characters, so a value holding one two-byte character
      // adds 2 to the length.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.GeneratedMessageV3.computeStringSize(1, sMobNu_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.GeneratedMessageV3.computeStringSize(2, sClientId_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // A negative ullTransId takes 10 varint bytes, so the field costs 11 bytes in all.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(3, ullTransId_);
      }
      // Unknown fields are counted too, so a message parsed from a newer sender and written back
      // out keeps its original length.
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final java.lang.Object obj) {
      if (obj == this) {
       return true;
      }
      // An object that is not a commHdrs goes to the base class comparison. That may still work
      // through descriptors, so equality is not limited to this class.
      if (!(obj instanceof com.calbelia.googleproto.IamliveCommonMessage.commHdrs)) {
        return super.equals(obj);
      }
      com.calbelia.googleproto.IamliveCommonMessage.commHdrs other = (com.calbelia.googleproto.IamliveCommonMessage.commHdrs) obj;

      // Two messages are equal only if the same fields are present and the present ones match. An
      // unset field and a field set to the same default value are therefore not equal.
      boolean result = true;
      result = result && (hasSMobNu() == other.hasSMobNu());
      if (hasSMobNu()) {
        // Compares decoded Strings, so two messages whose field is stored differently (one as a
        // String, one as UTF-8 bytes) still compare equal.
        result = result && getSMobNu()
            .equals(other.getSMobNu());
      }
      result = result && (hasSClientId() == other.hasSClientId());
      if (hasSClientId()) {
        result = result && getSClientId()
            .equals(other.getSClientId());
      }
      result = result && (hasUllTransId() == other.hasUllTransId());
      if (hasUllTransId()) {
        result = result && (getUllTransId()
            == other.getUllTransId());
      }
      // Unknown fields must match too, so two messages with identical known fields but different
      // extra tags are not equal.
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      // memoizedHashCode is 0 until the hash is first computed. After that the stored value is
      // returned, which works because a built message does not change.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Starts from 41 and mixes in the descriptor's hash. Each present field then adds 37 times
      // the running hash plus its field number, and 53 times that plus the value's hash. For
      // example with only ullTransId = 5 set, starting from D after the descriptor step, the hash
      // becomes 53*(37*D+3)+5, because hashLong(5) is 5.
      int hash = 41;
      hash = (19 * hash) + getDescriptorForType().hashCode();
      if (hasSMobNu()) {
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getSMobNu().hashCode();
      }
      if (hasSClientId()) {
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getSClientId().hashCode();
      }
      if (hasUllTransId()) {
        hash = (37 * hash) + 3;
        // hashLong folds the high 32 bits into the low 32 bits, so two values that differ only in
        // the top half still hash differently.
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
            getUllTransId());
      }
      // Unknown fields are mixed in last, matching equals, which also compares them.
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parses a complete message and throws InvalidProtocolBufferException if the bytes are
     * malformed or a required field is missing.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Byte-array form with the same rules. For example an array holding only tags 10 and 18 lacks
     * ullTransId and is rejected.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads until the stream ends. parseWithIOException passes plain I/O errors to the caller as
     * IOException instead of wrapping them.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can be
     * read one after another from the same stream.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from an already open CodedInputStream, leaving it placed after this message's bytes.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Same result as newBuilder(). It exists so code holding only an instance can get a Builder
     * for the same type.
     */
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // An empty Builder: toBuilder on the default instance skips the merge.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.calbelia.googleproto.IamliveCommonMessage.commHdrs prototype) {
      // Starts empty and copies every set field of prototype, so later setter calls change the
      // Builder without touching prototype.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      // The default instance has no set fields, so merging it would do nothing. Any other instance
      // is copied field by field.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      // A Builder attached to a parent builder. The base class uses the parent to pass change
      // notices upward when onChanged runs.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.calbelia.googleproto.commHdrs}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.calbelia.googleproto.commHdrs)
        com.calbelia.googleproto.IamliveCommonMessage.commHdrsOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_commHdrs_descriptor;
      }

      public GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        // Same accessor table as the message's, bound to the same pair of classes.
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_commHdrs_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.calbelia.googleproto.IamliveCommonMessage.commHdrs.class, com.calbelia.googleproto.IamliveCommonMessage.commHdrs.Builder.class);
      }

      // Construct using com.calbelia.googleproto.IamliveCommonMessage.commHdrs.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
        // Registers the parent with the base class so edits made here mark the enclosing builder
        // as changed.
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
        }
      }
      public Builder clear() {
        // Resets unknown fields and base state first, then each field to its empty default with
        // its presence bit cleared. A build right after clear() therefore fails on the missing
        // required fields.
        super.clear();
        sMobNu_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        sClientId_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        ullTransId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_commHdrs_descriptor;
      }

      public com.calbelia.googleproto.IamliveCommonMessage.commHdrs getDefaultInstanceForType() {
        return com.calbelia.googleproto.IamliveCommonMessage.commHdrs.getDefaultInstance();
      }

      /**
       * Builds the message and then checks the three required fields. If any is missing it throws
       * an UninitializedMessageException, and the partial message is not handed back.
       */
      public com.calbelia.googleproto.IamliveCommonMessage.commHdrs build() {
        com.calbelia.googleproto.IamliveCommonMessage.commHdrs result = buildPartial();
        if (!result.isInitialized()) {
          throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies the current values into a new message without checking required fields. The Builder
       * can still be changed afterwards because the new message gets its own copy of the bits.
       */
      public com.calbelia.googleproto.IamliveCommonMessage.commHdrs buildPartial() {
        com.calbelia.googleproto.IamliveCommonMessage.commHdrs result = new com.calbelia.googleproto.IamliveCommonMessage.commHdrs(this);
        // The Builder's bits are translated one by one into the message's bits. Both use the same
        // positions (0x1, 0x2 and 0x4), so the result equals the Builder's bits for these three
        // fields.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Values are copied whether or not their bit is set. Only the bits decide presence, so an
        // unset field copies its default and writeTo skips it.
        result.sMobNu_ = sMobNu_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.sClientId_ = sClientId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.ullTransId_ = ullTransId_;
        result.bitField0_ = to_bitField0_;
        // Lets the base class know the built message has been handed out, so a later change
        // through the Builder is reported as a change again.
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      /**
       * A commHdrs goes to the typed merge below. Any other message goes to the base class, which
       * merges field by field through descriptors.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.calbelia.googleproto.IamliveCommonMessage.commHdrs) {
          return mergeFrom((com.calbelia.googleproto.IamliveCommonMessage.commHdrs)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(com.calbelia.googleproto.IamliveCommonMessage.commHdrs other) {
        // Merging the shared default instance changes nothing, so it returns at once. The test
        // compares references, so an empty commHdrs that is not the default instance still passes
        // through the checks, each skipped because no bit is set.
        if (other == com.calbelia.googleproto.IamliveCommonMessage.commHdrs.getDefaultInstance()) return this;
        if (other.hasSMobNu()) {
          bitField0_ |= 0x00000001;
          // Takes the other message's stored form as is, String or ByteString. Strings are
          // immutable in either form, so sharing them between the two does not let one change the
          // other.
          sMobNu_ = other.sMobNu_;
          onChanged();
        }
        if (other.hasSClientId()) {
          bitField0_ |= 0x00000002;
          sClientId_ = other.sClientId_;
          onChanged();
        }
        // Goes through the setter, which sets bit 0x4 and calls onChanged, the same effect as the
        // inline code for the string fields.
        if (other.hasUllTransId()) {
          setUllTransId(other.getUllTransId());
        }
        // Unknown fields are added to this Builder's own instead of replacing them, so fields from
        // both sides are kept.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Builder version of the required-field check. It is not cached, because the Builder keeps
       * changing.
       */
      public final boolean isInitialized() {
        if (!hasSMobNu()) {
          return false;
        }
        if (!hasSClientId()) {
          return false;
        }
        if (!hasUllTransId()) {
          return false;
        }
        return true;
      }

      /**
       * Parses a full message without the required-field check and merges it into this Builder.
       * Fields in the input replace the ones already set, and fields not in the input stay as they
       * were.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.calbelia.googleproto.IamliveCommonMessage.commHdrs parsedMessage = null;
        try {
          parsedMessage = com.calbelia.googleproto.IamliveCommonMessage.commHdrs.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On malformed input, the fields read before the error are taken from the exception so
          // the finally block can still merge them.
          parsedMessage = (com.calbelia.googleproto.IamliveCommonMessage.commHdrs) e.getUnfinishedMessage();
          // Rethrows the underlying IOException when the parse error wraps one, otherwise the
          // parse exception itself.
          throw e.unwrapIOException();
        } finally {
          // parsedMessage stays null only if no partial message came back with the exception. In
          // that case nothing is merged.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits, with the same layout as the message's bitField0_.
       */
      private int bitField0_;

      /**
       * Holds a String or a ByteString like the message field, but it is not volatile.
       */
      private Object sMobNu_ = "";
      /**
       * <code>required string sMobNu = 1;</code>
       */
      public boolean hasSMobNu() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required string sMobNu = 1;</code>
       */
      public java.lang.String getSMobNu() {
        // Decodes bytes to a String on demand. The result is kept only when the bytes are valid
        // UTF-8, as in the message class.
        java.lang.Object ref = sMobNu_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sMobNu_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>required string sMobNu = 1;</code>
       */
      public com.google.protobuf.ByteString
          getSMobNuBytes() {
        // Encodes a held String to UTF-8 once and keeps the bytes. Calls that alternate between
        // the two getters convert each time.
        java.lang.Object ref = sMobNu_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          sMobNu_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>required string sMobNu = 1;</code>
       */
      public Builder setSMobNu(
          java.lang.String value) {
        // Null is refused with NullPointerException. The way to unset the field is clearSMobNu,
        // not a null value.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        sMobNu_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string sMobNu = 1;</code>
       */
      public Builder clearSMobNu() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Resets the value to the default instance's sMobNu, the empty string, and clears the bit.
        // The field then reads as empty and reports absent.
        sMobNu_ = getDefaultInstance().getSMobNu();
        onChanged();
        return this;
      }
      /**
       * <code>required string sMobNu = 1;</code>
       */
      public Builder setSMobNuBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes without checking UTF-8. Invalid bytes are still written as they are,
        // and getSMobNu then decodes them without caching the result.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        sMobNu_ = value;
        onChanged();
        return this;
      }

      /**
       * Second string field. It follows the same rules as sMobNu, but with bit 0x2.
       */
      private Object sClientId_ = "";
      /**
       * <code>required string sClientId = 2;</code>
       */
      public boolean hasSClientId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required string sClientId = 2;</code>
       */
      public java.lang.String getSClientId() {
        java.lang.Object ref = sClientId_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sClientId_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>required string sClientId = 2;</code>
       */
      public com.google.protobuf.ByteString
          getSClientIdBytes() {
        java.lang.Object ref = sClientId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          sClientId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>required string sClientId = 2;</code>
       */
      public Builder setSClientId(
          java.lang.String value) {
        // Null is refused here too. Clearing is done only by clearSClientId.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sClientId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string sClientId = 2;</code>
       */
      public Builder clearSClientId() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets the value to the default instance's empty string and marks the field absent.
        sClientId_ = getDefaultInstance().getSClientId();
        onChanged();
        return this;
      }
      /**
       * <code>required string sClientId = 2;</code>
       */
      public Builder setSClientIdBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sClientId_ = value;
        onChanged();
        return this;
      }

      /**
       * No initializer is written, so the long starts at 0, the same default the message uses.
       */
      private long ullTransId_ ;
      public boolean hasUllTransId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getUllTransId() {
        return ullTransId_;
      }
      /**
       * Any long is accepted, negative ones included, and is written as uint64. For example -1
       * comes out as the largest 64-bit unsigned value.
       */
      public Builder setUllTransId(long value) {
        bitField0_ |= 0x00000004;
        ullTransId_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x4 and resets the value to 0, so writeTo skips the field and build() fails
       * until it is set again.
       */
      public Builder clearUllTransId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        ullTransId_ = 0L;
        onChanged();
        return this;
      }
      /**
       * Replaces the Builder's unknown fields outright, while mergeUnknownFields below adds to
       * them.
       */
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:com.calbelia.googleproto.commHdrs)
    }

    // @@protoc_insertion_point(class_scope:com.calbelia.googleproto.commHdrs)
    private static final com.calbelia.googleproto.IamliveCommonMessage.commHdrs DEFAULT_INSTANCE;
    static {
      // The shared empty instance, built with the default constructor. It has no bits set,
      // newBuilder starts from it, and the Builder's clear methods read their defaults from it.
      DEFAULT_INSTANCE = new com.calbelia.googleproto.IamliveCommonMessage.commHdrs();
    }

    public static com.calbelia.googleproto.IamliveCommonMessage.commHdrs getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Public parser whose parsePartialFrom calls the private parsing constructor. Its parseFrom
     * methods also check the required fields, and parsePartialFrom does not.
     */
    @java.lang.Deprecated public static final com.google.protobuf.Parser<commHdrs>
        PARSER = new com.google.protobuf.AbstractParser<commHdrs>() {
      public commHdrs parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Runs the parsing constructor, which fills fields in the order their tags arrive and
        // collects unknown tags.
        return new commHdrs(input, extensionRegistry);
      }
    };

    /**
     * Returns the same parser as the PARSER field, for callers that want it through a method.
     */
    public static com.google.protobuf.Parser<commHdrs> parser() {
      return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<commHdrs> getParserForType() {
      // Returns the same parser for code that holds only an instance.
      return PARSER;
    }

    public com.calbelia.googleproto.IamliveCommonMessage.commHdrs getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  public interface sProfileOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.calbelia.googleproto.sProfile)
      com.google.protobuf.MessageOrBuilder {

    /**
     * Like the commHdrs interface, this and the following methods down to hasOneof repeat the
     * MessageOrBuilder contract without adding behavior.
     */
    List<String> findInitializationErrors();

    @Override
    Map<Descriptors.FieldDescriptor, Object> getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    String getInitializationErrorString();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    /**
     * <code>optional string sUserName = 1;</code>
     */
    boolean hasSUserName();
    /**
     * <code>optional string sUserName = 1;</code>
     */
    java.lang.String getSUserName();
    /**
     * <code>optional string sUserName = 1;</code>
     */
    com.google.protobuf.ByteString
        getSUserNameBytes();

    /**
     * <code>optional string sPresenceStatusMsg = 2;</code>
     */
    boolean hasSPresenceStatusMsg();
    /**
     * <code>optional string sPresenceStatusMsg = 2;</code>
     */
    java.lang.String getSPresenceStatusMsg();
    /**
     * <code>optional string sPresenceStatusMsg = 2;</code>
     */
    com.google.protobuf.ByteString
        getSPresenceStatusMsgBytes();

    /**
     * <code>optional string sProfilePicId = 3;</code>
     */
    boolean hasSProfilePicId();
    /**
     * <code>optional string sProfilePicId = 3;</code>
     */
    java.lang.String getSProfilePicId();
    /**
     * <code>optional string sProfilePicId = 3;</code>
     */
    com.google.protobuf.ByteString
        getSProfilePicIdBytes();

    /**
     * <code>optional string sUserId = 4;</code>
     */
    boolean hasSUserId();
    /**
     * <code>optional string sUserId = 4;</code>
     */
    java.lang.String getSUserId();
    /**
     * <code>optional string sUserId = 4;</code>
     */
    com.google.protobuf.ByteString
        getSUserIdBytes();
  }
  /**
   * Protobuf type {@code com.calbelia.googleproto.sProfile}
   */
  public  static final class sProfile extends
      com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.calbelia.googleproto.sProfile)
      sProfileOrBuilder {
    // Use sProfile.newBuilder() to construct.
    private sProfile(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // Used only by buildPartial, which fills the fields and bits after this returns.
      super(builder);
    }
    /**
     * All four strings start empty, so an absent field reads as "" and its has method returns
     * false.
     */
    private sProfile() {
      sUserName_ = "";
      sPresenceStatusMsg_ = "";
      sProfilePicId_ = "";
      sUserId_ = "";
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor used by PARSER. Its loop works the same way as commHdrs', with four
     * length-delimited string fields.
     */
    private sProfile(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      this();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Case labels again encode field number and wire type. For example 26 = (3<<3)|2 is
          // sProfilePicId and 34 = (4<<3)|2 is sUserId.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Unlisted tags go to the unknown-field set. A false return stops the loop without
              // an error.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // Stores the raw bytes, with decoding left to getSUserName. A repeated tag leaves
              // the last value.
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              sUserName_ = bs;
              break;
            }
            case 18: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000002;
              sPresenceStatusMsg_ = bs;
              break;
            }
            case 26: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              sProfilePicId_ = bs;
              break;
            }
            case 34: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000008;
              // Bit 0x8 marks sUserId, the fourth and last presence bit of this message.
              sUserId_ = bs;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partial message goes out with the exception, so a Builder merge can keep the fields
        // read so far.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // The finally block stores the collected unknown fields whether parsing finished or
        // failed.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Second entry in the file's message list, set up in the outer static initializer.
      return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_sProfile_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_sProfile_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.calbelia.googleproto.IamliveCommonMessage.sProfile.class, com.calbelia.googleproto.IamliveCommonMessage.sProfile.Builder.class);
    }

    /**
     * Presence bits: 0x1 sUserName, 0x2 sPresenceStatusMsg, 0x4 sProfilePicId, 0x8 sUserId.
     */
    private int bitField0_;
    public static final int SUSERNAME_FIELD_NUMBER = 1;
    /**
     * String or ByteString depending on which getter ran last. It is volatile, so the swapped form
     * is visible to other threads.
     */
    private volatile java.lang.Object sUserName_;
    /**
     * <code>optional string sUserName = 1;</code>
     */
    public boolean hasSUserName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional string sUserName = 1;</code>
     */
    public java.lang.String getSUserName() {
      java.lang.Object ref = sUserName_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        // Caching only valid UTF-8 keeps bytes that do not decode unchanged, so they round-trip
        // through writeTo exactly as they arrived.
        if (bs.isValidUtf8()) {
          sUserName_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string sUserName = 1;</code>
     */
    public com.google.protobuf.ByteString
        getSUserNameBytes() {
      java.lang.Object ref = sUserName_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        // After this call the field holds bytes, and a later getSUserName decodes them again.
        sUserName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int SPRESENCESTATUSMSG_FIELD_NUMBER = 2;
    private volatile java.lang.Object sPresenceStatusMsg_;
    /**
     * <code>optional string sPresenceStatusMsg = 2;</code>
     */
    public boolean hasSPresenceStatusMsg() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string sPresenceStatusMsg = 2;</code>
     */
    public java.lang.String getSPresenceStatusMsg() {
      java.lang.Object ref = sPresenceStatusMsg_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          // Same decode-and-cache step as sUserName. The String is kept only when the bytes are
          // valid UTF-8.
          sPresenceStatusMsg_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string sPresenceStatusMsg = 2;</code>
     */
    public com.google.protobuf.ByteString
        getSPresenceStatusMsgBytes() {
      java.lang.Object ref = sPresenceStatusMsg_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        sPresenceStatusMsg_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int SPROFILEPICID_FIELD_NUMBER = 3;
    private volatile java.lang.Object sProfilePicId_;
    /**
     * <code>optional string sProfilePicId = 3;</code>
     */
    public boolean hasSProfilePicId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional string sProfilePicId = 3;</code>
     */
    public java.lang.String getSProfilePicId() {
      java.lang.Object ref = sProfilePicId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          // The decoded value replaces the ByteString only when that is lossless.
          sProfilePicId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string sProfilePicId = 3;</code>
     */
    public com.google.protobuf.ByteString
        getSProfilePicIdBytes() {
      java.lang.Object ref = sProfilePicId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        sProfilePicId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int SUSERID_FIELD_NUMBER = 4;
    private volatile java.lang.Object sUserId_;
    /**
     * <code>optional string sUserId = 4;</code>
     */
    public boolean hasSUserId() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional string sUserId = 4;</code>
     */
    public java.lang.String getSUserId() {
      java.lang.Object ref = sUserId_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          // The String is cached only for valid UTF-8, as with the other three fields.
          sUserId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string sUserId = 4;</code>
     */
    public com.google.protobuf.ByteString
        getSUserIdBytes() {
      java.lang.Object ref = sUserId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        sUserId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Same -1/0/1 cache as commHdrs. Here only -1 and 1 are ever stored, because no field is
     * required.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Has no required fields, so after the first call it returns true. The Builder's build()
     * therefore never throws on missing fields for this type.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the set fields in number order, 1 to 4, then the unknown fields. A message with no
     * bits set and no unknown fields writes zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        com.google.protobuf.GeneratedMessageV3.writeString(output, 1, sUserName_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        com.google.protobuf.GeneratedMessageV3.writeString(output, 2, sPresenceStatusMsg_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        com.google.protobuf.GeneratedMessageV3.writeString(output, 3, sProfilePicId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        com.google.protobuf.GeneratedMessageV3.writeString(output, 4, sUserId_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Cached like commHdrs. For example sUserName of 4 bytes and sUserId of 6 bytes give
     * (1+1+4)+(1+1+6) = 14 bytes, with the other two fields absent.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.GeneratedMessageV3.computeStringSize(1, sUserName_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.GeneratedMessageV3.computeStringSize(2, sPresenceStatusMsg_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.GeneratedMessageV3.computeStringSize(3, sProfilePicId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.GeneratedMessageV3.computeStringSize(4, sUserId_);
      }
      // Unknown fields add their own encoded length.
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final java.lang.Object obj) {
      if (obj == this) {
       return true;
      }
      // Non-sProfile objects go to the base class comparison.
      if (!(obj instanceof com.calbelia.googleproto.IamliveCommonMessage.sProfile)) {
        return super.equals(obj);
      }
      com.calbelia.googleproto.IamliveCommonMessage.sProfile other = (com.calbelia.googleproto.IamliveCommonMessage.sProfile) obj;

      // Presence must match field by field before values are compared. An unset sUserName
      // therefore differs from one set to "".
      boolean result = true;
      result = result && (hasSUserName() == other.hasSUserName());
      if (hasSUserName()) {
        result = result && getSUserName()
            .equals(other.getSUserName());
      }
      result = result && (hasSPresenceStatusMsg() == other.hasSPresenceStatusMsg());
      if (hasSPresenceStatusMsg()) {
        result = result && getSPresenceStatusMsg()
            .equals(other.getSPresenceStatusMsg());
      }
      result = result && (hasSProfilePicId() == other.hasSProfilePicId());
      if (hasSProfilePicId()) {
        result = result && getSProfilePicId()
            .equals(other.getSProfilePicId());
      }
      result = result && (hasSUserId() == other.hasSUserId());
      if (hasSUserId()) {
        result = result && getSUserId()
            .equals(other.getSUserId());
      }
      // Unknown fields take part in equality as well.
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      // The hash is computed once. The cached 0 means it has not been computed yet.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Same 41/19/37/53/29 mixing as commHdrs, with field numbers 1 to 4 mixed in before each
      // present value.
      int hash = 41;
      hash = (19 * hash) + getDescriptorForType().hashCode();
      if (hasSUserName()) {
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getSUserName().hashCode();
      }
      if (hasSPresenceStatusMsg()) {
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getSPresenceStatusMsg().hashCode();
      }
      if (hasSProfilePicId()) {
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getSProfilePicId().hashCode();
      }
      if (hasSUserId()) {
        hash = (37 * hash) + 4;
        hash = (53 * hash) + getSUserId().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parses bytes into an sProfile. No required-field failure is possible here, only
     * malformed-input errors.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the whole stream as one message and passes I/O errors through unchanged.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, for streams of several
     * messages.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from an open CodedInputStream and leaves it just past the message.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Returns an empty Builder taken from the default instance.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.calbelia.googleproto.IamliveCommonMessage.sProfile prototype) {
      // Copies each set field of prototype into a new Builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      // Avoids merging the empty default instance. Other instances are copied.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      // Builder attached to a parent, which it notifies through onChanged.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.calbelia.googleproto.sProfile}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.calbelia.googleproto.sProfile)
        com.calbelia.googleproto.IamliveCommonMessage.sProfileOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_sProfile_descriptor;
      }

      public GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_sProfile_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.calbelia.googleproto.IamliveCommonMessage.sProfile.class, com.calbelia.googleproto.IamliveCommonMessage.sProfile.Builder.class);
      }

      // Construct using com.calbelia.googleproto.IamliveCommonMessage.sProfile.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
        // Hands the parent to the base class for change notices.
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
        }
      }
      public Builder clear() {
        // Clears base state and unknown fields, then empties all four strings and their bits.
        super.clear();
        sUserName_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        sPresenceStatusMsg_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        sProfilePicId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        sUserId_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_sProfile_descriptor;
      }

      public com.calbelia.googleproto.IamliveCommonMessage.sProfile getDefaultInstanceForType() {
        return com.calbelia.googleproto.IamliveCommonMessage.sProfile.getDefaultInstance();
      }

      /**
       * The initialization check cannot fail for this type, so build and buildPartial give the
       * same result here.
       */
      public com.calbelia.googleproto.IamliveCommonMessage.sProfile build() {
        com.calbelia.googleproto.IamliveCommonMessage.sProfile result = buildPartial();
        if (!result.isInitialized()) {
          throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies all four values and translates the bits position for position.
       */
      public com.calbelia.googleproto.IamliveCommonMessage.sProfile buildPartial() {
        com.calbelia.googleproto.IamliveCommonMessage.sProfile result = new com.calbelia.googleproto.IamliveCommonMessage.sProfile(this);
        // From-bits and to-bits use the same four positions, so the message ends up with exactly
        // the Builder's presence bits.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.sUserName_ = sUserName_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.sPresenceStatusMsg_ = sPresenceStatusMsg_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.sProfilePicId_ = sProfilePicId_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.sUserId_ = sUserId_;
        result.bitField0_ = to_bitField0_;
        // Marks the build in the base class, so later Builder changes are reported again.
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      /**
       * Typed merge for sProfile, base-class descriptor merge for anything else.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.calbelia.googleproto.IamliveCommonMessage.sProfile) {
          return mergeFrom((com.calbelia.googleproto.IamliveCommonMessage.sProfile)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(com.calbelia.googleproto.IamliveCommonMessage.sProfile other) {
        // Returns early for the default instance, which has nothing to copy.
        if (other == com.calbelia.googleproto.IamliveCommonMessage.sProfile.getDefaultInstance()) return this;
        if (other.hasSUserName()) {
          bitField0_ |= 0x00000001;
          // Copies the stored form directly, with no decoding or encoding. Only fields set in
          // other replace this Builder's values.
          sUserName_ = other.sUserName_;
          onChanged();
        }
        if (other.hasSPresenceStatusMsg()) {
          bitField0_ |= 0x00000002;
          sPresenceStatusMsg_ = other.sPresenceStatusMsg_;
          onChanged();
        }
        if (other.hasSProfilePicId()) {
          bitField0_ |= 0x00000004;
          sProfilePicId_ = other.sProfilePicId_;
          onChanged();
        }
        if (other.hasSUserId()) {
          bitField0_ |= 0x00000008;
          sUserId_ = other.sUserId_;
          onChanged();
        }
        // Merges, rather than replaces, the unknown fields.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Always true, matching the message's check, because every field is optional.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses with parsePartialFrom and merges the result. On error it merges the fields read
       * before the failure and then rethrows.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.calbelia.googleproto.IamliveCommonMessage.sProfile parsedMessage = null;
        try {
          parsedMessage = com.calbelia.googleproto.IamliveCommonMessage.sProfile.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Recovers the partial message attached by the parsing constructor's catch blocks.
          parsedMessage = (com.calbelia.googleproto.IamliveCommonMessage.sProfile) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      /**
       * Builder field, String or ByteString, not volatile.
       */
      private Object sUserName_ = "";
      /**
       * <code>optional string sUserName = 1;</code>
       */
      public boolean hasSUserName() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional string sUserName = 1;</code>
       */
      public java.lang.String getSUserName() {
        // Decodes bytes and caches the String when they are valid UTF-8.
        java.lang.Object ref = sUserName_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sUserName_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string sUserName = 1;</code>
       */
      public com.google.protobuf.ByteString
          getSUserNameBytes() {
        // Encodes a held String once and keeps the bytes.
        java.lang.Object ref = sUserName_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          sUserName_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string sUserName = 1;</code>
       */
      public Builder setSUserName(
          java.lang.String value) {
        // Null is refused with NullPointerException, and clearSUserName is the way to unset the
        // field.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        sUserName_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string sUserName = 1;</code>
       */
      public Builder clearSUserName() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Resets the value to the default instance's empty string and clears bit 0x1.
        sUserName_ = getDefaultInstance().getSUserName();
        onChanged();
        return this;
      }
      /**
       * <code>optional string sUserName = 1;</code>
       */
      public Builder setSUserNameBytes(
          com.google.protobuf.ByteString value) {
        // Stores raw bytes without checking UTF-8.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        sUserName_ = value;
        onChanged();
        return this;
      }

      private Object sPresenceStatusMsg_ = "";
      /**
       * <code>optional string sPresenceStatusMsg = 2;</code>
       */
      public boolean hasSPresenceStatusMsg() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string sPresenceStatusMsg = 2;</code>
       */
      public java.lang.String getSPresenceStatusMsg() {
        java.lang.Object ref = sPresenceStatusMsg_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sPresenceStatusMsg_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string sPresenceStatusMsg = 2;</code>
       */
      public com.google.protobuf.ByteString
          getSPresenceStatusMsgBytes() {
        java.lang.Object ref = sPresenceStatusMsg_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          sPresenceStatusMsg_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string sPresenceStatusMsg = 2;</code>
       */
      public Builder setSPresenceStatusMsg(
          java.lang.String value) {
        // Null is refused for sPresenceStatusMsg as well.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sPresenceStatusMsg_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string sPresenceStatusMsg = 2;</code>
       */
      public Builder clearSPresenceStatusMsg() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets the value to the default instance's empty string and clears bit 0x2.
        sPresenceStatusMsg_ = getDefaultInstance().getSPresenceStatusMsg();
        onChanged();
        return this;
      }
      /**
       * <code>optional string sPresenceStatusMsg = 2;</code>
       */
      public Builder setSPresenceStatusMsgBytes(
          com.google.protobuf.ByteString value) {
        // Raw bytes are stored without checking, and the bit is set.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sPresenceStatusMsg_ = value;
        onChanged();
        return this;
      }

      private Object sProfilePicId_ = "";
      /**
       * <code>optional string sProfilePicId = 3;</code>
       */
      public boolean hasSProfilePicId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional string sProfilePicId = 3;</code>
       */
      public java.lang.String getSProfilePicId() {
        java.lang.Object ref = sProfilePicId_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sProfilePicId_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string sProfilePicId = 3;</code>
       */
      public com.google.protobuf.ByteString
          getSProfilePicIdBytes() {
        java.lang.Object ref = sProfilePicId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          sProfilePicId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string sProfilePicId = 3;</code>
       */
      public Builder setSProfilePicId(
          java.lang.String value) {
        // Null is refused for sProfilePicId.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        sProfilePicId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string sProfilePicId = 3;</code>
       */
      public Builder clearSProfilePicId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Resets the value to the default instance's empty string and clears bit 0x4.
        sProfilePicId_ = getDefaultInstance().getSProfilePicId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string sProfilePicId = 3;</code>
       */
      public Builder setSProfilePicIdBytes(
          com.google.protobuf.ByteString value) {
        // Raw bytes are stored as given.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        sProfilePicId_ = value;
        onChanged();
        return this;
      }

      private Object sUserId_ = "";
      /**
       * <code>optional string sUserId = 4;</code>
       */
      public boolean hasSUserId() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional string sUserId = 4;</code>
       */
      public java.lang.String getSUserId() {
        java.lang.Object ref = sUserId_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            sUserId_ = s;
          }
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string sUserId = 4;</code>
       */
      public com.google.protobuf.ByteString
          getSUserIdBytes() {
        java.lang.Object ref = sUserId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          sUserId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string sUserId = 4;</code>
       */
      public Builder setSUserId(
          java.lang.String value) {
        // Null is refused for sUserId.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        sUserId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string sUserId = 4;</code>
       */
      public Builder clearSUserId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Resets the value to the default instance's empty string and clears bit 0x8.
        sUserId_ = getDefaultInstance().getSUserId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string sUserId = 4;</code>
       */
      public Builder setSUserIdBytes(
          com.google.protobuf.ByteString value) {
        // Raw bytes are stored as given, and the bit is set.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        sUserId_ = value;
        onChanged();
        return this;
      }
      /**
       * Replaces all unknown fields, while mergeUnknownFields adds to them.
       */
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:com.calbelia.googleproto.sProfile)
    }

    // @@protoc_insertion_point(class_scope:com.calbelia.googleproto.sProfile)
    private static final com.calbelia.googleproto.IamliveCommonMessage.sProfile DEFAULT_INSTANCE;
    static {
      // Shared empty sProfile that the builders and clear methods use for their defaults.
      DEFAULT_INSTANCE = new com.calbelia.googleproto.IamliveCommonMessage.sProfile();
    }

    public static com.calbelia.googleproto.IamliveCommonMessage.sProfile getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Public parser built on the private parsing constructor.
     */
    @java.lang.Deprecated public static final com.google.protobuf.Parser<sProfile>
        PARSER = new com.google.protobuf.AbstractParser<sProfile>() {
      public sProfile parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new sProfile(input, extensionRegistry);
      }
    };

    /**
     * Method form of PARSER.
     */
    public static com.google.protobuf.Parser<sProfile> parser() {
      return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<sProfile> getParserForType() {
      return PARSER;
    }

    public com.calbelia.googleproto.IamliveCommonMessage.sProfile getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  public interface userControlsOrBuilder extends
      // @@protoc_insertion_point(interface_extends:com.calbelia.googleproto.userControls)
      com.google.protobuf.MessageOrBuilder {

    /**
     * Repeats MessageOrBuilder methods without adding behavior.
     */
    List<String> findInitializationErrors();

    @Override
    Map<Descriptors.FieldDescriptor, Object> getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    String getInitializationErrorString();

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    UnknownFieldSet getUnknownFields();

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);

    /**
     * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
     */
    boolean hasEPresenceControl();
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
     */
    com.calbelia.googleproto.IamliveCommonMessage.controlOptions getEPresenceControl();

    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
     */
    boolean hasELastSeenControl();
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
     */
    com.calbelia.googleproto.IamliveCommonMessage.controlOptions getELastSeenControl();

    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
     */
    boolean hasETypingControl();
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
     */
    com.calbelia.googleproto.IamliveCommonMessage.controlOptions getETypingControl();

    /**
     * <code>optional bool bReadReceipts = 4;</code>
     */
    boolean hasBReadReceipts();
    /**
     * <code>optional bool bReadReceipts = 4;</code>
     */
    boolean getBReadReceipts();
  }
  /**
   * Protobuf type {@code com.calbelia.googleproto.userControls}
   */
  public  static final class userControls extends
      com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:com.calbelia.googleproto.userControls)
      userControlsOrBuilder {
    // Use userControls.newBuilder() to construct.
    private userControls(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // Used by buildPartial, which fills in the fields.
      super(builder);
    }
    /**
     * The three enum fields hold raw ints that start at 0, which the getters map to
     * E_CONTROL_OPTIONS_EVERYONE. The bool starts false. None of them counts as present until its
     * bit is set.
     */
    private userControls() {
      ePresenceControl_ = 0;
      eLastSeenControl_ = 0;
      eTypingControl_ = 0;
      bReadReceipts_ = false;
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor for three enum fields and one bool.
     */
    private userControls(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      this();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // For example tag 8 = (1<<3)|0 is ePresenceControl as a varint, and 32 = (4<<3)|0 is
          // bReadReceipts.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Tags this class does not read are kept as unknown fields. A false return ends the
              // loop.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              int rawValue = input.readEnum();
                // Checks the raw number against controlOptions, whose lookup returns null for
                // anything outside 0 to 2.
                com.calbelia.googleproto.IamliveCommonMessage.controlOptions value = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(rawValue);
              if (value == null) {
                // An unrecognized number such as 7 is not stored in ePresenceControl_. It goes
                // into the unknown-field set under field 1 and the bit stays clear, so
                // hasEPresenceControl is false, yet writeTo still sends the 7 along with the
                // unknown fields.
                unknownFields.mergeVarintField(1, rawValue);
              } else {
                bitField0_ |= 0x00000001;
                // Only recognized numbers set the bit and the field. The field keeps the raw int,
                // not the enum constant.
                ePresenceControl_ = rawValue;
              }
              break;
            }
            case 16: {
              int rawValue = input.readEnum();
                com.calbelia.googleproto.IamliveCommonMessage.controlOptions value = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(rawValue);
              if (value == null) {
                // Same handling for field 2: an unrecognized number becomes an unknown varint
                // under number 2.
                unknownFields.mergeVarintField(2, rawValue);
              } else {
                bitField0_ |= 0x00000002;
                eLastSeenControl_ = rawValue;
              }
              break;
            }
            case 24: {
              int rawValue = input.readEnum();
                com.calbelia.googleproto.IamliveCommonMessage.controlOptions value = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(rawValue);
              if (value == null) {
                // Same for field 3: an unrecognized typing value is kept in the unknown fields,
                // not in eTypingControl_.
                unknownFields.mergeVarintField(3, rawValue);
              } else {
                bitField0_ |= 0x00000004;
                eTypingControl_ = rawValue;
              }
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              // Any nonzero varint reads as true. A repeated tag keeps the last value.
              bReadReceipts_ = input.readBool();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partial message travels with the exception for Builder merges.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // The unknown fields, including any unrecognized enum numbers, are stored whether parsing
        // finished or failed.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Third entry in the file's message list.
      return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_userControls_descriptor;
    }

    public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // This accessor table uses the names listed in the outer static initializer to find the get,
      // set, has and clear methods by name.
      return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_userControls_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.calbelia.googleproto.IamliveCommonMessage.userControls.class, com.calbelia.googleproto.IamliveCommonMessage.userControls.Builder.class);
    }

    /**
     * Presence bits: 0x1 ePresenceControl, 0x2 eLastSeenControl, 0x4 eTypingControl, 0x8
     * bReadReceipts.
     */
    private int bitField0_;
    public static final int EPRESENCECONTROL_FIELD_NUMBER = 1;
    /**
     * Raw wire number of the enum. Unrecognized numbers never reach this field during parsing, but
     * the getter still guards against them.
     */
    private int ePresenceControl_;
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
     */
    public boolean hasEPresenceControl() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
     */
    public com.calbelia.googleproto.IamliveCommonMessage.controlOptions getEPresenceControl() {
      @SuppressWarnings("deprecation")
      com.calbelia.googleproto.IamliveCommonMessage.controlOptions result = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(ePresenceControl_);
      // Falls back to E_CONTROL_OPTIONS_EVERYONE when the stored number has no constant. An unset
      // field also stores 0, so it reads as EVERYONE, and only hasEPresenceControl tells the two
      // cases apart.
      return result == null ? com.calbelia.googleproto.IamliveCommonMessage.controlOptions.E_CONTROL_OPTIONS_EVERYONE : result;
    }

    public static final int ELASTSEENCONTROL_FIELD_NUMBER = 2;
    private int eLastSeenControl_;
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
     */
    public boolean hasELastSeenControl() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
     */
    public com.calbelia.googleproto.IamliveCommonMessage.controlOptions getELastSeenControl() {
      @SuppressWarnings("deprecation")
      com.calbelia.googleproto.IamliveCommonMessage.controlOptions result = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(eLastSeenControl_);
      // Same fallback for eLastSeenControl: 0 or an unmapped number reads as
      // E_CONTROL_OPTIONS_EVERYONE.
      return result == null ? com.calbelia.googleproto.IamliveCommonMessage.controlOptions.E_CONTROL_OPTIONS_EVERYONE : result;
    }

    public static final int ETYPINGCONTROL_FIELD_NUMBER = 3;
    private int eTypingControl_;
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
     */
    public boolean hasETypingControl() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
     */
    public com.calbelia.googleproto.IamliveCommonMessage.controlOptions getETypingControl() {
      @SuppressWarnings("deprecation")
      com.calbelia.googleproto.IamliveCommonMessage.controlOptions result = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(eTypingControl_);
      // Same fallback for eTypingControl.
      return result == null ? com.calbelia.googleproto.IamliveCommonMessage.controlOptions.E_CONTROL_OPTIONS_EVERYONE : result;
    }

    public static final int BREADRECEIPTS_FIELD_NUMBER = 4;
    private boolean bReadReceipts_;
    /**
     * <code>optional bool bReadReceipts = 4;</code>
     */
    public boolean hasBReadReceipts() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional bool bReadReceipts = 4;</code>
     */
    public boolean getBReadReceipts() {
      // Returns false both when the field is unset and when it was set to false, and
      // hasBReadReceipts is the only way to tell which.
      return bReadReceipts_;
    }

    /**
     * Only -1 or 1 are ever stored here, because this message has no required fields.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // No field needs checking, so the first call stores 1 and returns true.
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the set fields as varints in number order, then the unknown fields, which include any
     * unrecognized enum values kept during parsing.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Writes the stored raw number. For example 2 (E_CONTROL_OPTIONS_NOBODY) is written as tag
        // byte 0x08 followed by 0x02.
        output.writeEnum(1, ePresenceControl_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeEnum(2, eLastSeenControl_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeEnum(3, eTypingControl_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBool(4, bReadReceipts_);
      }
      unknownFields.writeTo(output);
    }

    /**
     * Each set field here takes 2 bytes (1 tag byte and 1 value byte for values 0 to 2 and for a
     * bool), so a message with all four set is 8 bytes plus its unknown fields.
     */
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, ePresenceControl_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, eLastSeenControl_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // Enum values are varints, so negative raw values would take 10 bytes. Values set through
        // the Builder are 0 to 2 and take 1 byte.
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(3, eTypingControl_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(4, bReadReceipts_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final java.lang.Object obj) {
      if (obj == this) {
       return true;
      }
      // Non-userControls objects go to the base class comparison.
      if (!(obj instanceof com.calbelia.googleproto.IamliveCommonMessage.userControls)) {
        return super.equals(obj);
      }
      com.calbelia.googleproto.IamliveCommonMessage.userControls other = (com.calbelia.googleproto.IamliveCommonMessage.userControls) obj;

      // Presence must match first, then the raw ints. An unset ePresenceControl and one set to
      // EVERYONE are therefore not equal.
      boolean result = true;
      result = result && (hasEPresenceControl() == other.hasEPresenceControl());
      if (hasEPresenceControl()) {
        result = result && ePresenceControl_ == other.ePresenceControl_;
      }
      result = result && (hasELastSeenControl() == other.hasELastSeenControl());
      if (hasELastSeenControl()) {
        result = result && eLastSeenControl_ == other.eLastSeenControl_;
      }
      result = result && (hasETypingControl() == other.hasETypingControl());
      if (hasETypingControl()) {
        result = result && eTypingControl_ == other.eTypingControl_;
      }
      result = result && (hasBReadReceipts() == other.hasBReadReceipts());
      if (hasBReadReceipts()) {
        result = result && (getBReadReceipts()
            == other.getBReadReceipts());
      }
      // Unknown fields must match too, so an unrecognized enum value kept there makes messages
      // differ.
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Starts from 41 and the descriptor hash. Each present field mixes in its number and then
      // its value.
      int hash = 41;
      hash = (19 * hash) + getDescriptorForType().hashCode();
      if (hasEPresenceControl()) {
        hash = (37 * hash) + 1;
        // Adds the raw enum number directly. For example NOBODY adds 53 times the running hash
        // plus 2.
        hash = (53 * hash) + ePresenceControl_;
      }
      if (hasELastSeenControl()) {
        hash = (37 * hash) + 2;
        hash = (53 * hash) + eLastSeenControl_;
      }
      if (hasETypingControl()) {
        hash = (37 * hash) + 3;
        hash = (53 * hash) + eTypingControl_;
      }
      if (hasBReadReceipts()) {
        hash = (37 * hash) + 4;
        // hashBoolean gives 1231 for true and 1237 for false, the same values as Boolean.hashCode.
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
            getBReadReceipts());
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Parses bytes into a userControls. It never fails on missing fields because none are
     * required.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the entire stream as one message.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a length-prefixed message, leaving the stream after it.
     */
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.calbelia.googleproto.IamliveCommonMessage.userControls parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Returns an empty Builder taken from the default instance.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.calbelia.googleproto.IamliveCommonMessage.userControls prototype) {
      // Copies each set field of prototype into a new Builder.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() {
      // Skips the merge for the empty default instance.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      // Builder attached to a parent, which it notifies of changes.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code com.calbelia.googleproto.userControls}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.calbelia.googleproto.userControls)
        com.calbelia.googleproto.IamliveCommonMessage.userControlsOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_userControls_descriptor;
      }

      public GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_userControls_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.calbelia.googleproto.IamliveCommonMessage.userControls.class, com.calbelia.googleproto.IamliveCommonMessage.userControls.Builder.class);
      }

      // Construct using com.calbelia.googleproto.IamliveCommonMessage.userControls.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
        }
      }
      public Builder clear() {
        // Resets the three enum fields to 0 and the bool to false, and clears all four bits.
        super.clear();
        ePresenceControl_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        eLastSeenControl_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        eTypingControl_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        bReadReceipts_ = false;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.calbelia.googleproto.IamliveCommonMessage.internal_static_com_calbelia_googleproto_userControls_descriptor;
      }

      public com.calbelia.googleproto.IamliveCommonMessage.userControls getDefaultInstanceForType() {
        return com.calbelia.googleproto.IamliveCommonMessage.userControls.getDefaultInstance();
      }

      /**
       * Cannot fail the initialization check, since no field is required.
       */
      public com.calbelia.googleproto.IamliveCommonMessage.userControls build() {
        com.calbelia.googleproto.IamliveCommonMessage.userControls result = buildPartial();
        if (!result.isInitialized()) {
          throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies raw ints and the bool, and translates the bits position for position.
       */
      public com.calbelia.googleproto.IamliveCommonMessage.userControls buildPartial() {
        com.calbelia.googleproto.IamliveCommonMessage.userControls result = new com.calbelia.googleproto.IamliveCommonMessage.userControls(this);
        // Both bit fields use positions 0x1 to 0x8, so the message gets exactly the Builder's
        // presence bits.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.ePresenceControl_ = ePresenceControl_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.eLastSeenControl_ = eLastSeenControl_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.eTypingControl_ = eTypingControl_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.bReadReceipts_ = bReadReceipts_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder clone() {
        return (Builder) super.clone();
      }
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      /**
       * Typed merge for userControls, descriptor-based merge otherwise.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.calbelia.googleproto.IamliveCommonMessage.userControls) {
          return mergeFrom((com.calbelia.googleproto.IamliveCommonMessage.userControls)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(com.calbelia.googleproto.IamliveCommonMessage.userControls other) {
        // Returns early for the default instance, which has nothing to copy.
        if (other == com.calbelia.googleproto.IamliveCommonMessage.userControls.getDefaultInstance()) return this;
        if (other.hasEPresenceControl()) {
          // Goes through the getter and setter, so the raw int is turned into a constant and back.
          // A number with no constant would turn into E_CONTROL_OPTIONS_EVERYONE (0) here.
          setEPresenceControl(other.getEPresenceControl());
        }
        if (other.hasELastSeenControl()) {
          setELastSeenControl(other.getELastSeenControl());
        }
        if (other.hasETypingControl()) {
          setETypingControl(other.getETypingControl());
        }
        if (other.hasBReadReceipts()) {
          // Copies the bool only if it is set in other, and keeps this Builder's value otherwise.
          setBReadReceipts(other.getBReadReceipts());
        }
        // Unknown fields, including unrecognized enum numbers from other, are merged in.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Always true, matching the message's check.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses without the required-field check and merges the result. On error it merges the
       * partial message and rethrows.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.calbelia.googleproto.IamliveCommonMessage.userControls parsedMessage = null;
        try {
          parsedMessage = com.calbelia.googleproto.IamliveCommonMessage.userControls.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Recovers the fields read before the parse error.
          parsedMessage = (com.calbelia.googleproto.IamliveCommonMessage.userControls) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits, same layout as the message.
       */
      private int bitField0_;

      /**
       * Raw enum number. Setters store getNumber() of a non-null constant, so only 0 to 2 arrive
       * through them.
       */
      private int ePresenceControl_ = 0;
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
       */
      public boolean hasEPresenceControl() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
       */
      public com.calbelia.googleproto.IamliveCommonMessage.controlOptions getEPresenceControl() {
        @SuppressWarnings("deprecation")
        com.calbelia.googleproto.IamliveCommonMessage.controlOptions result = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(ePresenceControl_);
        // Reads 0 or any unmapped number as E_CONTROL_OPTIONS_EVERYONE.
        return result == null ? com.calbelia.googleproto.IamliveCommonMessage.controlOptions.E_CONTROL_OPTIONS_EVERYONE : result;
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
       */
      public Builder setEPresenceControl(com.calbelia.googleproto.IamliveCommonMessage.controlOptions value) {
        // A null constant is refused, since the field holds a number and null has none.
        // clearEPresenceControl unsets the field.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        // Stores the wire number, not the constant. For example E_CONTROL_OPTIONS_MY_CONTACTS
        // stores 1.
        ePresenceControl_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions ePresenceControl = 1;</code>
       */
      public Builder clearEPresenceControl() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Resets to 0, which reads back as EVERYONE, with the bit cleared so the field is not
        // written.
        ePresenceControl_ = 0;
        onChanged();
        return this;
      }

      private int eLastSeenControl_ = 0;
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
       */
      public boolean hasELastSeenControl() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
       */
      public com.calbelia.googleproto.IamliveCommonMessage.controlOptions getELastSeenControl() {
        @SuppressWarnings("deprecation")
        com.calbelia.googleproto.IamliveCommonMessage.controlOptions result = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(eLastSeenControl_);
        return result == null ? com.calbelia.googleproto.IamliveCommonMessage.controlOptions.E_CONTROL_OPTIONS_EVERYONE : result;
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
       */
      public Builder setELastSeenControl(com.calbelia.googleproto.IamliveCommonMessage.controlOptions value) {
        // Null is refused for eLastSeenControl.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        // Stores getNumber() of the constant, from 0 to 2.
        eLastSeenControl_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eLastSeenControl = 2;</code>
       */
      public Builder clearELastSeenControl() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Clears the bit and resets the raw number to 0.
        eLastSeenControl_ = 0;
        onChanged();
        return this;
      }

      private int eTypingControl_ = 0;
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
       */
      public boolean hasETypingControl() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
       */
      public com.calbelia.googleproto.IamliveCommonMessage.controlOptions getETypingControl() {
        @SuppressWarnings("deprecation")
        com.calbelia.googleproto.IamliveCommonMessage.controlOptions result = com.calbelia.googleproto.IamliveCommonMessage.controlOptions.valueOf(eTypingControl_);
        return result == null ? com.calbelia.googleproto.IamliveCommonMessage.controlOptions.E_CONTROL_OPTIONS_EVERYONE : result;
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
       */
      public Builder setETypingControl(com.calbelia.googleproto.IamliveCommonMessage.controlOptions value) {
        // Null is refused for eTypingControl.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        // Keeps the wire number of the constant passed in.
        eTypingControl_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>optional .com.calbelia.googleproto.controlOptions eTypingControl = 3;</code>
       */
      public Builder clearETypingControl() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Clears the bit and resets the raw number to 0.
        eTypingControl_ = 0;
        onChanged();
        return this;
      }

      /**
       * Starts false, the same as the message's default.
       */
      private boolean bReadReceipts_ ;
      /**
       * <code>optional bool bReadReceipts = 4;</code>
       */
      public boolean hasBReadReceipts() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional bool bReadReceipts = 4;</code>
       */
      public boolean getBReadReceipts() {
        return bReadReceipts_;
      }
      /**
       * <code>optional bool bReadReceipts = 4;</code>
       */
      public Builder setBReadReceipts(boolean value) {
        // Sets bit 0x8 even when the value is false, so an explicit false is written to the wire
        // and reported by hasBReadReceipts.
        bitField0_ |= 0x00000008;
        bReadReceipts_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool bReadReceipts = 4;</code>
       */
      public Builder clearBReadReceipts() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Resets the value to false and clears bit 0x8, so the field is left out when written.
        bReadReceipts_ = false;
        onChanged();
        return this;
      }
      /**
       * Replaces all unknown fields at once.
       */
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:com.calbelia.googleproto.userControls)
    }

    // @@protoc_insertion_point(class_scope:com.calbelia.googleproto.userControls)
    private static final com.calbelia.googleproto.IamliveCommonMessage.userControls DEFAULT_INSTANCE;
    static {
      // Shared empty userControls, the starting point for newBuilder.
      DEFAULT_INSTANCE = new com.calbelia.googleproto.IamliveCommonMessage.userControls();
    }

    public static com.calbelia.googleproto.IamliveCommonMessage.userControls getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Public parser over the private parsing constructor.
     */
    @java.lang.Deprecated public static final com.google.protobuf.Parser<userControls>
        PARSER = new com.google.protobuf.AbstractParser<userControls>() {
      public userControls parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new userControls(input, extensionRegistry);
      }
    };

    /**
     * Method form of PARSER.
     */
    public static com.google.protobuf.Parser<userControls> parser() {
      return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<userControls> getParserForType() {
      return PARSER;
    }

    public com.calbelia.googleproto.IamliveCommonMessage.userControls getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Descriptors and accessor tables for the three messages. They are assigned once in the static
   * initializer below and read by the nested classes' getDescriptor and
   * internalGetFieldAccessorTable.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_calbelia_googleproto_commHdrs_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable internal_static_com_calbelia_googleproto_commHdrs_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_calbelia_googleproto_sProfile_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable internal_static_com_calbelia_googleproto_sProfile_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_calbelia_googleproto_userControls_descriptor;
  private static final 
    GeneratedMessageV3.FieldAccessorTable internal_static_com_calbelia_googleproto_userControls_fieldAccessorTable;

  /**
   * Returns the file descriptor assigned during static initialization. Every enum's getDescriptor
   * reaches its type through this method, so the outer class is initialized before any of them can
   * answer.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Left unassigned until the assigner's callback runs inside the static block below.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "", "", "", "", "",
    };
    // Callback that receives the finished file descriptor and stores it in descriptor. Returning
    // null means no extension registry needs to be filled.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // Builds the file descriptor with no dependencies and calls the assigner, so descriptor is set
    // before the lookups below run.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
          new com.google.protobuf.Descriptors.FileDescriptor[] {
     }, assigner);
    // Message types are taken by position: commHdrs at 0, sProfile at 1 and userControls at 2.
    // Reordering the messages in the descriptor without updating these indexes would bind each
    // class to the wrong type.
    internal_static_com_calbelia_googleproto_commHdrs_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_com_calbelia_googleproto_commHdrs_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_calbelia_googleproto_commHdrs_descriptor,
        new String[] { "", "", "", });
    // sProfile's descriptor, the second message type in the file.
    internal_static_com_calbelia_googleproto_sProfile_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_com_calbelia_googleproto_sProfile_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_calbelia_googleproto_sProfile_descriptor,
        new String[] { "", "", "", "", });
    // userControls' descriptor, the third message type in the file.
    internal_static_com_calbelia_googleproto_userControls_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // The accessor table looks up the methods named from these four names (getEPresenceControl,
    // setEPresenceControl, hasEPresenceControl and so on). Renaming one of those methods would
    // break reflective access to its field.
    internal_static_com_calbelia_googleproto_userControls_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_com_calbelia_googleproto_userControls_descriptor,
        new String[] { "EPresenceControl", "ELastSeenControl", "ETypingControl", "BReadReceipts", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
