// Stand-in for Xaero's Minimap: the path naming a waypoint root container.
package xaero.hud.path;

public record XaeroPath(String node) {
}
