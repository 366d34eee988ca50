/*
 * A JavaFX Task yielding no value, whose subclasses accept commands to run.
 */
package task;

import commands.ICommand;

import javafx.concurrent.Task;

public abstract class ALoraTask extends Task<Void> {

    public abstract void addCommand(ICommand command);
}
