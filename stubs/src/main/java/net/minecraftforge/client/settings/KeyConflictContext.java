// Stand-in for Forge's net.minecraftforge.client.settings.KeyConflictContext: the built-in key contexts.
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME
}
