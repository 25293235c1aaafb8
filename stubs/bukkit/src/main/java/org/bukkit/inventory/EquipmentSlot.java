// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
