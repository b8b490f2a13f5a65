// Stand-in for Minecraft 1.21.8's ClientPlayNetworkHandler: holds the tab list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_634 {
    public final List<class_640> playerList = new ArrayList<>();

    public Collection<class_640> method_2880() { return playerList; }
}
