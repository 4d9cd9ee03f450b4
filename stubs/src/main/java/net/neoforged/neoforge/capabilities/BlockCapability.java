// Stand-in for NeoForge's BlockCapability: only the members this mod calls, holding the providers registered per block.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    /** Stand-in part: RegisterCapabilitiesEvent.registerBlock adds here. */
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new ConcurrentHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /**
     * Each call builds a new instance here, while NeoForge hands back the one already created
     * under the same name.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name, typeClass, contextClass);
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    public ResourceLocation name() {
        return this.name;
    }

    public Class<T> typeClass() {
        return this.typeClass;
    }

    public Class<C> contextClass() {
        return this.contextClass;
    }

    void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        this.providers.computeIfAbsent(block, b -> new CopyOnWriteArrayList<>()).add(provider);
    }

    /** Asks the providers registered for the block, in registration order, until one answers. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        // With a null block entity this stub passes null on to the providers; NeoForge looks the
        // block entity up when the state has one.
        if (state == null)
            state = level.getBlockState(pos);
        List<IBlockCapabilityProvider<T, C>> list = this.providers.get(state.getBlock());
        if (list == null)
            return null;
        for (IBlockCapabilityProvider<T, C> provider : list) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null)
                return found;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + this.name + "]";
    }
}
