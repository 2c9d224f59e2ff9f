// Stand-in for Minecraft's TextRenderer (class_327): draws text; nothing is drawn here.
package net.minecraft;

public class class_327 {
}
