/*
 * Decides which item types a clear may remove by matching lower-cased include and exclude patterns
 * against the lower-cased string of the key. An exclude match always rejects. With no include
 * patterns every other type passes; otherwise a type must match an include.
 */
package dev.belrirex.performancex.modules.itemclear;

import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;

import java.util.ArrayList;
import java.util.List;

/** Glob-style item-type filter for clears. */
final class TypeFilter {

    private final List<String> include = new ArrayList<String>();
    private final List<String> exclude = new ArrayList<String>();
    private boolean defaultAllow = true;

    void setInclude(List<String> patterns) {
        include.clear();
        // Both a null list and a list of only nulls leave the include list empty, so every
        // non-excluded type is allowed.
        if (patterns == null) { defaultAllow = true; return; }
        for (String p : patterns) if (p != null) include.add(p.toLowerCase());
        // If include-only with explicit patterns, default deny.
        defaultAllow = include.isEmpty();
    }

    void setExclude(List<String> patterns) {
        exclude.clear();
        if (patterns == null) return;
        for (String p : patterns) if (p != null) exclude.add(p.toLowerCase());
    }

    boolean test(ItemTypeKey key) {
        // A null key is rejected even when every type would otherwise be allowed.
        if (key == null) return false;
        String full = key.toString().toLowerCase();
        // Block excludes first.
        for (String pat : exclude) if (matches(pat, full)) return false;
        if (defaultAllow) return true;
        for (String pat : include) if (matches(pat, full)) return true;
        return false;
    }

    private static boolean matches(String pattern, String full) {
        // "*" and "**" match every key.
        if (pattern.equals("*") || pattern.equals("**")) return true;
        // Only the star is dropped, and the colon stays in the prefix, so "minecraft:*" matches a
        // key string such as "minecraft:stone".
        if (pattern.endsWith(":*")) {
            String prefix = pattern.substring(0, pattern.length() - 1);
            return full.startsWith(prefix);
        }
        // Any other trailing star is a prefix match, so "oak_*" matches "oak_log"; a star anywhere
        // else is compared literally by the equality below.
        if (pattern.endsWith("*")) {
            String prefix = pattern.substring(0, pattern.length() - 1);
            return full.startsWith(prefix);
        }
        return pattern.equals(full);
    }
}
