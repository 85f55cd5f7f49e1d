/*
 * Boots the mod in the example host and checks its wider jobs end to end: registration of items,
 * the creative tab and commands, how the config file gates the toolkit and the form, that stored
 * entries outlive a restart, that quest hooks see submissions, and how ExposureCompat reads,
 * writes, draws and serializes photographs. Each test starts from the fresh run folder
 * HostTestBase gives it, so nothing stored carries from one test to the next. Only restart keeps
 * the folder and boots again over it.
 */
package dev.cynotro.dat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.dat.compat.ExposureCompat;
import dev.cynotro.dat.data.TornadoEntry;
import dev.cynotro.dat.data.TornadoRating;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ModJobsTest extends HostTestBase {

    @Test
    void modStartRegistersItemsTabPayloadsAndCommands() {
        Item toolkit = DamageAssessmentToolkit.DAMAGE_ASSESSMENT_TOOLKIT.get();
        // Item.byName must give back the same instance that the mod's holder returns, so the
        // registry id and the holder agree; the toolkit is also expected to stack to one.
        assertEquals(toolkit, Item.byName("pmwudat:damage_assessment_toolkit"));
        assertEquals(DamageAssessmentToolkit.QUILL_PEN.get(), Item.byName("pmwudat:quill_pen"));
        assertEquals(1, toolkit.getDefaultMaxStackSize());
        assertEquals(toolkit, DamageAssessmentToolkit.CREATIVE_TAB.get().getIconItem().getItem());
        var tab = DamageAssessmentToolkit.CREATIVE_TAB.get();
        assertEquals("itemGroup.pmwudat", tab.getDisplayName().getString());
        // The tab lists exactly these two items, toolkit first, and nothing else.
        assertEquals(List.of(toolkit, DamageAssessmentToolkit.QUILL_PEN.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        // With the default config, a plain player can open the public database view.
        assertTrue(run("alice /tordb").contains("(screen opened: Tornado Database)"));
    }

    @Test
    void configFileDrivesTheChecks() throws Exception {
        // restart writes this file and then boots over the same folder, so every permission check
        // is on and two photos are demanded for the rest of the test.
        restart("""
                [photos]
                requirePhotos = true
                minPhotos = 2
                [permissions]
                requireToolkitPermission = true
                requireDatabasePermission = true
                """);
        assertTrue(run("alice use").contains("[alice] §cYou do not have permission"));
        // Without the database permission, /tordb is not offered as a command at all, so the host
        // reports it as unknown rather than as refused.
        assertTrue(run("alice /tordb").contains("error: Unknown or incomplete command"));
        // After op, alice passes both permission checks, fills in only an event id and tries to
        // submit with no photos. The form keeps Submit inactive and shows 0 of 2, and nothing
        // reaches the database.
        String out = run("alice op", "alice use", "click 320 38", "type E1", "click 267 340", "screen");
        assertTrue(out.contains("\"Submit\" (inactive)"));
        assertTrue(out.contains("Photos: 0/2 min"));
        assertEquals(0, db().getEntryCount());
    }

    @Test
    void toolkitOpensTheForm() {
        assertTrue(run("alice use").contains("(screen opened: Damage Assessment Toolkit)"));
    }

    @Test
    void tordbOpensThePublicViewForPlayersOnly() {
        assertTrue(run("bob /tordb", "screen").contains("screen: Tornado Database\n"));
        assertTrue(run("console /tordb").contains("[console] This command must be used by a player."));
    }

    @Test
    void entriesSurviveARestart() throws Exception {
        submit("alice", "E1");
        run("console /tordbadmin edit E1 ef4");
        TornadoEntry stored = entry("E1");
        // Accepting goes straight to the database, so the restart has an entry that is both edited
        // and accepted to reload.
        db().acceptEntry(stored.entryId());
        List<TornadoEntry> before = db().getEntries();
        restart(null);
        // Record equality compares every component, lists included, so this checks that the whole
        // entry list comes back from the stored file in the same order.
        assertEquals(before, db().getEntries());
        assertEquals(TornadoRating.EF4, entry("E1").rating());
        assertTrue(entry("E1").accepted());
    }

    @Test
    void questHooksSeeSubmissions() {
        List<String> seen = new ArrayList<>();
        QuestBridgeHooks.submitCallback = (id, name, entryId, rating, photos, x, z) ->
                seen.add(name + " " + rating + " " + photos + " " + x + " " + z);
        submit("alice", "E1");
        // The callback gets the rating and photo count as numbers. The expected line reads: name
        // alice, rating 0 (the ordinal of EF0, which submit leaves unchanged), 0 photos, and
        // coordinates 100 and -250.
        assertEquals(List.of("alice 0 0 100 -250"), seen);
    }

    @Test
    void exposureCompatReadsWritesAndDrawsPhotos() throws Exception {
        run("alice photo p1", "alice photo p2");
        Player alice = Minecraft.getInstance().player;
        // One photograph is moved to the off hand, and the lookup is still expected to find both,
        // in the order p1, p2.
        alice.setItemInHand(InteractionHand.OFF_HAND, alice.getInventory().items.remove(1));
        List<ItemStack> photos = ExposureCompat.getPhotographsFromInventory(alice);
        assertEquals(List.of("p1", "p2"), ExposureCompat.getPhotoIds(photos));

        ItemStack made = ExposureCompat.createPhotographFromId("p1");
        assertEquals("p1", ExposureCompat.getPhotoId(made));
        // Drawing at 128 pixels is expected to report success for a photograph made from a bare
        // id.
        assertTrue(ExposureCompat.renderPhotographInGui(new GuiGraphics(), made, 0, 0, 128));
        // Serializing and then deserializing with an empty registry access must keep the photo id.
        ItemStack back = ExposureCompat.deserializeItemStack(
                ExposureCompat.serializeItemStack(made, RegistryAccess.EMPTY), RegistryAccess.EMPTY);
        assertEquals("p1", ExposureCompat.getPhotoId(back));

        // Both a path relative to the working directory and one under the run folder are written;
        // finally removes each file so that the relative one does not stay behind.
        for (Path png : List.of(Path.of("photo.png"), runFolder.resolve("exports/photo.png"))) {
            try {
                assertTrue(ExposureCompat.savePhotoToPng(made, png));
                BufferedImage image = ImageIO.read(png.toFile());
                // The written image is expected to be 64 by 48 pixels.
                assertEquals(64, image.getWidth());
                assertEquals(48, image.getHeight());
            } finally {
                Files.deleteIfExists(png);
            }
        }
    }

    @Test
    void exposureCompatAnswersSafelyForEmptyAndFramelessStacks() {
        // A photograph stack created with no photo data must behave like an empty stack in every
        // helper.
        ItemStack frameless = new ItemStack(io.github.mortuusars.exposure.Exposure.Items.PHOTOGRAPH.get());
        for (ItemStack stack : List.of(ItemStack.EMPTY, frameless)) {
            assertNull(ExposureCompat.getPhotoId(stack));
            assertFalse(ExposureCompat.isValidPhotograph(stack));
            assertFalse(ExposureCompat.renderPhotographInGui(new GuiGraphics(), stack, 0, 0, 128));
            assertFalse(ExposureCompat.savePhotoToPng(stack, runFolder.resolve("x.png")));
        }
        // An empty id gives an empty stack, an empty stack serializes to zero bytes, and zero
        // bytes read back as an empty stack.
        assertTrue(ExposureCompat.createPhotographFromId("").isEmpty());
        assertEquals(0, ExposureCompat.serializeItemStack(ItemStack.EMPTY, RegistryAccess.EMPTY).length);
        assertTrue(ExposureCompat.deserializeItemStack(new byte[0], RegistryAccess.EMPTY).isEmpty());
    }
}
