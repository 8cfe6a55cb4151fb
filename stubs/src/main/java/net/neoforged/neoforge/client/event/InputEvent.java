// Stand-in for the host's InputEvent: raw key, mouse button and mouse wheel input.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    /** A key pressed (action 1) or released (action 0), whether or not a screen is open. */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        /**
         * Holds only key and action; NeoForge's also carries scan code and modifiers, and its
         * action can be GLFW_REPEAT (2) as well as press and release.
         */
        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() { return key; }
        public int getAction() { return action; }
    }

    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }

        /** Before the game handles the click; cancelling swallows it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) {
                super(button, action);
            }
        }
    }

    /** A turn of the mouse wheel; cancelling swallows it. */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        /** Positive when the wheel turns up (away from the user). */
        public double getScrollDeltaY() { return scrollDeltaY; }
    }
}
