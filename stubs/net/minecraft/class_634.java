// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's end of a connection.
package net.minecraft;

public class class_634 {
}
