// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.model.quad;

/** A quad's four vertex positions. */
public interface ModelQuadViewMutable {
    float getX(int vertex);

    float getY(int vertex);

    float getZ(int vertex);

    void setX(int vertex, float x);

    void setY(int vertex, float y);

    void setZ(int vertex, float z);
}
