// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** "x y z", each absolute or ~relative to the source's position. */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    public record Coordinates(double x, boolean rx, double y, boolean ry, double z, boolean rz) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 p = source.getPosition();
            return BlockPos.containing(rx ? p.x + x : x, ry ? p.y + y : y, rz ? p.z + z : z);
        }
    }

    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getBlockPos(ctx.getSource());
    }

    /**
     * Gives the same result as getBlockPos here, whereas Minecraft throws when the position is not
     * loaded or lies outside the world.
     */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name) {
        return getBlockPos(ctx, name);
    }

    /**
     * Only absolute and ~ coordinates parse; Minecraft also takes ^ local coordinates, which fail
     * here as a bad number.
     */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                rel[i] = true;
                reader.skip();
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                v[i] = reader.readInt();
            }
        }
        return new Coordinates(v[0], rel[0], v[1], rel[1], v[2], rel[2]);
    }
}
