package io.github.pellelio.statemachinesemaphore;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.amazon.awscdk.services.stepfunctions.State;
import software.amazon.jsii.Jsii;
import software.amazon.jsii.JsiiObjectRef;
import software.amazon.jsii.NativeType;

/**
 * properties for a `Semaphore` construct.
 */
@Jsii(module = $Module.class, fqn = "@pellelio/state-machine-semaphore.SemaphoreProps")
@Jsii.Proxy(SemaphoreProps.Jsii$Proxy.class)
@SuppressWarnings("all")
public interface SemaphoreProps extends software.amazon.jsii.JsiiSerializable {

    /**
     * A chainable task.
     */
    @NotNull IChainNextable getJob();

    /**
     * The maximum number of concurrent locks.
     */
    @NotNull Number getLimit();

    /**
     * a unique name to avoid using the same table for concurrent locks.
     */
    @NotNull String getLockName();

    /**
     * The state that can be passed into the next state.
     */
    @NotNull State getNextState();

    /**
     * Optional property to set whether to add Comments to the state machine.
     */
    @Nullable
    default Boolean getComments() {
        // Null means "not set". $jsii$toJson leaves such keys out entirely rather than sending
        // them as null.
        return null;
    }

    /**
     * Optional property to set whether to reuse the lock dynamodb table for any future usages.
     */
    @Nullable
    default Boolean getReuseLock() {
        return null;
    }

    /**
     * optional read and write capacity units for the lock table.
     */
    @Nullable
    default TableReadWriteCapacity getTableReadWriteCapacity() {
        return null;
    }

    /**
     * @return a {@link Builder} of {@link SemaphoreProps}
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * A builder for {@link SemaphoreProps}
     */
    @SuppressWarnings("all")
    final class Builder implements software.amazon.jsii.Builder<SemaphoreProps> {
        /**
         * The fields stay unchecked until build. Setters may be called in any order or repeatedly,
         * and the last value wins. Passing null to a required setter is only caught at build.
         */
        IChainNextable job;

        Number limit;

        String lockName;

        State nextState;

        Boolean comments;

        Boolean reuseLock;

        TableReadWriteCapacity tableReadWriteCapacity;

        /**
         * Sets the value of {@link SemaphoreProps#getJob}
         * @param job the value to be set. This parameter is required.
         * @return {@code this}
         */
        public Builder job(final IChainNextable job) {
            this.job = job;
            return this;
        }

        /**
         * Sets the value of {@link SemaphoreProps#getLimit}
         * @param limit the value to be set. This parameter is required.
         * @return {@code this}
         */
        public Builder limit(final Number limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Sets the value of {@link SemaphoreProps#getLockName}
         * @param lockName the value to be set. This parameter is required.
         * @return {@code this}
         */
        public Builder lockName(final String lockName) {
            this.lockName = lockName;
            return this;
        }

        /**
         * Sets the value of {@link SemaphoreProps#getNextState}
         * @param nextState the value to be set. This parameter is required.
         * @return {@code this}
         */
        public Builder nextState(final State nextState) {
            this.nextState = nextState;
            return this;
        }

        /**
         * Sets the value of {@link SemaphoreProps#getComments}
         * @param comments the value to be set. This parameter can be null.
         * @return {@code this}
         */
        public Builder comments(final Boolean comments) {
            this.comments = comments;
            return this;
        }

        /**
         * Sets the value of {@link SemaphoreProps#getReuseLock}
         * @param reuseLock the value to be set. This parameter can be null.
         * @return {@code this}
         */
        public Builder reuseLock(final Boolean reuseLock) {
            this.reuseLock = reuseLock;
            return this;
        }

        /**
         * Sets the value of {@link SemaphoreProps#getTableReadWriteCapacity}
         * @param tableReadWriteCapacity the value to be set. This parameter can be null.
         * @return {@code this}
         */
        public Builder tableReadWriteCapacity(final TableReadWriteCapacity tableReadWriteCapacity) {
            this.tableReadWriteCapacity = tableReadWriteCapacity;
            return this;
        }

        /**
         * Builds the configured instance.
         * @return a new instance of {@link SemaphoreProps}
         * @throws NullPointerException if any required attribute was not provided
         */
        @Override
        public SemaphoreProps build() {
            // The proxy constructor checks the required fields in the order job, limit, lockName,
            // nextState, and it throws for the first one that is missing.
            return new Jsii$Proxy(this);
        }
    }

    /**
     * An implementation for {@link SemaphoreProps}
     */
    final class Jsii$Proxy extends software.amazon.jsii.JsiiObject implements SemaphoreProps {
        private final IChainNextable job;
        private final Number limit;
        private final String lockName;
        private final State nextState;
        private final Boolean comments;
        private final Boolean reuseLock;
        private final TableReadWriteCapacity tableReadWriteCapacity;

        /**
         * Constructor that initializes the object based on values retrieved from the JsiiObject.
         * @param objRef Reference to the JSII managed object.
         */
        protected Jsii$Proxy(final JsiiObjectRef objRef) {
            super(objRef);
            // When the struct comes from the kernel, each property is read once here and cached in
            // a final field. Required ones are not null-checked on this path.
            this.job = software.amazon.jsii.Kernel.get(this, "job", NativeType.forClass(IChainNextable.class));
            this.limit = software.amazon.jsii.Kernel.get(this, "limit", NativeType.forClass(Number.class));
            this.lockName = software.amazon.jsii.Kernel.get(this, "lockName", NativeType.forClass(String.class));
            this.nextState = software.amazon.jsii.Kernel.get(this, "nextState", NativeType.forClass(State.class));
            this.comments = software.amazon.jsii.Kernel.get(this, "comments", NativeType.forClass(Boolean.class));
            this.reuseLock = software.amazon.jsii.Kernel.get(this, "reuseLock", NativeType.forClass(Boolean.class));
            this.tableReadWriteCapacity = software.amazon.jsii.Kernel.get(this, "tableReadWriteCapacity", NativeType.forClass(TableReadWriteCapacity.class));
        }

        /**
         * Constructor that initializes the object based on literal property values passed by the {@link Builder}.
         */
        protected Jsii$Proxy(final Builder builder) {
            // The values live in the Java fields below and reach the kernel through $jsii$toJson.
            // Each one is assigned once, and there are no setters.
            super(software.amazon.jsii.JsiiObject.InitializationMode.JSII);
            this.job = Objects.requireNonNull(builder.job, "job is required");
            this.limit = Objects.requireNonNull(builder.limit, "limit is required");
            this.lockName = Objects.requireNonNull(builder.lockName, "lockName is required");
            this.nextState = Objects.requireNonNull(builder.nextState, "nextState is required");
            // Optional values are stored as given, null included.
            this.comments = builder.comments;
            this.reuseLock = builder.reuseLock;
            this.tableReadWriteCapacity = builder.tableReadWriteCapacity;
        }

        @Override
        public final IChainNextable getJob() {
            return this.job;
        }

        @Override
        public final Number getLimit() {
            return this.limit;
        }

        @Override
        public final String getLockName() {
            return this.lockName;
        }

        @Override
        public final State getNextState() {
            return this.nextState;
        }

        @Override
        public final Boolean getComments() {
            return this.comments;
        }

        @Override
        public final Boolean getReuseLock() {
            return this.reuseLock;
        }

        @Override
        public final TableReadWriteCapacity getTableReadWriteCapacity() {
            return this.tableReadWriteCapacity;
        }

        @SuppressWarnings("unchecked")
        @Override
        public com.fasterxml.jackson.databind.JsonNode $jsii$toJson() {
            final com.fasterxml.jackson.databind.ObjectMapper om = software.amazon.jsii.JsiiObjectMapper.INSTANCE;
            final com.fasterxml.jackson.databind.node.ObjectNode data = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();

            // Required keys are always written. The optional ones below are written only when
            // non-null, so an unset option is absent from the JSON.
            data.set("job", om.valueToTree(this.getJob()));
            data.set("limit", om.valueToTree(this.getLimit()));
            data.set("lockName", om.valueToTree(this.getLockName()));
            data.set("nextState", om.valueToTree(this.getNextState()));
            if (this.getComments() != null) {
                data.set("comments", om.valueToTree(this.getComments()));
            }
            if (this.getReuseLock() != null) {
                data.set("reuseLock", om.valueToTree(this.getReuseLock()));
            }
            if (this.getTableReadWriteCapacity() != null) {
                data.set("tableReadWriteCapacity", om.valueToTree(this.getTableReadWriteCapacity()));
            }

            // The kernel expects the shape {"$jsii.struct": {"fqn": ..., "data": {...}}}. The fqn
            // here must equal the one in the @Jsii annotation on this interface.
            final com.fasterxml.jackson.databind.node.ObjectNode struct = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
            struct.set("fqn", om.valueToTree("@pellelio/state-machine-semaphore.SemaphoreProps"));
            struct.set("data", data);

            final com.fasterxml.jackson.databind.node.ObjectNode obj = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
            obj.set("$jsii.struct", struct);

            return obj;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            // Comparing getClass means a proxy never equals some other SemaphoreProps
            // implementation, even one with the same values.
            if (o == null || getClass() != o.getClass()) return false;

            final Jsii$Proxy that = (Jsii$Proxy) o;

            // Required fields are compared directly. An optional field matches when both sides are
            // null or both are equal.
            if (!job.equals(that.job)) return false;
            // Number.equals is type-sensitive. An Integer 5 and a Long 5 are unequal, so equal
            // limits built from different numeric types compare false.
            if (!limit.equals(that.limit)) return false;
            if (!lockName.equals(that.lockName)) return false;
            if (!nextState.equals(that.nextState)) return false;
            if (this.comments != null ? !this.comments.equals(that.comments) : that.comments != null) return false;
            if (this.reuseLock != null ? !this.reuseLock.equals(that.reuseLock) : that.reuseLock != null) return false;
            return this.tableReadWriteCapacity != null ? this.tableReadWriteCapacity.equals(that.tableReadWriteCapacity) : that.tableReadWriteCapacity == null;
        }

        @Override
        public final int hashCode() {
            // The hash covers the same fields as equals and uses 0 for an unset option, so equal
            // proxies always hash alike.
            int result = this.job.hashCode();
            result = 31 * result + (this.limit.hashCode());
            result = 31 * result + (this.lockName.hashCode());
            result = 31 * result + (this.nextState.hashCode());
            result = 31 * result + (this.comments != null ? this.comments.hashCode() : 0);
            result = 31 * result + (this.reuseLock != null ? this.reuseLock.hashCode() : 0);
            result = 31 * result + (this.tableReadWriteCapacity != null ? this.tableReadWriteCapacity.hashCode() : 0);
            return result;
        }
    }
}
