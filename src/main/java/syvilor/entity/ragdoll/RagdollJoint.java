/*
 * Connects two body parts, storing a rest length and a stiffness.
 */
package syvilor.entity.ragdoll;

public record RagdollJoint(Part a, Part b, float restLength, float stiffness) {
}
