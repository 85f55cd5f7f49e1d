package dev.cynotro.dat.item;

import dev.cynotro.dat.network.DamageAssessmentNetworkHandler;
import dev.cynotro.dat.util.PermissionHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The toolkit opens the assessment form for a player allowed to use it.
 */
public class DamageAssessmentToolkitItem extends Item {

    public DamageAssessmentToolkitItem(Properties properties) {
        super(properties);
    }

    /**
     * Only the server decides: it checks the permission and sends the form, so nothing happens on
     * the client side.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (PermissionHelper.canUseToolkit(serverPlayer)) {
                DamageAssessmentNetworkHandler.sendOpenGui(serverPlayer);
            } else {
                // §c is red, as in the other chat replies.
                serverPlayer.sendSystemMessage(
                        Component.literal("§cYou do not have permission to use the Damage Assessment Toolkit."));
            }
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
