// Stand-in for the host's PlayerModel: only the members the mod calls, written from those callers.
package net.minecraft.client.model;

public class PlayerModel {
}
