/*
 * Copies ragdoll rotations onto seven named bones of a corpse model. The corpse, gear and uniform
 * models call it after their animation step, so physics overrides the keyframed pose. It does
 * nothing when the corpse has no ragdoll physics. A part is skipped when the ragdoll state has no
 * entry for it or the model has no bone of that name.
 */
package syvilor.client.model;

import syvilor.entity.CorpseEntity;
import syvilor.entity.ragdoll.Part;
import syvilor.entity.ragdoll.RagdollBodyPart;

import software.bernie.geckolib.model.GeoModel;

/** Copies ragdoll part rotations onto the matching model bones. */
final class CorpseRagdollPoseApplier {
    private CorpseRagdollPoseApplier() {
    }

    static void apply(GeoModel<?> model, CorpseEntity corpse) {
        if (!corpse.hasRagdollPhysics()) {
            return;
        }
        // Bone names must match the geo files exactly, spaces included. A misspelt name gives an
        // empty Optional from getBone and is skipped without notice.
        apply(model, corpse, Part.HEAD, "Head");
        apply(model, corpse, Part.CHEST, "Body");
        apply(model, corpse, Part.PELVIS, "Waist");
        apply(model, corpse, Part.LEFT_ARM, "Left Arm");
        apply(model, corpse, Part.RIGHT_ARM, "Right Arm");
        apply(model, corpse, Part.LEFT_LEG, "Left Leg");
        apply(model, corpse, Part.RIGHT_LEG, "Right Leg");
    }

    private static void apply(GeoModel<?> model, CorpseEntity corpse, Part part, String boneName) {
        RagdollBodyPart ragdollPart = corpse.getRagdollState().part(part);
        if (ragdollPart == null) {
            return;
        }
        model.getBone(boneName).ifPresent(bone -> {
            // Rotations are set outright, replacing the animated values rather than adding to
            // them.
            bone.setRotX(ragdollPart.rotX());
            bone.setRotY(ragdollPart.rotY());
            bone.setRotZ(ragdollPart.rotZ());
        });
    }
}
