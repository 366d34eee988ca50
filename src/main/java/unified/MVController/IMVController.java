/*
 * Contract for running command lists and notifying event handlers on success or failure, either
 * per call or across runs.
 */
package unified.MVController;

import commands.ICommand;

import java.util.List;

import javafx.event.EventHandler;

public interface IMVController {

    public void execute(List<ICommand> commands);

    public void execute(List<ICommand> commands, List<EventHandler> eventHandlersOnFailed, List<EventHandler> eventHandlersOnSucceeded);

    public void afterSuccess(EventHandler observer);

    public void afterFailure(EventHandler observer);
}
