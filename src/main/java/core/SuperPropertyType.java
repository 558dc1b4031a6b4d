/*
 * Chooses which of SuperPropertiesStore's two stored JSON objects a call acts on.
 */
package core;

public enum SuperPropertyType {
   PROPERTIES,
   SYSTEM_FIELDS
}
