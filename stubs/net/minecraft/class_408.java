// Stand-in for Minecraft 1.21.8's ChatScreen.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String originalChatText) { super(class_2561.method_43470("Chat")); }
}
