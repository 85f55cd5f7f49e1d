/*
 * Client form for filing a damage report. init stacks the widgets top to bottom from a running y
 * value and stores each label's y, which render reads back to draw the labels. Photos come from
 * the player's inventory through ExposureCompat. A toggled grid lists up to sixteen of them;
 * clicking one copies it into selectedPhotos and puts its id at the same index in
 * selectedPhotoIds. submitAssessment checks the coordinates, the event id and the configured photo
 * minimum, then sends one packet and closes the form. While previewPhoto is set, it takes over the
 * whole screen until the next click or Escape.
 */
package dev.cynotro.dat.client;

import dev.cynotro.dat.Config;
import dev.cynotro.dat.compat.ExposureCompat;
import dev.cynotro.dat.data.TornadoRating;
import dev.cynotro.dat.network.DamageAssessmentNetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GUI screen for submitting damage assessment reports.
 */
@OnlyIn(Dist.CLIENT)
public class DamageAssessmentScreen extends Screen {

    // Layout constants
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;
    /**
     * Each row puts its field LABEL_FIELD_GAP below its label and the next label ROW_SPACING below
     * the field. Rows are therefore 33 px apart: Event ID label at 20, its field at 28, the rating
     * label at 53.
     */
    private static final int ROW_SPACING = 25;
    private static final int LABEL_FIELD_GAP = 8;
    /**
     * Plain RGB with no alpha byte, as drawString expects.
     */
    private static final int TITLE_COLOR = 0xFFFFFF;
    private static final int LABEL_COLOR = 0xFFFFFF;

    /**
     * Read once in the constructor, so a config change takes effect only when the form is
     * reopened.
     */
    private int minPhotosRequired;
    private int maxPhotos;
    /**
     * When false, the minimum is ignored both for enabling Submit and for the check in
     * submitAssessment.
     */
    private boolean photosRequired;

    // Form fields
    private EditBox eventIdField;
    /**
     * Every init builds these widgets again, so nothing may keep a reference to an old instance.
     */
    private Button ratingButton;
    private EditBox windspeedField;
    private EditBox coordXField;
    private EditBox coordZField;
    private EditBox notesField;
    private Button addPhotoButton;
    private Button submitButton;
    private Button cancelButton;

    // State
    private TornadoRating selectedRating = TornadoRating.EF0;

    // Positions
    private int eventIdY;
    /**
     * Written by init. render draws the labels at these heights, and mouseClicked also uses
     * photoSlotsY and addPhotoButtonY for hit tests, so all three must follow the same layout.
     */
    private int ratingY;
    private int windspeedY;
    private int coordsY;
    private int notesY;
    private int photosY;
    private int photoSlotsY;
    private int addPhotoButtonY;

    // Selected photos (ItemStacks from Exposure)
    private final List<ItemStack> selectedPhotos = new ArrayList<>();
    /**
     * Runs parallel to selectedPhotos: index i here is the id of stack i there. addPhoto and
     * removePhoto change both lists together, and the id check stops the same photo from being
     * added twice.
     */
    private final List<String> selectedPhotoIds = new ArrayList<>();

    // Photo selector state
    private boolean selectingPhotos = false;
    /**
     * A snapshot of the inventory photos, taken when the selector opens and kept until it is
     * toggled open again.
     */
    private List<ItemStack> availablePhotos = new ArrayList<>();
    
    // Photo preview overlay state
    private ItemStack previewPhoto = null;

    public DamageAssessmentScreen() {
        super(Component.literal("Damage Assessment Toolkit"));
        // The photo limits size both the slot row and the submit rules for the whole life of the
        // form.
        this.minPhotosRequired = Config.getMinPhotosRequired();
        this.maxPhotos = Config.getMaxPhotosAllowed();
        this.photosRequired = Config.arePhotosRequired();
    }

    @Override
    protected void init() {
        // A window resize runs init again, which builds new fields: the values typed so far carry over.
        String[] typed = eventIdField == null ? null : new String[] {eventIdField.getValue(),
                windspeedField.getValue(), coordXField.getValue(), coordZField.getValue(), notesField.getValue()};
        // Left edge of the 200 px centred column; with a scaled width of 427 it is (427-200)/2 =
        // 113.
        int centerX = (this.width - FIELD_WIDTH) / 2;
        int currentY = 20;

        // Event ID field
        this.eventIdY = currentY;
        currentY += LABEL_FIELD_GAP;
        this.eventIdField = new EditBox(this.font, centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT, Component.literal("Event ID"));
        this.eventIdField.setMaxLength(64);
        this.eventIdField.setHint(Component.literal("Enter Event ID..."));
        this.addRenderableWidget(this.eventIdField);
        currentY += ROW_SPACING;

        // Rating selector (cycle button)
        this.ratingY = currentY;
        currentY += LABEL_FIELD_GAP;
        this.ratingButton = Button.builder(Component.literal(selectedRating.getFullDisplay()).withStyle(style -> style.withColor(selectedRating.getColor())),
                button -> cycleRating())
            .bounds(centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT)
            .build();
        this.addRenderableWidget(this.ratingButton);
        currentY += ROW_SPACING;

        // Windspeed field
        this.windspeedY = currentY;
        currentY += LABEL_FIELD_GAP;
        this.windspeedField = new EditBox(this.font, centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT, Component.literal("Windspeed Est."));
        this.windspeedField.setMaxLength(32);
        this.windspeedField.setHint(Component.literal("e.g., 120 mph"));
        this.addRenderableWidget(this.windspeedField);
        currentY += ROW_SPACING;

        // Coordinates (X and Z side by side)
        this.coordsY = currentY;
        // Uses 16 instead of LABEL_FIELD_GAP because render draws the X, Coordinates and Z labels
        // at coordsY + 8, which needs the extra room above the boxes.
        currentY += 16;
        // (200-10)/2 = 95, so two boxes plus the 10 px gap fill the 200 px column exactly.
        int halfWidth = (FIELD_WIDTH - 10) / 2;
        this.coordXField = new EditBox(this.font, centerX, currentY, halfWidth, FIELD_HEIGHT, Component.literal("X"));
        this.coordXField.setMaxLength(10);
        if (Minecraft.getInstance().player != null) {
            // Pre-filled with the player's position; the int cast truncates toward zero, so -12.7
            // becomes -12.
            this.coordXField.setValue(String.valueOf((int) Minecraft.getInstance().player.getX()));
        }
        this.addRenderableWidget(this.coordXField);

        this.coordZField = new EditBox(this.font, centerX + halfWidth + 10, currentY, halfWidth, FIELD_HEIGHT, Component.literal("Z"));
        this.coordZField.setMaxLength(10);
        if (Minecraft.getInstance().player != null) {
            this.coordZField.setValue(String.valueOf((int) Minecraft.getInstance().player.getZ()));
        }
        this.addRenderableWidget(this.coordZField);
        currentY += ROW_SPACING;

        // Notes field
        this.notesY = currentY;
        currentY += LABEL_FIELD_GAP;
        this.notesField = new EditBox(this.font, centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT, Component.literal("Notes"));
        this.notesField.setMaxLength(512);
        this.notesField.setHint(Component.literal("Personal notes..."));
        this.addRenderableWidget(this.notesField);
        currentY += ROW_SPACING;

        // Photos section
        this.photosY = currentY;
        // The photo label sits 10 px above the slots, and the next 40 px leave room for the 32 px
        // slots.
        currentY += 10;
        this.photoSlotsY = currentY;
        currentY += 40; // Space for photo slots
        
        this.addPhotoButtonY = currentY;
        // The label follows selectingPhotos, so a resize while the selector is open still reads
        // Done Selecting.
        this.addPhotoButton = Button.builder(Component.literal(selectingPhotos ? "Done Selecting" : "+ Add Photos"),
                button -> openPhotoSelector())
            .bounds(centerX, currentY, FIELD_WIDTH, FIELD_HEIGHT)
            .build();
        this.addRenderableWidget(this.addPhotoButton);

        // Buttons at bottom
        int buttonY = this.height - 30;
        // Same 95 px half width as the coordinate boxes, so Submit and Cancel line up with them.
        int buttonWidth = (FIELD_WIDTH - 10) / 2;
        
        this.submitButton = Button.builder(Component.literal("Submit"),
                button -> submitAssessment())
            .bounds(centerX, buttonY, buttonWidth, FIELD_HEIGHT)
            .build();
        this.addRenderableWidget(this.submitButton);
        
        this.cancelButton = Button.builder(Component.literal("Cancel"),
                button -> onClose())
            .bounds(centerX + buttonWidth + 10, buttonY, buttonWidth, FIELD_HEIGHT)
            .build();
        this.addRenderableWidget(this.cancelButton);

        // Restoring after all widgets exist replaces the player-position pre-fill with whatever
        // the player had typed.
        if (typed != null) {
            this.eventIdField.setValue(typed[0]);
            this.windspeedField.setValue(typed[1]);
            this.coordXField.setValue(typed[2]);
            this.coordZField.setValue(typed[3]);
            this.notesField.setValue(typed[4]);
        }

        // Must run after submitButton is built, because it writes submitButton.active.
        updateSubmitButton();
    }

    private void cycleRating() {
        TornadoRating[] ratings = TornadoRating.values();
        // The modulo wraps from the last rating back to the first one.
        int nextIndex = (selectedRating.ordinal() + 1) % ratings.length;
        selectedRating = ratings[nextIndex];
        ratingButton.setMessage(Component.literal(selectedRating.getFullDisplay()).withStyle(style -> style.withColor(selectedRating.getColor())));
    }

    private void openPhotoSelector() {
        // Without Exposure the toggle never flips; the player only gets a chat message.
        if (!ExposureCompat.isExposureLoaded()) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cExposure mod is required to attach photos."));
            }
            return;
        }

        // Each click toggles the mode. Opening it fetches a fresh inventory snapshot; closing it
        // keeps the old list but hides the grid.
        selectingPhotos = !selectingPhotos;
        if (selectingPhotos) {
            if (Minecraft.getInstance().player != null) {
                availablePhotos = ExposureCompat.getPhotographsFromInventory(Minecraft.getInstance().player);
            }
            addPhotoButton.setMessage(Component.literal("Done Selecting"));
        } else {
            addPhotoButton.setMessage(Component.literal("+ Add Photos"));
        }
    }

    private void addPhoto(ItemStack photo) {
        // Clicks past maxPhotos are ignored without any message.
        if (selectedPhotos.size() >= maxPhotos) {
            return;
        }

        String photoId = ExposureCompat.getPhotoId(photo);
        // A stack with no id, or one whose id is already selected, is skipped. The copy keeps the
        // screen's stack separate from the inventory stack.
        if (photoId != null && !selectedPhotoIds.contains(photoId)) {
            selectedPhotos.add(photo.copy());
            selectedPhotoIds.add(photoId);
            updateSubmitButton();
        }
    }

    private void removePhoto(int index) {
        // An out-of-range index leaves both lists as they are.
        if (index >= 0 && index < selectedPhotos.size()) {
            selectedPhotos.remove(index);
            selectedPhotoIds.remove(index);
            updateSubmitButton();
        }
    }

    private void updateSubmitButton() {
        // If Exposure isn't loaded, photos aren't available — allow submit without photos
        boolean canSubmit = !photosRequired || selectedPhotos.size() >= minPhotosRequired
                || !ExposureCompat.isExposureLoaded();
        // Example: photos required with a minimum of 3 and 2 selected gives inactive; if Exposure
        // is not loaded, Submit stays active whatever the count.
        submitButton.active = canSubmit;
    }

    private void submitAssessment() {
        // Validate inputs
        int x, z;
        try {
            // Trimmed text must be a whole int. "12.5", an empty box or a value outside int range
            // throws and stops the submit.
            x = Integer.parseInt(coordXField.getValue().trim());
            z = Integer.parseInt(coordZField.getValue().trim());
        } catch (NumberFormatException e) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cInvalid coordinates. Please enter valid numbers."));
            }
            return;
        }

        // The checks run in the order coordinates, event id, photos, and only the first failure is
        // reported.
        if (eventIdField.getValue().trim().isEmpty()) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cEvent ID is required."));
            }
            return;
        }

        // Uses the same rule as updateSubmitButton, so a disabled button and this check agree.
        if (photosRequired && ExposureCompat.isExposureLoaded() && selectedPhotoIds.size() < minPhotosRequired) {
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.literal("§cAt least " + minPhotosRequired + " photos are required."));
            }
            return;
        }

        // Send submission to server
        PacketDistributor.sendToServer(new DamageAssessmentNetworkHandler.SubmitAssessmentPacket(
                eventIdField.getValue().trim(),
                selectedRating,
                windspeedField.getValue().trim(),
                x, z,
                notesField.getValue().trim(),
                new ArrayList<>(selectedPhotoIds)
        ));

        // The form closes right after sending, before any result packet arrives.
        onClose();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // If showing photo preview, render only that overlay
        if (previewPhoto != null) {
            // While a preview is showing, super.render is skipped, so the widgets are not drawn
            // underneath it.
            renderBackground(guiGraphics, mouseX, mouseY, partialTick);
            renderPhotoPreviewOverlay(guiGraphics, this.font, this.width, this.height, previewPhoto);
            return;
        }
        
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Same formula as in init, so the labels line up with the widgets built there.
        int centerX = (this.width - FIELD_WIDTH) / 2;

        // Title
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 8, TITLE_COLOR);

        // Labels
        guiGraphics.drawCenteredString(this.font, "Event ID:", this.width / 2, eventIdY, LABEL_COLOR);
        guiGraphics.drawCenteredString(this.font, "Tornado Rating:", this.width / 2, ratingY, LABEL_COLOR);
        guiGraphics.drawCenteredString(this.font, "Windspeed Est.:", this.width / 2, windspeedY, LABEL_COLOR);
        
        // Coordinates row with X label on left and Z label on right
        int halfWidth = (FIELD_WIDTH - 10) / 2;
        // Eight px below coordsY and eight px above the coordinate boxes at coordsY + 16.
        int coordLabelY = coordsY + 8;
        guiGraphics.drawString(this.font, "X:", centerX, coordLabelY, LABEL_COLOR);
        guiGraphics.drawCenteredString(this.font, "Coordinates:", this.width / 2, coordLabelY, LABEL_COLOR);
        int zLabelWidth = this.font.width("Z:");
        // Right-aligned: the x is centerX + 95 + 10 + 95 minus the text width, so the label ends
        // at the Z box's right edge.
        guiGraphics.drawString(this.font, "Z:", centerX + halfWidth + 10 + halfWidth - zLabelWidth, coordLabelY, LABEL_COLOR);
        
        guiGraphics.drawCenteredString(this.font, "Notes:", this.width / 2, notesY, LABEL_COLOR);

        // Photos label
        String photosLabel;
        int photosColor;
        if (photosRequired) {
            photosLabel = "Photos: " + selectedPhotos.size() + "/" + minPhotosRequired + " min (click to preview)";
            // Green once the minimum is met, red until then.
            photosColor = selectedPhotos.size() >= minPhotosRequired ? 0x55FF55 : 0xFF5555;
        } else {
            photosLabel = "Photos: " + selectedPhotos.size() + " (optional, click to preview)";
            photosColor = 0xAAAAAA;
        }
        guiGraphics.drawCenteredString(this.font, photosLabel, this.width / 2, photosY, photosColor);

        // Render photo slots
        int totalPhotoWidth = maxPhotos * PHOTO_SLOT_SIZE + (maxPhotos - 1) * PHOTO_SPACING;
        // With maxPhotos = 5, the row is 5*32 + 4*4 = 176 px wide and starts at (width-176)/2.
        // mouseClicked repeats this sum.
        int photoStartX = (this.width - totalPhotoWidth) / 2;
        
        // Always draws maxPhotos slots; the first selectedPhotos.size() of them hold items and the
        // rest show a plus.
        for (int i = 0; i < maxPhotos; i++) {
            int slotX = photoStartX + i * (PHOTO_SLOT_SIZE + PHOTO_SPACING);
            int slotY = photoSlotsY;
            
            // Draw slot background
            guiGraphics.fill(slotX, slotY, slotX + PHOTO_SLOT_SIZE, slotY + PHOTO_SLOT_SIZE, 0x80000000);
            guiGraphics.renderOutline(slotX, slotY, PHOTO_SLOT_SIZE, PHOTO_SLOT_SIZE, 0xFF555555);
            
            if (i < selectedPhotos.size()) {
                // Render actual photo item
                ItemStack photo = selectedPhotos.get(i);
                // Centres the 16 px item in the 32 px slot with an 8 px offset.
                int itemX = slotX + (PHOTO_SLOT_SIZE - 16) / 2;
                int itemY = slotY + (PHOTO_SLOT_SIZE - 16) / 2;
                guiGraphics.renderItem(photo, itemX, itemY);
                
                // Draw X button for removal
                int xButtonX = slotX + PHOTO_SLOT_SIZE - 9;
                int xButtonY = slotY + 1;
                guiGraphics.fill(xButtonX - 1, xButtonY - 1, xButtonX + 8, xButtonY + 8, 0xFFAA0000);
                guiGraphics.drawString(this.font, "x", xButtonX, xButtonY, 0xFFFFFF);
            } else {
                // Empty slot - draw plus icon
                guiGraphics.drawCenteredString(this.font, "+", slotX + PHOTO_SLOT_SIZE / 2, slotY + PHOTO_SLOT_SIZE / 2 - 4, 0x555555);
            }
        }

        // Render photo selector if open
        if (selectingPhotos && !availablePhotos.isEmpty()) {
            // 8 px below the add button. mouseClicked() adds a further 12 for the caption, matching
            // selectorY += 12 below.
            int selectorY = addPhotoButtonY + FIELD_HEIGHT + 8;
            guiGraphics.drawCenteredString(this.font, "Click photos to add:", this.width / 2, selectorY, 0xAAAAAA);
            selectorY += 12;
            
            // A grid of 8 columns: 8*24 + 7*2 = 206 px wide, centred like the slot row.
            int photosPerRow = 8;
            int selectorSlotSize = 24;
            int selectorSpacing = 2;
            int selectorWidth = photosPerRow * selectorSlotSize + (photosPerRow - 1) * selectorSpacing;
            int selectorStartX = (this.width - selectorWidth) / 2;
            
            // Only the first 16 inventory photos are listed, two rows of 8; any further ones
            // cannot be picked.
            for (int i = 0; i < availablePhotos.size() && i < photosPerRow * 2; i++) {
                int row = i / photosPerRow;
                int col = i % photosPerRow;
                int slotX = selectorStartX + col * (selectorSlotSize + selectorSpacing);
                int slotY = selectorY + row * (selectorSlotSize + selectorSpacing);
                
                // Check if already selected
                ItemStack photo = availablePhotos.get(i);
                String photoId = ExposureCompat.getPhotoId(photo);
                boolean alreadySelected = photoId != null && selectedPhotoIds.contains(photoId);
                
                // A green tint marks photos already chosen; clicking one again does nothing
                // because addPhoto rejects a repeated id.
                int bgColor = alreadySelected ? 0x8055FF55 : 0x80000000;
                guiGraphics.fill(slotX, slotY, slotX + selectorSlotSize, slotY + selectorSlotSize, bgColor);
                guiGraphics.renderOutline(slotX, slotY, selectorSlotSize, selectorSlotSize, alreadySelected ? 0xFF55FF55 : 0xFF555555);
                
                int itemX = slotX + (selectorSlotSize - 16) / 2;
                int itemY = slotY + (selectorSlotSize - 16) / 2;
                guiGraphics.renderItem(photo, itemX, itemY);
            }
        }
    }

    /**
     * render and mouseClicked both use these sizes, so changing them moves the drawn slots and the
     * click areas together.
     */
    private static final int PHOTO_SLOT_SIZE = 32;
    private static final int PHOTO_SPACING = 4;
    
    /**
     * Render photo preview overlay using Exposure's photograph rendering.
     */
    static void renderPhotoPreviewOverlay(GuiGraphics guiGraphics, Font font, int width, int height, ItemStack previewPhoto) {
        // Draw opaque background
        guiGraphics.fill(0, 0, width, height, 0xFF000000);
        
        // Calculate preview size and center position
        int previewSize = 128;
        // Centres a 128 px square and lifts it 10 px, leaving room for the close hint below it.
        int previewX = (width - previewSize) / 2;
        int previewY = (height - previewSize) / 2 - 10;
        
        // Draw title
        guiGraphics.drawCenteredString(font, "Photo Preview", width / 2, previewY - 25, TITLE_COLOR);
        
        // Draw frame
        guiGraphics.fill(previewX - 4, previewY - 4, previewX + previewSize + 4, previewY + previewSize + 4, 0xFF666666);
        // Three nested fills give a 2 px light border, a 2 px darker border and a near-black photo
        // area.
        guiGraphics.fill(previewX - 2, previewY - 2, previewX + previewSize + 2, previewY + previewSize + 2, 0xFF333333);
        guiGraphics.fill(previewX, previewY, previewX + previewSize, previewY + previewSize, 0xFF1A1A1A);
        
        // Render the photo using Exposure compat
        boolean renderedPhoto = ExposureCompat.renderPhotographInGui(guiGraphics, previewPhoto, previewX, previewY, previewSize);
        
        // If Exposure cannot draw the photo, the item icon is drawn instead.
        if (!renderedPhoto) {
            // Fallback: render item enlarged
            guiGraphics.pose().pushPose();
            // The scale of 4 makes the 16 px icon 64 px, and an offset of (128-64)/2 = 32 centres
            // it. The z of 100 draws it in front of the fills.
            guiGraphics.pose().translate(previewX + (previewSize - 64) / 2f, previewY + (previewSize - 64) / 2f, 100);
            guiGraphics.pose().scale(4.0f, 4.0f, 1.0f);
            guiGraphics.renderItem(previewPhoto, 0, 0);
            guiGraphics.pose().popPose();
        }
        
        // Draw close instructions
        guiGraphics.drawCenteredString(font, "Click anywhere or press ESC to close", width / 2, previewY + previewSize + 15, 0xAAAAAA);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // If preview is showing, close it on any click
        if (previewPhoto != null) {
            // Any mouse button closes the preview, and the click is consumed so no widget sees it.
            previewPhoto = null;
            return true;
        }
        
        // Only the left button is checked against slots and the selector.
        if (button == 0) {
            // Check photo slot clicks for removal or preview
            int totalPhotoWidth = maxPhotos * PHOTO_SLOT_SIZE + (maxPhotos - 1) * PHOTO_SPACING;
            int photoStartX = (this.width - totalPhotoWidth) / 2;
            
            // First check X buttons for removal (higher priority)
            for (int i = 0; i < selectedPhotos.size(); i++) {
                int slotX = photoStartX + i * (PHOTO_SLOT_SIZE + PHOTO_SPACING);
                int slotY = photoSlotsY;
                
                // Check X button
                int xButtonX = slotX + PHOTO_SLOT_SIZE - 9;
                int xButtonY = slotY + 1;
                if (mouseX >= xButtonX - 1 && mouseX <= xButtonX + 8 && mouseY >= xButtonY - 1 && mouseY <= xButtonY + 8) {
                    removePhoto(i);
                    return true;
                }
            }
            
            // Then check photo slot clicks for preview
            for (int i = 0; i < selectedPhotos.size(); i++) {
                int slotX = photoStartX + i * (PHOTO_SLOT_SIZE + PHOTO_SPACING);
                int slotY = photoSlotsY;
                
                // Half-open bounds: a click on slotX + 32 belongs to the gap, not this slot.
                if (mouseX >= slotX && mouseX < slotX + PHOTO_SLOT_SIZE && mouseY >= slotY && mouseY < slotY + PHOTO_SLOT_SIZE) {
                    // Open photo preview
                    previewPhoto = selectedPhotos.get(i);
                    return true;
                }
            }
            
            // Check photo selector clicks (if in selection mode)
            if (selectingPhotos && !availablePhotos.isEmpty()) {
                // Same offsets as render: 8 px below the button plus 12 for the caption.
                int selectorY = addPhotoButtonY + FIELD_HEIGHT + 8 + 12;
                
                int photosPerRow = 8;
                int selectorSlotSize = 24;
                int selectorSpacing = 2;
                int selectorWidth = photosPerRow * selectorSlotSize + (photosPerRow - 1) * selectorSpacing;
                int selectorStartX = (this.width - selectorWidth) / 2;
                
                for (int i = 0; i < availablePhotos.size() && i < photosPerRow * 2; i++) {
                    int row = i / photosPerRow;
                    int col = i % photosPerRow;
                    int slotX = selectorStartX + col * (selectorSlotSize + selectorSpacing);
                    int slotY = selectorY + row * (selectorSlotSize + selectorSpacing);
                    
                    // The first grid cell containing the click is added, and the click is
                    // consumed.
                    if (mouseX >= slotX && mouseX <= slotX + selectorSlotSize && mouseY >= slotY && mouseY <= slotY + selectorSlotSize) {
                        addPhoto(availablePhotos.get(i));
                        return true;
                    }
                }
            }
        }
        
        // Clicks not handled above go to Screen, which passes them on to the widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Close preview on ESC
        if (previewPhoto != null && keyCode == 256) { // 256 = GLFW_KEY_ESCAPE
            previewPhoto = null;
            return true;
        }
        // With no preview showing, Escape reaches Screen and closes the whole form.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Single-player games keep running while the form is open.
        return false;
    }
}
