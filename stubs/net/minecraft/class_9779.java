// Stand-in for Minecraft 1.21.8's RenderTickCounter.
package net.minecraft;

public interface class_9779 {}
