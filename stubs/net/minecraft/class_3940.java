package net.minecraft;

/** Stand-in for Minecraft's BillboardParticle (class_3940): a textured quad with colour and alpha. */
public abstract class class_3940 extends class_703 {
    /** scale */
    protected float field_17867;
    final class_1058 sprite;
    float red = 1f, green = 1f, blue = 1f, alpha = 1f;

    protected class_3940(class_638 world, double x, double y, double z, class_1058 sprite) {
        super(world, x, y, z);
        this.sprite = sprite;
        this.field_17867 = 0.1f * (field_3840.method_43057() * 0.5f + 0.5f) * 2.0f;
    }

    /** setColor */
    public void method_74305(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** setAlpha */
    protected void method_74308(float alpha) { this.alpha = alpha; }

    /** getRenderType */
    protected abstract class_11941 method_74255();

    /** Stand-in for BillboardParticle.RenderType: which atlas and pipeline the quad is drawn with. */
    public record class_11941(boolean translucent, class_2960 textureAtlasLocation, Object pipeline) {
        /** PARTICLE_ATLAS_TRANSLUCENT */
        public static final class_11941 field_62641 =
                new class_11941(true, class_2960.method_60655("minecraft", "textures/atlas/particles.png"), null);
    }
}
