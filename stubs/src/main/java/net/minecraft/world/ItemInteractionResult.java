// Stand-in for Minecraft's ItemInteractionResult: only the members dratavia calls.
package net.minecraft.world;

/** A block's answer to being used with an item; PASS_TO_DEFAULT_BLOCK_INTERACTION goes on to the empty-hand use. */
public enum ItemInteractionResult {
    SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION, FAIL;

    public boolean consumesAction() {
        return result().consumesAction();
    }

    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case PASS_TO_DEFAULT_BLOCK_INTERACTION -> InteractionResult.PASS;
            case FAIL -> InteractionResult.FAIL;
        };
    }
}
