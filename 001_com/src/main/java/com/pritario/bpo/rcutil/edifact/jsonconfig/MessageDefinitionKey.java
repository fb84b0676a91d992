/*
 * Immutable lookup key made of message type, EDIFACT release and BDEW version. Equality compares
 * all three values and treats two nulls as equal. The hash is computed once in the constructor.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig;

class MessageDefinitionKey {

  private final String messageType;
  private final String edifactRelease;
  private final String bdewVersion;

  private final int hashCode;

  MessageDefinitionKey(String messageType, String edifactRelease, String bdewVersion) {
    this.messageType = messageType;
    this.edifactRelease = edifactRelease;
    this.bdewVersion = bdewVersion;
    // Combines the field hashes base-59, with null counting as 0, and int overflow simply wraps.
    // With all three fields null the hash is 0.
    hashCode = (hashcode(bdewVersion) * 59 + hashcode(edifactRelease)) * 59 + hashcode(messageType);
  }

  private int hashcode(Object s) {
    return s == null ? 0 : s.hashCode();
  }

  /**
   * Null-safe comparison: two nulls are equal, and a single null is never equal to a non-null
   * value. The two-argument calls in equals(Object) resolve to this static overload.
   */
  public static boolean equals(Object o1, Object o2) {
    return o1 == null ? o2 == null : (o2 != null && o1.equals(o2));
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || !(obj instanceof MessageDefinitionKey)) return false;
    MessageDefinitionKey that = (MessageDefinitionKey)obj;
    return equals(messageType, that.messageType) && equals(edifactRelease, that.edifactRelease) && equals(bdewVersion, that.bdewVersion);
  }
}
