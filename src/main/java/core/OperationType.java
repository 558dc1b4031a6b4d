/*
 * The operation names an event can carry; getValue gives each one's wire string, for example
 * USER_SET_ONCE gives user_setOnce.
 */
package core;

public enum OperationType {
   TRACK("track"),
   USER_SET("user_set"),
   USER_SET_ONCE("user_setOnce"),
   USER_ADD("user_add"),
   USER_APPEND("user_append"),
   USER_UNIQ_APPEND("user_uniq_append"),
   USER_UNSET("user_unset"),
   USER_DEL("user_del");

   private final String value;

   OperationType(String value) {
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }
}
