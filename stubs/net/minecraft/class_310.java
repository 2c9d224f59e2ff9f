// Stand-in for Minecraft's MinecraftClient (class_310): its screen, session, server and world. The host has one
// thread, the client's, so a task handed to execute runs at once; it only joins
// dedicated servers, never single player or Realms.
package net.minecraft;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();
	private final Thread thread = Thread.currentThread();
	public class_437 currentScreen;
	public class_320 session;
	public class_642 serverInfo;
	public Object field_1687;

	public static class_310 method_1551() {
		return INSTANCE;
	}

	public boolean method_18854() {
		return Thread.currentThread() == thread;
	}

	public void execute(Runnable task) {
		task.run();
	}

	public void method_1507(class_437 screen) {
		currentScreen = screen;
		if (screen != null) {
			// Fixed 400 by 240 size, unlike Minecraft's scaled window size.
			screen.init(this, 400, 240);
		}
	}

	public class_642 method_1558() {
		return serverInfo;
	}

	public boolean method_1542() {
		return false;
	}

	public boolean method_47392() {
		return false;
	}

	public class_320 method_1548() {
		return session;
	}
}
