// Stand-in for Mojang Brigadier (not the real library).
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
