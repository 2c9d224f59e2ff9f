// Stand-in for Xaero's Minimap: a HUD module and the session it runs.
package xaero.hud.module;

import xaero.hud.minimap.module.MinimapSession;

public class HudModule {
	private final MinimapSession session = new MinimapSession();

	public MinimapSession getCurrentSession() {
		return session;
	}
}
