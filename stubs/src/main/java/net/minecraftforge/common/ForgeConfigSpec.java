// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: a config spec (holds no values here).
package net.minecraftforge.common;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {

    private ForgeConfigSpec() {
    }

    public static class Builder {
        public Builder() {
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }
}
