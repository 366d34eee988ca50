/*
 * Runs each list of commands as a new task on a single-thread executor, so tasks run one at a time
 * in submission order. Each task gets its own success and failure handlers. These first call the
 * shared observers added through afterSuccess or afterFailure, then the handlers passed with that
 * execute call, which are kept in maps keyed by task. After either outcome, the task's map entries
 * are removed and the matching shared list is cut back to its first observer.
 */
package unified.MVController;

import commands.ICommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.event.Event;
import javafx.event.EventHandler;

import task.ALoraTask;
import task.LoraTask;

public class MVController implements IMVController {

    List<EventHandler> observersSuccess = new ArrayList<>();
    List<EventHandler> observersFailure = new ArrayList<>();

    Map<ALoraTask, List<EventHandler>> observersSuccessTaskMap = new HashMap<>();
    Map<ALoraTask, List<EventHandler>> observersFailureTaskMap = new HashMap<>();

    protected ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Public and replaced on every execute call, so it points to the most recently submitted task,
     * not necessarily the one running.
     */
    public ALoraTask task;

    public MVController() {
        executor = Executors.newFixedThreadPool(1);
        task = new LoraTask();
    }

    public void execute(List<ICommand> commands) {
        createNewTask();
        for (ICommand command : commands) {
            task.addCommand(command);
        }
        task.setOnFailed(new FinalFailedEventHandler(task));
        task.setOnSucceeded(new FinalSucceededEventHandler(task));
        executor.execute(task);
    }

    public void execute(List<ICommand> commands, List<EventHandler> eventHandlersOnFailed, List<EventHandler> eventHandlersOnSucceeded) {
        createNewTask();
        // Handlers are stored per task before it is submitted, so they are in place when it
        // finishes; a null list is stored as is and skipped later.
        observersFailureTaskMap.put(task, eventHandlersOnFailed);
        observersSuccessTaskMap.put(task, eventHandlersOnSucceeded);
        for (ICommand command : commands) {
            task.addCommand(command);
        }
        task.setOnFailed(new FinalFailedEventHandler(task));
        task.setOnSucceeded(new FinalSucceededEventHandler(task));
        executor.execute(task);
    }

    public void afterSuccess(EventHandler observer) {
        observersSuccess.add(observer);
    }

    public void afterFailure(EventHandler observer) {
        observersFailure.add(observer);
    }

    private void createNewTask() {
        task = new LoraTask();
    }

    /**
     * Keeps its own reference to the task because the controller's task field may be replaced by a
     * later execute call before this task finishes.
     */
    class FinalSucceededEventHandler implements EventHandler {

        ALoraTask task;

        public FinalSucceededEventHandler(ALoraTask task) {
            this.task = task;
        }

        @Override
        public void handle(Event event) {
            for (EventHandler observer : observersSuccess) {
                observer.handle(event);
            }
            if (observersSuccessTaskMap.get(task) != null) {
                for (EventHandler observer : observersSuccessTaskMap.get(task)) {
                    observer.handle(event);
                }
            }
            // Both entries are removed however the task ended, so the maps do not keep finished
            // tasks.
            observersSuccessTaskMap.remove(task);
            observersFailureTaskMap.remove(task);

            // drop every observer except the first one
            for (int i = observersSuccess.size() - 1; i > 0; i--) {
                // Walking back from the end stops at index 1, so with three observers indices 2
                // and 1 are removed and only index 0 stays; an empty or one-item list is left
                // unchanged.
                observersSuccess.remove(i);
            }
        }
    }

    class FinalFailedEventHandler implements EventHandler {

        ALoraTask task;

        public FinalFailedEventHandler(ALoraTask task) {
            this.task = task;
        }

        @Override
        public void handle(Event event) {
            for (EventHandler observer : observersFailure) {
                observer.handle(event);
            }
            if (observersFailureTaskMap.get(task) != null) {
                for (EventHandler observer : observersFailureTaskMap.get(task)) {
                    observer.handle(event);
                }
            }
            observersSuccessTaskMap.remove(task);
            observersFailureTaskMap.remove(task);

            // drop every observer except the first one
            for (int i = observersFailure.size() - 1; i > 0; i--) {
                observersFailure.remove(i);
            }
        }
    }
}
