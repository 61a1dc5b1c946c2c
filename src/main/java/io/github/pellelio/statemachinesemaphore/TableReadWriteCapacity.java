package io.github.pellelio.statemachinesemaphore;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import software.amazon.jsii.Jsii;
import software.amazon.jsii.JsiiObjectRef;
import software.amazon.jsii.NativeType;

/**
 * optional capacity settings.
 */
@Jsii(module = $Module.class, fqn = "@pellelio/state-machine-semaphore.TableReadWriteCapacity")
@Jsii.Proxy(TableReadWriteCapacity.Jsii$Proxy.class)
@SuppressWarnings("all")
public interface TableReadWriteCapacity extends software.amazon.jsii.JsiiSerializable {

    /**
     * the number of read units to use for the lock table.
     */
    @NotNull Number getReadCapacity();

    /**
     * the number of write units to use for the lock table.
     */
    @NotNull Number getWriteCapacity();

    /**
     * @return a {@link Builder} of {@link TableReadWriteCapacity}
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * A builder for {@link TableReadWriteCapacity}
     */
    @SuppressWarnings("all")
    final class Builder implements software.amazon.jsii.Builder<TableReadWriteCapacity> {
        /**
         * Both capacities are required. They stay null until set and are checked only in build.
         */
        Number readCapacity;

        Number writeCapacity;

        /**
         * Sets the value of {@link TableReadWriteCapacity#getReadCapacity}
         * @param readCapacity the value to be set. This parameter is required.
         * @return {@code this}
         */
        public Builder readCapacity(final Number readCapacity) {
            this.readCapacity = readCapacity;
            return this;
        }

        /**
         * Sets the value of {@link TableReadWriteCapacity#getWriteCapacity}
         * @param writeCapacity the value to be set. This parameter is required.
         * @return {@code this}
         */
        public Builder writeCapacity(final Number writeCapacity) {
            this.writeCapacity = writeCapacity;
            return this;
        }

        /**
         * Builds the configured instance.
         * @return a new instance of {@link TableReadWriteCapacity}
         * @throws NullPointerException if any required attribute was not provided
         */
        @Override
        public TableReadWriteCapacity build() {
            // If both values are missing, the NullPointerException names readCapacity, since that
            // is checked first.
            return new Jsii$Proxy(this);
        }
    }

    /**
     * An implementation for {@link TableReadWriteCapacity}
     */
    final class Jsii$Proxy extends software.amazon.jsii.JsiiObject implements TableReadWriteCapacity {
        private final Number readCapacity;
        private final Number writeCapacity;

        /**
         * Constructor that initializes the object based on values retrieved from the JsiiObject.
         * @param objRef Reference to the JSII managed object.
         */
        protected Jsii$Proxy(final JsiiObjectRef objRef) {
            super(objRef);
            // On the kernel path, both values are read once and cached. Neither is null-checked
            // here.
            this.readCapacity = software.amazon.jsii.Kernel.get(this, "readCapacity", NativeType.forClass(Number.class));
            this.writeCapacity = software.amazon.jsii.Kernel.get(this, "writeCapacity", NativeType.forClass(Number.class));
        }

        /**
         * Constructor that initializes the object based on literal property values passed by the {@link Builder}.
         */
        protected Jsii$Proxy(final Builder builder) {
            super(software.amazon.jsii.JsiiObject.InitializationMode.JSII);
            this.readCapacity = Objects.requireNonNull(builder.readCapacity, "readCapacity is required");
            this.writeCapacity = Objects.requireNonNull(builder.writeCapacity, "writeCapacity is required");
        }

        @Override
        public final Number getReadCapacity() {
            return this.readCapacity;
        }

        @Override
        public final Number getWriteCapacity() {
            return this.writeCapacity;
        }

        @SuppressWarnings("unchecked")
        @Override
        public com.fasterxml.jackson.databind.JsonNode $jsii$toJson() {
            final com.fasterxml.jackson.databind.ObjectMapper om = software.amazon.jsii.JsiiObjectMapper.INSTANCE;
            final com.fasterxml.jackson.databind.node.ObjectNode data = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();

            // Both keys are always written because neither capacity is optional.
            data.set("readCapacity", om.valueToTree(this.getReadCapacity()));
            data.set("writeCapacity", om.valueToTree(this.getWriteCapacity()));

            final com.fasterxml.jackson.databind.node.ObjectNode struct = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
            // This fqn must equal the one in the @Jsii annotation on this interface, or the kernel
            // cannot match the struct.
            struct.set("fqn", om.valueToTree("@pellelio/state-machine-semaphore.TableReadWriteCapacity"));
            struct.set("data", data);

            final com.fasterxml.jackson.databind.node.ObjectNode obj = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
            obj.set("$jsii.struct", struct);

            return obj;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            // Comparing getClass limits equality to this proxy class, never another implementation
            // of the interface.
            if (o == null || getClass() != o.getClass()) return false;

            final Jsii$Proxy that = (Jsii$Proxy) o;

            // Number.equals is type-sensitive. readCapacity given as Integer 5 does not equal one
            // given as Long 5.
            if (!readCapacity.equals(that.readCapacity)) return false;
            return this.writeCapacity.equals(that.writeCapacity);
        }

        @Override
        public final int hashCode() {
            // For Integer values 5 and 10 the hash is 31*5+10 = 165, because Integer.hashCode is
            // the value itself. Swapping the two values gives 31*10+5 = 315.
            int result = this.readCapacity.hashCode();
            result = 31 * result + (this.writeCapacity.hashCode());
            return result;
        }
    }
}
