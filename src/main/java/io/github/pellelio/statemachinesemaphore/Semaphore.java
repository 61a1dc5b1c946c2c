package io.github.pellelio.statemachinesemaphore;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import software.amazon.awscdk.services.stepfunctions.INextable;
import software.amazon.awscdk.services.stepfunctions.State;
import software.amazon.awscdk.services.stepfunctions.StateMachineFragment;
import software.amazon.jsii.Jsii;
import software.amazon.jsii.JsiiObjectRef;
import software.amazon.jsii.Kernel;
import software.amazon.jsii.NativeType;

/**
 * This fqn ties the class to the Semaphore type in the jsii module. If it and the registered name
 * drift apart, creating the object through the kernel fails.
 */
@Jsii(module = $Module.class, fqn = "@pellelio/state-machine-semaphore.Semaphore")
@SuppressWarnings("all")
public class Semaphore extends StateMachineFragment {
    /**
     * Constructor that initializes the object based on values retrieved from the JsiiObject.
     *
     * @param objRef Reference to the JSII managed object.
     */
    protected Semaphore(final JsiiObjectRef objRef) {
        super(objRef);
    }

    /**
     * Constructor that initializes the object with the given initialization mode.
     */
    protected Semaphore(final software.amazon.jsii.JsiiObject.InitializationMode initializationMode) {
        super(initializationMode);
    }

    /**
     * @param scope is required.
     * @param id is required.
     * @param props is required.
     */
    public Semaphore(@NotNull final software.constructs.Construct scope, @NotNull final String id, @NotNull final SemaphoreProps props) {
        // JSII mode skips local setup so that the next line can create the backing object in the
        // kernel. The null checks in its argument list run before that object exists, so a missing
        // scope, id or props creates nothing.
        super(software.amazon.jsii.JsiiObject.InitializationMode.JSII);
        software.amazon.jsii.JsiiEngine.getInstance().createNewObject(this, new Object[] { Objects.requireNonNull(scope, "scope is required"), Objects.requireNonNull(id, "id is required"), Objects.requireNonNull(props, "props is required") });
    }

    // Properties
    /**
     * The aggregated end states for this state chain.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<INextable> getEndStates() {
        // This list is fetched from the kernel on every call rather than cached, and it cannot be
        // modified.
        return Collections.unmodifiableList(Kernel.get(this, "endStates", NativeType.listOf(NativeType.forClass(INextable.class))));
    }

    /**
     * The aggregated start state for this state chain.
     */
    @NotNull
    public State getStartState() {
        return Kernel.get(this, "startState", NativeType.forClass(State.class));
    }

    /**
     * Collects scope, id and props in one chain. Nothing is checked until build, so required props
     * can be set in any order.
     */
    public static final class Builder implements software.amazon.jsii.Builder<Semaphore> {
        private final software.constructs.Construct scope;

        private final String id;

        private final SemaphoreProps.Builder props;

        public static Builder create(final software.constructs.Construct scope, final String id) {
            return new Builder(scope, id);
        }

        private Builder(final software.constructs.Construct scope, final String id) {
            this.scope = scope;
            this.id = id;
            // Every Builder gets its own props builder, so two Semaphore builders never share
            // settings.
            this.props = new SemaphoreProps.Builder();
        }

        /**
         * @param job A chainable task.
         * @return {@code this}
         */
        public Builder job(final IChainNextable job) {
            this.props.job(job);
            return this;
        }

        /**
         * The maximum number of concurrent locks.
         * @return {@code this}
         */
        public Builder limit(final Number limit) {
            this.props.limit(limit);
            return this;
        }

        /**
         * a unique name to avoid using the same table for concurrent locks
         * @return {@code this}
         */
        public Builder lockName(final String lockName) {
            this.props.lockName(lockName);
            return this;
        }

        /**
         * The state that can be passed into the next state.
         * @return {@code this}
         */
        public Builder nextState(final State nextState) {
            this.props.nextState(nextState);
            return this;
        }

        /**
         * Optional property to set whether to add Comments to the state machine
         * @return {@code this}
         */
        public Builder comments(final Boolean comments) {
            this.props.comments(comments);
            return this;
        }

        /**
         * Optional property to set whether to reuse the lock dynamodb table for any future usages
         * @return {@code this}
         */
        public Builder reuseLock(final Boolean reuseLock) {
            this.props.reuseLock(reuseLock);
            return this;
        }

        /**
         * optional read and write capacity units for the lock table
         * @return {@code this}
         */
        public Builder tableReadWriteCapacity(final TableReadWriteCapacity tableReadWriteCapacity) {
            this.props.tableReadWriteCapacity(tableReadWriteCapacity);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Semaphore build() {
            // props.build() throws a NullPointerException if job, limit, lockName or nextState was
            // never set. That happens before the Semaphore constructor runs, and the constructor
            // then checks scope and id.
            return new Semaphore(this.scope, this.id, this.props.build());
        }
    }
}
