// Stand-in for Minecraft 1.20.1 VertexConsumerProvider (intermediary class_4597); nothing is drawn; a stand-in.
package net.minecraft;

public final class class_4597 { }
