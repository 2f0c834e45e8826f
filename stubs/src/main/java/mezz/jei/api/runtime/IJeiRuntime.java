// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime: JEI's running state handed to plugins.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IJeiHelpers getJeiHelpers();

    IRecipesGui getRecipesGui();
}
