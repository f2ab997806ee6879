// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.chunk;

public class SectionRenderDispatcher {
    /** One 16x16x16 section, known by its packed section position. */
    public static class RenderSection {
        private final long sectionNode;
        private final SectionMesh mesh = new SectionMesh();

        public RenderSection(long sectionNode) {
            this.sectionNode = sectionNode;
        }

        public long getSectionNode() {
            return sectionNode;
        }

        public SectionMesh getSectionMesh() {
            return mesh;
        }
    }
}
