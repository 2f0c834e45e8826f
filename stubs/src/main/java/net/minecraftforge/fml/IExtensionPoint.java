// Stand-in for Forge's net.minecraftforge.fml.IExtensionPoint: extension points a mod registers.
package net.minecraftforge.fml;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

public interface IExtensionPoint<T extends Record> {

    /** Which remote versions of the mod the client accepts. */
    record DisplayTest(Supplier<String> suppliedVersion, BiPredicate<String, Boolean> remoteVersionTest)
            implements IExtensionPoint<DisplayTest> {
    }
}
