// Stand-in for the host's RenderLevelStageEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
}
