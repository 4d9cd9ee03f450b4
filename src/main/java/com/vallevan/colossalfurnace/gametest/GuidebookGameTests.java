/*
 * Game tests that check the guidebook against the mod itself. One test validates the book against
 * the level's recipe manager. Another checks that the furnace build is a 6x6x6 cube of furnace
 * blocks, placed one layer per step, that ColossalStructure accepts. A third compares the hoppers
 * build with a furnace formed by ColossalStructure.form, and the last checks that the shown values
 * match the expected default numbers. Each test uses the empty template and places blocks relative
 * to ColossalFurnaceGameTests.MIN. helper.fail throws, so a test stops at its first failed check.
 */
package com.vallevan.colossalfurnace.gametest;

import com.vallevan.colossalfurnace.ModContent;
import com.vallevan.colossalfurnace.block.ColossalFurnaceBlock;
import com.vallevan.colossalfurnace.block.ColossalStructure;
import com.vallevan.decayguides.api.GuidebookApi;
import com.vallevan.decayguides.api.StructureProvider;
import com.vallevan.decayguides.api.ValueProvider;
import com.vallevan.decayguides.structure.Structure;
import com.vallevan.decayguides.validate.GuidebookValidator;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("colossalfurnace")
@PrefixGameTestTemplate(false)
public class GuidebookGameTests {
    /**
     * The template every test here uses. With PrefixGameTestTemplate(false), the name is taken
     * without the class-name prefix.
     */
    private static final String EMPTY = "empty";
    /**
     * Edge length of the furnace cube, so a full cube is S*S*S = 216 blocks.
     */
    private static final int S = 6;

    /** Looks up one of the guidebook's structures and builds it. */
    private static Structure build(GameTestHelper helper, String id) {
        // A null provider means the book has no structure with that id. helper.fail then throws,
        // so build is never called on null.
        StructureProvider provider = GuidebookApi.structure(ModContent.id(id));
        if (provider == null) helper.fail("no build " + ModContent.id(id));
        return provider.build(0);
    }

    @GameTest(template = EMPTY)
    public static void guidebook_is_valid(GameTestHelper helper) {
        // succeed is reached only if validate returns normally.
        GuidebookValidator.validate("colossalfurnace", helper.getLevel().getRecipeManager());
        helper.succeed();
    }

    /** The book's furnace build must be a full cube, built layer by layer, that the forming code accepts. */
    @GameTest(template = EMPTY)
    public static void guidebook_furnace_build_forms(GameTestHelper helper) {
        Structure build = build(helper, "furnace");
        // Both the block count and the size are checked: a 6x6x6 box with holes fails the count,
        // and 216 blocks in another shape fail the size.
        if (build.blocks().size() != S * S * S || build.size().getX() != S || build.size().getY() != S
                || build.size().getZ() != S)
            helper.fail("the book's furnace is " + build.blocks().size() + " blocks in " + build.size()
                    + ", not " + (S * S * S) + " in " + S + "x" + S + "x" + S);
        Map<net.minecraft.world.level.block.Block, Integer> counts = build.blockCounts();
        // A map with one key that is the furnace block means every block in the build is that
        // block.
        if (counts.size() != 1 || !counts.containsKey(ModContent.FURNACE_BLOCK_BLOCK.get()))
            helper.fail("the book's furnace has other blocks than Colossal Furnace Blocks: " + counts);

        // One block of the top layer goes in alone, as the last step.
        int last = S + 1;
        // With S = 6, layers 0 to 5 take steps 1 to 6 and the lone top block takes step 7, so
        // there must be exactly 7 steps with exactly one block in step 7.
        if (build.stepCount() != last
                || build.blocks().entrySet().stream().filter(e -> e.getValue().step() == last).count() != 1L)
            helper.fail("the book's furnace should end with one block as step " + last + ", but has "
                    + build.stepCount() + " steps and "
                    + build.blocks().entrySet().stream().filter(e -> e.getValue().step() == last).count()
                    + " block(s) in the last");
        for (var e : build.blocks().entrySet()) {
            int step = e.getValue().step();
            int layer = e.getKey().getY();
            // Each block must be in step layer+1 (layer 0 in step 1, layer 5 in step 6), unless it
            // is the last-step block, which must sit in the top layer, y = 5.
            if ((step != last && step != layer + 1) || (step == last && layer != S - 1))
                helper.fail("the book's furnace has a block of step " + step + " in layer " + (layer + 1));
        }

        // And it must be a furnace the forming code would accept.
        for (var e : build.blocks().entrySet())
            helper.setBlock(ColossalFurnaceGameTests.MIN.offset(e.getKey()), e.getValue().state());
        // isCompleteCube gets the world position of MIN, which is where the build's (0,0,0) was
        // placed.
        BlockPos min = helper.absolutePos(ColossalFurnaceGameTests.MIN);
        if (!ColossalStructure.isCompleteCube(helper.getLevel(), min))
            helper.fail("the book's furnace is not a cube the forming code takes");
        helper.succeed();
    }

    /**
     * The hoppers build must show the furnace as the forming code makes it,
     * with its hoppers pointing where they should.
     */
    @GameTest(template = EMPTY)
    public static void guidebook_hoppers_build_matches_a_formed_furnace(GameTestHelper helper) {
        Structure build = build(helper, "hoppers");

        // Form a real furnace to compare the book's blocks against.
        for (BlockPos p : ColossalFurnaceGameTests.cube())
            helper.setBlock(p, ModContent.FURNACE_BLOCK_BLOCK.get());
        BlockPos min = helper.absolutePos(ColossalFurnaceGameTests.MIN);
        // A furnace is formed for real rather than placed block by block, so the comparison below
        // uses the states that form produces; a false result fails the test.
        if (!ColossalStructure.form(helper.getLevel(), min, Direction.NORTH, Blocks.AIR.defaultBlockState(), null))
            helper.fail("the furnace did not form");
        // Where the furnace's minimum corner sits in the book's coordinates. A book position p
        // maps to min + (p - center), so the book's (0,1,1) maps to min itself.
        BlockPos center = new BlockPos(0, 1, 1);

        // Every colossal furnace block the book shows must match the formed furnace
        // (ignoring whether it is lit) and be placed in step 1.
        int furnaceBlocks = 0;
        for (var e : build.blocks().entrySet()) {
            BlockState shown = e.getValue().state();
            if (!shown.is(ModContent.COLOSSAL_FURNACE_BLOCK.get())) continue;
            furnaceBlocks++;
            BlockPos at = min.offset(e.getKey().subtract(center));
            BlockState real = helper.getLevel().getBlockState(at);
            // LIT is cleared on both states so lit and unlit blocks compare equal. Block states
            // are shared instances, so != compares them by identity.
            if (shown.setValue(ColossalFurnaceBlock.LIT, false) != real.setValue(ColossalFurnaceBlock.LIT, false))
                helper.fail("the book shows " + shown + " at " + e.getKey() + ", a formed furnace has " + real);
            if (e.getValue().step() != 1) helper.fail("the furnace should be step 1 of the build");
        }
        // The count catches a book that shows too few furnace blocks, which the loop above would
        // accept.
        if (furnaceBlocks != S * S * S)
            helper.fail("the build has " + furnaceBlocks + " furnace blocks, not " + (S * S * S));

        // Step 2's hopper feeds the furnace from above, step 3's from a side.
        hopperInto(helper, build, 2, Direction.DOWN, center);
        // Passing null lets step 3's hopper face any horizontal direction, as long as it points
        // into a furnace block.
        hopperInto(helper, build, 3, null, center);

        // Step 4's hopper sits under the furnace and points sideways into a chest.
        BlockPos under = hopper(helper, build, 4);
        // The block above the hopper must be part of the furnace, and the hopper must not face
        // down.
        if (!isFurnace(build, under.above()) || build.blocks().get(under).state().getValue(HopperBlock.FACING) == Direction.DOWN)
            helper.fail("step 4's hopper should sit under the furnace and point sideways into its chest");
        // The chest is expected at the block the hopper faces.
        BlockPos chest = under.relative(build.blocks().get(under).state().getValue(HopperBlock.FACING));
        if (!build.blocks().containsKey(chest) || !build.blocks().get(chest).state().is(Blocks.CHEST))
            helper.fail("step 4's hopper should point into a chest");

        helper.succeed();
    }

    private static boolean isFurnace(Structure build, BlockPos at) {
        Structure.Entry e = build.blocks().get(at);
        // A position missing from the build counts as not a furnace.
        return e != null && e.state().is(ModContent.COLOSSAL_FURNACE_BLOCK.get());
    }

    /**
     * Returns the first hopper found in the given step; if a step holds several, the map's
     * iteration order decides which one.
     */
    private static BlockPos hopper(GameTestHelper helper, Structure build, int step) {
        for (var e : build.blocks().entrySet())
            if (e.getValue().step() == step && e.getValue().state().is(Blocks.HOPPER)) return e.getKey();
        helper.fail("step " + step + " of the hoppers build has no hopper");
        // Never reached, because fail throws; it only satisfies the compiler's need for a return.
        throw new IllegalStateException();
    }

    private static void hopperInto(GameTestHelper helper, Structure build, int step,
                                   Direction points, BlockPos center) {
        BlockPos at = hopper(helper, build, step);
        Direction facing = build.blocks().get(at).state().getValue(HopperBlock.FACING);
        // With no direction given, any horizontal one will do.
        if (points != null ? facing != points : facing.getAxis().isVertical())
            helper.fail("step " + step + "'s hopper points " + facing);
        // The block the hopper faces must be a furnace block in the book's own build.
        if (!isFurnace(build, at.relative(facing)))
            helper.fail("step " + step + "'s hopper doesn't point into the furnace");
        // The furnace's top layer; a hopper pointing down sits just above it.
        int top = center.getY() + S - 1;
        // The top layer is center.y + S - 1 = 1 + 5 = 6, so a hopper pointing down must be at y 7.
        if (points == Direction.DOWN && at.getY() != top + 1)
            helper.fail("step " + step + "'s hopper should be on top of the furnace");
    }

    /** The guidebook's values must show the default numbers. */
    @GameTest(template = EMPTY)
    public static void guidebook_values_show_the_default_numbers(GameTestHelper helper) {
        // Pairs of value id and expected text. The text must match exactly, including thousands
        // separators such as "1,024" and rounded decimals such as "3.33".
        String[][] expected = {
                {"tier1_items", "512"}, {"tier1_seconds", "5"}, {"tier1_per_coal", "16"},
                {"tier1_lava_mb", "5"}, {"tier1_per_lava_bucket", "200"}, {"tier1_tank_buckets", "250"},
                {"tier2_items", "768"}, {"tier2_seconds", "4"}, {"tier2_per_coal", "24"},
                {"tier2_lava_mb", "3.33"},
                {"tier3_items", "1,024"}, {"tier3_seconds", "3"}, {"tier3_per_coal", "32"},
                {"tier3_lava_mb", "2.5"},
                {"tier4_items", "1,344"}, {"tier4_seconds", "2.5"}, {"tier4_per_coal", "48"},
                {"tier4_lava_mb", "1.67"},
                {"tier5_items", "1,728"}, {"tier5_seconds", "2"}, {"tier5_per_coal", "64"},
                {"tier5_lava_mb", "1.25"}, {"tier5_per_lava_bucket", "800"}, {"tier5_tank_buckets", "4,000"},
                {"tier20_items", "8,640"}, {"tier20_seconds", "2"}, {"tier20_per_coal", "64"},
                {"tier20_lava_mb", "0.67"}, {"tier20_per_lava_bucket", "1,500"}, {"tier20_tank_buckets", "20,000"},
                {"growth_tier2_to_tier3", "100,000"},
                {"growth_unfinished_tier4", "250,000"}, {"growth_unfinished_tier5", "500,000"},
                {"overheat", "2"},
        };
        for (String[] pair : expected) {
            net.minecraft.resources.ResourceLocation name = ModContent.id(pair[0]);
            ValueProvider value = GuidebookApi.value(name);
            if (value == null) helper.fail("no guidebook value " + name);
            // getString flattens the shown component to plain text for the exact comparison.
            String shown = value.get().getString();
            if (!shown.equals(pair[1]))
                helper.fail("the guidebook shows " + name + " as " + shown + ", expected " + pair[1]);
        }
        helper.succeed();
    }
}
