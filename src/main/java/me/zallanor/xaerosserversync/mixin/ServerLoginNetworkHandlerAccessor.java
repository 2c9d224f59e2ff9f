/*
 * Mixin accessor interface that exposes the GameProfile field of class_3248 through a prefixed
 * getter.
 */
package me.zallanor.xaerosserversync.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_3248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3248.class)
public interface ServerLoginNetworkHandlerAccessor {
    @Accessor("field_45029")
    GameProfile xaeros$getProfile();
}
