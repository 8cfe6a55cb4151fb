// Stand-in for the host's CalculatePlayerTurnEvent: posted before the mouse turns the player, carrying the mouse
// sensitivity the turn will use; the poster reads it back.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class CalculatePlayerTurnEvent extends Event {
    private double mouseSensitivity;

    public CalculatePlayerTurnEvent(double mouseSensitivity) {
        this.mouseSensitivity = mouseSensitivity;
    }

    public double getMouseSensitivity() { return mouseSensitivity; }
    public void setMouseSensitivity(double mouseSensitivity) { this.mouseSensitivity = mouseSensitivity; }
}
