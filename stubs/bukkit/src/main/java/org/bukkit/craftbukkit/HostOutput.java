// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.ChatColor;

import java.util.function.Consumer;

/** Where the server prints: every line is marked with its receiver, with § codes stripped. */
public final class HostOutput {
    private static volatile Consumer<String> sink = System.out::println;

    private HostOutput() {}

    public static void setSink(Consumer<String> newSink) { sink = newSink; }

    public static void print(String receiver, String message) {
        String text = ChatColor.stripColor(message == null ? "null" : message);
        synchronized (HostOutput.class) {
            for (String line : text.split("\n", -1)) sink.accept("[" + receiver + "] " + line);
        }
    }
}
