/*
 * Shows a client-side panel that reports how the player's villagers are split across jobs and lets
 * the player move them between jobs. It reads counts and entity ids from WorkforceClient after
 * init asks the server for them. Each frame, extractRenderState rebuilds the ChipList from
 * scratch, laying out a share gauge, an amount selector with a source toggle, one card per work
 * job, an idle card, and a picker for the job new workers take. Later left clicks reach whichever
 * chip the last frame registered under the cursor. Job changes go out as
 * WorkforceServerboundPacket messages, while selection picks live entities locally and closes the
 * panel.
 */
package com.britenix.reignofnether.workforce;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.nation.gui.NationGuiUtil;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.workforce.WorkforceServerEvents.Amount;
import com.britenix.reignofnether.workforce.WorkforceServerEvents.Job;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Workforce panel: a share bar splitting all workers by job, then a card per
 * job with controls that move villagers between jobs (sent to the server) or
 * select them, and a picker for the job new villagers take.
 *
 * The bound key closes it again.
 */
public class WorkforceScreen extends Screen implements NationGuiUtil.AutoScaledScreen {

    /**
     * The four jobs that get their own card with + and - buttons, in top-to-bottom card order;
     * IDLE is left out because it has its own card and is the default pool that + draws from.
     */
    private static final Job[] WORK_JOBS = {Job.FOOD, Job.WOOD, Job.ORE, Job.BUILD};
    /**
     * Enum order drives three things that must stay in step: chip order left to right, the number
     * shown in each chip's key tooltip (i + 1), and keyPressed's mapping of key code minus 30 to
     * an index.
     */
    private static final Amount[] AMOUNTS = Amount.values();

    // Panel-local (survives the screen rebuilding on resize)
    private static Amount amount = Amount.FIVE;
    /**
     * When true, + may pull workers away from other jobs. assignPool widens to match, and ASSIGN
     * carries this flag. UNASSIGN always sends false.
     */
    private static boolean takeFromBusy = false;

    /**
     * Holds the hit areas, click actions and tooltips of the current layout; it is cleared and
     * refilled each frame, so clicks and tooltips always act on what was last drawn.
     */
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();
    /**
     * Start time of the rise-in animation, read every frame in extractRenderState.
     */
    private long openedAt;

    public WorkforceScreen() {
        super(Component.translatable("workforce.reignofnether.title"));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the panel.
        return false;
    }

    /**
     * Sizing is handed to NationGuiUtil.resizeAutoScaled, which is given the client instance
     * rather than the passed width and height.
     */
    public void resize(int width, int height) {
        NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance());
    }

    @Override
    protected void init() {
        // Resetting the clock here restarts the rise animation on every init, and each init also
        // sends a fresh count request.
        openedAt = System.currentTimeMillis();
        // Ask the server for the current counts
        WorkforceServerboundPacket.request();
    }

    // --- Style per job ---

    public static int getColour(Job job) {
        // Returns plain RGB with no alpha; callers OR in 0xFF000000 where they need an opaque
        // colour. The switch covers every Job constant with no default.
        return switch (job) {
            case IDLE -> 0x9C9689;
            case FOOD -> 0xE8C547;
            case WOOD -> 0xB07A3E;
            case ORE -> 0xAFC0D2;
            case BUILD -> 0x5AA9E6;
        };
    }

    private static Identifier getIcon(Job job) {
        String path = switch (job) {
            case IDLE -> "textures/mobheads/villager.png";
            case FOOD -> "textures/icons/items/wheat.png";
            case WOOD -> "textures/icons/items/wood.png";
            case ORE -> "textures/icons/items/iron_ore.png";
            case BUILD -> "textures/icons/items/scaffold.png";
        };
        // All icons resolve under the reignofnether namespace.
        return Identifier.fromNamespaceAndPath("reignofnether", path);
    }

    private static Component jobName(Job job) {
        // The key comes from the lower-cased enum name, e.g. Job.FOOD gives
        // "workforce.reignofnether.job.food".
        return Component.translatable("workforce.reignofnether.job." + job.name().toLowerCase());
    }

    private static Component amountLabel(Amount a) {
        return switch (a) {
            case ONE -> Component.literal("1");
            case FIVE -> Component.literal("5");
            case QUARTER -> Component.literal("25%");
            case HALF -> Component.literal("50%");
            case ALL -> Component.translatable("workforce.reignofnether.amount.all");
        };
    }

    /** Villagers the + button can draw from: the idle ones, plus other jobs' workers when taking from busy. */
    private static int assignPool(Job job) {
        // Example: idle 4, food 3, wood 2, ore 0, build 1, for job WOOD. With takeFromBusy this
        // gives 4 + 3 + 0 + 1 = 8, skipping wood's own 2; without it, 4. The row then applies the
        // amount to this pool.
        int pool = WorkforceClient.getCount(Job.IDLE);
        if (takeFromBusy)
            for (Job j : WORK_JOBS)
                if (j != job) pool += WorkforceClient.getCount(j);
        return pool;
    }

    /** Shift held selects the whole slice. */
    private static Amount effectiveAmount() {
        // Holding shift overrides the stored amount without changing it. Rows call this while
        // drawing and again inside the click action, so the shift state at click time decides what
        // is sent.
        return Minecraft.getInstance().hasShiftDown() ? Amount.ALL : amount;
    }

    // --- Rendering ---

    @Override
    public void extractRenderState(GuiGraphicsExtractor pose, int mouseX, int mouseY, float partialTick) {
        // Clearing first drops last frame's hit areas; every chip below is re-added for this
        // frame.
        chips.clear();

        // Width is capped at 420 and keeps a 12px margin each side on narrow screens. Height is
        // fixed at 346, and py never goes above 8, so the title stays visible when the window is
        // shorter than the panel.
        int pw = Math.min(420, width - 24);
        int ph = 346;
        int px = (width - pw) / 2;
        int py = Math.max(8, (height - ph) / 2);

        // Open: rise 12px (ease-out, quadratic)
        float t = Math.min(1f, (System.currentTimeMillis() - openedAt) / 160f);
        // t climbs from 0 to 1 over 160ms, and the offset is (1 - t)² × 12: 12px at open, 3px at
        // 80ms (t = 0.5), 0 from 160ms on. This push is matched by the pop in finish, which both
        // return paths call.
        pose.pose().pushMatrix();
        pose.pose().translate(0, (1f - t) * (1f - t) * 12f);

        NationGuiUtil.drawPanel(pose, px, py, pw, ph);
        NationGuiUtil.drawTitleBar(pose, px + 4, py + 4, pw - 8, 24);
        NationGuiUtil.drawIcon(pose,
                Identifier.fromNamespaceAndPath("reignofnether", "textures/icons/items/workforce.png"),
                px + 11, py + 8, 16);
        GuiComponent.drawShadow(pose, font, Component.translatable("workforce.reignofnether.title")
                .withStyle(s -> s.withBold(true)), px + 32, py + 12, 0xFFF2C94C);

        // Until the first counts arrive only a loading line is drawn; finish is still called so
        // the matrix is popped and widgets draw.
        if (!WorkforceClient.hasData()) {
            GuiComponent.drawCenteredString(pose, font,
                    Component.translatable("workforce.reignofnether.loading"),
                    px + pw / 2, py + ph / 2, 0xFF9C9689);
            finish(pose, mouseX, mouseY, partialTick);
            return;
        }

        // total is the denominator for every share below; the bar, row percentages and strips each
        // check total > 0 before dividing.
        int total = WorkforceClient.getTotal();
        int free = WorkforceClient.getCount(Job.IDLE);

        // Meta on the title bar: how many are under your command, how many are free
        Component counts = Component.translatable("workforce.reignofnether.totals", total, free);
        // Right-aligned so the text ends 14px inside the panel's right edge.
        GuiComponent.drawShadow(pose, font, counts,
                px + pw - 14 - font.width(counts), py + 12, 0xFFEDE6D6);

        int x = px + 12, w = pw - 24;
        int y = py + 36;
        drawShareBar(pose, x, y, w, 7, total, mouseX, mouseY);

        // === Amount selector + where-from ===
        y += 16;
        NationGuiUtil.drawHeaderRule(pose, Component.translatable("workforce.reignofnether.amount_header").getString(),
                x, y, w);
        y += 13;
        int cx = x;
        // Chips sit left to right with 3px gaps, ALL at 40px wide and the rest at 34. Each lambda
        // captures its own a, so clicking sets the stored amount to that chip's value.
        for (int i = 0; i < AMOUNTS.length; i++) {
            Amount a = AMOUNTS[i];
            int cw = a == Amount.ALL ? 40 : 34;
            chips.add(pose, cx, y, cw, 17, amountLabel(a),
                    a == amount ? NationGuiUtil.ChipStyle.TAB_ACTIVE : NationGuiUtil.ChipStyle.TAB, true,
                    mouseX, mouseY, () -> amount = a,
                    List.of(
                            Component.translatable("workforce.reignofnether.amount.tooltip." + a.name().toLowerCase()),
                            Component.translatable("workforce.reignofnether.amount.key", i + 1)
                                    .withStyle(s -> s.withColor(0xFF9C9689))
                    ));
            cx += cw + 3;
        }
        // The toggle takes what remains after the amount chips, less 8px, up to 160. For pw = 420,
        // w = 396 and the chips end 191px in (4×34 + 40 + 5×3), leaving 197, so sw = 160, placed
        // flush right.
        int sw = Math.min(160, x + w - cx - 8);
        // Label, style and tooltip all reflect the flag's current value; clicking flips the static
        // flag, which the next frame shows.
        chips.add(pose, x + w - sw, y, sw, 17,
                Component.translatable(takeFromBusy
                        ? "workforce.reignofnether.source.any" : "workforce.reignofnether.source.free"),
                takeFromBusy ? NationGuiUtil.ChipStyle.SELECTED : NationGuiUtil.ChipStyle.NORMAL, true,
                mouseX, mouseY, () -> takeFromBusy = !takeFromBusy,
                List.of(
                        Component.translatable(takeFromBusy
                                ? "workforce.reignofnether.source.any.tooltip" : "workforce.reignofnether.source.free.tooltip"),
                        Component.translatable("workforce.reignofnether.source.switch")
                                .withStyle(s -> s.withColor(0xFF9C9689))
                ));

        // === Job cards ===
        y += 26;
        // Each work card is 30px tall with a 3px gap, so after the loop y is the idle card's top;
        // the idle card is 32px tall, hence the later y += 32 + 8.
        for (Job job : WORK_JOBS) {
            drawJobRow(pose, job, x, y, w, total, mouseX, mouseY);
            y += 30 + 3;
        }
        drawIdleRow(pose, x, y, w, total, mouseX, mouseY);

        // === Footer: what new villagers pick up ===
        y += 32 + 8;
        NationGuiUtil.drawHeaderRule(pose, Component.translatable("workforce.reignofnether.new_header").getString(), x, y, w);
        y += 13;
        Job[] newJobs = {Job.IDLE, Job.FOOD, Job.WOOD, Job.ORE, Job.BUILD};
        // Five equal chips with 3px gaps, e.g. w = 396 gives (396 - 12) / 5 = 76 after integer
        // division, leaving a few pixels spare at the right.
        int nw = (w - 3 * (newJobs.length - 1)) / newJobs.length;
        for (int i = 0; i < newJobs.length; i++) {
            Job job = newJobs[i];
            // The chip for the job currently held by WorkforceClient is drawn gold.
            boolean on = WorkforceClient.getNewWorkerJob() == job;
            Component label = job == Job.IDLE
                    ? Component.translatable("workforce.reignofnether.new.none") : jobName(job);
            chips.add(pose, x + i * (nw + 3), y, nw, 17, label,
                    on ? NationGuiUtil.ChipStyle.GOLD : NationGuiUtil.ChipStyle.NORMAL, true, mouseX, mouseY,
                    () -> {
                        // Setting the job locally before sending moves the gold highlight at once,
                        // without waiting for the server's reply; the packet carries Amount.ONE
                        // and false as fixed values for this action.
                        WorkforceClient.setNewWorkerJobLocally(job); // optimistic
                        WorkforceServerboundPacket.send(WorkforceServerEvents.Action.SET_NEW_JOB,
                                job, Amount.ONE, false);
                    },
                    List.of(Component.translatable(job == Job.IDLE
                            ? "workforce.reignofnether.new.none.tooltip" : "workforce.reignofnether.new.tooltip",
                            jobName(job))));
        }

        // Footer text sits 16px above the panel's bottom edge.
        GuiComponent.drawCenteredString(pose, font,
                Component.translatable("workforce.reignofnether.footer"),
                px + pw / 2, py + ph - 16, 0xFF9C9689);

        finish(pose, mouseX, mouseY, partialTick);
    }

    /**
     * Shared tail of both render paths and must run once per frame after the pushMatrix: widgets
     * draw inside the animated offset, then the matrix is popped, then the tooltip is drawn in
     * plain screen space so it lines up with the mouse.
     */
    private void finish(GuiGraphicsExtractor pose, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(pose, mouseX, mouseY, partialTick); // widgets draw here, on top of the card
        pose.pose().popMatrix();
        // Chip tooltips draw after the pop, outside the open animation's offset
        List<Component> tooltip = chips.getTooltip(mouseX, mouseY);
        // getTooltip gives null when no chip with a tooltip is under the mouse.
        if (tooltip != null)
            GuiComponent.tooltip(pose, Minecraft.getInstance().font, tooltip, mouseX, mouseY);
    }

    /** The whole workforce as a 5-slice gauge: each job's share of the settlement. */
    private void drawShareBar(GuiGraphicsExtractor pose, int x, int y, int w, int h, int total, int mouseX, int mouseY) {
        // A bevelled bar: bezel and track, then a domed slice per job with a lit top edge
        NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
        // The bezel sits 1px outside the track on every side.
        q.rect(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF07080C);  // bezel
        q.rect(x, y, x + w, y + h, 0xFF15181F);                   // track
        // With no workers only the empty track is drawn, which also avoids dividing by zero.
        if (total > 0) {
            float fx = x;
            // Idle goes last so free villagers fill the right end of the gauge, after the work
            // jobs in card order.
            for (Job job : new Job[]{Job.FOOD, Job.WOOD, Job.ORE, Job.BUILD, Job.IDLE}) {
                int n = WorkforceClient.getCount(job);
                if (n == 0) continue;
                // Widths stay floats and fx accumulates, so the slices sum to w with no rounding
                // gaps; e.g. w = 396, total 10, food 3 gives 118.8px.
                float segW = w * ((float) n / total);
                int c = 0xFF000000 | getColour(job);
                q.grad(fx, y, fx + segW, y + h,
                        NationGuiUtil.brighten(c, 0.25f),
                        NationGuiUtil.mix(c, 0xFF000000, 0.25f));  // domed: shaded lower half
                q.rect(fx, y, fx + segW, y + 1, 0x40FFFFFF);       // lit top edge
                fx += segW;
                // The half-pixel tolerance skips the divider after the slice that reaches the
                // right end, so only slices get separated.
                if (fx < x + w - 0.5f)
                    q.rect(fx - 0.5f, y, fx + 0.5f, y + h, 0xA0000000); // divider between slices
            }
        }
        // end flushes the queued quads.
        q.end();
        // One tooltip for the whole gauge (invisible hit): the exact breakdown
        // the bar itself can only hint at
        chips.addInvisible(x, y - 1, w, h + 2, false, null, total == 0 ? List.of()
                : List.of(Component.translatable("workforce.reignofnether.split",
                WorkforceClient.getCount(Job.FOOD), WorkforceClient.getCount(Job.WOOD),
                WorkforceClient.getCount(Job.ORE), WorkforceClient.getCount(Job.BUILD),
                WorkforceClient.getCount(Job.IDLE))));
    }

    private void drawJobRow(GuiGraphicsExtractor pose, Job job, int x, int y, int w, int total, int mouseX, int mouseY) {
        int count = WorkforceClient.getCount(job);
        int colour = getColour(job);
        int h = 30;
        NationGuiUtil.drawCard(pose, x, y, w, h, colour, false);
        NationGuiUtil.drawIconSlot(pose, getIcon(job), x + 10, y + 7, 16);

        // Right-side buttons, laid out right to left: [Select] [+] [-]
        int bx = x + w - 6;
        int selW = 62;
        bx -= selW;
        // The ids are taken now, so Select acts on the villagers known when this frame was drawn.
        int[] ids = WorkforceClient.getIds(job);
        chips.add(pose, bx, y + 6, selW, 18, Component.translatable("workforce.reignofnether.select"),
                NationGuiUtil.ChipStyle.NORMAL, count > 0, mouseX, mouseY,
                () -> selectWorkers(ids),
                List.of(Component.translatable("workforce.reignofnether.select.tooltip", jobName(job))));

        Amount a = effectiveAmount();
        // The + button is enabled only when the amount applied to this job's pool is above zero,
        // and its tooltip reports that number.
        int canAdd = a.of(assignPool(job));
        bx -= 24;
        chips.add(pose, bx, y + 6, 21, 18, Component.literal("+").withStyle(s -> s.withBold(true)),
                NationGuiUtil.ChipStyle.PRIMARY, canAdd > 0, mouseX, mouseY,
                () -> WorkforceServerboundPacket.send(WorkforceServerEvents.Action.ASSIGN, job, effectiveAmount(), takeFromBusy),
                addTooltip(job, canAdd));

        // Removal is limited to this job's own workers.
        int canRemove = a.of(count);
        bx -= 24;
        chips.add(pose, bx, y + 6, 21, 18, Component.literal("-").withStyle(s -> s.withBold(true)),
                NationGuiUtil.ChipStyle.DANGER, canRemove > 0, mouseX, mouseY,
                () -> WorkforceServerboundPacket.send(WorkforceServerEvents.Action.UNASSIGN, job, effectiveAmount(), false),
                List.of(canRemove > 0
                        ? Component.translatable("workforce.reignofnether.minus.tooltip", canRemove, jobName(job))
                        : Component.translatable("workforce.reignofnether.minus.none", jobName(job))));

        // --- text: name · count · share · hint ---
        drawRowText(pose, jobName(job), 0xFF000000 | NationGuiUtil.brighten(colour, 0.25f),
                count, total, getHint(job), x, y, bx - 8);

        // The strip runs along the card's bottom edge. The row text above was clipped to end 8px
        // left of the - button, the leftmost control.
        drawShareStrip(pose, x, y, w, h, count, total, colour);
    }

    private void drawRowText(GuiGraphicsExtractor pose, Component jobName, int nameColour,
                             int count, int total, Component hint, int x, int y, int maxX) {
        // copy keeps the bold style off the component the caller passed in.
        Component name = jobName.copy().withStyle(s -> s.withBold(true));
        // Text starts 34px in, clear of the icon slot drawn at x + 10, 16px wide.
        int tx = x + 34;
        GuiComponent.drawShadow(pose, font, name, tx, y + 5, nameColour);
        tx += font.width(name) + 6;
        String num = String.valueOf(count);
        GuiComponent.drawShadow(pose, font, num, tx, y + 5, 0xFFEDE6D6);
        tx += font.width(num) + 5;
        // Share rounds to the nearest percent, e.g. 3 of 8 is 37.5, shown as 38%; nothing is drawn
        // when total is 0.
        if (total > 0)
            GuiComponent.draw(pose, font, Math.round(count * 100f / total) + "%", tx, y + 5, 0xFF9C9689);
        // The hint is cut to the width from the text start to maxX, so it never runs under the
        // buttons.
        String hintStr = font.plainSubstrByWidth(hint.getString(), maxX - (x + 34));
        GuiComponent.draw(pose, font, hintStr, x + 34, y + 17, 0xFF9C9689);
    }

    /** A 2px share strip across the card bottom — the mini-gauge of this row. */
    private void drawShareStrip(GuiGraphicsExtractor pose, int x, int y, int w, int h, int count, int total, int colour) {
        // A 2px strip from 4px in on the left to 2px in on the right, 3px above the card's bottom.
        int sx = x + 4, ex = x + w - 2, sy = y + h - 3;
        NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
        q.rect(sx, sy, ex, sy + 2, 0x60000000);
        // Filled length is the row's share of the strip's width; the dark backing always shows,
        // even when empty.
        if (total > 0 && count > 0)
            q.hgrad(sx, sy, sx + (ex - sx) * ((float) count / total), sy + 2,
                    0xFF000000 | colour, 0xFF000000 | NationGuiUtil.brighten(colour, 0.3f));
        q.end();
    }

    private void drawIdleRow(GuiGraphicsExtractor pose, int x, int y, int w, int total, int mouseX, int mouseY) {
        int count = WorkforceClient.getCount(Job.IDLE);
        // Gold while there are idle villagers, dull when there is nobody to command
        int colour = count > 0 ? 0xF2C94C : getColour(Job.IDLE);
        int h = 32;
        NationGuiUtil.drawCard(pose, x, y, w, h, colour, count > 0);
        NationGuiUtil.drawIconSlot(pose, getIcon(Job.IDLE), x + 10, y + 8, 16);

        int bx = x + w - 6;
        int selW = 62, spreadW = 104;
        // --- buttons, right to left: [Select] [Spread] ---
        bx -= selW;
        int[] ids = WorkforceClient.getIds(Job.IDLE);
        chips.add(pose, bx, y + 7, selW, 18, Component.translatable("workforce.reignofnether.select"),
                NationGuiUtil.ChipStyle.NORMAL, count > 0, mouseX, mouseY,
                () -> selectWorkers(ids),
                List.of(Component.translatable("workforce.reignofnether.select.tooltip", jobName(Job.IDLE))));

        // Spread sits 3px left of Select; the row text is then clipped to end 8px before Spread.
        bx -= spreadW + 3;
        chips.add(pose, bx, y + 7, spreadW, 18, Component.translatable("workforce.reignofnether.spread"),
                NationGuiUtil.ChipStyle.GOLD, count > 0, mouseX, mouseY,
                () -> WorkforceServerboundPacket.send(WorkforceServerEvents.Action.SPREAD, Job.IDLE, Amount.ALL, false),
                List.of(Component.translatable("workforce.reignofnether.spread.tooltip")));

        // Text moves down 1px to sit centred on the card, which is 2px taller than the work cards.
        drawRowText(pose, jobName(Job.IDLE), count > 0 ? 0xFFF2C94C : 0xFFEDE6D6, count, total,
                Component.translatable(count > 0
                        ? "workforce.reignofnether.idle.hint" : "workforce.reignofnether.idle.none"),
                x, y + 1, bx - 8);

        // The strip keeps the plain idle colour even when the card is drawn gold.
        drawShareStrip(pose, x, y, w, h, count, total, getColour(Job.IDLE));
    }

    /**
     * FOOD and BUILD show a count-bearing hint only when the count is above zero, falling back to
     * a fixed line otherwise; IDLE gets an empty hint.
     */
    private static Component getHint(Job job) {
        return switch (job) {
            case IDLE -> Component.empty();
            case FOOD -> {
                int slots = WorkforceClient.getFreeFarmSlots();
                yield slots > 0
                        ? Component.translatable("workforce.reignofnether.hint.food_slots", slots)
                        : Component.translatable("workforce.reignofnether.hint.food");
            }
            case WOOD -> Component.translatable("workforce.reignofnether.hint.wood");
            case ORE -> Component.translatable("workforce.reignofnether.hint.ore");
            case BUILD -> {
                int sites = WorkforceClient.getBuildingSites();
                yield sites > 0
                        ? Component.translatable("workforce.reignofnether.hint.build_sites", sites)
                        : Component.translatable("workforce.reignofnether.hint.build");
            }
        };
    }

    /**
     * When nothing can be added, the message depends on the source toggle. Otherwise the first
     * line gives the count, and FOOD and BUILD get a second, dimmed note.
     */
    private List<Component> addTooltip(Job job, int canAdd) {
        if (canAdd <= 0)
            return List.of(Component.translatable(takeFromBusy
                    ? "workforce.reignofnether.plus.none_any" : "workforce.reignofnether.plus.none"));
        Component first = Component.translatable(takeFromBusy
                ? "workforce.reignofnether.plus.tooltip_any" : "workforce.reignofnether.plus.tooltip",
                canAdd, jobName(job));
        if (job == Job.FOOD)
            return List.of(first, Component.translatable("workforce.reignofnether.plus.food_note")
                    .withStyle(s -> s.withColor(0xFF9C9689)));
        if (job == Job.BUILD)
            return List.of(first, Component.translatable("workforce.reignofnether.plus.build_note")
                    .withStyle(s -> s.withColor(0xFF9C9689)));
        return List.of(first);
    }

    // --- Actions ---

    private void selectWorkers(int[] ids) {
        // Without a loaded level there are no entities to look up, so nothing changes and the
        // panel stays open.
        if (minecraft == null || minecraft.level == null) return;
        // Clearing first makes the new selection exactly the listed workers; ids with no entity in
        // the level, or a dead one, are skipped.
        UnitClientEvents.clearSelectedUnits();
        for (int id : ids) {
            Entity e = minecraft.level.getEntity(id);
            if (e instanceof LivingEntity le && le.isAlive())
                UnitClientEvents.addSelectedUnit(le);
        }
        // After the selection is set, the HUD entity is updated and the panel closes.
        HudClientEvents.setLowestCdHudEntity();
        onClose();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // Only the converted left button goes to the chips; chips.click returns true when a chip
        // took the click, and anything else falls through to the base screen.
        int button = Compat.oldButton(event.button());
        if (button == 0 && chips.click(mx, my)) return true;
        return super.mouseClicked(event, doubleClick);
    }

    /** Toggle: the bound key closes the panel. */
    @Override
    public boolean keyReleased(KeyEvent event) {
        var keyCode = event.key();
        var scanCode = event.keycode();
        var modifiers = event.modifiers();
        // Closes when the released key code equals WORKFORCE_KEY's key.
        if (keyCode == WorkforceClientEvents.WORKFORCE_KEY.key) {
            onClose();
            return true;
        }
        return super.keyReleased(event);
    }

    /** A run of keys starting at key code 30 picks the amount, one key per amount. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        var keyCode = event.key();
        var scanCode = event.keycode();
        var modifiers = event.modifiers();
        // Each key in the run maps to one amount by offset, e.g. key code 32 picks AMOUNTS[2].
        // Only the stored amount changes, and holding shift still overrides it.
        if (keyCode >= 30 && keyCode < 30 + AMOUNTS.length) {
            amount = AMOUNTS[keyCode - 30];
            NationGuiUtil.playClick();
            return true;
        }
        return super.keyPressed(event);
    }
}
