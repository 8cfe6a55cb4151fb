/*
 * Shows a registration form on a dark full-screen backdrop, with the player's profile name as
 * read-only text and one password field. The REGISTER button trims the password, rejects an empty
 * one locally, then disables itself and sends a RegisterPacket to the server. The public
 * setSuccess, setError and setInfo methods update a single status line that render draws each
 * frame. setError and enableRegisterButton re-enable the button so another attempt can be made.
 */
package syvilor.client.screen;

import syvilor.network.auth.RegisterPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class RegisterScreen extends Screen {

    private EditBox passwordBox;
    private Button registerButton;
    private Button togglePasswordBtn;
    /**
     * Tracks which formatter is installed; it starts false to match the masking formatter set in
     * init.
     */
    private boolean showPassword = false;
    
    // Status Variables
    private String username = "";
    private String statusMessage = "";
    private int statusColor = 0xAAAAAA; 

    public RegisterScreen() {
        super(Component.literal("Register"));
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // 1. AMBIL USERNAME DARI PROFIL PEMAIN
        if (this.minecraft != null && this.minecraft.player != null) {
            // Read on each init; if there is no player it stays empty and the name line renders
            // blank.
            this.username = this.minecraft.player.getGameProfile().getName();
        }

        // 2. Password Field (GEMBOK/MASKING)
        this.passwordBox = new EditBox(font, centerX - 150, centerY - 5, 260, 20, Component.literal("Password"));
        this.passwordBox.setHint(Component.literal("Enter Password"));
        this.passwordBox.setMaxLength(32);
        // Masking awal
        this.passwordBox.setFormatter((text, cursorPos) -> {
            // Only the displayed text is masked, one asterisk per character (for example "abc"
            // shows as "***"), while getValue still returns the real text that is sent.
            return Component.literal("*".repeat(text.length())).getVisualOrderText();
        });
        this.addRenderableWidget(passwordBox);

        // 3. Toggle Show/Hide Button
        this.togglePasswordBtn = ModButton.modBuilder(Component.literal("SHOW"), (button) -> {
            togglePasswordVisibility();
        }).bounds(centerX + 115, centerY - 5, 35, 20).build();
        this.addRenderableWidget(togglePasswordBtn);

        // 4. REGISTER Button
        this.registerButton = ModButton.modBuilder(Component.literal("REGISTER"), (button) -> {
            // Trimming means whitespace-only input such as "   " becomes empty and fails the check
            // below, and the trimmed value is what gets sent.
            String pass = passwordBox.getValue().trim(); // .trim() mencegah spasi liar
            
            // Validasi Sederhana
            if (pass.isEmpty()) {
                setError("Password cannot be empty");
                return;
            }

            // Blocks duplicate packets while waiting for the server; it stays inactive until
            // setError or enableRegisterButton runs.
            button.active = false; 
            setInfo("Registering...");
            
            // Kirim Register Packet
            PacketDistributor.sendToServer(new RegisterPacket(pass));
            
        }).bounds(centerX - 75, centerY + 40, 150, 20).build();
        this.addRenderableWidget(registerButton);
    }

    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Drawn before super.render so the widgets paint on top of the backdrop.
        gui.fill(0, 0, width, height, 0xFF0A0A0A);
        super.render(gui, mouseX, mouseY, partialTick);
        
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // --- HEADER ---
        gui.fill(centerX - 220, centerY - 95, centerX - 80, centerY - 94, 0xFF666666);
        gui.fill(centerX + 80, centerY - 95, centerX + 220, centerY - 94, 0xFF666666);
        
        gui.drawCenteredString(font, "BLACK SECTOR", centerX, centerY - 110, 0xFFAA00);
        gui.drawCenteredString(font, "ACCOUNT REGISTRATION", centerX, centerY - 95, 0xCCCCCC);

        // --- USERNAME DISPLAY (READ ONLY) ---
        gui.drawString(font, "Username", centerX - 150, centerY - 55, 0xAAAAAA); // Label
        gui.drawString(font, username, centerX - 150, centerY - 42, 0xFFFFFF); // Username Putih

        // --- PASSWORD FIELD ---
        gui.drawString(font, "Password", centerX - 150, centerY - 20, 0xAAAAAA);

        // --- STATUS MESSAGE ---
        if (!statusMessage.isEmpty()) {
            // The status line is skipped entirely while no message has been set.
            gui.drawCenteredString(font, statusMessage, centerX, centerY + 75, statusColor);
        }
    
        gui.drawCenteredString(font, "Create your Black Sector account", centerX, centerY + 100, 0x666666);
    }

    // --- LOGIC HELPERS ---
    public void setSuccess(String msg) { this.statusMessage = msg; this.statusColor = 0x55FF55; }
    /**
     * The null check lets this run before init has created the button; it also reactivates the
     * button so the user can retry.
     */
    public void setError(String msg) { this.statusMessage = msg; this.statusColor = 0xFF5555; if(registerButton != null) registerButton.active = true; }
    public void setInfo(String msg) { this.statusMessage = msg; this.statusColor = 0xAAAAAA; }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
    @Override
    public boolean isPauseScreen() { return false; }
    public void enableRegisterButton() { if (this.registerButton != null) this.registerButton.active = true; }

    private void togglePasswordVisibility() {
        // Swapping the formatter changes only how the text is drawn; the typed value and cursor
        // are untouched, and the button label always names the action that the next click
        // performs.
        showPassword = !showPassword;
        if (showPassword) {
            passwordBox.setFormatter((s, i) -> Component.literal(s).getVisualOrderText());
            togglePasswordBtn.setMessage(Component.literal("HIDE"));
        } else {
            passwordBox.setFormatter((s, i) -> Component.literal("*".repeat(s.length())).getVisualOrderText());
            togglePasswordBtn.setMessage(Component.literal("SHOW"));
        }
    }
}
