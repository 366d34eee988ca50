package task;

import commands.ICommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the added commands in order; an exception fails the task.
 */
public class LoraTask extends ALoraTask {

    private final List<ICommand> commands = new ArrayList<>();

    @Override
    public void addCommand(ICommand command) {
        commands.add(command);
    }

    @Override
    protected Void call() throws Exception {
        for (ICommand command : commands) {
            command.execute();
        }
        return null;
    }
}
