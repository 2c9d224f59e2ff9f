/*
 * Turns each /xaerosync subcommand into one job per category: the upload variants go through
 * upload, the download variants through download, and both hand their job to report, which runs it
 * for each category in order and sends one chat line per category. The number of categories that
 * succeeded is the command's result, so syncAll returns 2 when both categories go through and 0
 * when neither does; help and refresh always return 1.
 */
package me.zallanor.xaerosserversync;

import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

/**
 * The /xaerosync subcommands; each tells the player in chat how each category went.
 */
@Environment(EnvType.CLIENT)
public class CommandController {

	public static int helpMsg(CommandContext<FabricClientCommandSource> context) {
		context.getSource().sendFeedback(class_2561.method_43471("xaerosserversync.command.help"));
		return 1;
	}

	public static int syncAll(CommandContext<FabricClientCommandSource> context) {
		return upload(context, XaeroCategory.values());
	}

	public static int syncWaypoints(CommandContext<FabricClientCommandSource> context) {
		return upload(context, XaeroCategory.WAYPOINTS);
	}

	public static int syncMap(CommandContext<FabricClientCommandSource> context) {
		return upload(context, XaeroCategory.MAP);
	}

	public static int pullAll(CommandContext<FabricClientCommandSource> context) {
		return download(context, XaeroCategory.values());
	}

	public static int pullWaypoints(CommandContext<FabricClientCommandSource> context) {
		return download(context, XaeroCategory.WAYPOINTS);
	}

	public static int pullMap(CommandContext<FabricClientCommandSource> context) {
		return download(context, XaeroCategory.MAP);
	}

	public static int refresh(CommandContext<FabricClientCommandSource> context) {
		XaerosHelper.refreshXaerosData(XaerosHelper.getCurrentWorldmapId());
		context.getSource().sendFeedback(class_2561.method_43471("xaerosserversync.command.reload"));
		return 1;
	}

	// The world map is flushed first, as on disconnect, so its files on disk are current; unflushed, it is not sent.
	private static int upload(CommandContext<FabricClientCommandSource> context, XaeroCategory... categories) {
		// Short-circuits: an upload of waypoints alone never flushes, and flushed is then simply
		// true.
		boolean flushed = !List.of(categories).contains(XaeroCategory.MAP) || XaerosHelper.flushXaeroWorldMap();
		// When the flush failed, MAP is reported as a failure without any request while other
		// categories still upload, so upload all with a failed flush returns 1.
		return report(context, "upload", categories,
				category -> (flushed || category != XaeroCategory.MAP) && XaerosServerSyncClient.uplClient.upload(category));
	}

	// Ends in the same refresh as the conflict screen, so the mods show the downloaded data.
	private static int download(CommandContext<FabricClientCommandSource> context, XaeroCategory... categories) {
		// A pull that finds nothing stored counts as a failure, and the local files stay as they
		// were.
		int done = report(context, "download", categories, XaerosServerSyncClient.uplClient::pull);
		// Runs even when every pull failed.
		XaerosHelper.refreshXaerosData(XaerosHelper.getCurrentWorldmapId());
		return done;
	}

	private static int report(CommandContext<FabricClientCommandSource> context, String action,
							  XaeroCategory[] categories, Predicate<XaeroCategory> job) {
		int done = 0;
		for (XaeroCategory category : categories) {
			boolean success = job.test(category);
			// The key joins the action and the outcome, e.g.
			// xaerosserversync.command.upload.failure, and the category's name follows it, giving
			// chat lines like Could not upload: World Map.
			class_2561 message = class_2561.method_43471("xaerosserversync.command." + action + (success ? ".success" : ".failure"))
					.method_10852(category.getTranslatable());
			if (success) {
				done++;
				context.getSource().sendFeedback(message);
			} else {
				context.getSource().sendError(message);
			}
		}
		return done;
	}
}
