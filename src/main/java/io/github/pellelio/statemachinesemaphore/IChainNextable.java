/*
 * Java binding for a Step Functions piece that is both chainable and nextable, whose real object
 * lives in the jsii runtime. Every getter and next() forwards by name through Kernel.get or
 * Kernel.call, so the Java side keeps no state of its own. The proxy class wraps an existing
 * runtime object by reference, while the default interface lets Java implementors forward the same
 * calls.
 */
package io.github.pellelio.statemachinesemaphore;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import software.amazon.awscdk.services.stepfunctions.Chain;
import software.amazon.awscdk.services.stepfunctions.IChainable;
import software.amazon.awscdk.services.stepfunctions.INextable;
import software.amazon.awscdk.services.stepfunctions.State;
import software.amazon.jsii.Jsii;
import software.amazon.jsii.JsiiObject;
import software.amazon.jsii.JsiiObjectRef;
import software.amazon.jsii.JsiiSerializable;
import software.amazon.jsii.Kernel;
import software.amazon.jsii.NativeType;

@Jsii(module = $Module.class, fqn = "@pellelio/state-machine-semaphore.IChainNextable")
@Jsii.Proxy(IChainNextable.Jsii$Proxy.class)
@SuppressWarnings("all")
public interface IChainNextable extends JsiiSerializable, IChainable, INextable {

    /**
     * An implementation for IChainNextable.
     */
    final class Jsii$Proxy extends JsiiObject implements IChainNextable.Jsii$Default {
        /**
         * Only stores the runtime reference; each later getter reads through it again.
         */
        protected Jsii$Proxy(final JsiiObjectRef objRef) {
            super(objRef);
        }

        @Override
        @NotNull
        @SuppressWarnings("unchecked")
        public final List<INextable> getEndStates() {
            // Each call fetches a fresh list from the runtime and wraps it read-only, so changes
            // made by the caller are rejected rather than lost.
            return Collections.unmodifiableList(Kernel.get(this, "endStates", NativeType.listOf(NativeType.forClass(INextable.class))));
        }

        @Override
        @NotNull
        public final String getId() {
            return Kernel.get(this, "id", NativeType.forClass(String.class));
        }

        @Override
        @NotNull
        public final State getStartState() {
            return Kernel.get(this, "startState", NativeType.forClass(State.class));
        }

        @Override
        @NotNull
        public final Chain next(@NotNull final IChainable state) {
            // A null state fails here with "state is required" before any runtime call is made.
            return Kernel.call(this, "next", NativeType.forClass(Chain.class), new Object[] { Objects.requireNonNull(state, "state is required") });
        }
    }

    /**
     * Internal default implementation for IChainNextable.
     */
    interface Jsii$Default extends IChainNextable, IChainable.Jsii$Default, INextable.Jsii$Default {
        @NotNull
        @SuppressWarnings("unchecked")
        default List<INextable> getEndStates() {
            // The property strings must match the runtime names exactly, as in the proxy above.
            return Collections.unmodifiableList(Kernel.get(this, "endStates", NativeType.listOf(NativeType.forClass(INextable.class))));
        }

        @NotNull
        default String getId() {
            return Kernel.get(this, "id", NativeType.forClass(String.class));
        }

        @NotNull
        default State getStartState() {
            return Kernel.get(this, "startState", NativeType.forClass(State.class));
        }

        @NotNull
        default Chain next(@NotNull final IChainable state) {
            // Same null check and forwarding as the proxy's next().
            return Kernel.call(this, "next", NativeType.forClass(Chain.class), new Object[] { Objects.requireNonNull(state, "state is required") });
        }
    }
}
