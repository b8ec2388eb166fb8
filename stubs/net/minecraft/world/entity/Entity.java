// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Something in the world with a position and a heading: yaw 0 looks south, 90 west; pitch 90 looks down. */
public abstract class Entity {
    private final Level level;
    private final String name;
    private final UUID uuid;
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(Level level, String name, UUID uuid) {
        this.level = level;
        this.name = name;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** Pitch and yaw. */
    public Vec2 getRotationVector() {
        return new Vec2(xRot, yRot);
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        Direction[] byQuarter = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byQuarter[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    /** The first block along the line of sight from the eyes, up to {@code distance}; fluids only when asked. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        // In this stub the ray tests whole block cells in steps of 0.01, so partial shapes count
        // as full cubes. The eye height is fixed at 1.62 and partialTicks is ignored. The game
        // traces outline shapes from the entity's own interpolated eye position.
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        double ey = y + 1.62;
        BlockPos prev = new BlockPos((int) Math.floor(x), (int) Math.floor(ey), (int) Math.floor(z));
        for (double t = 0; t <= distance; t += 0.01) {
            BlockPos at = new BlockPos((int) Math.floor(x + dx * t), (int) Math.floor(ey + dy * t), (int) Math.floor(z + dz * t));
            if (at.equals(prev)) continue;
            BlockState s = level.getBlockState(at);
            if (!s.isAir() && (fluids || !(s.is(Blocks.WATER) || s.is(Blocks.LAVA)))) {
                Direction face = at.getX() != prev.getX() ? (at.getX() > prev.getX() ? Direction.WEST : Direction.EAST)
                        : at.getY() != prev.getY() ? (at.getY() > prev.getY() ? Direction.DOWN : Direction.UP)
                        : at.getZ() > prev.getZ() ? Direction.NORTH : Direction.SOUTH;
                return new BlockHitResult(at, face, false);
            }
            prev = at;
        }
        return new BlockHitResult(prev, Direction.UP, true);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        // The item is only printed here and never added to the level. The game spawns it in the
        // world and gives null for an empty stack.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        System.out.println("[world] dropped an item at " + blockPosition());
        return item;
    }
}
