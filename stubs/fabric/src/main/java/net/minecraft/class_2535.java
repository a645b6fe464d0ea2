// Stand-in for Minecraft 1.20.1 ClientConnection (intermediary class_2535): the packets in flight each way; a stand-in.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public final class class_2535 {
    public record Packet(class_2960 channel, byte[] data, class_2561 message, boolean overlay) { }

    public final Deque<Packet> toServer = new ArrayDeque<>();
    public final Deque<Packet> toClient = new ArrayDeque<>();
}
