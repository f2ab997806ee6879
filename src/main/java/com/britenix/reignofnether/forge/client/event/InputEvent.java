/*
 * Event types for raw input: keys, mouse buttons with Pre and Post sides, and scrolling. Mouse Pre
 * and scroll events are cancelable; Key and Post only report. Constructors take scan codes,
 * modifiers and the cursor position, but only codes, actions and the scroll delta are stored.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

/** Raw input from the window: key codes and mouse buttons as the client's input layer numbers them. */
public class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key, action;

        /**
         * Only the key code and the action are kept; scanCode and modifiers are dropped.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }

    public static class MouseButton extends InputEvent {
        private final int button, action;

        /**
         * The modifiers are dropped; only the button and the action are kept.
         */
        public MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        /** Cancelable: a cancelled press is not handed to the game. */
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }

        /**
         * Unlike Pre, this does not override isCancelable.
         */
        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }

    /** Cancelable: a cancelled scroll is not handed to the game. */
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        /**
         * The cursor position is dropped, so listeners get only the scroll amount.
         */
        public MouseScrollingEvent(double scrollDelta, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
