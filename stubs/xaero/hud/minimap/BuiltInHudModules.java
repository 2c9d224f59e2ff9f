// Stand-in for Xaero's Minimap: its built-in HUD modules, of which the mod reaches the minimap.
package xaero.hud.minimap;

import xaero.hud.module.HudModule;

public class BuiltInHudModules {
	public static final HudModule MINIMAP = new HudModule();
}
