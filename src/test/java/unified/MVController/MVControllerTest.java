/*
 * Checks that MVController runs a list of commands in order on the JavaFX toolkit and then calls
 * either its success or its failure observers. Each step records its name in ran and may throw.
 * run waits up to five seconds for whichever observer completes the future.
 */
package unified.MVController;

import static org.junit.jupiter.api.Assertions.assertEquals;

import commands.ICommand;
import exceptionclasses.TransactionFailureException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unified.bootloader.model.IDeviceModel;

class MVControllerTest {

    /**
     * JUnit makes a new instance for each test by default, so each test starts with an empty list.
     */
    private final List<String> ran = new ArrayList<>();

    @BeforeAll
    static void startToolkit() {
        // Platform.startup may be called only once per JVM and throws IllegalStateException on a
        // second call, so a toolkit started elsewhere is reused.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    private ICommand step(String name, boolean fails) {
        return new ICommand<IDeviceModel>() {
            @Override
            public void execute() throws TransactionFailureException {
                ran.add(name);
                if (fails) {
                    throw new TransactionFailureException(name + " failed");
                }
            }

            @Override
            public void setDataModel(IDeviceModel model) {
            }

            @Override
            public IDeviceModel getDataModel() {
                return null;
            }
        };
    }

    private String run(List<ICommand> commands) throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        MVController controller = new MVController();
        controller.afterSuccess(event -> outcome.complete("success"));
        controller.afterFailure(event -> outcome.complete("failure"));
        controller.execute(commands);
        // If neither observer runs, get fails with a timeout after five seconds.
        return outcome.get(5, TimeUnit.SECONDS);
    }

    @Test
    void commandsRunInOrderThenSuccessObserversAreCalled() throws Exception {
        assertEquals("success", run(List.of(step("erase", false), step("write", false), step("verify", false))));
        assertEquals(List.of("erase", "write", "verify"), ran);
    }

    @Test
    void aThrowingCommandStopsTheListAndCallsFailureObservers() throws Exception {
        assertEquals("failure", run(List.of(step("erase", true), step("write", false))));
        assertEquals(List.of("erase"), ran);
    }
}
