// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A typed game rule; worlds keep their values by name. */
public final class GameRule<T> {
    /**
     * Holds only the ten rules declared below, so getByName and values() know just those; Bukkit
     * defines many more rules.
     */
    private static final Map<String, GameRule<?>> BY_NAME = new LinkedHashMap<>();

    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", Boolean.class, true);
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle", Boolean.class, true);
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning", Boolean.class, true);
    public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>("doFireTick", Boolean.class, true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mobGriefing", Boolean.class, true);
    public static final GameRule<Boolean> DO_ENTITY_DROPS = new GameRule<>("doEntityDrops", Boolean.class, true);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", Boolean.class, false);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomTickSpeed", Integer.class, 3);
    public static final GameRule<Integer> MAX_ENTITY_CRAMMING = new GameRule<>("maxEntityCramming", Integer.class, 24);
    public static final GameRule<Integer> SPAWN_RADIUS = new GameRule<>("spawnRadius", Integer.class, 10);

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    private GameRule(String name, Class<T> type, T defaultValue) {
        this.name = name; this.type = type; this.defaultValue = defaultValue;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }
    public Class<T> getType() { return type; }
    /** Stand-in: the value a new world starts with. */
    public T getDefaultValue() { return defaultValue; }

    public static GameRule<?> getByName(String name) { return BY_NAME.get(name); }
    public static GameRule<?>[] values() { return BY_NAME.values().toArray(new GameRule<?>[0]); }
    static Collection<GameRule<?>> all() { return BY_NAME.values(); }

    @Override public String toString() { return "GameRule{key=" + name + ", type=" + type + "}"; }
}
