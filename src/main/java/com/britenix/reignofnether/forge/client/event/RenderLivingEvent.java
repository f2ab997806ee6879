/*
 * Passes a living entity and its render state to listeners. Pre reports itself cancelable. Post
 * keeps the base class setting and also exposes the renderer it was built with.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;
    private final LivingEntityRenderState state;

    public RenderLivingEvent(T entity, LivingEntityRenderState state) {
        this.entity = entity;
        this.state = state;
    }

    public T getEntity() {
        return entity;
    }

    public LivingEntityRenderState getRenderState() {
        return state;
    }

    /**
     * Cancelable before drawing; cancelling skips this entity's render. Changes to the render state
     * show in this frame.
     */
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity, LivingEntityRenderState state) {
            super(entity, state);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

        public static class Post<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        /**
         * Only Post holds a renderer, so code that needs one must listen for Post rather than Pre.
         */
        private final LivingEntityRenderer<?, ?, ?> renderer;

        /**
         * The renderer sits between entity and state in this constructor, unlike Pre's
         * two-argument form.
         */
        public Post(T entity, LivingEntityRenderer<?, ?, ?> renderer, LivingEntityRenderState state) {
            super(entity, state);
            this.renderer = renderer;
        }

        public LivingEntityRenderer<?, ?, ?> getRenderer() {
            return renderer;
    }
    }
}
