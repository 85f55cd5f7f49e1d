/*
 * Sets up the mod at load time. Two deferred registers create the quill pen, the toolkit item
 * (which does not stack) and a creative tab that lists both. The constructor attaches those
 * registers, a common config file and the network handler class to the mod event bus, then puts
 * this instance on the game-wide NeoForge bus. On that bus, command registration adds both command
 * trees and server start initialises the permission helper.
 */
package dev.cynotro.dat;

import com.mojang.logging.LogUtils;

import dev.cynotro.dat.command.TordbAdminCommand;
import dev.cynotro.dat.command.TordbCommand;
import dev.cynotro.dat.item.DamageAssessmentToolkitItem;
import dev.cynotro.dat.item.QuillPenItem;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler;
import dev.cynotro.dat.util.PermissionHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Main mod class for PMWU Damage Assessment Toolkit.
 * Handles item registration, creative tab, config, network and commands.
 */
@Mod(DamageAssessmentToolkit.MODID)
public class DamageAssessmentToolkit {
    public static final String MODID = "pmwudat";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Deferred Registers
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    /**
     * Entries added to these registers are created only after the registers are attached to the
     * mod bus in the constructor; the holders resolve nothing until then.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // Register Items
    public static final DeferredHolder<Item, Item> QUILL_PEN = ITEMS.register("quill_pen",
            () -> new QuillPenItem(new Item.Properties()));
    
    /**
     * stacksTo(1) keeps each toolkit in its own inventory slot.
     */
    public static final DeferredHolder<Item, Item> DAMAGE_ASSESSMENT_TOOLKIT = ITEMS.register("damage_assessment_toolkit",
            () -> new DamageAssessmentToolkitItem(new Item.Properties().stacksTo(1)));

    // Creative Tab
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_TABS.register("pmwudat",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pmwudat"))
                    .icon(() -> new ItemStack(DAMAGE_ASSESSMENT_TOOLKIT.get()))
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order shown in the tab. get()
                        // resolves here because the tab contents are built after item registration
                        // has finished.
                        output.accept(DAMAGE_ASSESSMENT_TOOLKIT.get());
                        output.accept(QUILL_PEN.get());
                    }).build());

    /**
     * The loader passes in the mod bus and container, so registration has to happen here, before
     * registry events fire.
     */
    public DamageAssessmentToolkit(IEventBus modEventBus, ModContainer modContainer) {
        // Register config first
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "pmwu-dat.toml");

        // Register deferred registers to mod event bus
        ITEMS.register(modEventBus);
        // If this attach is left out, the tab holder stays unresolved and the tab never appears.
        CREATIVE_TABS.register(modEventBus);

        // Register network handlers
        modEventBus.register(DamageAssessmentNetworkHandler.class);

        // Register to NeoForge event bus
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("PMWU Damage Assessment Toolkit initialized!");
    }

    /**
     * This reaches NeoForge.EVENT_BUS rather than the mod bus, because that is where the instance
     * is registered.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        TordbCommand.register(event.getDispatcher());
        TordbAdminCommand.register(event.getDispatcher());
    }

    /**
     * Runs once on each server start, before players can issue the commands registered above.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Initialize permission helper for command permissions
        PermissionHelper.initialize();
    }
}
