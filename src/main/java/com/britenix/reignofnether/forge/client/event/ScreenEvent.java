/*
 * Screen events, each holding the screen it concerns: mouse events add the cursor position, and
 * key events add the key code. Nested Pre and Post classes mark the two sides of the screen's own
 * handling. Cancelable classes override isCancelable to return true, and their subclasses inherit
 * it, so every key event, including KeyPressed.Pre and KeyReleased.Pre, is cancelable through
 * KeyInput. Constructors also take scan codes, modifiers, drag offsets and a handled flag that are
 * not stored.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** Events about the open screen: opening it, drawing it and the mouse and keys over it. */
public class ScreenEvent extends Event {
    /**
     * The screen the event concerns; for Opening, the screen about to open.
     */
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** Cancelable; a listener may also open another screen in its place. */
    public static class Opening extends ScreenEvent {
        private final Screen newScreen;

        public Opening(Screen screen) {
            super(screen);
            // Starts out as the same screen that is being opened.
            this.newScreen = screen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    public static class Render extends ScreenEvent {
        /**
         * The graphics object passed in, handed back by getPoseStack.
         */
        private final GuiGraphicsExtractor graphics;
        /**
         * Whole-number cursor position, unlike the doubles that MouseInput keeps.
         */
        private final int mouseX, mouseY;

        public Render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphicsExtractor getPoseStack() {
            return graphics;
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        /**
         * Adds no data; only the type marks this side of rendering.
         */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }
    }

    /** A mouse event at a point over the screen. */
    public static class MouseInput extends ScreenEvent {
        /**
         * Cursor position exactly as passed, as doubles.
         */
        private final double mouseX, mouseY;

        public MouseInput(Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }
    }

    public static class MouseButtonPressed extends MouseInput {
        private final int button;

        /**
         * The button index is kept as given; Pre and Post reuse this constructor.
         */
        public MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public int getButton() {
            return button;
        }

        /** Cancelable: a cancelled press does not reach the screen. */
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }

        public static class Post extends MouseButtonPressed {
            /**
             * The handled flag is dropped, so a listener cannot tell from this event whether the
             * screen took the press.
             */
            public Post(Screen screen, double mouseX, double mouseY, int button, boolean handled) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public static class MouseButtonReleased extends MouseInput {
        private final int button;

        public MouseButtonReleased(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public int getButton() {
            return button;
        }

        /**
         * Release has only a Post, which does not override isCancelable.
         */
        public static class Post extends MouseButtonReleased {
            public Post(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public static class MouseDragged extends MouseInput {
        private final int button;

        /**
         * The drag offsets are dropped; only the button and the cursor position are kept.
         */
        public MouseDragged(Screen screen, double mouseX, double mouseY, int button, double dragX, double dragY) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        /**
         * Named getMouseButton here, while the press and release events use getButton.
         */
        public int getMouseButton() {
            return button;
        }

        /** Cancelable: a cancelled drag does not reach the screen. */
        public static class Pre extends MouseDragged {
            public Pre(Screen screen, double mouseX, double mouseY, int button, double dragX, double dragY) {
                super(screen, mouseX, mouseY, button, dragX, dragY);
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        }
    }

    public static class MouseScrolled extends MouseInput {
        /**
         * Scroll amount as passed, with no scaling.
         */
        private final double delta;

        public MouseScrolled(Screen screen, double mouseX, double mouseY, double delta) {
            super(screen, mouseX, mouseY);
            this.delta = delta;
        }

        public double getScrollDelta() {
            return delta;
        }

        public static class Post extends MouseScrolled {
            public Post(Screen screen, double mouseX, double mouseY, double delta) {
                super(screen, mouseX, mouseY, delta);
            }
        }
    }

    /** A key over the screen; key codes as the client's input layer numbers them. */
    public static class KeyInput extends ScreenEvent {
        private final int keyCode;

        /**
         * scanCode and modifiers are dropped; only the key code is kept.
         */
        public KeyInput(Screen screen, int keyCode, int scanCode, int modifiers) {
            super(screen);
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }

        /**
         * Every subclass below, pressed or released, inherits this and so can be cancelled.
         */
        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    public static class KeyPressed extends KeyInput {
        public KeyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
            super(screen, keyCode, scanCode, modifiers);
        }

        public static class Pre extends KeyPressed {
            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) {
                super(screen, keyCode, scanCode, modifiers);
            }
        }
    }

    public static class KeyReleased extends KeyInput {
        public KeyReleased(Screen screen, int keyCode, int scanCode, int modifiers) {
            super(screen, keyCode, scanCode, modifiers);
        }

        public static class Pre extends KeyReleased {
            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) {
                super(screen, keyCode, scanCode, modifiers);
            }
        }
    }
}
