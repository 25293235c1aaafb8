/*
 * Lists the kinds of logged activity, each with a past-tense verb for chat output, and parses
 * stored names back into constants by an exact upper-cased match.
 */
package dev.belrirex.performancex.modules.blocklogger;

public enum BlockLogAction {

    BLOCK_BREAK(),
    BLOCK_PLACE(),
    CONTAINER_TAKE(),
    CONTAINER_PUT(),
    CHAT(),
    COMMAND();

    public String displayName() {
        return switch (this) {
            case BLOCK_BREAK     -> "broke";
            case BLOCK_PLACE     -> "placed";
            case CONTAINER_TAKE  -> "took from container";
            case CONTAINER_PUT   -> "put into container";
            case CHAT            -> "said";
            case COMMAND         -> "ran command";
            default              -> name().toLowerCase();
        };
    }

    /** Parse from a raw string (case-insensitive), or null if unknown. */
    public static BlockLogAction fromString(final String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        // Matching uses name(), not displayName, so "block_break" parses but "broke" returns null,
        // as do null and empty input.
        final String upper = s.toUpperCase();
        for (final BlockLogAction a : values()) {
            if (a.name().equals(upper)) {
                return a;
            }
        }
        return null;
    }
}
