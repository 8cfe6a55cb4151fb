// Stand-in for the host's ViewportEvent: camera roll and field-of-view hooks; the poster reads the values back.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
    protected ViewportEvent() {
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float roll;

        /**
         * Only roll here; NeoForge's also carries camera, yaw and pitch.
         */
        public ComputeCameraAngles(float roll) {
            this.roll = roll;
        }

        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }

    public static class ComputeFov extends ViewportEvent {
        private double fov;

        public ComputeFov(double fov) {
            this.fov = fov;
        }

        public double getFOV() { return fov; }
        public void setFOV(double fov) { this.fov = fov; }
    }
}
