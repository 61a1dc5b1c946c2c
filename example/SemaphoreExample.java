/*
 * Builds a CDK app with one stack in which a Semaphore wraps a Pass-based job with a limit of two,
 * followed by a Succeed state, and makes that chain the whole definition of a state machine. It
 * then synthesizes the app into cdk.out. It reads the synthesized state machine back from the
 * stack's template, joins the pieces of its definition and prints the result as indented JSON.
 */
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.github.pellelio.statemachinesemaphore.IChainNextable;
import io.github.pellelio.statemachinesemaphore.Semaphore;
import software.amazon.awscdk.App;
import software.amazon.awscdk.Stack;
import software.amazon.awscdk.assertions.Template;
import software.amazon.awscdk.services.stepfunctions.DefinitionBody;
import software.amazon.awscdk.services.stepfunctions.Pass;
import software.amazon.awscdk.services.stepfunctions.StateMachine;
import software.amazon.awscdk.services.stepfunctions.Succeed;
import software.constructs.Construct;

/** A CDK app whose state machine runs a job at most two executions at a time; prints the definition. */
public class SemaphoreExample {
    /** The job: a CDK state written in Java. */
    static class Work extends Pass implements IChainNextable {
        Work(final Construct scope, final String id) {
            super(scope, id);
        }
    }

    /**
     * The template is read back as untyped maps and lists, so each step down into it is an
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    public static void main(final String[] args) throws Exception {
        // The output directory matches the template path printed at the end of main.
        App app = App.Builder.create().outdir("cdk.out").build();
        Stack stack = new Stack(app, "SemaphoreExample");
        // The job's construct id becomes its state name, and the lock name "Report" is carried
        // into the names of the lock states.
        Semaphore semaphore = Semaphore.Builder.create(stack, "Semaphore")
                .lockName("Report")
                .limit(2)
                .job(new Work(stack, "Build Report"))
                .nextState(new Succeed(stack, "Done"))
                .build();
        StateMachine.Builder.create(stack, "StateMachine")
                .definitionBody(DefinitionBody.fromChainable(semaphore))
                .build();
        // Writes the template to cdk.out; Template.fromStack below reads the stack itself, not
        // that file.
        app.synth();
        // The definition is a Fn::Join of text and references (such as the table's name): show it as JSON.
        Map<String, Object> machine = (Map<String, Object>) Template.fromStack(stack)
                .findResources("AWS::StepFunctions::StateMachine").values().iterator().next();
        Map<String, Object> body = (Map<String, Object>) ((Map<String, Object>) machine.get("Properties")).get("DefinitionString");
        // Fn::Join holds a separator and a list of parts; only the parts at index 1 are used, and
        // they are joined with no separator.
        List<Object> parts = (List<Object>) ((List<Object>) body.get("Fn::Join")).get(1);
        // Non-string parts, such as reference maps, are shown as their map text inside angle
        // brackets.
        String definition = parts.stream().map(p -> p instanceof String ? (String) p : "<" + p + ">").collect(Collectors.joining());
        // readTree throws if the joined text is not valid JSON, which is why main declares
        // Exception.
        System.out.println(new ObjectMapper().readTree(definition).toPrettyString());
        System.out.println("The template is in cdk.out/SemaphoreExample.template.json");
    }
}
