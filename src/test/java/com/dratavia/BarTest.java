package com.dratavia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BarTest {
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    static final BlockPos REGISTER = new BlockPos(6, 2, 6), DOOR = new BlockPos(6, 1, 12);

    static void click(ServerPlayer player, BlockPos pos) {
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    static ServerPlayer bar(ServerLevel level, int... buttons) {
        for (int x = 0; x < 13; x++) for (int z = 0; z < 15; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.SMOOTH_STONE.defaultBlockState(), 3);
        level.setBlock(REGISTER.below(), Blocks.SPRUCE_PLANKS.defaultBlockState(), 3);
        level.setBlock(REGISTER, Dratavia.CASH_REGISTER.get().defaultBlockState().setValue(CashRegisterBlock.FACING, Direction.NORTH), 3);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        level.setBlock(DOOR, door, 3);
        level.setBlock(DOOR.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Sam"));
        player.moveTo(6.5, 1, 4.5, 0, 0);
        level.addFreshEntity(player);
        click(player, REGISTER);
        System.out.println("menu " + player.containerMenu);
        player.containerMenu.clickMenuButton(player, CashRegisterEntity.BUTTON_DOOR);
        System.out.println("menu after door " + player.containerMenu);
        click(player, DOOR.above());
        CashRegisterEntity r = (CashRegisterEntity) level.getBlockEntity(REGISTER);
        System.out.println("door " + r.door + " open " + level.getBlockState(DOOR).getValue(DoorBlock.OPEN));
        click(player, REGISTER);
        for (int b : buttons) player.containerMenu.clickMenuButton(player, b);
        return player;
    }

    @Test
    void probe2() {
        ServerLevel level = new ServerLevel(9);
        ServerPlayer player = bar(level, CashRegisterEntity.BUTTON_STOCK + 0, CashRegisterEntity.BUTTON_OPEN);
        CashRegisterEntity r = (CashRegisterEntity) level.getBlockEntity(REGISTER);
        // safe placement by item
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.SAFE.get()));
        BlockPos below = new BlockPos(9, 0, 4);
        click(player, below);
        System.out.println("safe block " + level.getBlockState(below.above()) + " be " + level.getBlockEntity(below.above()));
        if (level.getBlockEntity(below.above()) instanceof SafeEntity safe) System.out.println("owner " + safe.owner + " player " + player.getUUID() + " register " + safe.register());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        click(player, below.above());
        System.out.println("safe menu " + player.containerMenu);
        r.pay(100);
        player.containerMenu.clickMenuButton(player, 5);
        System.out.println("till " + r.till + " bal " + ((SafeEntity) level.getBlockEntity(below.above())).balance);
        player.closeContainer();
        // stool
        level.setBlock(new BlockPos(2, 1, 9), Dratavia.BAR_STOOL.get().defaultBlockState(), 3);
        click(player, new BlockPos(2, 1, 9));
        System.out.println("vehicle " + player.getVehicle() + " y " + player.getY());
        for (int t = 0; t < 5; t++) level.tick(() -> true);
        System.out.println("vehicle " + player.getVehicle() + " pos " + player.position());
        player.setShiftKeyDown(true); for (int t = 0; t < 5; t++) level.tick(() -> true);
        System.out.println("after sneak vehicle " + player.getVehicle() + " pos " + player.position());
        player.setShiftKeyDown(false);
        // dart board
        level.setBlock(new BlockPos(0, 1, 3), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.DART_BOARD.get()));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(1, 1.5, 3.5), Direction.EAST, new BlockPos(0, 1, 3), false));
        System.out.println("dart " + level.getBlockState(new BlockPos(1, 1, 3)));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BarPatron p = null;
        for (int t = 0; t < 200 && p == null; t++) { level.tick(() -> true);
            p = level.getEntitiesOfClass(BarPatron.class, new AABB(REGISTER).inflate(20)).stream().filter(q -> q.state() == BarPatron.State.WAITING).findFirst().orElse(null); }
        System.out.println("patron " + p.state() + " rep " + r.reputation);
        player.attack(p);
        System.out.println("after hit " + p.state() + " '" + p.speech() + "' rep " + r.reputation + " health " + p.getHealth());
        player.gameMode.destroyBlock(REGISTER);
        System.out.println("register gone " + level.getBlockState(REGISTER));
    }

    @Test
    void probe() {
        ServerLevel level = new ServerLevel(7);
        ServerPlayer player = bar(level, CashRegisterEntity.BUTTON_STOCK + 0, CashRegisterEntity.BUTTON_STYLE, CashRegisterEntity.BUTTON_OPEN);
        CashRegisterEntity r = (CashRegisterEntity) level.getBlockEntity(REGISTER);
        System.out.println("open " + r.open + " medieval " + r.medieval() + " stocked " + r.stocked());
        BarPatron p = null;
        for (int t = 0; t < 600; t++) {
            level.tick(() -> true);
            List<BarPatron> ps = level.getEntitiesOfClass(BarPatron.class, new AABB(REGISTER).inflate(20));
            if (t % 20 == 0) for (BarPatron q : ps) System.out.println(t + " " + q.getId() + " " + q.state() + " " + q.position() + " skin " + Integer.toHexString(q.skin()) + " '" + q.speech() + "' door " + level.getBlockState(DOOR).getValue(DoorBlock.OPEN));
        }
    }
}
