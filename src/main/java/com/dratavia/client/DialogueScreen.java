/*
 * Drives a DialogueMenu whose current node index arrives in slot 0 of menu.data. Each tick it
 * compares that index with the node its buttons were built for, and rebuilds them when the server
 * moves on. Answers, a silence after 12 seconds, and leaving are all sent as container button
 * clicks, with the option index or BarDialogue.LEAVE or SILENCE as the id. The answered flag lets
 * at most one answer or silence through per node. Every displayed string passes through fill,
 * which runs on each rebuild and on every frame for the patron's line.
 */
package com.dratavia.client;

import com.dratavia.BarDialogue;
import com.dratavia.BarPatron;
import com.dratavia.DialogueMenu;
import com.dratavia.Medieval;
import com.dratavia.SkinPainter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

/** Full-screen conversation with a bar patron: the patron's line and numbered
 * answers, or a Leave button once the conversation ends. */
public class DialogueScreen extends AbstractContainerScreen<DialogueMenu> {

    /**
     * The list holds only the buttons this screen added, so rebuild can remove them. shownAt is a
     * wall-clock time in milliseconds that drives both the 12-second timeout and the countdown
     * bar.
     */
    private final List<Button> choices = new ArrayList<>();
    private int shownNode = -1;
    private long shownAt;
    private boolean answered;

    public DialogueScreen(DialogueMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        super.init();
        // the conversation takes the whole screen
        imageWidth = width;
        imageHeight = height;
        // With a zero origin and full-screen size, the coordinates used in rendering are plain
        // screen coordinates.
        leftPos = 0;
        topPos = 0;
        // init runs again when the window is resized. rebuild then lays the buttons out for the
        // new size and also restarts the answer timer.
        shownNode = -1;
        rebuild();
    }

    private void rebuild() {
        for (Button b : choices) removeWidget(b);
        choices.clear();
        shownNode = menu.data.get(0);
        shownAt = System.currentTimeMillis();
        answered = false;

        BarDialogue.Node node = menu.node();
        // centred column, at most 320 wide
        int w = Math.min(320, width - 40), x = (width - w) / 2;
        if (node.end()) {
            choices.add(addRenderableWidget(Button.builder(Component.literal("Leave"),
                            b -> press(BarDialogue.LEAVE))
                    .bounds(x + w / 2 - 50, height - 34, 100, 20).build()));
        } else {
            int n = node.options().size();
            for (int i = 0; i < n; i++) {
                // The loop index is copied into a final local so the click lambda can capture it.
                int choice = i;
                // Buttons stack upward from the bottom, 22 pixels apart. With three options, the
                // first sits at height - 80 and the last at height - 36.
                choices.add(addRenderableWidget(Button.builder(
                                Component.literal((i + 1) + ". "
                                        + fill(node.options().get(i).text())),
                                b -> choose(choice))
                        .bounds(x, height - 14 - (n - i) * 22, w, 20).build()));
            }
        }
    }

    /** Only the first answer per node is sent. */
    private void choose(int choice) {
        // Leave goes through press directly, so the answered flag never blocks it.
        if (answered) return;
        answered = true;
        press(choice);
    }

    private void press(int id) {
        // Without a game mode nothing is sent, and the answered flag stays set.
        if (minecraft == null || minecraft.gameMode == null) return;
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /** Fills the placeholders from the patron and a nearby neighbour, then puts
     * the line in the patron's accent. */
    private String fill(String text) {
        // These defaults stand when the patron entity is not loaded on the client: "drink", no
        // neighbour, and "friend" when there is no local player.
        String drink = "drink", other = null;
        int skin = 0;
        String barman = minecraft != null && minecraft.player != null
                ? minecraft.player.getName().getString() : "friend";
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getEntity(menu.entityId) instanceof BarPatron patron) {
            skin = patron.skin();
            if (patron.product() != null) drink = patron.product().name().getString();
            // a neighbour, but not too close: {other} should be someone else
            BarPatron near = null;
            // best starts at 14², so only patrons closer than 14 blocks count, and those within 2
            // blocks (squared distance 4 or less) are skipped. The closest remaining patron wins;
            // one at 3 blocks (squared distance 9) would be picked.
            double best = 14 * 14;
            for (BarPatron o : minecraft.level.getEntitiesOfClass(BarPatron.class,
                    patron.getBoundingBox().inflate(14), e -> e != patron)) {
                double d = o.distanceToSqr(patron);
                if (d < best && d > 2 * 2) { best = d; near = o; }
            }
            if (near != null) other = SkinPainter.describe(near.skin());
        }
        return Medieval.speak(skin, BarDialogue.fill(text, drink, other, barman));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The server moved the conversation to a different node, so the buttons and timer are
        // rebuilt for it.
        if (menu.data.get(0) != shownNode) rebuild();
        // no answer in time
        if (!answered && !menu.node().end()
                && System.currentTimeMillis() - shownAt > 12_000) {
            // Setting the flag before sending stops the silence from repeating on later ticks. End
            // nodes never time out.
            answered = true;
            press(BarDialogue.SILENCE);
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        BarDialogue.Node node = menu.node();
        // The digit key codes equal the characters '1' to '9', so key - '1' turns key 1 into
        // option 0, and options past the ninth have no key.
        if (!node.end() && key >= '1' && key < '1' + node.options().size()) {
            choose(key - '1');
            return true;
        }
        if (node.end() && (key == 257 || key == 32)) {   // return / space: leave
            press(BarDialogue.LEAVE);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        // dark band across the bottom with the patron's line set over it
        BarDialogue.Node node = menu.node();
        int n = node.end() ? 1 : node.options().size();
        // bandTop sits 52 pixels above the button column, and the gradient fades in over the 30
        // pixels above it. With a height of 240 and three options, bandTop is 240 - 80 - 52 = 108.
        int bandTop = height - (14 + n * 22) - 52;
        g.fillGradient(0, bandTop - 30, width, bandTop, 0x00000000, 0xA0000000);
        g.fill(0, bandTop, width, height, 0xA0000000);
        int w = Math.min(320, width - 40), x = (width - w) / 2;
        // The quoted line is wrapped to the column width, and each wrapped line is centred, 11
        // pixels below the one before.
        List<FormattedCharSequence> lines = font.split(
                Component.literal("“" + fill(node.line()) + "”"), w);
        int y = bandTop + 8;
        for (FormattedCharSequence line : lines) {
            g.drawString(font, line, (width - font.width(line)) / 2, y, 0xFFFFFF, true);
            y += 11;
        }
        if (!node.end() && !answered) {
            // time left to answer, shown above the choices
            float left = 1f - Math.min(1f, (System.currentTimeMillis() - shownAt) / 12000f);
            int bar = (int) (w * left);
            int bx = x, bw = w;
            int by = height - (14 + n * 22) - 8;
            g.fill(bx, by, bx + bw, by + 3, 0x60FFFFFF);
            g.fill(bx, by, bx + bar, by + 3, left > 0.3f ? 0xFFE8E8E8 : 0xFFE05A4A);
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {}

    /**
     * Not pausing keeps the world ticking in single player, so containerTick, the node updates and
     * the timeout go on while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
