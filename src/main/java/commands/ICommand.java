/*
 * Command contract: execute runs it, and its data model can be set and read.
 */
package commands;

import exceptionclasses.TransactionFailureException;

import unified.bootloader.model.IDeviceModel;

public interface ICommand<T extends IDeviceModel> {

    void execute() throws TransactionFailureException;

    void setDataModel(T model);

    T getDataModel();
}
