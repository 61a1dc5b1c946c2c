package io.github.pellelio.statemachinesemaphore;

import java.util.Arrays;
import java.util.List;

import software.amazon.jsii.JsiiModule;

/**
 * The jsii module {@code @pellelio/state-machine-semaphore}: the bundle the jsii kernel loads (packed by the
 * build beside this class), the modules it depends on, and the Java class of each of its types.
 */
@software.amazon.jsii.Internal
public final class $Module extends JsiiModule {
    public $Module() {
        // The name and version must match the bundle file packed beside this class, since the
        // kernel loads it by that name.
        super("@pellelio/state-machine-semaphore", "0.1.0", $Module.class, "pellelio-state-machine-semaphore-0.1.0.tgz");
    }

    @Override
    public List<Class<? extends JsiiModule>> getDependencies() {
        // Both modules are loaded before this one because its types build on theirs.
        return Arrays.asList(software.amazon.awscdk.$Module.class, software.constructs.$Module.class);
    }

    @Override
    protected Class<?> resolveClass(final String fqn) throws ClassNotFoundException {
        switch (fqn) {
            case "@pellelio/state-machine-semaphore.IChainNextable": return IChainNextable.class;
            case "@pellelio/state-machine-semaphore.Semaphore": return Semaphore.class;
            case "@pellelio/state-machine-semaphore.SemaphoreProps": return SemaphoreProps.class;
            case "@pellelio/state-machine-semaphore.TableReadWriteCapacity": return TableReadWriteCapacity.class;
            // Every exported type needs a case above; any other name fails here.
            default: throw new ClassNotFoundException("Unknown JSII type: " + fqn);
        }
    }
}
