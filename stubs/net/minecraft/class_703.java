package net.minecraft;

/** Stand-in for Minecraft's Particle (class_703): position, velocity, age and the dead flag. */
public abstract class class_703 {
    /** world */
    protected final class_638 field_3851;
    /** x, y, z */
    protected double field_3874, field_3854, field_3871;
    /** lastX, lastY, lastZ */
    protected double field_3858, field_3838, field_3856;
    /** velocityX, velocityY, velocityZ */
    protected double field_3852, field_3869, field_3850;
    /** collidesWithWorld */
    protected boolean field_3862 = true;
    /** gravityStrength */
    protected float field_3844;
    /** maxAge */
    protected int field_3847;
    /** age */
    protected int field_3866;
    /** random */
    protected final class_5819 field_3840 = class_5819.method_43047();
    private boolean dead;

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        this.field_3874 = this.field_3858 = x;
        this.field_3854 = this.field_3838 = y;
        this.field_3871 = this.field_3856 = z;
        this.field_3847 = (int) (4.0f / (field_3840.method_43057() * 0.9f + 0.1f));
    }

    /** tick: ages, falls by gravity, moves and slows */
    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        field_3874 += field_3852;
        field_3854 += field_3869;
        field_3871 += field_3850;
        field_3852 *= 0.98;
        field_3869 *= 0.98;
        field_3850 *= 0.98;
    }

    /** markDead */
    public void method_3085() { dead = true; }

    /** isAlive */
    public boolean method_3086() { return !dead; }
}
