// Stand-in for Forge's net.minecraftforge.client.event.InputEvent: keyboard and mouse button events.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {

    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        /** Fired before the game handles the click; cancelling stops the game's handling. */
        public static class Pre extends MouseButton {
            /**
             * The modifiers argument is dropped here, while Forge's mouse button event keeps it
             * and returns it from getModifiers.
             */
            public Pre(int button, int action, int modifiers) {
                super(button, action);
            }
        }
    }

    public static class Key extends InputEvent {
        private final int key;
        private final int action;
        private final int modifiers;

        /**
         * The scan code is dropped here, while Forge's key event also stores it and returns it
         * from getScanCode.
         */
        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }
}
