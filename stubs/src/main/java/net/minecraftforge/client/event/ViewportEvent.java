/* Stand-in host: not Forge's code. Fired while a frame's view is set up: its fog distances and
 * colour, which handlers may change. */
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Fog events here give no fog type or fog shape, both of which Forge's RenderFog also carries.
 */
public abstract class ViewportEvent extends Event {
    private final Camera camera;
    private final double partialTick;

    protected ViewportEvent(Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() { return camera; }
    public double getPartialTick() { return partialTick; }

    /** The fog's distances; they take effect only when the event is cancelled. */
    public static class RenderFog extends ViewportEvent {
        private final FogRenderer.FogMode mode;
        private float farPlane, nearPlane;

        public RenderFog(FogRenderer.FogMode mode, Camera camera, float partialTick, float nearPlane, float farPlane) {
            super(camera, partialTick);
            this.mode = mode;
            this.nearPlane = nearPlane;
            this.farPlane = farPlane;
        }

        public FogRenderer.FogMode getMode() { return mode; }
        public float getFarPlaneDistance() { return farPlane; }
        public float getNearPlaneDistance() { return nearPlane; }
        public void setFarPlaneDistance(float v) { farPlane = v; }
        public void setNearPlaneDistance(float v) { nearPlane = v; }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue) {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }
        public float getGreen() { return green; }
        public float getBlue() { return blue; }
        public void setRed(float v) { red = v; }
        public void setGreen(float v) { green = v; }
        public void setBlue(float v) { blue = v; }
    }
}
