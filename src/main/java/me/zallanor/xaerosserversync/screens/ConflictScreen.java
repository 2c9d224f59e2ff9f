/*
 * Shows the categories whose local data differs from the server's and offers two choices. Keep
 * closes the screen without changes. Download pulls both map and waypoint data, whichever
 * categories conflicted, then refreshes the current world map data and closes. Text and button
 * positions are computed in method_25426 from the screen's size fields.
 */
package me.zallanor.xaerosserversync.screens;

import java.util.ArrayList;

import me.zallanor.xaerosserversync.XaeroCategory;
import me.zallanor.xaerosserversync.XaerosHelper;
import me.zallanor.xaerosserversync.XaerosServerSync;
import me.zallanor.xaerosserversync.XaerosServerSyncClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7940;

@Environment(EnvType.CLIENT)
public class ConflictScreen extends class_437 {
    /**
     * Held as passed in and only read while the message is built.
     */
    private final ArrayList<XaeroCategory> conflictedCategories;
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Horizontal gap between the two buttons.
     */
    private static final int BUTTON_SPACING = 40;
    /**
     * Vertical offset of both buttons below the screen's midpoint.
     */
    private static final int BUTTON_Y = 40;
    private static final int TITLE_Y = 20;

    public ConflictScreen(ArrayList<XaeroCategory> conflictedCategories) {
        super(class_2561.method_43470(""));
        this.conflictedCategories = conflictedCategories;
    }

    public void method_25426() {
        // The title is followed by a blank line, then each category becomes a bullet line followed
        // by a blank line.
        class_5250 message = class_2561.method_43471("xaerosserversync.text.conflict.title").method_10852(class_2561.method_43470("\n\n"));

        for (XaeroCategory c : this.conflictedCategories) {
            message.method_10852(class_2561.method_43470("· ").method_10852(c.getTranslatable()).method_27693("\n\n"));
        }

        class_7940 textWidget = new class_7940(message, this.field_22793);
        // x is field_22789 / 2 minus half the widget width, which centers it; y is a quarter of
        // field_22790.
        textWidget.method_48229(this.field_22789 / 2 - textWidget.method_25368() / 2, this.field_22790 / 4);
        this.method_37063(textWidget.method_48981(true));

        // totalWidth is 120 * 2 + 40 = 280; with field_22789 = 400, the left button sits at 60 and
        // the right at 60 + 120 + 40 = 220.
        int totalWidth = BUTTON_WIDTH * 2 + BUTTON_SPACING;
        int leftButtonX = (this.field_22789 - totalWidth) / 2;
        int rightButtonX = leftButtonX + BUTTON_WIDTH + BUTTON_SPACING;


        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("xaerosserversync.text.conflict.keep"),
                (btn) -> {
                    XaerosServerSync.LOGGER.info("Keep local data");
                    this.method_25419();
                }).method_46434(leftButtonX, this.field_22790 / 2 + BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("xaerosserversync.text.conflict.download"),
                (btn) -> {
                    XaerosServerSync.LOGGER.info("Download server data");
                    // Both categories are pulled even if only one conflicted.
                    XaerosServerSyncClient.uplClient.pull(XaeroCategory.MAP);
                    XaerosServerSyncClient.uplClient.pull(XaeroCategory.WAYPOINTS);
                    // The refresh is called only after both pull calls have returned.
                    XaerosHelper.refreshXaerosData(XaerosHelper.getCurrentWorldmapId());
                    this.method_25419();
                }).method_46434(rightButtonX, this.field_22790 / 2 + BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25434(context);
    }
}
