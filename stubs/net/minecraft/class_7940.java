// Stand-in for Minecraft's MultilineTextWidget (class_7940): a block of text; nothing is laid out or drawn.
package net.minecraft;

public class class_7940 {
	public final class_2561 message;

	public class_7940(class_2561 message, class_327 textRenderer) {
		this.message = message;
	}

	public void method_48229(int x, int y) {
	}

	public int method_25368() {
		// Always 0, not the laid-out width.
		return 0;
	}

	public class_7940 method_48981(boolean centered) {
		return this;
	}
}
