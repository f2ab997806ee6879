// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** A part tree posed from a render state S. */
public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;

    public Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    /** Resets every part to its initial pose; subclasses pose the parts after calling this. */
    public void setupAnim(S state) {
        resetPose();
    }

    public ModelPart root() {
        return root;
    }

    public final List<ModelPart> allParts() {
        return root.getAllParts();
    }

    public final void resetPose() {
        for (ModelPart part : root.getAllParts()) part.resetPose();
    }
}
