// Stand-in for Minecraft's ButtonWidget (class_4185): a labelled button that runs its action when pressed.
package net.minecraft;

public class class_4185 {
	public final class_2561 message;
	private final PressAction onPress;

	private class_4185(class_2561 message, PressAction onPress) {
		this.message = message;
		this.onPress = onPress;
	}

	public static Builder method_46430(class_2561 message, PressAction onPress) {
		return new Builder(new class_4185(message, onPress));
	}

	public void onPress() {
		onPress.onPress(this);
	}

	public interface PressAction {
		void onPress(class_4185 button);
	}

	public record Builder(class_4185 button) {
		/**
		 * Ignores position and size; Minecraft's builder stores them on the button.
		 */
		public Builder method_46434(int x, int y, int width, int height) {
			return this;
		}

		public class_4185 method_46431() {
			return button;
		}
	}
}
