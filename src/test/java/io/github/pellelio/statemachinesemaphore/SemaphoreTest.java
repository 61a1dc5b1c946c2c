/*
 * Tests the Semaphore construct by synthesizing state machines and checking the definition JSON
 * and the template's DynamoDB table. The semaphore helper returns an unbuilt builder with lock
 * name, limit 2, a Pass job and a Succeed next state already set, so each test can override
 * settings before build(). The definition helper wraps a chain in a state machine and parses its
 * joined definition. The tests cover the order of states, the lock's error paths, the single lock
 * table per stack and its billing, rules for reusing a lock name, and optional comments.
 */
package io.github.pellelio.statemachinesemaphore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import software.amazon.awscdk.App;
import software.amazon.awscdk.Stack;
import software.amazon.awscdk.assertions.Match;
import software.amazon.awscdk.assertions.Template;
import software.amazon.awscdk.services.stepfunctions.DefinitionBody;
import software.amazon.awscdk.services.stepfunctions.IChainable;
import software.amazon.awscdk.services.stepfunctions.Pass;
import software.amazon.awscdk.services.stepfunctions.StateMachine;
import software.amazon.awscdk.services.stepfunctions.Succeed;
import software.constructs.Construct;

class SemaphoreTest {
    /** A job written in Java, as a CDK app gives one. */
    static class Work extends Pass implements IChainNextable {
        Work(final Construct scope, final String id) {
            super(scope, id);
        }
    }

    /**
     * The job and next state are named from id, so several semaphores in one stack get distinct
     * construct ids; for example, id "S" gives "S Job" and "S Done".
     */
    private static Semaphore.Builder semaphore(final Stack stack, final String id, final String lockName) {
        return Semaphore.Builder.create(stack, id).lockName(lockName).limit(2)
                .job(new Work(stack, id + " Job")).nextState(new Succeed(stack, id + " Done"));
    }

    /** The synthesized definition of a state machine that runs the given chain, with references as text. */
    @SuppressWarnings("unchecked")
    private static JsonNode definition(final Stack stack, final IChainable chain) throws Exception {
        // The construct id "Machine" is fixed, so this helper is called at most once per stack.
        StateMachine.Builder.create(stack, "Machine").definitionBody(DefinitionBody.fromChainable(chain)).build();
        // Each stack here holds one state machine, so the first resource found is the one just
        // built.
        Map<String, Object> machine = (Map<String, Object>) Template.fromStack(stack)
                .findResources("AWS::StepFunctions::StateMachine").values().iterator().next();
        Map<String, Object> body = (Map<String, Object>) ((Map<String, Object>) machine.get("Properties")).get("DefinitionString");
        List<Object> parts = (List<Object>) ((List<Object>) body.get("Fn::Join")).get(1);
        // String.valueOf turns reference parts into their map text.
        return new ObjectMapper().readTree(parts.stream().map(String::valueOf).collect(Collectors.joining()));
    }

    @Test
    void runsTheJobBetweenGettingAndReleasingTheLock() throws Exception {
        Stack stack = new Stack(new App(), "Test");
        // limit(3) replaces the helper's limit of 2, and the test expects it in the acquire step's
        // :limit value.
        JsonNode machine = definition(stack, semaphore(stack, "S", "Reports").limit(3).build());
        JsonNode states = machine.get("States");

        // The expected order is Get lock, then the job, then Release lock, then the next state.
        // Lock states are named from the lock name "Reports", and the job and done states are
        // named from the id "S".
        assertEquals("Get Reports Lock", machine.get("StartAt").asText());
        assertEquals("S Job", states.at("/Get Reports Lock/Next").asText());
        assertEquals("Release Reports Lock", states.at("/S Job/Next").asText());
        assertEquals("S Done", states.at("/Release Reports Lock/Next").asText());
        JsonNode acquire = states.at("/Get Reports Lock/Branches/0/States/Acquire Reports Lock/Parameters");
        assertEquals("Reports", acquire.at("/Key/LockName/S").asText());
        // The limit is given as a DynamoDB number attribute, which is written as the string "3".
        assertEquals("3", acquire.at("/ExpressionAttributeValues/:limit/N").asText());
    }

    @Test
    void acquiresTheLockThroughItsErrorPaths() throws Exception {
        Stack stack = new Stack(new App(), "Test");
        JsonNode machine = definition(stack, semaphore(stack, "S", "L").build());
        JsonNode branch = machine.at("/States/Get L Lock/Branches/0/States");

        // The first catch leads to creating the lock item, which then loops back to Acquire. The
        // second catch leads to reading the current lock record.
        assertEquals("Initialize L Lock Item", branch.at("/Acquire L Lock/Catch/0/Next").asText());
        assertEquals("Acquire L Lock", branch.at("/Initialize L Lock Item/Next").asText());
        assertEquals("Get Current L Lock Record", branch.at("/Acquire L Lock/Catch/1/Next").asText());
        // The first choice leads to a state that continues without acquiring the lock again.
        JsonNode held = branch.at("/Check If L Lock Already Acquired/Choices/0");
        assertEquals("*Z*", held.at("/And/1/StringMatches").asText());
        assertEquals("Continue Because L Lock Was Already Acquired", held.get("Next").asText());
        // Wait leads back to Acquire, so acquisition is retried.
        assertEquals("Acquire L Lock", branch.at("/Wait to Get L Lock/Next").asText());
        // If the lock cannot be released, the Release catch still goes on to the next state.
        assertEquals("S Done", machine.at("/States/Release L Lock/Catch/0/Next").asText());
    }

    @Test
    void sharesOneLockTablePerStackBilledOnDemandOrProvisioned() throws Exception {
        Stack onDemand = new Stack(new App(), "OnDemand");
        // B is built first so that its start state can be A's next state, which puts both
        // semaphores in one machine.
        Semaphore second = semaphore(onDemand, "B", "B").build();
        definition(onDemand, semaphore(onDemand, "A", "A").nextState(second.getStartState()).build());
        Template template = Template.fromStack(onDemand);
        // One table serves both semaphores, billed per request because no capacity was given.
        template.resourceCountIs("AWS::DynamoDB::Table", 1);
        template.hasResourceProperties("AWS::DynamoDB::Table", Map.of("BillingMode", "PAY_PER_REQUEST",
                "KeySchema", List.of(Map.of("AttributeName", "LockName", "KeyType", "HASH"))));

        Stack provisioned = new Stack(new App(), "Provisioned");
        // Capacity is accepted only on the first semaphore in a stack; a later one that passes
        // capacity fails to build.
        TableReadWriteCapacity capacity = TableReadWriteCapacity.builder().readCapacity(3).writeCapacity(4).build();
        Semaphore first = semaphore(provisioned, "A", "A").tableReadWriteCapacity(capacity).build();
        RuntimeException late = assertThrows(RuntimeException.class,
                () -> semaphore(provisioned, "B", "B").tableReadWriteCapacity(capacity).build());
        assertTrue(late.getMessage().contains("only applies to the first Semaphore"), late.getMessage());
        definition(provisioned, first);
        // With provisioned capacity, BillingMode is absent and the read and write units are 3 and
        // 4.
        Template.fromStack(provisioned).hasResourceProperties("AWS::DynamoDB::Table", Map.of("BillingMode", Match.absent(),
                "ProvisionedThroughput", Map.of("ReadCapacityUnits", 3, "WriteCapacityUnits", 4)));
    }

    @Test
    void usesALockNameOnceUnlessReusedWithTheSameLimit() throws Exception {
        Stack stack = new Stack(new App(), "Test");
        Semaphore later = semaphore(stack, "Later", "L").build();
        // Using "L" a second time without reuseLock throws, and reuseLock with a different limit
        // (5 against 2) also throws.
        RuntimeException notReused = assertThrows(RuntimeException.class, () -> semaphore(stack, "Again", "L").build());
        assertTrue(notReused.getMessage().contains("'L' is already used"), notReused.getMessage());
        RuntimeException otherLimit = assertThrows(RuntimeException.class,
                () -> semaphore(stack, "Other", "L").reuseLock(true).limit(5).build());
        assertTrue(otherLimit.getMessage().contains("'L' has limit 5, but it was first used with limit 2"), otherLimit.getMessage());

        // Reuse with the same limit 2 succeeds, and its states get the name "L-2" so they differ
        // from the first "L" states. The chain starts at "Get L-2 Lock" and passes into the later
        // semaphore's "Get L Lock".
        Semaphore earlier = semaphore(stack, "Earlier", "L").reuseLock(true).nextState(later.getStartState()).build();
        JsonNode machine = definition(stack, earlier);
        assertEquals("Get L-2 Lock", machine.get("StartAt").asText());
        assertEquals("Get L Lock", machine.at("/States/Release L-2 Lock/Next").asText());
    }

    @Test
    void commentsTheLockStatesOnlyWhenAsked() throws Exception {
        // Separate stacks let each build get its own "Machine" and lock table.
        Stack on = new Stack(new App(), "On");
        Stack off = new Stack(new App(), "Off");
        JsonNode commented = definition(on, semaphore(on, "S", "L").comments(true).build()).get("States");
        JsonNode plain = definition(off, semaphore(off, "S", "L").build()).get("States");
        // With comments(true), the Release and Acquire states carry a Comment; by default they
        // have none.
        assertTrue(commented.at("/Release L Lock/Comment").isTextual());
        assertTrue(commented.at("/Get L Lock/Branches/0/States/Acquire L Lock/Comment").isTextual());
        assertFalse(plain.at("/Release L Lock").has("Comment"));
        assertFalse(plain.at("/Get L Lock/Branches/0/States/Acquire L Lock").has("Comment"));
    }
}
