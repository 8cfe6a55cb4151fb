/*
 * Lets the player pick a faction for a new character and asks the server to create it. init lays
 * out two cards and a create button. render draws the background, the cards, then the widgets.
 * mouseClicked turns card clicks into a change of selectedSide. The button's action reads
 * selectedSide at click time and sends it in a CreateCharacterPacket, after which the creating
 * flag stops card clicks from changing the selection.
 */
package syvilor.client.screen.faction;

import syvilor.character.CharacterSide;
import syvilor.client.screen.ModButton;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.sounds.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Full-screen faction selection screen.
 * Displays two large faction cards (USEC & BEAR) side by side.
 * The player clicks one to select, then clicks the create button to send the packet.
 */
public class FactionScreen extends Screen {

    /**
     * Starts on USEC, so pressing create without touching a card still sends a side.
     */
    private CharacterSide selectedSide = CharacterSide.USEC;
    private FactionCard bearCard;
    private FactionCard usecCard;
    private Button createButton;
    /**
     * Set by the create button; while true, card clicks go straight to the superclass and the
     * status line is drawn.
     */
    private boolean creating = false;

    public FactionScreen() {
        super(Component.translatable("screen.syvilor.faction.title"));
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // The cards sit 20 px either side of the centre. At width 800, BEAR spans x 80 to 380 and
        // USEC 420 to 720, both from centerY - 220 to centerY + 120. On short windows this reaches
        // the button at height - 80, so render draws the button last and mouseClicked checks it
        // first.
        int cardWidth = 300;
        int cardHeight = 340;
        int gap = 40;

        // Bear card (left)
        bearCard = new FactionCard(CharacterSide.BEAR,
                centerX - cardWidth - gap / 2,
                centerY - 220,
                cardWidth, cardHeight);

        // USEC card (right)
        usecCard = new FactionCard(CharacterSide.USEC,
                centerX + gap / 2,
                centerY - 220,
                cardWidth, cardHeight);

        // Create button
        createButton = ModButton.modBuilder(
                        Component.translatable("screen.syvilor.faction.create"),
                        button -> {
                            // Together, creating and the inactive button stop a second click from
                            // sending another packet.
                            creating = true;
                            button.active = false;
                            button.setMessage(Component.translatable("screen.syvilor.faction.creating"));
                            // Send creation packet
                            PacketDistributor.sendToServer(new CreateCharacterPacket(selectedSide));
                        })
                .bounds(centerX - 120, this.height - 80, 240, 24)
                .build();
        this.addRenderableWidget(createButton);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background
        g.fill(0, 0, this.width, this.height, 0xFF050505);

        int centerX = this.width / 2;

        // Title
        g.drawCenteredString(this.font,
                Component.translatable("screen.syvilor.faction.header"),
                centerX, 35, 0xFFFFFFFF);

        // Cards
        bearCard.render(g, this.font, selectedSide == CharacterSide.BEAR);
        usecCard.render(g, this.font, selectedSide == CharacterSide.USEC);
        // The create button is drawn after the cards, so it stays visible where they overlap.
        for (var r : this.renderables) r.render(g, mouseX, mouseY, partialTick);

        // Selected faction indicator
        Component selectedText = Component.translatable(selectedSide.getTitleKey());
        g.drawCenteredString(this.font, selectedText,
                centerX, this.height - 130, 0xFFE0A04A);

        // Creating status
        if (creating) {
            g.drawCenteredString(this.font,
                    Component.translatable("screen.syvilor.faction.creating_status"),
                    centerX, this.height - 105, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Once creation has started the selection is frozen, and only the widgets still see the
        // click.
        if (creating) return super.mouseClicked(mx, my, button);

        // The create button takes the click before any card it overlaps.
        if (createButton.isMouseOver(mx, my)) return super.mouseClicked(mx, my, button);

        // Bear card click
        if (bearCard.isMouseOver(mx, my)) {
            // Each card click plays the UI sound and returns true, so the superclass does not also
            // handle it.
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0f));
            selectedSide = CharacterSide.BEAR;
            return true;
        }

        // USEC card click
        if (usecCard.isMouseOver(mx, my)) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.BUTTON_CLICK.get(), 1.0f));
            selectedSide = CharacterSide.USEC;
            return true;
        }

        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false leaves the game running behind this screen.
        return false;
    }
}
