package com.evreno.mod.outline;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/**
 * 在 Forge 事件总线上发布的描边颜色事件,不可取消。
 */
public final class OutlineColorEvent extends Event {
    /** 向 {@link MinecraftForge#EVENT_BUS} 发布一个新的事件实例。 */
    public static void fire() {
        // A fresh instance is posted on each call, so no state carries between posts.
        MinecraftForge.EVENT_BUS.post(new OutlineColorEvent());
    }
}
