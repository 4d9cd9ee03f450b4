// Stand-in for Minecraft's ParticleTypes: particles are drawn by the renderer, which is not rebuilt, so these only name them.
package net.minecraft.core.particles;

public final class ParticleTypes {
	public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
	public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
	public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
	public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");

	private ParticleTypes() {}
}
