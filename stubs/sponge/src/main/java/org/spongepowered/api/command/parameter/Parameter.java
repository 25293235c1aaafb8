// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command.parameter;

import java.util.function.Function;

public interface Parameter {

    /** One word, taken as it is. */
    static Value.Builder<String> string() { return new Value.Builder<>(Function.identity()); }

    interface Value<T> extends Parameter {

        String key();

        T parse(String word);

        final class Builder<T> {
            private final Function<String, T> parser;
            private String key;

            Builder(Function<String, T> parser) { this.parser = parser; }

            public Builder<T> key(String key) { this.key = key; return this; }

            public Value<T> build() {
                String builtKey = key;
                return new Value<>() {
                    @Override public String key() { return builtKey; }
                    @Override public T parse(String word) { return parser.apply(word); }
                };
            }
        }
    }
}
