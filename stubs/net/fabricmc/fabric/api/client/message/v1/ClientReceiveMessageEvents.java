// Stand-in for Fabric API's ClientReceiveMessageEvents.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

/**
 * Only GAME is kept here; Fabric API also has allow, modify, cancelled and chat message events.
 */
public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(all -> (message, overlay) -> all.forEach(l -> l.onReceiveGameMessage(message, overlay)));

    public interface Game { void onReceiveGameMessage(class_2561 message, boolean overlay); }
}
