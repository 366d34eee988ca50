/*
 * File reading contract: pick the target memory model, open a file by name, then read it into that
 * model.
 */
package readFileController;

import java.io.File;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

public interface IFileIO {

    void setMemoryModel(MemoryModel memoryModel);

    void setMemoryModel(MCU32MemoryModel memoryModel);

    File fopen(String fileName);

    void fread(File file);
}
