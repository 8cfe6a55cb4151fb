package syvilor.network.grenade;

/** Actions in the grenade throw cycle. */
public enum GrenadeCookAction {
    /** Takes the grenade into the throw-ready state. */
    DRAW,
    /** Marks the ready grenade as armed. */
    ARM,
    /** Throws the grenade at full power. */
    THROW_FAR,
    /** Throws the grenade at reduced power so it lands close by. */
    THROW_NEAR,
    /** Aborts the throw-ready state. */
    CANCEL
}
