package kaeshim;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers the synthetic view accessors (kotlinx.android.synthetic.main.LAYOUT.*) of
 * kotlin-android-extensions 1.9.25. Its own registrar first reports "no longer supported" as a
 * compiler error; this one does the same registration without that report (no Parcelize).
 */
@SuppressWarnings("deprecation") // ComponentRegistrar is the API kotlin-android-extensions 1.9.25 is built on
public final class ViewsOnlyRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
