// Stand-in for Minecraft's Screen (class_437): the widgets its init adds; nothing is drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
	public final List<Object> children = new ArrayList<>();
	protected class_310 field_22787;
	protected class_327 field_22793;
	protected int field_22789;
	protected int field_22790;

	protected class_437(class_2561 title) {
	}

	public void init(class_310 client, int width, int height) {
		field_22787 = client;
		// A new renderer; Minecraft takes the client's.
		field_22793 = new class_327();
		field_22789 = width;
		field_22790 = height;
		children.clear();
		method_25426();
	}

	protected void method_25426() {
	}

	protected <T> T method_37063(T child) {
		children.add(child);
		return child;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		method_25434(context);
	}

	/**
	 * Draws nothing, unlike Minecraft's background.
	 */
	public void method_25434(class_332 context) {
	}
}
