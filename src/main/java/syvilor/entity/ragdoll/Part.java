/*
 * Names the eleven body segments that ragdoll joints connect.
 */
package syvilor.entity.ragdoll;

public enum Part {
    HEAD,
    CHEST,
    PELVIS,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_HAND,
    RIGHT_HAND,
    LEFT_LEG,
    RIGHT_LEG,
    LEFT_FOOT,
    RIGHT_FOOT
}
