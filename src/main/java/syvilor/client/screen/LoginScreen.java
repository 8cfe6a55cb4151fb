/*
 * Collects a password for the username taken from the local player's game profile; there is no
 * username field. The password goes to the server in a LoginPacket. The login button disables
 * itself while a request is pending, and setError or enableLoginButton, called from outside with
 * the reply, turn it back on; setSuccess and setInfo only change the status line. The password box
 * masks its text through a display formatter that the SHOW/HIDE button swaps. An optional button
 * opens RegisterScreen.
 */
package syvilor.client.screen;

import syvilor.network.auth.LoginPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class LoginScreen extends Screen {

    private EditBox passwordBox;
    private Button loginButton;
    private Button registerButton;
    private Button togglePasswordBtn;
    /**
     * Tracks which formatter is in place; false matches the masking formatter that init installs.
     */
    private boolean showPassword = false;

    /**
     * Display only; stays empty if no player exists when init runs.
     */
    private String username = "";
    private String statusMessage = "";
    private int statusColor = 0xAAAAAA;
    private final boolean showRegisterButton;

    public LoginScreen() {
        this(true);
    }

    // showRegisterButton controls whether the account creation button is shown
    public LoginScreen(boolean showRegisterButton) {
        super(Component.literal("Login"));
        this.showRegisterButton = showRegisterButton;
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Auto-fill username from Minecraft profile
        if (this.minecraft != null && this.minecraft.player != null) {
            // Re-read on every init so the shown name follows the current profile.
            this.username = this.minecraft.player.getGameProfile().getName();
        }

        // Password Box
        passwordBox = new EditBox(this.font, centerX - 150, centerY - 5, 260, 20, Component.literal("Password"));
        passwordBox.setHint(Component.literal("Enter Password"));
        passwordBox.setMaxLength(32);
        // Only the display changes: "abc" shows as "***" while getValue still returns "abc".
        passwordBox.setFormatter((text, cursorPos) -> Component.literal("*".repeat(text.length())).getVisualOrderText());
        this.addRenderableWidget(passwordBox);

        // Show/Hide Password Toggle
        togglePasswordBtn = syvilor.client.screen.ModButton.modBuilder(Component.literal("SHOW"), button -> {
            togglePasswordVisibility();
        }).bounds(centerX + 115, centerY - 5, 35, 20).build();
        this.addRenderableWidget(togglePasswordBtn);

        // Login Button
        loginButton = syvilor.client.screen.ModButton.modBuilder(Component.literal("LOGIN"), button -> {
            // Trimmed before the check, so a whitespace-only entry is rejected, and " pw " is sent
            // as "pw".
            String password = passwordBox.getValue().trim();
            if (password.isEmpty()) {
                setError("Password cannot be empty");
                return;
            }
            // Stays disabled after sending so repeated clicks cannot send more packets; only
            // setError or enableLoginButton turn it back on.
            button.active = false;
            setInfo("Logging in...");
            LoginPacket c2sPacket = new LoginPacket(password);
            PacketDistributor.sendToServer(c2sPacket);
        }).bounds(centerX - 75, centerY + 40, 150, 20).build();
        this.addRenderableWidget(loginButton);

        // Register Button
        if (showRegisterButton) {
            // Created only when the constructor flag is true; otherwise registerButton stays null.
            registerButton = syvilor.client.screen.ModButton.modBuilder(Component.literal("CREATE NEW ACCOUNT"), button -> {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(new syvilor.client.screen.RegisterScreen());
                }
            }).bounds(centerX - 75, centerY + 68, 150, 20).build();
            this.addRenderableWidget(registerButton);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Paints an opaque backdrop before super.render draws the widgets over it.
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF0A0A0A);
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Decorative Lines
        guiGraphics.fill(centerX - 220, centerY - 95, centerX - 80, centerY - 94, 0xFF666666);
        guiGraphics.fill(centerX + 80, centerY - 95, centerX + 220, centerY - 94, 0xFF666666);

        // Titles
        guiGraphics.drawCenteredString(this.font, "BLACK SECTOR", centerX, centerY - 110, 0xFFAA00);
        guiGraphics.drawCenteredString(this.font, "ACCOUNT LOGIN", centerX, centerY - 95, 0xCCCCCC);

        // Labels & Info
        guiGraphics.drawString(this.font, "Username", centerX - 150, centerY - 55, 0xAAAAAA);
        guiGraphics.drawString(this.font, username, centerX - 150, centerY - 42, 0xFFFFFF);
        guiGraphics.drawString(this.font, "Password", centerX - 150, centerY - 20, 0xAAAAAA);

        // Status Text
        if (!statusMessage.isEmpty()) {
            guiGraphics.drawCenteredString(this.font, statusMessage, centerX, centerY + 100, statusColor);
        }

        guiGraphics.drawCenteredString(this.font, "Enter your password to continue", centerX, centerY + 120, 0x666666);
    }

    /**
     * Unlike setError, setSuccess leaves the login button disabled.
     */
    public void setSuccess(String message) {
        this.statusMessage = message;
        this.statusColor = 0x55FF55;
    }

    /**
     * Turns the login button back on so the user can retry; the null check covers calls made
     * before init.
     */
    public void setError(String message) {
        this.statusMessage = message;
        this.statusColor = 0xFF5555;
        if (loginButton != null) loginButton.active = true;
    }

    public void setInfo(String message) {
        this.statusMessage = message;
        this.statusColor = 0xAAAAAA;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false; // Keeps the game running behind the menu
    }

    /**
     * Call this method to re-enable the login button after a failed attempt.
     */
    public void enableLoginButton() {
        if (this.loginButton != null) {
            this.loginButton.active = true;
        }
    }

    /**
     * Flips the flag, then installs the matching formatter and button label. Only the display
     * changes; the typed value stays as it is.
     */
    private void togglePasswordVisibility() {
        showPassword = !showPassword;
        if (showPassword) {
            passwordBox.setFormatter((text, cursorPos) -> Component.literal(text).getVisualOrderText());
            togglePasswordBtn.setMessage(Component.literal("HIDE"));
        } else {
            passwordBox.setFormatter((text, cursorPos) -> Component.literal("*".repeat(text.length())).getVisualOrderText());
            togglePasswordBtn.setMessage(Component.literal("SHOW"));
        }
    }
}
